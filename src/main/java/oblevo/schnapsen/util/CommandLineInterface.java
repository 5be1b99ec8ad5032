/*
 * Command-line entry that picks an action by its first argument, after printing "calling" with
 * that argument. Only printBummerlidListFromUsernameCMSMS is recognised: it reads host, user, pass
 * and username from the next four arguments, opens a DbHandler with the first three and prints
 * each returned integer on its own line.
 */
package oblevo.schnapsen.util;

import java.sql.SQLException;
import java.util.List;

import oblevo.schnapsen.net.DbHandler;

public class CommandLineInterface {

    public static void main(String[] args) throws SQLException {

        // With no arguments, args[0] throws ArrayIndexOutOfBoundsException before anything is
        // printed.
        String method = args[0];
        System.out.println("calling " + args[0]);

        if (method.equals("printBummerlidListFromUsernameCMSMS")) {
            // host, user, pass, username
            printBummerlidListFromUsernameCMSMS(args[1], args[2], args[3], args[4]);
        }

    }

    private static void printBummerlidListFromUsernameCMSMS(String host, String user, String pass, String username) throws SQLException {
        DbHandler dbHandler = new DbHandler(host, user, pass);
        List<Integer> ret = dbHandler.getBummerlListByUsername(username);
        for (Integer i : ret) {
            System.out.println(i);
        }
    }

}
