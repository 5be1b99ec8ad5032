/*
 * Reads game rankings, user settings and login sessions from a SQL database through a
 * caller-supplied Connection, renders the rows as HTML table fragments or a comma-joined settings
 * string, and rebuilds the ranking tables through DrsUserRanking. Each query prepares its own
 * statement, lets any SQLException propagate and closes result set and statement in a finally
 * block; the Connection stays open and belongs to the caller. The update methods load user ids
 * from get_userids and close that query before running per-user calculations on the same
 * connection. The total row they write under USERID_TOTAL is what get_world and get_ageing_world
 * read back through their literal -10.
 */
package oblevo.schnapsen.hp.db;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;

public class JspFrontend{
    /**
     * Id of the aggregate row built in updateAlltimeRanking; get_world and get_ageing_world
     * hard-code the same -10, so the constant and those queries must change together, and
     * get_userids skips it through id >= 0.
     */
    public static final int USERID_TOTAL = -10;
    /**
     * Id whose games updateAlltimeRanking keeps out of the shared total; the same value appears as
     * a literal in get_userids.
     */
    public static final int USERID_FOOBAR = 3;
    /**
     * Joins the five fields in getUserSettings, so a reader must split them in the order lang,
     * cardfaces, colorscheme, animspeed, framerate.
     */
    public static final char settingsSeparator = ',';

    /**
     * Matches only when the login row's userid belongs to the named user, so another user's
     * session id is not accepted; LIMIT 1 because only existence is tested.
     */
    private static final String check_for_valid_session = "SELECT username, sessionid FROM cms_module_feusers_users INNER JOIN cms_module_feusers_loggedin ON cms_module_feusers_users.id = cms_module_feusers_loggedin.userid WHERE username = ? AND sessionid = ? LIMIT 1";
    private static final String get_user_settings_by_username = "SELECT username, lang, cardfaces, colorscheme, animspeed, framerate FROM drs_user_settings INNER JOIN cms_module_feusers_users ON cms_module_feusers_users.id = drs_user_settings.userid WHERE username = ? LIMIT 1";
    private static final String get_daily_top10_by_date = "SELECT cms_module_feusers_users.username, lowerbound, upperbound FROM drs_daily_ranking INNER JOIN cms_module_feusers_users ON cms_module_feusers_users.id = drs_daily_ranking.userid WHERE date = ? ORDER BY lowerbound DESC LIMIT 10";
    /**
     * The day is shifted from the database's CURRENT_DATE, not the JVM clock, so an offset of -1
     * selects the database's yesterday.
     */
    private static final String get_daily_ranking = "SELECT cms_module_feusers_users.username, won, played, lowerbound, upperbound FROM drs_daily_ranking INNER JOIN cms_module_feusers_users ON cms_module_feusers_users.id = drs_daily_ranking.userid WHERE date = DATE_ADD(CURRENT_DATE, INTERVAL ? DAY) ORDER BY lowerbound DESC";
    private static final String get_daily_ranking_by_date = "SELECT cms_module_feusers_users.username, won, played, lowerbound, upperbound FROM drs_daily_ranking INNER JOIN cms_module_feusers_users ON cms_module_feusers_users.id = drs_daily_ranking.userid WHERE date = ? ORDER BY lowerbound DESC";
    /**
     * ROW_NUMBER restarts per date and breaks equal lowerbound values by the smaller userid, so
     * each date with ranking rows yields exactly one winner, newest date first.
     */
    private static final String get_day_winner = "SELECT username, date, won, played, lowerbound, upperbound FROM (SELECT drs_daily_ranking.*, username, ROW_NUMBER() OVER (PARTITION BY date ORDER BY lowerbound DESC, userid) AS place FROM drs_daily_ranking INNER JOIN cms_module_feusers_users ON cms_module_feusers_users.id = userid) AS ranked_daily WHERE place = 1 ORDER BY date DESC";
    /**
     * Rows with NULL lowerbound99 are left out; the ordering and LIMIT give at most ten rows.
     */
    private static final String get_top10 = "SELECT cms_module_feusers_users.username, lowerbound99, upperbound99 FROM drs_user_ranking INNER JOIN cms_module_feusers_users ON cms_module_feusers_users.id = drs_user_ranking.userid WHERE lowerbound99 IS NOT NULL ORDER BY lowerbound99 DESC LIMIT 10";
    private static final String get_alltime_ranking = "SELECT cms_module_feusers_users.username, won, played, lowerbound99, upperbound99, lastupdate FROM drs_user_ranking INNER JOIN cms_module_feusers_users ON cms_module_feusers_users.id = drs_user_ranking.userid ORDER BY lowerbound99 DESC";
    private static final String get_world = "SELECT won, played, lowerbound99, upperbound99, lastupdate FROM drs_user_ranking WHERE userid =-10";
    private static final String get_ageing_top10 = "SELECT cms_module_feusers_users.username, ageing_lowerbound, ageing_upperbound FROM drs_user_ranking INNER JOIN cms_module_feusers_users ON cms_module_feusers_users.id = drs_user_ranking.userid WHERE ageing_lowerbound IS NOT NULL ORDER BY ageing_lowerbound DESC LIMIT 10";
    private static final String get_ageing_world = "SELECT ageing_lowerbound, ageing_upperbound FROM drs_user_ranking WHERE userid =-10";
    /**
     * Negative ids, such as the USERID_TOTAL row, and id 3 are not returned, so the update loops
     * never load them.
     */
    private static final String get_userids = "SELECT id FROM cms_module_feusers_users WHERE id >= 0 AND id != 3";

    /**
     * Escapes the five HTML-special characters for use in both element text and quoted attributes,
     * so "a<b" becomes "a&lt;b". Null is passed through as null.
     */
    private static String escapeHtml(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int k = 0; k < s.length(); k++) {
            char c = s.charAt(k);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Returns true when at least one row joins the named user to the given session id, false
     * otherwise. The catch block rethrows unchanged; the finally block closes the result set
     * before the statement.
     */
    public static boolean isValidSession ( String username, String sessionid, Connection con ) throws SQLException {
        boolean ret = false;
        PreparedStatement ps=null;
        ResultSet res = null;

        try {
            ps = con.prepareStatement(check_for_valid_session);
            ps.setString(1, username);
            ps.setString(2, sessionid);

            res = ps.executeQuery();

            // valid session
            if (res.next()){
                ret = true;
            }

        } catch (SQLException e) {
            throw e;
        }finally{
            if (res != null) {
                res.close();
            }
            if (ps!=null) {
                ps.close();
            }
        }
        return ret;
    }

    /**
     * Returns an empty string when the user has no settings row; with animspeed 3 and framerate 25
     * the string ends in ",3,25". Per JDBC a SQL NULL reads as 0 from getInt and as null from
     * getString, which StringBuilder appends as the text "null".
     */
    public static String getUserSettings ( String username, Connection con ) throws SQLException {
        StringBuilder ret = new StringBuilder();
        PreparedStatement ps=null;
        ResultSet res = null;

        try {
            ps = con.prepareStatement(get_user_settings_by_username);
            ps.setString(1, username);

            res = ps.executeQuery();

            if (res.next()){
                ret.append(res.getString("lang"));
                ret.append(settingsSeparator);
                ret.append(res.getString("cardfaces"));
                ret.append(settingsSeparator);
                ret.append(res.getString("colorscheme"));
                ret.append(settingsSeparator);
                ret.append(res.getInt("animspeed"));
                ret.append(settingsSeparator);
                ret.append(res.getInt("framerate"));
            }

        } catch (SQLException e) {
            throw e;
        }finally{
            if (res != null) {
                res.close();
            }
            if (ps!=null) {
                ps.close();
            }
        }
        return ret.toString();
    }

    public static String htmlDailyTop10(int dayoffset, Connection con) throws SQLException {
        // The int product dayoffset*24*60*60 is widened only at *1000L, so -1 gives -86,400 * 1000
        // = -86,400,000 ms, one day back. The date comes from the JVM clock and is formatted, then
        // re-parsed by the String overload, unlike htmlDailyRanking(int), which shifts the
        // database's date.
        java.sql.Date date  = new java.sql.Date(System.currentTimeMillis() + dayoffset * 24 * 60 * 60 * 1000L);
        return htmlDailyTop10(Conf.dateFormat.format(date), con);
}

    public static String htmlDailyTop10(String dateString, Connection con) throws SQLException {
        String ret = "";
        java.sql.Date date = null;

        try {
            // A ParseException is only logged to stderr; the finally block then substitutes
            // today's date, so a bad string shows today's top ten instead of failing.
            date  = new java.sql.Date(Conf.dateFormat.parse(dateString).getTime());
        } catch (ParseException e) {
            System.err.println(e);
        }finally{
            if (date == null) {
                date  = new java.sql.Date(System.currentTimeMillis());
            }
        }

        PreparedStatement ps=null;
        ResultSet res = null;

        try {
            ps = con.prepareStatement(get_daily_top10_by_date);
            ps.setDate(1, date);

            res = ps.executeQuery();

            // The formatter must read the whole result set here, before the finally block closes
            // it.
            ret = HtmlFormatter.tableTop10(res);

        } catch (SQLException e) {
            throw e;
        }finally{
            if (res != null) {
                res.close();
            }
            if (ps!=null) {
                ps.close();
            }
        }
        return ret.toString();
    }

    public static String htmlDailyRanking(int dayoffset, Connection con) throws SQLException {
        String ret = "";
        PreparedStatement ps=null;
        ResultSet res = null;

        try {
            ps = con.prepareStatement(get_daily_ranking);
            // The offset goes to DATE_ADD on the database's CURRENT_DATE, so 0 is today and -1
            // yesterday by the database clock.
            ps.setInt(1, dayoffset);
            res = ps.executeQuery();

            ret = HtmlFormatter.tableDailyRanking(res);

        } catch (SQLException e) {
            throw e;
        }finally{
            if (res != null) {
                res.close();
            }
            if (ps!=null) {
                ps.close();
            }
        }
        return ret.toString();
    }

    public static String htmlDailyRanking(String dateString, Connection con) throws SQLException {
        String ret = "";
        java.sql.Date date = null;

        try {
            // Same fallback as htmlDailyTop10(String): a ParseException is logged and today's date
            // is queried.
            date  = new java.sql.Date(Conf.dateFormat.parse(dateString).getTime());
        } catch (ParseException e) {
            System.err.println(e);
        }finally{
            if (date == null) {
                date  = new java.sql.Date(System.currentTimeMillis());
            }
        }

        PreparedStatement ps=null;
        ResultSet res = null;

        try {
            ps = con.prepareStatement(get_daily_ranking_by_date);
            ps.setDate(1, date);

            res = ps.executeQuery();

            ret = HtmlFormatter.tableDailyRanking(res);

        } catch (SQLException e) {
            throw e;
        }finally{
            if (res != null) {
                res.close();
            }
            if (ps!=null) {
                ps.close();
            }
        }
        return ret.toString();
    }

    public static String htmlDayWinners(Connection con) throws SQLException {
        String ret = "";
        PreparedStatement ps=null;
        ResultSet res = null;

        try {
            // The query takes no parameters; it yields one winner per date, newest first, and the
            // formatter renders every row.
            ps = con.prepareStatement(get_day_winner);
            res = ps.executeQuery();

            ret = HtmlFormatter.tableDayWinners(res);

        } catch (SQLException e) {
            throw e;
        }finally{
            if (res != null) {
                res.close();
            }
            if (ps!=null) {
                ps.close();
            }
        }
        return ret.toString();
    }

    public static String htmlTop10(Connection con) throws SQLException {
        StringBuilder ret = new StringBuilder();
        PreparedStatement ps=null;
        ResultSet res = null;

        ret.append("<table>\n");
        try {
            ps = con.prepareStatement(get_top10);

            res = ps.executeQuery();

            // Rows are numbered from 1 in descending lowerbound99 order.
            int i = 0;
            while(res.next()){
                String username = res.getString("cms_module_feusers_users.username");
                String shortusername;

                // Names longer than 13 characters become their first 10 plus "...", 13 in all: a
                // 14-character name loses 4 characters, a 13-character name is kept whole.
                if (username.length()>13) {
                    shortusername = username.substring(0, 10) + "...";
                }else{
                    shortusername = username;
                }
                double[] interval = new double[2];
                interval[0] = res.getDouble("lowerbound99");
                interval[1] = res.getDouble("upperbound99");

                // getRatingIcon receives both bounds while the score column shows only
                // interval[0]; the link carries the full URL-encoded name, the text the shortened
                // one.
                String icon = DrsUserRanking.getRatingIcon(interval);

                // Escaping runs after truncation, so an entity such as "&amp;" is never cut in
                // half.
                ret.append("<tr><td>"+ (++i) +"</td>"+
                		
                		"<td><a href=\"" + "http://cardgame.example" + "/index.php?page=statistik&username=" + escapeHtml(URLEncoder.encode(username, StandardCharsets.UTF_8)) +"\">" + escapeHtml(shortusername) + "</a></td>"+
                		
                		"<td>"+ Conf.formatScore(interval[0]) +"</td>"+
                		"<td>"+ icon  +"</td>"+
                		"</tr>\n");
            }

        } catch (SQLException e) {
            throw e;
        }finally{
            if (res != null) {
                res.close();
            }
            if (ps!=null) {
                ps.close();
            }
        }
        ret.append("</table>");
        
        return ret.toString();
    }

    public static String htmlAlltimeRanking(Connection con) throws SQLException {
        StringBuilder ret = new StringBuilder();
        PreparedStatement ps=null;
        ResultSet res = null;

        // The first table holds only the unnumbered aggregate row read with userid -10; the second
        // lists every ranked user.
        ret.append("<table>\n");
        try {
            ps = con.prepareStatement(get_world);

            res = ps.executeQuery();
            if (res.next()) {

                double won = res.getDouble("won");
                double played = res.getDouble("played");
                double percent = 0;
                // With played 0 the percentage stays 0 instead of the NaN that 0.0 / 0.0 would
                // give.
                if (played > 0) {

                    percent = won / played;
                }
                double[] interval = new double[2];
                interval[0] = res.getDouble("lowerbound99");
                interval[1] = res.getDouble("upperbound99");

                String icon = DrsUserRanking.getRatingIcon(interval);
                ret.append("<tr><td>&nbsp;</td><td><a href=\"" +"http://cardgame.example" +"/index.php?page=statistik&username=Menschheit\">Menschheit</a></td><td>" +Conf.bummerlFormat.format(won) +" aus " +Conf.bummerlFormat.format(played) +"</td><td>" +Conf.percentLongFormat.format(percent) +"</td><td>" +Conf.formatLongScore(interval[0]) +"</td><td>" +icon +"</td></tr>\n");
            }

        } catch (SQLException e) {
            throw e;
        }finally{
            if (res != null) {
                res.close();
            }
            if (ps!=null) {
                ps.close();
            }
        }
        ret.append("</table>\n" +"<table>");

        try {
            // ps and res are reassigned here after the first finally closed them.
            ps = con.prepareStatement(get_alltime_ranking);

            res = ps.executeQuery();

            int i = 0;
            // Unlike get_top10 this query keeps rows with NULL bounds; per JDBC getDouble reads
            // SQL NULL as 0.
            while(res.next()){
                String username = res.getString("cms_module_feusers_users.username");
                String shortusername = CmsUser.get13DigitName(username);

                double won = res.getDouble("won");
                double played = res.getDouble("played");
                double percent = 0;
                if (played > 0) {

                    percent = won / played;
                }

                double[] interval = new double[2];
                interval[0] = res.getDouble("lowerbound99");
                interval[1] = res.getDouble("upperbound99");

                String icon = DrsUserRanking.getRatingIcon(interval);

                ret.append("<tr><td>" +(++i) +"</td><td><a href=\"" +"http://cardgame.example" +"/index.php?page=statistik&username=" +escapeHtml(URLEncoder.encode(username, StandardCharsets.UTF_8)) +"\">" +escapeHtml(shortusername) +"</a></td><td>" +Conf.bummerlFormat.format(won) +" aus " +Conf.bummerlFormat.format(played) +"</td><td>" +Conf.percentLongFormat.format(percent) +"</td><td>" +Conf.formatLongScore(interval[0]) +"</td><td>" +icon +"</td></tr>\n");
            }

        } catch (SQLException e) {
            throw e;
        }finally{
            if (res != null) {
                res.close();
            }
            if (ps!=null) {
                ps.close();
            }
        }
        ret.append("</table>");

        return ret.toString();
    }

    public static String htmlAgeingTop10(Connection con) throws SQLException {
        StringBuilder ret = new StringBuilder();
        PreparedStatement  ps=null;
        ResultSet rets = null;

        ret.append("<table>\n");

        try {
            ps = con.prepareStatement(get_ageing_top10);

            rets = ps.executeQuery();

            int i = 0;
            while(rets.next()){

                String username = rets.getString("cms_module_feusers_users.username");
                String shortusername;

                // Same shortening as htmlTop10: more than 13 characters become 10 plus "...".
                if (username.length() > 13) {

                    shortusername = username.substring(0, 10) + "...";
                }else{
                    shortusername = username;
                }
                double lower = rets.getDouble("ageing_lowerbound");
                double upper = rets.getDouble("ageing_upperbound");

                String icon = "";
                // The icon places the interval against 0.5: wholly below (upper 0.45) gives "v",
                // wholly above (lower 0.52) gives "^", and any interval touching or containing
                // 0.5, e.g. 0.45 to 0.55, gives "~".
                if (upper < 0.5) {
                    icon = "v";
                }else if (lower > 0.5) {
                    icon = "^";
                }else{
                    icon = "~";
                }
                ret.append("<tr><td>"+ (++i) +"</td>"+
                		"<td><a href=\""+"http://cardgame.example" +"/index.php?page=statistik&username="+escapeHtml(URLEncoder.encode(username, StandardCharsets.UTF_8)) +"\">" +escapeHtml(shortusername) +"</a></td>"+
                		"<td>"+ Conf.scoreFormat.format(lower) +"</td>"+
                		"<td>"+ icon +"</td>"+
                		"</tr>\n");

            }

        } catch (SQLException e) {
            throw e;
        }finally{
            if (rets != null) {
                rets.close();
            }
            if (ps!=null) {
                ps.close();
            }
        }

        // The aggregate row is appended after the top ten in the same table, unnumbered, with the
        // same icon rule.
        try {
            ps = con.prepareStatement(get_ageing_world);

            rets = ps.executeQuery();

            if (rets.next()) {

                double lower = rets.getDouble("ageing_lowerbound");
                double upper = rets.getDouble("ageing_upperbound");

                String icon = "";
                if (upper < 0.5) {
                    icon = "v";
                }else if (lower > 0.5) {
                    icon = "^";
                }else{
                    icon = "~";
                }
                ret.append("<tr><td></td>"+
                		"<td><a href=\""+"http://cardgame.example" +"/index.php?page=statistik&username=Menschheit\">Menschheit</a></td>"+
                		"<td>"+ Conf.scoreFormat.format(lower) +"</td>"+
                		"<td>"+ icon +"</td>"+
                		"</tr>\n");

            }

        } catch (SQLException e) {
            throw e;
        }finally{
            if (rets != null) {
                rets.close();
            }
            if (ps!=null) {
                ps.close();
            }
        }

        ret.append("</table>");
        
        return ret.toString();
    }


    /******************** public update methods **************************/

    public static boolean updateAlltimeRanking(Connection con) throws SQLException {

        boolean ret = false;
        ArrayList<DrsUserRanking> userscores = new ArrayList<DrsUserRanking>();
        PreparedStatement ps=null;
        ResultSet res = null;

        // All ids are read and the statement closed before any calculation runs, so no result set
        // stays open while the per-user methods use the same connection.
        try {
            ps = con.prepareStatement(get_userids);
            res = ps.executeQuery();

            while (res.next()){
                userscores.add(new DrsUserRanking(res.getInt("id")));
            }
        } catch (SQLException e) {
            throw e;
        }finally{
            if (res != null) {
                res.close();
            }
            if (ps!=null) {
                ps.close();
            }
        }

        // One timestamp is shared by every user, so all rankings of this run refer to the same
        // moment.
        long now = System.currentTimeMillis();

        // Receives each included user's contribution through calculateAlltimeRanking; its bounds
        // and totals become the USERID_TOTAL row after the loop, so that row must be written last.
        StatsBummerl all = new StatsBummerl();
        if (userscores.size() > 0) {
            // The result is true only if at least one id was found; the total row below is still
            // written when the list is empty, then from an untouched accumulator.
            ret = true;
            for (DrsUserRanking ur : userscores) {
                if (ur.userid != USERID_FOOBAR) {
                    ur.calculateAlltimeRanking(all, now, con);
                }else{
                    ur.calculateAlltimeRanking(null, now, con);     // dont add "foobar" games to the total
                }
                ur.writeAlltimeRankingToDB(con);
            }
        }

        // add total score
        DrsUserRanking total = new DrsUserRanking(USERID_TOTAL);
        total.setBounds(all.boundsAll());
        total.setBounds98(all.boundsAll98());
        total.setBounds99(all.boundsAll99());
        total.setAgeingBounds(all.boundsAgeing());
        total.setTotal(all.totalWon(), all.totalBummerl());
        // Written with the same method as each user, under id -10, which the world queries read.
        total.writeAlltimeRankingToDB(con);

        return ret;
    }

    public static boolean updateDailyRanking(int dayoffset, Connection con) throws SQLException {
        boolean ret = false;
        ArrayList<DrsUserRanking> userscores = new ArrayList<DrsUserRanking>();
        PreparedStatement ps=null;
        ResultSet res = null;

        try {
            ps = con.prepareStatement(get_userids);
            res = ps.executeQuery();

            while (res.next()){
                userscores.add(new DrsUserRanking(res.getInt("id")));
            }
        } catch (SQLException e) {
            throw e;
        }finally{
            if (res != null) {
                res.close();
            }
            if (ps!=null) {
                ps.close();
            }
        }

        // Returns true when ids were found; unlike updateAlltimeRanking no aggregate row is
        // produced, each user updates its own daily entry for the offset.
        if (userscores.size() > 0) {
            ret = true;
            for (DrsUserRanking ur : userscores) {
                ur.updateDailyRanking(dayoffset, con);
            }
        }
        return ret;
    }



    /**
     * Recomputes and writes a single user; the USERID_TOTAL row is not rebuilt here, so it keeps
     * the values of the last full update.
     */
    public static void updateDrsRanking(int userid, Connection con) throws SQLException {
        DrsUserRanking dur = new DrsUserRanking(userid);
        dur.calculateRanking(null, con);
        dur.writeAlltimeRankingToDB(con);
    }


}
