package oblevo.schnapsen.net;

/**
 * The structure of a client request message:
 * session id, type and message, separated by colons.
 */
public class Request {
  public static final int TYPE_NEWBUMMERL = 0;
  public static final int TYPE_SETOPTION = 1;
  public static final int TYPE_PAUSEBUMMERL = 2;
  public static final int TYPE_RESUMEBUMMERL = 3;
  public static final int TYPE_GETLINE = 4;
  public static final int TYPE_ACTION = 5;

  String sessionid;
  int type;
  String message;

  /**
   * Constructs a client request from components.
   * @param sessionid the session id
   * @param type type of request, see above
   * @param message a text clue
   */
  public Request(String sessionid, int type, String message) {
    this.sessionid = sessionid;
    this.type = type;
    this.message = message;
  }

  /**
   * Constructs a client request from a String, used on server side.
   * @param request a String one can parse a request from
   */
  public Request(String request) {
    String parts[];
    if (request != null) {
      parts = request.split(":");
      if (parts.length == 3) {
        sessionid = parts[0];
        type = Integer.parseInt(parts[1]);
        message = parts[2];
      }
    }
  }

  public String toString() {
    return sessionid + ":" + type + ":" + message;
  }
}
