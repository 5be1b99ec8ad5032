/*
 * Holds the numbered lines of one bummerl's game log, keyed by bummerlid, and moves them between
 * three stores: legacy version-0 log files, whose name prefix is looked up in the database, .glg
 * files named after the bummerlid, and the database through WpDbHandler. writeToFile produces the
 * one-line-per-NumberedLine form that readFromFile parses back. getReplayLines and isComplete both
 * scan backwards for BUMMERL_STATUS lines.
 */
package oblevo.schnapsen.util.glg;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import oblevo.schnapsen.net.DbHandler;
import oblevo.schnapsen.net.middleware.WpDbHandler;

public class GameLog {
	private static final String fileExtension = "glg";
	private int bummerlid;
	private LinkedList<NumberedLine> lines;
	
	public GameLog(int bummerlid) {
		this.bummerlid = bummerlid;
		this.lines = new LinkedList<NumberedLine>();
	}
	
	/**
	 * Line numbers start at 0 in file order and count only lines kept, so skipping M and E lines
	 * leaves no gaps. Only the text between the first and second ':' becomes content; a line with
	 * nothing after its first ':' throws, and an unknown first letter makes the NumberedLine
	 * constructor throw NullPointerException.
	 */
	public static GameLog readFromVersion0File(String filename, DbHandler dbHandler) throws SQLException, IOException {
		if(filename == null)
			throw new IllegalArgumentException("filename must not be null!");
		File file = new File(filename);
		String[] filepart = file.getName().split("_");
		if (filepart[0] == null)
			throw new IllegalArgumentException("filename must look like date_userid...!");
			
		// the file name prefix identifies the bummerlid
		int bummerlid = dbHandler.getBummerlidByLogprefix(filepart[0]);
		if(bummerlid < 0)
			throw new IllegalStateException(filename + " respective bummerlid not found in database!");
				
		GameLog gamelog = new GameLog(bummerlid);
		BufferedReader fd = new BufferedReader(new FileReader(filename));
		try {
		String l = null;
		int ln = 0;
		while ((l = fd.readLine()) != null) {
			// "M" and "E" lines are skipped
			String lpart[] = l.split(":");
			if(lpart.length < 2)
				throw new IllegalStateException("Contains the malformed line: " + l);
			
			if (!lpart[0].equals("M") && !lpart[0].equals("E")) {
				gamelog.lines.add(new NumberedLine(ln++, lpart[0].charAt(0), lpart[1]));
			}
		}
		} finally {
			fd.close();
		}
		return gamelog;
	}

	/**
	 * Reads dir/<bummerlid>.glg; every line must parse as a NumberedLine or
	 * IllegalArgumentException ends the read, and the reader is closed by finally either way.
	 */
	public static GameLog readFromFile(int bummerlid, String dir) throws IOException {
		File filename = new File(dir + File.separator + bummerlid + "." + fileExtension);
		BufferedReader fd = new BufferedReader(new FileReader(filename));
		try {
		GameLog gamelog = new GameLog(bummerlid);
		String l = null;
		while ((l = fd.readLine()) != null) {
			NumberedLine numberedLine = NumberedLine.fromString(l);
			gamelog.lines.add(numberedLine);
		}
		return gamelog;
		} finally {
			fd.close();
		}
	}
	
	public static GameLog readFromDatabase(int bummerlid, WpDbHandler wpDbHandler) throws SQLException {
		return wpDbHandler.getGamelogByBummerlid(bummerlid);
	}

	public int getBummerlid() {
		return this.bummerlid;
	}
	
	public List<NumberedLine> getNumberedLines() {
		// Returns a fresh list, so callers can add or remove entries without changing this log;
		// the NumberedLine objects themselves are shared.
		LinkedList<NumberedLine> ret = new LinkedList<NumberedLine>();
		for(NumberedLine numberedLine: lines)
			ret.add(numberedLine);
		return ret;
	}
	
	public void addLine(NumberedLine nl) {
		lines.add(nl);
	}

	public void writeToFile(String dir) throws IOException {
		// Overwrites any existing file; each line is written in NumberedLine.toString form, which
		// readFromFile expects.
		BufferedWriter fd = new BufferedWriter(new FileWriter(dir + File.separator + bummerlid + "." + GameLog.fileExtension));
		ListIterator<NumberedLine> it = lines.listIterator();
		while (it.hasNext()) {
			fd.write(it.next().toString());
			fd.newLine();
		}
		fd.flush();
		fd.close();
	}
	
	public void writeToDatabase(WpDbHandler wpDbHandler) {
		wpDbHandler.insertLogLines(bummerlid, getNumberedLines());
	}

	/**
	 * Walking backwards, everything after the last B line is kept, and once that line is reached
	 * only B lines survive. Example: D, B, S, A, B, S, H becomes B, B, S, H. A log without any B
	 * line comes back whole.
	 */
	public List<NumberedLine> getReplayLines() {
		// get a subset of the log lines starting with the last full "B" line and everything
		// thereafter
		List<NumberedLine> replayLines = new LinkedList<NumberedLine>();
		replayLines.addAll(lines);
		ListIterator<NumberedLine> it = replayLines.listIterator(replayLines.size());
		boolean firstBLineHit = false;
		while (it.hasPrevious()) {
			NumberedLine nl = it.previous();
			if(firstBLineHit && !nl.isCategory(GameLogLineHeader.Category.BUMMERL_STATUS))
				it.remove();
			if(!firstBLineHit && nl.isCategory(GameLogLineHeader.Category.BUMMERL_STATUS))
				firstBLineHit = true;
		}
		return replayLines;
	}
	
	/**
	 * Only the last B line decides: its content is split on ',' and the log is complete when
	 * either of the first two fields is 0, so "3,0" is complete and "3,2" is not. No B line, or a
	 * single field, gives false; non-numeric fields throw NumberFormatException.
	 */
	public boolean isComplete() {
		ListIterator<NumberedLine> it = lines.listIterator(lines.size());
		while(it.hasPrevious()) {
			NumberedLine nl = it.previous();
			if(nl.isCategory(GameLogLineHeader.Category.BUMMERL_STATUS)) {
				String lastBummerlStatus = nl.getLine();
				String[] playerCounter = lastBummerlStatus.split(",");
				if(playerCounter.length > 1 && (	Integer.parseInt(playerCounter[0]) == 0 
											||	Integer.parseInt(playerCounter[1]) == 0)) {
					return true;
				} else {
					return false;
				}
			}
		}
		return false;
	}
	
	public String getWholeLog() {
		StringBuilder ret = new StringBuilder();
		for(NumberedLine numberedLine: lines) {
			ret.append(numberedLine.toString());
			ret.append('\n');
		}
		return ret.toString();
	}
	
    @Override
    public String toString() {
        StringBuilder ret = new StringBuilder();
        ret.append(bummerlid);
        ret.append(", ");
        // getLast throws NoSuchElementException when the log has no lines.
        ret.append(lines.getLast().toString());
        return ret.toString();
    }	
}
