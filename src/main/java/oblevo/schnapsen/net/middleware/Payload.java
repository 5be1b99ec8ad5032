package oblevo.schnapsen.net.middleware;

import java.io.Serializable;

/**
 * Marks what a {@link Request} or a {@link Response} carries over the wire.
 */
public interface Payload extends Serializable {
}
