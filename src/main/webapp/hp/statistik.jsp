<%-- The bummerl list and statistics of ?username=... ("Menschheit": all users); ?all=1 lists every bummerl. --%>
<%@ page contentType="text/html; charset=UTF-8" import="java.sql.Connection,java.util.List,javax.naming.InitialContext,javax.sql.DataSource,oblevo.schnapsen.hp.db.*" %>
<%
	Connection con = ((DataSource) new InitialContext().lookup("java:comp/env/jdbc/SchnapsenCmsmsDb")).getConnection();
	try {
		String username = request.getParameter("username");
		CmsUser user = username == null ? null : CmsUser.createByUsername(username, con);
		if (user == null) {
			out.println("<html><body>Unbekannter Benutzer</body></html>");
			return;
		}
		List<DrsBummerl> list = user.isTotalUser() ? DrsBummerl.getAllBummerl(con) : DrsBummerl.getBummerlByUsername(user.getUsername(), con);
		DrsBummerl.fetchResults(list, con);
		StatsBummerl stats = new StatsBummerl();
		stats.addResults(list);
		stats.setAgeingResults(list, 30, System.currentTimeMillis());
		String allUrl = "statistik.jsp?all=1&username=" + java.net.URLEncoder.encode(user.getUsername(), "UTF-8");
%>
<html><body>
<h2><%= CmsUser.get13DigitName(user.getUsername()).replace("&", "&amp;").replace("<", "&lt;") %></h2>
<%= stats.htmlResults() %>
<%= stats.htmlResultsAgeing("Letzte 30 Tage") %>
<%= request.getParameter("all") != null ? DrsBummerl.htmlTable(list) : DrsBummerl.htmlTableLast(list, 10, allUrl) %>
</body></html>
<%
	} finally {
		con.close();
	}
%>
