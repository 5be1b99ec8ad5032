/*
 * Holds the package-wide logging level; OFF leaves each class here without a logger.
 */
package oblevo.schnapsen.rating.pieamc;

import java.util.logging.Level;

public class Conf {
    public final static Level LEVEL = java.util.logging.Level.OFF;

    private Conf() {}
}
