package at.softwisdom.util;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the last length values added; adding to a full window drops the oldest.
 */
public class FixedLengthWindow<T> {

	private final int length;
	private final LinkedList<T> values = new LinkedList<T>();

	public FixedLengthWindow(int length){
		this.length = length;
	}

	public void add(T value){
		if (values.size() >= length){
			values.removeFirst();
		}
		values.addLast(value);
	}

	public boolean isFilled(){
		return values.size() >= length;
	}

	/**
	 * Null while the window is empty.
	 */
	public T getOldest(){
		return values.peekFirst();
	}

	/**
	 * A copy, oldest first.
	 */
	public List<T> getValueList(){
		return new ArrayList<T>(values);
	}
}
