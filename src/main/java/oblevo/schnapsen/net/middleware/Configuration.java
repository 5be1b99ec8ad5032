/*
 * Holds the server's settings in immutable public final fields. readFromFile starts from built-in
 * defaults, overrides each one whose key appears in a Java properties file, and passes the values
 * to the positional constructor. The Builder is a separate way to create an instance in code. Its
 * defaults differ from the file defaults: port 0, null strings, queue capacity 1 and level INFO,
 * against 49898, fixed names, 3 and FINEST. toString and toHtmlTable render every field, the first
 * as text lines and the second as table rows.
 */
package oblevo.schnapsen.net.middleware;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.logging.Level;

public class Configuration {

    public final int port;
    public final String logFile;
    /**
     * Filled from products such as 180 * 1000 = 180000 when the file gives no value.
     */
    public final int suspendAfter;
    public final int socketReadTimeout;
    /**
     * Passed directly to Socket.setSoTimeout, so it is in milliseconds, and 0 disables the
     * timeout.
     */
    public final int socketAuthTimeout;
    public final boolean usessl;
    /**
     * Used as the ArrayBlockingQueue capacity, so it must be at least 1, or creating the queue
     * throws IllegalArgumentException.
     */
    public final int socketQueueCapacity;
    public final String dbHost;
    public final String dbDatabase;
    public final String dbUser;
    public final String dbPasswd;
    /**
     * Threshold applied to the server logger; FINEST lets everything through.
     */
    public final Level level;

    /**
     * Setters do no validation and return this for chaining. Fields that are never set keep the
     * defaults below, so a built instance can hold null strings and port 0.
     */
    public static class Builder {

        private int port = 0;
        private String logFile = null;
        private int suspendAfter = 0;
        private int socketReadTimeout = 0;
        private int socketAuthTimeout = 0;
        private boolean usessl = false;
        /**
         * 1 is the smallest capacity ArrayBlockingQueue accepts.
         */
        private int socketQueueCapacity = 1;
        private String dbHost = null;
        private String dbDatabase = null;
        private String dbUser = null;
        private String dbPasswd = null;
        private Level level = Level.INFO;

        public Builder setPort(final int port) {
            this.port = port;
            return this;
        }

        public Builder setLogFile(final String logFile) {
            this.logFile = logFile;
            return this;
        }

        public Builder setSuspendAfter(final int suspendAfter) {
            this.suspendAfter = suspendAfter;
            return this;
        }

        public Builder setSocketReadTimeout(final int socketReadTimeout) {
            this.socketReadTimeout = socketReadTimeout;
            return this;
        }

        public Builder setSocketAuthTimeout(final int socketAuthTimeout) {
            this.socketAuthTimeout = socketAuthTimeout;
            return this;
        }

        public Builder setUsessl(final boolean usessl) {
            this.usessl = usessl;
            return this;
        }

        public Builder setSocketQueueCapacity(final int socketQueueCapacity) {
            this.socketQueueCapacity = socketQueueCapacity;
            return this;
        }

        public Builder setDbHost(final String dbHost) {
            this.dbHost = dbHost;
            return this;
        }

        public Builder setDbDatabase(final String dbDatabase) {
            this.dbDatabase = dbDatabase;
            return this;
        }

        public Builder setDbUser(final String dbUser) {
            this.dbUser = dbUser;
            return this;
        }

        public Builder setDbPasswd(final String dbPasswd) {
            this.dbPasswd = dbPasswd;
            return this;
        }

        public Builder setLevel(final Level level) {
            this.level = level;
            return this;
        }

        /**
         * Copies the current values. The fields are primitives, Strings or Level, all immutable,
         * so later setter calls on the same builder do not change configurations already built.
         */
        public Configuration build() {
            return new Configuration(this);
        }
    }

    private Configuration(final Builder builder) {
        this.port = builder.port;
        this.logFile = builder.logFile;
        this.suspendAfter = builder.suspendAfter;
        this.socketReadTimeout = builder.socketReadTimeout;
        this.socketAuthTimeout = builder.socketAuthTimeout;
        this.usessl = builder.usessl;
        this.socketQueueCapacity = builder.socketQueueCapacity;
        this.dbHost = builder.dbHost;
        this.dbDatabase = builder.dbDatabase;
        this.dbUser = builder.dbUser;
        this.dbPasswd = builder.dbPasswd;
        this.level = builder.level;
    }

    /**
     * Positional constructor used by readFromFile. Arguments are matched by position only, so
     * swapping two ints or two strings at the call site would still compile.
     */
    private Configuration(final int port, final String logFile,
            final int suspendAfter, final int socketReadTimeout,
            final int socketAuthTimeout, final boolean usessl, final int socketQueueCapacity,
            final String dbHost, final String dbDatabase, final String dbUser, final String dbPasswd,
            final Level level) {
        super();
        this.port = port;
        this.logFile = logFile;
        this.suspendAfter = suspendAfter;
        this.socketReadTimeout = socketReadTimeout;
        this.socketAuthTimeout = socketAuthTimeout;
        this.usessl = usessl;
        this.socketQueueCapacity = socketQueueCapacity;
        this.dbHost = dbHost;
        this.dbDatabase = dbDatabase;
        this.dbUser = dbUser;
        this.dbPasswd = dbPasswd;
        this.level = level;
    }

    /**
     * Loads the file, then overrides each default whose lowercase key is present; keys are
     * case-sensitive, so "Port" is ignored. A missing file throws FileNotFoundException.
     * Non-numeric values in the numeric keys throw NumberFormatException out of this method.
     */
    public static Configuration readFromFile(final String confFile) throws IOException {

        // defaults
        int port = 49898;
        // A relative path, resolved against the process working directory.
        String logFile = "log/schnapsenServer.log";
        int suspendAfter = 180 * 1000;
        int socketReadTimeout = 15 * 1000;
        int socketAuthTimeout = 1 * 1000;
        boolean usessl = false;
        int socketQueueCapacity = 3;
        String dbHost = "localhost";
        String dbDatabase = "schnapsenwp";
        String dbUser = "schnapsenwp";
        String dbPasswd = "";
        // Differs from the Builder default of INFO.
        Level level = Level.FINEST;

        // read config file
        final Properties prop = new Properties();
        // try-with-resources closes the stream even when load throws.
        try (FileInputStream in = new FileInputStream(confFile)) {
            prop.load(in);
        }

        // A key that is present but empty, as in "port=", reaches parseInt as "" and throws
        // NumberFormatException rather than keeping the default.
        if (prop.containsKey("port")) {
            port = Integer.parseInt(prop.getProperty("port"));
        }
        if (prop.containsKey("dbhost")) {
            dbHost = prop.getProperty("dbhost");
        }
        if (prop.containsKey("dbdatabase")) {
            dbDatabase = prop.getProperty("dbdatabase");
        }
        if (prop.containsKey("dbuser")) {
            dbUser = prop.getProperty("dbuser");
        }
        if (prop.containsKey("dbpasswd")) {
            dbPasswd = prop.getProperty("dbpasswd");
        }
        if (prop.containsKey("suspendafter")) {
            suspendAfter = Integer.parseInt(prop.getProperty("suspendafter"));
        }
        if (prop.containsKey("socketreadtimeout")) {
            socketReadTimeout = Integer.parseInt(prop.getProperty("socketreadtimeout"));
        }
        if (prop.containsKey("socketauthtimeout")) {
            socketAuthTimeout = Integer.parseInt(prop.getProperty("socketauthtimeout"));
        }
        if (prop.containsKey("socketqueuecapacity")) {
            socketQueueCapacity = Integer.parseInt(prop.getProperty("socketqueuecapacity"));
        }
        // Only the exact lowercase "true" enables SSL. "TRUE", "yes" or an empty value all set
        // false, even if the default were true.
        if (prop.containsKey("usessl")) {
            final String l = prop.getProperty("usessl");
            if (l.equals("true")) {
                usessl = true;
            } else {
                usessl = false;
            }
        }
        if (prop.containsKey("logfile")) {
            logFile = prop.getProperty("logfile");
        }
        // Level.parse accepts names such as "FINE" or integer strings such as "500". An unknown
        // value such as "verbose" falls back to INFO, not to the FINEST default that applies when
        // the key is missing.
        if (prop.containsKey("loglevel")) {
            try {
                level = Level.parse(prop.getProperty("loglevel"));
            } catch (final NullPointerException npe) {
                level = Level.INFO;
            } catch (final IllegalArgumentException iae) {
                level = Level.INFO;
            }
        }

        // The argument order mirrors the positional constructor's parameters one for one.
        return new Configuration(port, logFile, suspendAfter,
                socketReadTimeout, socketAuthTimeout, usessl, socketQueueCapacity,
                dbHost, dbDatabase, dbUser, dbPasswd, level);
    }

    /**
     * One "name = value" line per field, in declaration order, for all twelve fields.
     */
    @Override
    public String toString() {
        final StringBuilder ret = new StringBuilder();
        ret.append("port = ").append(port).append("\n");
        ret.append("logFile = ").append(logFile).append("\n");
        ret.append("suspendAfter = ").append(suspendAfter).append("\n");
        ret.append("socketReadTimeout = ").append(socketReadTimeout).append("\n");
        ret.append("socketAuthTimeout = ").append(socketAuthTimeout).append("\n");
        ret.append("usessl = ").append(usessl).append("\n");
        ret.append("socketQueueCapacity = ").append(socketQueueCapacity).append("\n");
        ret.append("dbHost = ").append(dbHost).append("\n");
        ret.append("dbDatabase = ").append(dbDatabase).append("\n");
        ret.append("dbUser = ").append(dbUser).append("\n");
        ret.append("dbPasswd = ").append(dbPasswd).append("\n");
        ret.append("level = ").append(level).append("\n");
        return ret.toString();
    }

    /**
     * Builds a table with one row per field: a name cell, then a value cell, twelve rows in
     * declaration order. Null strings come out as the text "null", because StringBuilder.append
     * does that.
     */
    public String toHtmlTable() {
        final StringBuilder ret = new StringBuilder();
        ret.append("<table>\n");
        ret.append("   <tr>\n");
        ret.append("      <td>").append("port").append("</td>\n");
        ret.append("      <td>").append(port).append("</td>\n");
        ret.append("   </tr>\n");
        ret.append("   <tr>\n");
        ret.append("      <td>").append("logFile").append("</td>\n");
        ret.append("      <td>").append(logFile).append("</td>\n");
        ret.append("   </tr>\n");
        ret.append("   <tr>\n");
        ret.append("      <td>").append("suspendAfter").append("</td>\n");
        ret.append("      <td>").append(suspendAfter).append("</td>\n");
        ret.append("   </tr>\n");
        ret.append("   <tr>\n");
        ret.append("      <td>").append("socketReadTimeout").append("</td>\n");
        ret.append("      <td>").append(socketReadTimeout).append("</td>\n");
        ret.append("   </tr>\n");
        ret.append("   <tr>\n");
        ret.append("      <td>").append("socketAuthTimeout").append("</td>\n");
        ret.append("      <td>").append(socketAuthTimeout).append("</td>\n");
        ret.append("   </tr>\n");
        ret.append("   <tr>\n");
        ret.append("      <td>").append("usessl").append("</td>\n");
        ret.append("      <td>").append(usessl).append("</td>\n");
        ret.append("   </tr>\n");
        ret.append("   <tr>\n");
        ret.append("      <td>").append("socketQueueCapacity").append("</td>\n");
        ret.append("      <td>").append(socketQueueCapacity).append("</td>\n");
        ret.append("   </tr>\n");
        ret.append("   <tr>\n");
        ret.append("      <td>").append("dbHost").append("</td>\n");
        ret.append("      <td>").append(dbHost).append("</td>\n");
        ret.append("   </tr>\n");
        ret.append("   <tr>\n");
        ret.append("      <td>").append("dbDatabase").append("</td>\n");
        ret.append("      <td>").append(dbDatabase).append("</td>\n");
        ret.append("   </tr>\n");
        ret.append("   <tr>\n");
        ret.append("      <td>").append("dbUser").append("</td>\n");
        ret.append("      <td>").append(dbUser).append("</td>\n");
        ret.append("   </tr>\n");
        ret.append("   <tr>\n");
        ret.append("      <td>").append("dbPasswd").append("</td>\n");
        ret.append("      <td>").append(dbPasswd).append("</td>\n");
        ret.append("   </tr>\n");
        ret.append("   <tr>\n");
        ret.append("      <td>").append("level").append("</td>\n");
        ret.append("      <td>").append(level).append("</td>\n");
        ret.append("   </tr>\n");
        ret.append("</table>\n");
        return ret.toString();
    }
}
