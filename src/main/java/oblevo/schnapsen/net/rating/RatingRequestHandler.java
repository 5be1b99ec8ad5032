/*
 * Serves one accepted connection. It reads a filtered RatingRequest and borrows an AiPlayer from
 * the shared RatingServer.evaluators pool. It configures the player from the request, with every
 * value capped by server limits, runs weightActions, and writes back a RatingResponse. The player
 * is returned to the pool and the streams and socket are closed on every path.
 */
package oblevo.schnapsen.net.rating;

import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.text.DecimalFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import oblevo.schnapsen.AiPlayer;
import oblevo.schnapsen.SituationExtended;

public class RatingRequestHandler implements Runnable {

	/**
	 * Formats seconds with three decimals; for example, 1234 ms becomes "1.234".
	 */
	private static final DecimalFormat timeFormat = new DecimalFormat(
			"#######0.000");

	private static final ObjectInputFilter requestFilter = ObjectInputFilter.Config
			.createFilter("oblevo.schnapsen.**;java.lang.*;java.util.*;!*");

	private final Socket connection;
	private Logger lg;

	public RatingRequestHandler(Socket connection) {
		this.connection = connection;
		lg = Logger.getLogger("oblevo.schnapsen.net.rating");
	}

	private RatingResponse rate(RatingRequest request, AiPlayer aip) {
		SituationExtended se = request.getSit();

		// set Situation
		aip.setSit(se);
		aip.setNeed((byte) se.getiNeed(), (byte) se.getOpNeed());

		// set timeToThink
		double timeToThink = RatingServer.maxTimeToThink;
		if (request.optionSet("timeToThink")) {
			timeToThink = Math.min(timeToThink, request.getOption("timeToThink").doubleValue());
		}
		aip.setSecondsToThink(timeToThink);

		// set minRated
		int minRated = RatingServer.maxMinWorlds;
		// Same capping as timeToThink: the smaller of the server's maxMinWorlds and the client's
		// minRated is used.
		if (request.optionSet("minRated")) {
			minRated = Math.min(minRated, request.getOption("minRated").intValue());
		}
		aip.setMinRated(minRated);
		
		// Measures wall-clock milliseconds spent in weightActions.
		long timeThought = System.currentTimeMillis();
		// weight the actions
		aip.weightActions();

		// report time thought
		timeThought = System.currentTimeMillis() - timeThought;
		String ratingInfo = "timeThought:"+timeFormat.format(timeThought / 1000d)+", worldsRated:"+aip.worldsRated();
		

		RatingResponse response = new RatingResponse(
				ratingInfo,
				aip.getRatedPlayersActionList(), 
				aip.getBestSimplePlayersAction());

		return response;
	}

	@Override
	public void run() {
		ObjectInputStream inReader = null;
		ObjectOutputStream outWriter = null;
		AiPlayer aip = null;
		RatingRequest request = null;
		RatingResponse reply = null;
		try {
			try {
				inReader = new ObjectInputStream(connection.getInputStream());
				inReader.setObjectInputFilter(requestFilter);
				try {
					request = (RatingRequest) inReader.readObject();
					// The output header is written only after the request is read, which matches
					// the client's order of opening streams.
					outWriter = new ObjectOutputStream(connection
							.getOutputStream());
					// The polled player is held only by this thread until it is offered back, so
					// two requests never share one player.
					aip = RatingServer.evaluators.poll();
					reply = rate(request, aip);
					// aip is cleared once it is back in the pool, so the finally block does not
					// add it twice. If rate throws, aip stays set and the finally block returns
					// it.
					if (RatingServer.evaluators.offer(aip)){
						aip = null;
					};
					try{
						outWriter.writeObject(reply);
					}catch(IOException writeEx){
						lg.log(Level.WARNING, "Error writing reply",writeEx);
					}
					outWriter.flush();

				} catch (IOException outEx) {
					lg.log(Level.WARNING, "Error setting up outputstream", outEx);
				} catch (ClassNotFoundException classEx) {
					lg.log(Level.WARNING, "Error reading rating request", classEx);
				} finally {
					if (outWriter != null) {
						try {
							outWriter.close();
						} catch (IOException outEndEx) {
							lg.log(Level.WARNING, "Error closing outputstream",
									outEndEx);
						}
					}
					// Returns the player on any path where it was taken but not yet offered back.
					if (aip!=null){
						RatingServer.evaluators.offer(aip);
					}
				}
			} catch (IOException inEx) {
				lg.log(Level.WARNING, "Error setting up inputstream", inEx);
			}	

		} finally {

			// The outer finally closes the input stream and the socket even when setting up the
			// input stream failed.
			try {
				if (inReader != null) {
					inReader.close();
				}
			} catch (IOException inEndEx) {
				lg.log(Level.WARNING, "Error closing inputstream", inEndEx);
			}
			try {
				connection.close();
			} catch (IOException conEndEx) {
				lg.log(Level.WARNING, "Error closing connection", conEndEx);
			}

		}
	}
}
