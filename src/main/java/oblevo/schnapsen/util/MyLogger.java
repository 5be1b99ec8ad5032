/*
 * Writes messages to a log target and, depending on the method, echoes them to standard out or
 * standard err. The target is a file opened by the first constructor, or System.out for the
 * no-argument one. Methods that take a level echo to the terminal only when Conf.OPERATOR_INFO is
 * at least that level, while the log always receives the text. Most methods that write to the log
 * flush it at once, so the file stays current. close ends the log and, when GZIP is set, replaces
 * the file with a compressed copy; static helpers serialize and restore Situation objects.
 */
package oblevo.schnapsen.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.zip.GZIPOutputStream;

import oblevo.schnapsen.Conf;
import oblevo.schnapsen.Situation;

public class MyLogger {

	/**
	 * Shared by all instances. When true, close compresses the log file and deletes the plain one.
	 */
	private static boolean GZIP = false;

	private PrintWriter log;
	private String name;

	/**
	 * The file name is logto, plus an optional yyyyMMddHHmmss timestamp joined by an underscore,
	 * plus ".log".
	 */
	public MyLogger(String logto, boolean appendDate) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		Calendar c1 = Calendar.getInstance();
		try {
			if (appendDate) {
				this.name = logto + "_" + sdf.format(c1.getTime()) + ".log";
			} else {
				this.name = logto + ".log";
			}
			log = new PrintWriter(this.name);
		} catch (Exception e) {
			System.err.println("error opening logfile: " + logto + "_"
					+ sdf.format(c1.getTime()) + ".log");
			System.err.println(e);
			System.err.println("no log will be written!");
			// Falls back to a stream that discards everything. Every method can then still use log
			// without a null check, but nothing is kept.
			log = new PrintWriter(OutputStream.nullOutputStream());
		}
	}

	public MyLogger() {
		this.name = "stdout";
		log = new PrintWriter(System.out);
	}
	
	public void printStackTrace(Exception ex){
		ex.printStackTrace(log);
		ex.printStackTrace();
	}

	public void println(Object s) {
		log.println(s);
		System.out.println(s);
		log.flush();
	}
	
	public void println() {
		log.println();
		System.out.println();
		log.flush();
	}
	
	public void print(Object s) {
		log.print(s);
		System.out.print(s);
		log.flush();
	}
	
	/**
	 * The log receives every message, while the terminal receives it only if Conf.OPERATOR_INFO >=
	 * level. A higher level therefore needs a higher setting to be shown.
	 */
	public void println(int level, Object s) {
		log.println(s);
		if (Conf.OPERATOR_INFO >= level){
			System.out.println(s);
		}
		log.flush();
	}
	
	public void println(int level) {
		log.println();
		if (Conf.OPERATOR_INFO >= level){
			System.out.println();
		}
		log.flush();
	}
	
	/**
	 * The level argument is not consulted, and the text goes only to the log.
	 */
	public void printlnLog(int level, Object s) {
		log.println(s);
		log.flush();
	}
	
	public void printlnLog(int level) {
		log.println();
		log.flush();
	}
	
	/**
	 * Writes to the terminal only; nothing goes to the log.
	 */
	public void printlnTerm(int level, Object s) {
		if (Conf.OPERATOR_INFO >= level){
			System.out.println(s);
		}
	}
	
	public void printlnTerm(int level) {
		if (Conf.OPERATOR_INFO >= level){
			System.out.println();
		}
	}
	
	public void print(int level, Object s) {
		log.print(s);
		if (Conf.OPERATOR_INFO >= level){
			System.out.print(s);
		}
		log.flush();
	}

	public void printlnErr(Object s) {
		log.println(s);
		System.err.println(s);
		log.flush();
	}
	
	public void printlnErr() {
		log.println();
		System.err.println();
		log.flush();
	}
	
	public void printErr(Object s) {
		log.print(s);
		System.err.print(s);
		log.flush();
	}

	public void printlnLog(Object s) {
		log.println(s);
		log.flush();
	}
	
	public void printlnLog() {
		log.println();
		log.flush();
	}

	public void printLog(Object s) {
		log.print(s);
		log.flush();
	}

	/**
	 * Call this once at the end, since the closed writer takes no further log output. Compression
	 * runs only after the file has been closed, so the copy is complete.
	 */
	public void close() {
		log.close();
		if (MyLogger.GZIP) {
			gzip(this.name);
		}
	}
	
	public void flush() {
		log.flush();
	}

	/**
	 * Returns the second "/"-separated part of the name; for example "logs/run.log" gives
	 * "run.log".
	 */
	public String basenameString() {
		String[] ret = this.name.split("/");
		return ret[1];
	}

	@Override
	public String toString() {
		return this.name;
	}

	/**
	 * Copies f into f + ".gz" in 1 KB chunks, finishes the gzip stream, then deletes f. An
	 * IOException is printed, and because deletion is the last step, f is then left in place.
	 */
	public static void gzip(String f) {
		// Create the GZIP output stream
		String outFilename = f + ".gz";
		try (GZIPOutputStream out = new GZIPOutputStream(new FileOutputStream(
				outFilename));
				// Open the input file
				FileInputStream in = new FileInputStream(f)) {

			// Transfer bytes from the input file to the GZIP output stream
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);

			}
			in.close();

			// Complete the GZIP file
			out.finish();
			out.close();
			// delete orig
			(new File(f)).delete();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * dir is joined directly to the generated name, so it must end with its own separator. The
	 * path is returned even when writing failed, in which case the file may be missing or partial.
	 */
	public String writeSituation(String dir, Situation sit) {
		String filename = dir + Conf.logfileDateFormat.format(new Date()) + "-"
				+ 102L + ".sit";
		try (FileOutputStream fos = new FileOutputStream(filename)) {
			ObjectOutputStream out = new ObjectOutputStream(fos);
			out.writeObject(sit);
			out.close();
			println(70, "Situation: " + filename);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return filename;
	}
	
    /**
     * Returns the deserialized object cast to Situation. Returns null if the file cannot be read
     * or the stored class cannot be found, after printing the stack trace.
     */
    public static Situation readSituation(File file)
    {
        Situation result = null;
        
        try (FileInputStream fis = new FileInputStream(file))
        {
            ObjectInputStream ois = new ObjectInputStream(fis);
            result = (Situation) ois.readObject();
        	ois.close();
        }
        catch (IOException ioex)
        {
            ioex.printStackTrace();
        }
        catch (ClassNotFoundException cnfex)
        {
            cnfex.printStackTrace();
        }
        
        return result;
    }

}
