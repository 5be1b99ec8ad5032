package oblevo.schnapsen.net;

/**
 * The structure of a server response message.
 */
public class Response {

  private char prefix;
  private int linenumber;
  private String message;

  /**
   * Constructs a server response from components.
   * @param prefix prefix of the message
   * @param linenumber the line number
   * @param message a text clue
   */
  public Response(char prefix, int linenumber, String message) {
    this.prefix = prefix;
    this.linenumber = linenumber;
    this.message = message;
  }

  /**
   * Formats as prefix, line number and message joined by colons, so ('S', 3, "x") gives "S:3:x".
   */
  public String toString() {
    return prefix + ":" + linenumber + ":" + message;
  }

}
