package oblevo.testutil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Starts a program's main in a new JVM with the tests' class path, in the given working folder,
 * for programs that read and write fixed paths relative to it.
 */
public class Jvm {

	/** The command line that runs a main with the tests' class path. */
	public static List<String> command(String... mainAndArgs) {
		List<String> cmd = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
				"-cp", System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"))));
		cmd.addAll(Arrays.asList(mainAndArgs));
		return cmd;
	}

	public static Process start(File dir, String... mainAndArgs) throws Exception {
		return new ProcessBuilder(command(mainAndArgs)).directory(dir).redirectErrorStream(true).start();
	}

	/** Feeds stdin, waits for the end and returns what the program printed. */
	public static String run(File dir, String stdin, String... mainAndArgs) throws Exception {
		Process p = start(dir, mainAndArgs);
		p.getOutputStream().write(stdin.getBytes());
		p.getOutputStream().close();
		String out = new String(p.getInputStream().readAllBytes());
		p.waitFor();
		return out;
	}
}
