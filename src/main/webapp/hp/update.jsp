<%-- Recomputes the rankings: ?what=alltime, ?what=daily&offset=n (default 0) or ?what=user&userid=n. --%>
<%@ page contentType="text/html; charset=UTF-8" import="java.sql.Connection,javax.naming.InitialContext,javax.sql.DataSource,oblevo.schnapsen.hp.db.JspFrontend" %>
<%
	Connection con = ((DataSource) new InitialContext().lookup("java:comp/env/jdbc/SchnapsenCmsmsDb")).getConnection();
	try {
		String what = String.valueOf(request.getParameter("what"));
		String result;
		if (what.equals("alltime")) {
			result = "alltime: " + JspFrontend.updateAlltimeRanking(con);
		} else if (what.equals("daily")) {
			int offset = request.getParameter("offset") == null ? 0 : Integer.parseInt(request.getParameter("offset"));
			result = "daily " + offset + ": " + JspFrontend.updateDailyRanking(offset, con);
		} else if (what.equals("user")) {
			int userid = Integer.parseInt(request.getParameter("userid"));
			JspFrontend.updateDrsRanking(userid, con);
			result = "user " + userid + ": done";
		} else {
			result = "what=alltime|daily|user";
		}
%>
<html><body><p><%= result %></p></body></html>
<%
	} finally {
		con.close();
	}
%>
