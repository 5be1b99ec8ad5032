<%-- The rankings of the homepage. ?offset=n picks the day relative to today (default 0), ?date=dd.MM.yyyy a day by date. --%>
<%@ page contentType="text/html; charset=UTF-8" import="java.sql.Connection,javax.naming.InitialContext,javax.sql.DataSource,oblevo.schnapsen.hp.db.JspFrontend" %>
<%
	Connection con = ((DataSource) new InitialContext().lookup("java:comp/env/jdbc/SchnapsenCmsmsDb")).getConnection();
	try {
		String date = request.getParameter("date");
		int offset = request.getParameter("offset") == null ? 0 : Integer.parseInt(request.getParameter("offset"));
%>
<html><body>
<h2>Top 10</h2><%= JspFrontend.htmlTop10(con) %>
<h2>Ewige Wertung</h2><%= JspFrontend.htmlAlltimeRanking(con) %>
<h2>Aktuelle Form</h2><%= JspFrontend.htmlAgeingTop10(con) %>
<h2>Tages-Top 10</h2><%= date != null ? JspFrontend.htmlDailyTop10(date, con) : JspFrontend.htmlDailyTop10(offset, con) %>
<h2>Tageswertung</h2><%= date != null ? JspFrontend.htmlDailyRanking(date, con) : JspFrontend.htmlDailyRanking(offset, con) %>
<h2>Tagessieger</h2><%= JspFrontend.htmlDayWinners(con) %>
</body></html>
<%
	} finally {
		con.close();
	}
%>
