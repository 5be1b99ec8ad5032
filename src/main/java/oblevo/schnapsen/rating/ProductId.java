package oblevo.schnapsen.rating;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Hands out ids in blocks of MAX_ACTIONS inside [offset, offset+idrange).
 */
public class ProductId {
	
	public static final long MAX_ACTIONS = 1000000000L;

	private long blockstart; // "closed"
	private long id;
	private long idrange;
	private long offset;

	public ProductId(long idrange, long offset) {
		this.idrange = idrange;
		// the offset is adapted to hold the first block
		// of a range of starting id's,
		// e.g., if the offset is 3.000.000.011
		// the offset is reduced to 3.000.000.000
		this.offset = offset - (offset % MAX_ACTIONS);
		blockstart = this.offset;
		id = blockstart;
	}
	
	/**
	 * Returns the current id, then advances it.
	 */
	public long nextId() {
		return id++;
	}
	
	public long getId() {
		return id;
	}
	
	/**
	 * Wraps to the first block when the next one would reach offset+idrange. With offset 0 and
	 * idrange 2.5e9 the blocks run 0, 1e9, 2e9, 0.
	 */
	public void nextBlock() {
		if (blockstart + MAX_ACTIONS < offset + idrange) {
			blockstart = blockstart + MAX_ACTIONS;
		} else {
			blockstart = offset;
		}
		id = blockstart;
	}
	
	/**
	 * Ids issued in the current block, newest first.
	 */
	public ArrayList<Long> range() {
		ArrayList<Long> ret = new ArrayList<Long>((int)(id - blockstart));
		for (int n = 0; n < (int)(id - blockstart); n++) {
			ret.add(blockstart + n);
		}
		Collections.reverse(ret);
		return ret;
	}
	
	
	
}
