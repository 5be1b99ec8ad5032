package oblevo.schnapsen.gui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.KeyStroke;

import org.junit.Test;

public class MessagesTest {

	/**
	 * Every key that the main sources pass to Messages.getString; all callers name their key as
	 * a literal.
	 */
	private static Set<String> calledKeys() throws IOException {
		Pattern call = Pattern.compile("Messages\\.getString\\(\"([^\"]+)\"\\)");
		Set<String> keys = new TreeSet<String>();
		List<Path> sources;
		try (Stream<Path> files = Files.walk(Paths.get(System.getProperty("basedir", ".."), "src/main/java"))) {
			sources = files.filter(p -> p.toString().endsWith(".java")).collect(Collectors.toList());
		}
		for (Path source : sources) {
			Matcher m = call.matcher(new String(Files.readAllBytes(source), StandardCharsets.UTF_8));
			while (m.find()) {
				keys.add(m.group(1));
			}
		}
		return keys;
	}

	/**
	 * The language menu switches between de_AT and en_US through Messages.setLocale; the base
	 * bundle serves the texts shown before that. A mnemonic that KeyStroke cannot parse stops the
	 * menu bar with a NullPointerException.
	 */
	@Test
	public void everyCalledKeyIsInEachBundleAndEveryMnemonicParses() throws IOException {
		Set<String> keys = calledKeys();
		assertFalse(keys.isEmpty());
		ResourceBundle base = ResourceBundle.getBundle("oblevo.schnapsen.gui.messages", Locale.ROOT);
		for (String key : keys) {
			assertTrue("base bundle lacks " + key, base.containsKey(key));
		}
		for (String[] locale : new String[][] {{"de", "AT"}, {"en", "US"}}) {
			Messages.setLocale(locale[0], locale[1]);
			for (String key : keys) {
				String text = Messages.getString(key);
				assertNotEquals(locale[0] + "_" + locale[1] + " lacks " + key, "!" + key + "!", text);
				if (key.endsWith("mnemonics")) {
					KeyStroke ks = KeyStroke.getKeyStroke(text);
					assertNotNull(key + " = " + text, ks);
					assertNotEquals(key + " = " + text, KeyEvent.VK_UNDEFINED, ks.getKeyCode());
				}
			}
		}
	}
}
