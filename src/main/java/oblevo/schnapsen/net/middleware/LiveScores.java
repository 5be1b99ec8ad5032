package oblevo.schnapsen.net.middleware;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The scores of running bummerl waiting to be written to drs_active by
 * {@link WpDbHandler#updateLiveScores(LiveScores)}, oldest first.
 */
public class LiveScores {

	/**
	 * The status text stored in drs_active.status; rows of finished bummerl are deleted after
	 * each update.
	 */
	public enum Status {
		running, finished;
	}

	public static class LiveScore {
		public final int bummerlid;
		public final int userid;
		public final Status status;
		public final int webpoints;
		public final int aipoints;
		public final int webtrickpoints;
		public final int aitrickpoints;
		public final int lastlogline;

		public LiveScore(int bummerlid, int userid, Status status, int webpoints, int aipoints,
				int webtrickpoints, int aitrickpoints, int lastlogline) {
			this.bummerlid = bummerlid;
			this.userid = userid;
			this.status = status;
			this.webpoints = webpoints;
			this.aipoints = aipoints;
			this.webtrickpoints = webtrickpoints;
			this.aitrickpoints = aitrickpoints;
			this.lastlogline = lastlogline;
		}
	}

	private final ConcurrentLinkedQueue<LiveScore> scores = new ConcurrentLinkedQueue<LiveScore>();

	public void addLiveScore(LiveScore liveScore) {
		scores.add(liveScore);
	}

	/**
	 * @return the oldest score, removed from the queue, or null if there is none
	 */
	public LiveScore removeLiveScore() {
		return scores.poll();
	}
}
