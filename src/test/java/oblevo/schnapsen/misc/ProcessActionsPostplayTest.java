package oblevo.schnapsen.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import oblevo.testutil.Console;

/** ProcessActionsPostplay's main on the closing lines ("CW:") of an AI10/AI11 log. */
public class ProcessActionsPostplayTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void printsIllRatedClosingsAndThePointsPerRating() throws Exception {
		// action, rating, points scored, worst and best forcible result at closing
		File cw = tmp.newFile("cw.txt");
		Files.write(cw.toPath(), ("Ai10 CW:-X-TD-,-2.0,-2,-2,1\n"
				+ "AI11 CW:-X-HA-,2.9,3,-2,2\n"
				+ "Ai10 CW:TX4TD-,2.56,3,-3,3\n").getBytes());
		String[] out = Console.run("", () -> ProcessActionsPostplay.main(new String[] { cw.getPath() })).split("\n");
		// 2.9 lies above the best forcible result 2
		assertEquals("-X-HA-,2.9,3,-2,2", out[0]);
		assertEquals(1 + 62, out.length);
		// from -2.05 up: all three, 6 points won twice, lost once; -2.0 alone in its bin
		assertEquals("-2.05:\t0004\t002:001=001\t-002\t00:01\t-2.00", out[1 + 10]);
		assertEquals("2.55:\t0006\t002:000=002\t003\t01:00\t3.00", out[1 + 56]);
		assertTrue(out[1 + 61], out[1 + 61].startsWith("3.05:\t0000\t000:000=000"));
	}
}
