/*
 * Records one game table's host, port and time span, with a byte status that pause, resume,
 * conceed and end switch between. Only conceed and end stamp the end time, and the constructor
 * marks the table running from now.
 */
package oblevo.schnapsen.hp;

import java.util.Date;

public class Table {
	public static byte STATUS_RUNNING = 0;
	public static byte STATUS_PAUSED = 1;
	public static byte STATUS_CONCEEDED = 2;
	public static byte STATUS_ABORTED = 3;
	public static byte STATUS_ENDED = 4;
	
	String host;
	int port;
	Date starttime;
	Date endtime;
	String bummerl;
	String points;
	byte status;
	
	public Table(String host, int port) {
		super();
		this.host = host;
		this.port = port;
		this.starttime = new Date();
		this.endtime = null;
		this.bummerl = "";
		this.points = "";
		this.status = STATUS_RUNNING;
	}

	public void pause() {
		status = STATUS_PAUSED;
	}

	public void resume() {
		status = STATUS_RUNNING;
	}

	public void conceed() {
		status = STATUS_CONCEEDED;
		endtime = new Date();
	}

	public void end() {
		status = STATUS_ENDED;
		endtime = new Date();
	}

}
