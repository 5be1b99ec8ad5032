/*
 * Command-line tool that turns replay log lines into bummerl state statistic lists and daily win
 * statistics. main picks a mode by the first argument: with none or an unknown one, stdin states
 * are grouped into bummerls and written to a .bssl file; other modes print existing .bssl files
 * (binary or text), split stdin states by which player leads, or scan listed log files into
 * gnuplot data. Both grouping modes read stdin to its end, collect states in a list that restarts
 * at a 7,7 score and is handed to BummerlStateStatisticList.add on a terminal state, then sort,
 * print and write.
 */
package oblevo.schnapsen.util.bummerlstats;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class ReadBummerlStateList {
    /**
     * An unknown first argument falls through to readBummerlStateList, which then uses that
     * argument as the output base name; the named modes read their file names or base name from
     * args[1] onward.
     */
    public static void main(String[] args) throws IOException, ClassNotFoundException, ParseException {
        if(args.length == 0)
            readBummerlStateList(args);
        else if(args[0].equals("readBsslAndCat"))
            readBsslAndCat(args);
        else if(args[0].equals("readBsslFromTextFileAndCat"))
            readBsslFromTextFileAndCat(args);
        else if(args[0].equals("readBsslAndCatToText"))
            readBsslAndCatToText(args);
        else if(args[0].equals("readFromStdinToLeadAndReplyBssl"))
            readFromStdinToLeadAndReplyBssl(args);
        else if(args[0].equals("readDailyStatsFromLogs"))
            readDailyStatsFromLogs();
        else
            readBummerlStateList(args);
    }
        
    // splits a log line at ':', returns null if it has fewer than two parts
    public static String[] logLineParts(String logline) {
        if(logline == null)
            return null;
        String []parts = logline.split(":");
        if(parts.length < 2)
            return null;
        return parts;
    }
    
    public static boolean isBLine(String logLine) {
        // Unlike the array overload, this accepts any line whose first character is B, whether or
        // not a ':' follows, so "Bx" also matches; readDailyStatsFromLogs uses this text form.
        return logLine.matches("B.*");
    }    
    
    public static boolean isBLine(String[] logparts) {
        return logparts[0].equals("B");
    }

    public static boolean isSLine(String[] logparts) {
        return logparts[0].equals("S");
    }
    
    public static int getLeaderFromSLine(String[] logparts) {
        if(!logparts[0].equals("S"))
            return -1;
        // The leader is the first comma-separated field after the first ':', e.g. "S:1,..." gives
        // 1; a non-numeric field throws NumberFormatException, and non-S lines give -1.
        String []parts = logparts[1].split(",");
        return Integer.parseInt(parts[0]);
    }
    
    /**
     * A B state is filed by the line right after it: if that line is an S line, its leader (0 or
     * 1) picks zeroLeadStates or zeroReplyStates; any other line discards the pending state.
     * Terminal states skip this pairing and close both lists at once. The base name comes from
     * args[1], since args[0] holds the mode name.
     */
    public static void readFromStdinToLeadAndReplyBssl(String args[]) throws IOException {
        String filebasename;
        if(args.length > 1)
            filebasename = args[1];
        else
            filebasename = "latest";
    
        BummerlStateStatisticList zeroLeadList = new BummerlStateStatisticList();
        BummerlStateStatisticList zeroReplyList = new BummerlStateStatisticList();
        
        BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
        String line = null;
        List<BummerlState> zeroLeadStates = new ArrayList<BummerlState>();
        List<BummerlState> zeroReplyStates = new ArrayList<BummerlState>();
        BummerlState lastRead = null;
        
        while ((line = br.readLine()) != null) {
            String logparts[] = logLineParts(line);
            if(logparts == null)
                // line too badly mangled
                continue;
            if(isBLine(logparts))  {
                // fresh bstate creeping in!
                lastRead = BummerlState.fromReplayLogString(line);
                // A terminal state ends the bummerl from both sides, so it is appended to both
                // lists and both are handed over; the lists themselves are only replaced at the
                // next 7,7 state.
                if(lastRead.isTerminal()) {
                    zeroLeadStates.add(lastRead);
                    zeroReplyStates.add(lastRead);
                    zeroLeadList.add(zeroLeadStates);
                    zeroReplyList.add(zeroReplyStates);
                    lastRead = null;
                }
                continue;
            }
            if(lastRead != null && isSLine(logparts)) {
                // enough, process known lastRead
                if(isSLine(logparts)) {
                    int leader = getLeaderFromSLine(logparts);
                    // A 7,7 state starts a new bummerl, so both accumulators are replaced before
                    // that state is filed.
                    if(lastRead.isScore(7, 7)) {
                        zeroLeadStates = new ArrayList<BummerlState>();
                        zeroReplyStates = new ArrayList<BummerlState>();
                    }
                    if(leader == 0) {
                        zeroLeadStates.add(lastRead);
                    }
                    else if(leader == 1) {
                        zeroReplyStates.add(lastRead);
                    }
                }
                lastRead = null;
                continue;
            }
            // Reached for S lines with nothing pending and for any line that is neither B nor S; a
            // B state is only paired with an S line that immediately follows it.
            lastRead = null; // too long gap
        }
        br.close();

        zeroLeadList.sort();
        zeroReplyList.sort();
        
        System.out.print(zeroLeadList.toMySortedString());
        System.out.print(zeroLeadList.consistencyCheckString(BummerlStateStatisticList.ProbabilityCalculation.LOWEST_MOST100));
        System.out.print(zeroReplyList.toMySortedString());
        System.out.print(zeroReplyList.consistencyCheckString(BummerlStateStatisticList.ProbabilityCalculation.LOWEST_MOST100));

        BummerlStateStatisticList.writeToFile(filebasename + ".zerolead.bssl", zeroLeadList);
        BummerlStateStatisticList.writeToFile(filebasename + ".zeroreply.bssl", zeroReplyList);
        // The player-one files are derived rather than read: inverting the replies list gives the
        // .onelead file, and inverting the leads list gives the .onereply file.
        BummerlStateStatisticList.writeToFile(filebasename + ".onelead.bssl", BummerlStateStatisticList.invertPlayers(zeroReplyList));
        BummerlStateStatisticList.writeToFile(filebasename + ".onereply.bssl", BummerlStateStatisticList.invertPlayers(zeroLeadList));
    }
    
    public static void readBsslAndCat(String args[]) throws IOException, ClassNotFoundException {
        for(int i = 1; i < args.length; i++) {
            BummerlStateStatisticList list = BummerlStateStatisticList.readFromFile(args[i]);
            System.out.print(list.toMySortedString());
            System.out.print(list.consistencyCheckString(BummerlStateStatisticList.ProbabilityCalculation.LOWEST_MOST100));
        }
    }
    
    public static void readBsslAndCatToText(String args[]) throws IOException, ClassNotFoundException {
        for(int i = 1; i < args.length; i++) {
                        BummerlStateStatisticList list = BummerlStateStatisticList.readFromFile(args[i]);
            System.out.print(BummerlStateStatisticList.toTextFileString(list));            
        }        
    }
    
    public static void readBsslFromTextFileAndCat(String args[]) throws IOException, ClassNotFoundException {
        for(int i = 1; i < args.length; i++) {
                        BummerlStateStatisticList list = BummerlStateStatisticList.readFromTextFile(args[i]);
            System.out.print(list.toMySortedString());
            System.out.print(list.consistencyCheckString(BummerlStateStatisticList.ProbabilityCalculation.LOWEST_MOST100));
        }
    }



    /**
     * Every stdin line is parsed as a replay state and passed through swappedState, so each line
     * must parse; unlike readFromStdinToLeadAndReplyBssl there is no skipping of non-B lines.
     * States collect in bummerl from a 7,7 state up to the next terminal one.
     */
    public static void readBummerlStateList(String args[]) throws IOException {
        String filebasename;
        if(args.length > 0)
            filebasename = args[0];
        else
            filebasename = "latest";
        BummerlStateStatisticList list = new BummerlStateStatisticList();
        
        BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
        String line = null;
        List<BummerlState> bummerl = new ArrayList<BummerlState>();
        while ((line = br.readLine()) != null) {
            BummerlState read = BummerlState.swappedState(BummerlState.fromReplayLogString(line));
            if(read.isScore(7, 7)) {
                // have to drop previous line because they were based
                // on an illegal state before!
                bummerl = new ArrayList<BummerlState>();
                bummerl.add(read);
            }
            else if(read.isTerminal()) {
                // terminal, add and dont drop next bummerl!
                bummerl.add(read);
                list.add(bummerl);
            }
            else
                bummerl.add(read);
        }
        br.close();
        list.sort();
        
        System.out.print(list.toMySortedString());
        System.out.print(list.consistencyCheckString(BummerlStateStatisticList.ProbabilityCalculation.LOWEST_MOST100));

        // Writes <base>.bssl, where base is args[0], or "latest" when no argument was given.
        BummerlStateStatisticList.writeToFile(filebasename + ".bssl", list);
    }
	        
    /*
     * Reads the terminal bummerl states from all listed log files and
     * writes daily stats files fit for gnuplot.
     * 
     * stdin: Log file list
     */
    public static void readDailyStatsFromLogs() throws IOException, ParseException {
    	// Days are counted from a fixed start date parsed by DrsStatsAgainstHumans.dateformat;
    	// each log path read from stdin is opened in turn, and only terminal B states are counted.
    	DrsStatsAgainstHumans drsStatsAgainstHumans = DrsStatsAgainstHumans.zerofilledFromStartDate(DrsStatsAgainstHumans.dateformat.parse("20111027"));
		BufferedReader brStdin = new BufferedReader(new InputStreamReader(System.in));
		String logFile = null;
		while((logFile = brStdin.readLine()) != null) {
			System.out.println(logFile);
			BufferedReader fileReader = new BufferedReader(new FileReader(logFile));
			String logLine = null;
			while((logLine = fileReader.readLine()) != null) {
				if(isBLine(logLine)) {
					BummerlState bummerlState = BummerlState.swappedState(BummerlState.fromReplayLogString(logLine));
					if(bummerlState.isTerminal()) {
						// parse day
						String fileNameParts[] = logFile.split("/");
						// The day is the first eight characters of the file name after the last
						// '/', read as an integer; a shorter name throws
						// StringIndexOutOfBoundsException and non-digits throw
						// NumberFormatException.
						Integer day = new Integer(fileNameParts[fileNameParts.length-1].substring(0, 8)); 
						drsStatsAgainstHumans.addBummerlResult(day, bummerlState);
						System.out.println(day + "," + bummerlState);
					}
				}
			}
			fileReader.close();
		}
		brStdin.close();
		
		// Five gnuplot files are written to the working directory, replacing existing ones: raw
		// daily values, then running averages over 7, 30, 91 and 365 days.
		BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter("dailyStats.dat"));
		bufferedWriter.write(drsStatsAgainstHumans.toDailyGnuplotString());
		bufferedWriter.close();

		bufferedWriter = new BufferedWriter(new FileWriter("dailyStatsAvg7.dat"));
		bufferedWriter.write(drsStatsAgainstHumans.toDailyGnuplotStringRunningAverage(7));
		bufferedWriter.close();

		bufferedWriter = new BufferedWriter(new FileWriter("dailyStatsAvg30.dat"));
		bufferedWriter.write(drsStatsAgainstHumans.toDailyGnuplotStringRunningAverage(30));
		bufferedWriter.close();

		bufferedWriter = new BufferedWriter(new FileWriter("dailyStatsAvg91.dat"));
		bufferedWriter.write(drsStatsAgainstHumans.toDailyGnuplotStringRunningAverage(91));
		bufferedWriter.close();

		bufferedWriter = new BufferedWriter(new FileWriter("dailyStatsAvg365.dat"));
		bufferedWriter.write(drsStatsAgainstHumans.toDailyGnuplotStringRunningAverage(365));
		bufferedWriter.close();
    }
}
