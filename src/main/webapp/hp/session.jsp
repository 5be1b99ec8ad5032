<%-- Checks the CMS session of the feu_sessionid cookie for ?username=... (default: the session's user) and answers the user's client settings. --%>
<%@ page contentType="text/html; charset=UTF-8" import="java.sql.Connection,javax.naming.InitialContext,javax.sql.DataSource,oblevo.schnapsen.hp.db.*" %>
<%
	Connection con = ((DataSource) new InitialContext().lookup("java:comp/env/jdbc/SchnapsenCmsmsDb")).getConnection();
	try {
		DrsCookies cookies = new DrsCookies(request.getCookies());
		CmsSession cmsSession = new CmsSession();
		cmsSession.setSessionByCookie(cookies);
		CmsUser user = CmsUser.createBySessionid(cmsSession.getSessionid(), con);
		String username = request.getParameter("username") != null ? request.getParameter("username") : user != null ? user.getUsername() : "";
%>
<html><body>
<%= cookies.htmlTable("feu_.*") %>
<% if (JspFrontend.isValidSession(username, cmsSession.getSessionid(), con)) { %>
<p>Angemeldet: <%= username.replace("&", "&amp;").replace("<", "&lt;") %></p>
<p>Einstellungen: <%= JspFrontend.getUserSettings(username, con) %></p>
<% } else { %>
<p>Nicht angemeldet</p>
<% } %>
</body></html>
<%
	} finally {
		con.close();
	}
%>
