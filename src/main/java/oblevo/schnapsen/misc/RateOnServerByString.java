/*
 * Command-line tool that assembles one SituationExtended, either from a single log string or from
 * separate options with defaults filled in, sends it to a rating server and prints the result. The
 * separate options are joined into the same string format that -L accepts and are parsed by
 * SituationExtended.fromString. The options -M, -T and -S apply in both cases. Without -L, or
 * without both -h and -t, and on a parse or number error, the program prints the usage help
 * instead.
 */
package oblevo.schnapsen.misc;

import java.util.logging.Logger;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

import oblevo.schnapsen.SituationExtended;
import oblevo.schnapsen.net.rating.RatingClient;
import oblevo.schnapsen.net.rating.RatingResponse;

/**
 * RateOnServerByString:
 *   rate a situation with as many complete or abbreviated parameters and give result to std. out. 
 *   
 */
public class RateOnServerByString {

    /**
     * This list has a single entry, and -S overwrites that entry in place, so the static array
     * stays changed for the rest of the run.
     */
    public static final String[] serverlist = {"localhost:49198:clear"};

	public static void main(String[] args) {
		
		CommandLineParser parser = new GnuParser( );
		
		Options options= new Options( );
		
		options.addOption( "L", "log-string", true, "create situation from one big log string. Overrides all other options." );
		options.addOption( "h", "hand", true, "hand (e.g. \"PA|HD|TZ\")" );
		options.addOption( "p", "my-points", true, "my points (e.g. \"25\" equals \"25,0,25\" (points, points from couples, points before closing))" );
		options.addOption( "o", "opponents-points", true, "opponents points (as in points)" );
		options.addOption( "u", "cards-unseen", true, "cards unseen (as in hand)" );
		options.addOption( "s", "cards-seen", true, "cards known to be in opponents hand (as in hand)" );
		options.addOption( "t", "turnup", true, "turnup card (mandatory, e.g. \"HB\")" );
		options.addOption( "d", "deck-status", true, "deckstatus ('O'->open (default), 'I'->i closed, 'U'->opponent closed, 'A'->auto closed (deck exhausted))" );
		options.addOption( "n", "nr-cards-on-deck", true, "nrondeck (facedown, default \"9\")" );
		options.addOption( "a", "action-played", true, "action played by leading player, [T-][X-][24-][PHKT][AZKDB][O-], default ------" );
		options.addOption( "l", "leader", true, "leader ('I'->my lead, 'U'-> opponents lead, e.g. \"I\" equals \"I,I\" (leader,previous leader))" );
		options.addOption( "b", "bummerl-score", true, "bummerl-score iNeed,opNeed, e.g. 5,2" );
		options.addOption( "M", "min-rated", true, "minimum of worlds that should be rated." );
		options.addOption( "T", "time-to-think", true, "time to think (in seconds) to rate the situation." );
		options.addOption( "S", "rating-server", true, "hostname:port:(clear|ssl)" );
		
		try {
			CommandLine line = parser.parse( options, args );
			
			// check whether a situation or at least the minimum (hand) was given
			// then create and rate
			if( line.hasOption('L') || (line.hasOption('h') && line.hasOption('t')) ) {
				
				// create situation
				SituationExtended sit = null;
				
				if(line.hasOption('L')) {
					
					sit = SituationExtended.fromString(line.getOptionValue('L'));
					
				} else {

					// The string is built as: hand, my points; opponent points; unseen, seen;
					// turnup, deck status, cards on deck; leader, previous leader, action; bummerl
					// score. For example, with only -h "PA|HD|TZ" -t HB -p 25 it becomes
					// "PA|HD|TZ,25,0,25;0,0,0;,;HB,O,9;I,I,------;7,7".
					StringBuilder situationBuilder= new StringBuilder( );
			        String[] parts = null;

					// Add hand
					situationBuilder.append( line.getOptionValue('h') + "," );

					// Add points
			        if( !line.hasOption('p') ) {
			        	situationBuilder.append( "0,0,0" );
			        } else {
			        	parts = line.getOptionValue('p').split(",");
			        	// Exactly three values are passed through unchanged. Any other count keeps
			        	// only the first value, used as both points and points before closing,
			        	// with 0 from couples; for example, "25" and "25,4" both become "25,0,25".
			        	if( parts.length == 3 ) {
			        		situationBuilder.append( line.getOptionValue('p') );
			        	} else {
			        		situationBuilder.append( parts[0] + ",0," + parts[0] );
			        	}
			        }
					situationBuilder.append( ";" );
					
					// Add opponents points
			        if( !line.hasOption('o') ) {
			        	situationBuilder.append( "0,0,0" );
			        } else {
			        	parts = line.getOptionValue('o').split(",");
			        	if( parts.length == 3 ) {
			        		situationBuilder.append( line.getOptionValue('o') );
			        	} else {
			        		situationBuilder.append( parts[0] + ",0," + parts[0] );
			        	}
			        }
					situationBuilder.append( ";" );

					// Add unseen cards
					if (line.hasOption('u')) situationBuilder.append ( line.getOptionValue('u') );
					// The separator is written even when the option is absent, so empty card lists
					// still keep their field positions.
					situationBuilder.append( "," );

					// Add seen cards
					if (line.hasOption('s')) situationBuilder.append ( line.getOptionValue('s') );
					situationBuilder.append( ";" );

					// Add turn up
					situationBuilder.append( line.getOptionValue('t') + ","  );

					// Add deck status
					if (line.hasOption('d')) {
						situationBuilder.append( line.getOptionValue('d') );
					} else {
						situationBuilder.append( "O" );
					}
					situationBuilder.append( "," );
					
					// Add nr. of cards on deck (default 9)
					if (line.hasOption('n')) {
						situationBuilder.append( line.getOptionValue('n') + ";" );
					} else {
						situationBuilder.append( "9;" );
					}
					
					// Add leader
					if (line.hasOption('l')) {
						// Two values pass through unchanged, while a single value is doubled; for
						// example, "U" becomes "U,U".
						parts = line.getOptionValue('l').split(",");
			        	if( parts.length == 2 ) {
			        		situationBuilder.append( line.getOptionValue('l') );
			        	} else {
			        		situationBuilder.append( parts[0] + "," + parts[0] );
			        	}
					} else {
						if (line.hasOption('a')) situationBuilder.append( "U,U" );
						else situationBuilder.append( "I,I" );
					}
					situationBuilder.append( "," );
					
			        // Add action played
					if (line.hasOption('a')) situationBuilder.append( line.getOptionValue('a') );
					else  situationBuilder.append( "------" );
					situationBuilder.append( ";" );
				
					// Add bummerl score
					if (line.hasOption('b')) {
						situationBuilder.append( line.getOptionValue('b') );
					} else {
						// This is the bummerl score used when -b is absent.
						situationBuilder.append( "7,7" );
					}
					
					// DEBUG
					System.out.println( situationBuilder.toString() );
					
					// create situation object
					sit = SituationExtended.fromString(situationBuilder.toString());
					
				}
				
				// When -L is given, the remaining options -M, -T and -S still take effect from
				// here on.
				RatingClient rc= new RatingClient(Logger.getAnonymousLogger());
				
				// When these options are absent, the defaults are 7 for minRated and 6.0 for
				// timeToThink.
				if (line.hasOption('M')) {
					// Integer.parseInt throws NumberFormatException on bad input, which is
					// caught below along with ParseException.
					rc.setOption("minRated", Integer.parseInt( line.getOptionValue('M') ));
				} else {
					rc.setOption("minRated", 7);
				}
				if (line.hasOption('T')) {
					rc.setOption("timeToThink", Double.parseDouble( line.getOptionValue('T') ));
				} else {
					rc.setOption("timeToThink", 6.0);
				}
				
				if (line.hasOption('S')) {
					serverlist[0] =  line.getOptionValue('S');
				}
				RatingResponse reply=rc.rate(sit, serverlist);
				
				// The first output line is just the chosen action's weight, followed by the whole
				// response.
				System.out.println(reply.getChosenAction().getWeight());
				System.out.println(reply);
				
			} else {
				HelpFormatter formatter= new HelpFormatter( );
				formatter.printHelp( "RateOnServerByString", options );
			}
			
		} catch (ParseException exp) {
			// Parse errors and malformed numbers both print the message to standard error,
			// followed by the usage help.
			System.err.println("Exception: " + exp.getMessage());
			HelpFormatter formatter= new HelpFormatter( );
			formatter.printHelp( "RateOnServerByString", options );
		} catch (NumberFormatException exp) {
			System.err.println("Exception: " + exp.getMessage());
			HelpFormatter formatter= new HelpFormatter( );
			formatter.printHelp( "RateOnServerByString", options );
		}

	}

}
