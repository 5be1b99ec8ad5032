/*
 * Formats java.util.logging records as a date, level and message line, followed by the attached
 * throwable's cause and stack frames when one is present.
 */
package oblevo.schnapsen.util;

import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

public class OneLineLogFormatter extends Formatter {

	@Override
	public String format(LogRecord log) {
		StringBuilder logMessage = new StringBuilder();
	    // The record time is in epoch milliseconds and prints through Date.toString in the default
	    // time zone.
	    Date date = new Date(log.getMillis());
	    logMessage.append(date);
	    logMessage.append(' ');
	    logMessage.append(log.getLevel());
	    logMessage.append(' ');
	    logMessage.append(log.getMessage());
	    logMessage.append('\n');
	    
	    Throwable thrown = log.getThrown();
	    if (thrown != null) {
	        logMessage.append(thrown.getCause());
	        for (StackTraceElement stackTraceElement : thrown.getStackTrace()) {
	        	logMessage.append(stackTraceElement);
	        }
	    }
		return logMessage.toString();
	}


}
