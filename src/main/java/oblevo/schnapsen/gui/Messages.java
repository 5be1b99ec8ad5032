package oblevo.schnapsen.gui;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "oblevo.schnapsen.gui.messages"; //$NON-NLS-1$

	private static String BUNDLE_LOCALE = BUNDLE_NAME;
	
	private static ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_LOCALE);

	private Messages() {
	}
	
	/**
	 * Once the user decides to change the language of the text, this method
	 * sets a new ResourceBundle for the specified language.Therefore the locale is adapted in the name of the
	 * ResourceBundle, and a new one is created.
	 * @param language
	 * @param country
	 */
	public static void setLocale(String language, String country) {
		BUNDLE_LOCALE = BUNDLE_NAME + "_" + language + "_" + country;
		RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_LOCALE);
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
