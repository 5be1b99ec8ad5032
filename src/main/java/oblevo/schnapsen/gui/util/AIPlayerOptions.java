package oblevo.schnapsen.gui.util;

/**
 * The description of an AI player as recorded in drs_bummerl_aiplayer, in the order of its
 * columns: type, host, time, parameters, hardware.
 */
public class AIPlayerOptions {

	private String type;
	private String host;
	private int time;
	private String parameters;
	private String hardware;

	public AIPlayerOptions(String type, String host, int time, String parameters, String hardware) {
		this.type = type;
		this.host = host;
		this.time = time;
		this.parameters = parameters;
		this.hardware = hardware;
	}

	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getHost() {
		return host;
	}
	public void setHost(String host) {
		this.host = host;
	}
	public int getTime() {
		return time;
	}
	public void setTime(int time) {
		this.time = time;
	}
	public String getParameters() {
		return parameters;
	}
	public void setParameters(String parameters) {
		this.parameters = parameters;
	}
	public String getHardware() {
		return hardware;
	}
	public void setHardware(String hardware) {
		this.hardware = hardware;
	}
}
