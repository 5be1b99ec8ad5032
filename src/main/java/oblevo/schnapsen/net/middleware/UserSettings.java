package oblevo.schnapsen.net.middleware;

/**
 * The settings of a web user as stored in drs_web_users. The names of the enum constants are the
 * strings stored in the database; Lang, Cardfaces and Colorscheme take the values the client keeps
 * in its drs.properties.
 */
public final class UserSettings implements Payload {

	private static final long serialVersionUID = 1L;

	/**
	 * NONE: the user has no web settings.
	 */
	public enum UsageType {
		NONE, WEB;
	}

	public enum Lang {
		de_AT, en_US;
	}

	public enum Cardfaces {
		cardfranzoesisch, carddeutsch;
	}

	public enum Colorscheme {
		colorgreen, colorblack, colorhicontrast;
	}

	private UsageType usageType;
	private Lang lang;
	private Cardfaces cardfaces;
	private Colorscheme colorscheme;
	private int cardspeed;
	private int actiondelay;
	private int framerate;

	private UserSettings() {
	}

	/**
	 * The defaults of the client (DRSConfig).
	 */
	public static UserSettings defaultSettings() {
		UserSettings ret = new UserSettings();
		ret.usageType = UsageType.WEB;
		ret.lang = Lang.de_AT;
		ret.cardfaces = Cardfaces.cardfranzoesisch;
		ret.colorscheme = Colorscheme.colorhicontrast;
		ret.cardspeed = 4;
		ret.actiondelay = 4;
		ret.framerate = 24;
		return ret;
	}

	public void setUsageType(UsageType usageType) {
		this.usageType = usageType;
	}

	public Lang getLang() {
		return lang;
	}

	public void setLang(Lang lang) {
		this.lang = lang;
	}

	public Cardfaces getCardfaces() {
		return cardfaces;
	}

	public void setCardfaces(Cardfaces cardfaces) {
		this.cardfaces = cardfaces;
	}

	public Colorscheme getColorscheme() {
		return colorscheme;
	}

	public void setColorscheme(Colorscheme colorscheme) {
		this.colorscheme = colorscheme;
	}

	public int getCardspeed() {
		return cardspeed;
	}

	public void setCardspeed(int cardspeed) {
		this.cardspeed = cardspeed;
	}

	public int getActiondelay() {
		return actiondelay;
	}

	public void setActiondelay(int actiondelay) {
		this.actiondelay = actiondelay;
	}

	public int getFramerate() {
		return framerate;
	}

	public void setFramerate(int framerate) {
		this.framerate = framerate;
	}

	@Override
	public String toString() {
		return usageType + "," + lang + "," + cardfaces + "," + colorscheme + ","
				+ cardspeed + "," + actiondelay + "," + framerate;
	}
}
