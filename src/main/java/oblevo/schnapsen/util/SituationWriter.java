/*
 * Writes situations to a file opened for appending, using a background thread. Callers queue each
 * situation's parseable line under the list's lock and notify, while run waits on that lock and
 * drains the list to the file. close drains the remaining lines, closes the writer, sets the end
 * flag and wakes run so it exits.
 */
package oblevo.schnapsen.util;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import oblevo.schnapsen.Situation;

public class SituationWriter implements Runnable {
	private FileWriter writer;
	/**
	 * Volatile so that run's outer loop, which reads it outside the lock, sees close set it.
	 */
	private volatile boolean eot;
	private List<String> situationStringList;
	
	private SituationWriter(FileWriter writer) {
		this.writer = writer;
		this.situationStringList = new ArrayList<>();
		eot = false;
	}
	
	public static SituationWriter fromFilename(String filename) throws IOException {
		FileWriter writer = new FileWriter(filename, true);
		return new SituationWriter(writer);
	}
	
	public void addSituation(Situation situation) {
		synchronized (situationStringList) {
			situationStringList.add(situation.toParseableLine());
			situationStringList.notify();
		}
		
	}
	
	private void writeSituations() throws IOException {
		ListIterator<String> it = situationStringList.listIterator();
		while (it.hasNext()) {
			writer.write(it.next());
			// Removing through the iterator lets the list empty as it is written, and every caller
			// already holds the list's lock.
			it.remove();
			writer.write("\n");
			writer.flush();
		}
	}
	
	public void close() throws IOException {
		synchronized (situationStringList) {
			writeSituations();
			writer.close();
			eot = true;
			situationStringList.notify();
		}
	}

	@Override
	public void run() {
		while (!eot) {
			synchronized (situationStringList) {
				try {
					while (situationStringList.isEmpty() && !eot) {
						situationStringList.wait();
					}
					writeSituations();
				} catch (InterruptedException e) {
				} catch (IOException e) {
					e.printStackTrace();
					eot = true;
				}	
			}
		}
	}
}
