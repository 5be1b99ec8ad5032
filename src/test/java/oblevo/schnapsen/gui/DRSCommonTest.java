package oblevo.schnapsen.gui;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

public class DRSCommonTest {

	/**
	 * MasterOfCeremony connects to DRSCommon.host, which drs_serverhost in ~/.drs/drs.properties
	 * sets. DRSConfig reads that file once, when it loads, so user.home points at a fresh folder
	 * before anything touches DRSConfig.
	 */
	@Test
	public void serverHostComesFromDrsProperties() throws IOException {
		Path home = Files.createTempDirectory("drshome");
		Files.createDirectories(home.resolve(".drs"));
		Files.write(home.resolve(".drs").resolve("drs.properties"),
				"drs_serverhost=127.0.0.1\n".getBytes(StandardCharsets.ISO_8859_1));
		String userHome = System.getProperty("user.home");
		System.setProperty("user.home", home.toString());
		try {
			assertEquals(home + File.separator + ".drs", DRSConfig.DRSHomePath);
			assertEquals("127.0.0.1", DRSCommon.host);
		} finally {
			System.setProperty("user.home", userHome);
		}
	}
}
