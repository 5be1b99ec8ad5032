package oblevo.util.datastruct;

import java.util.ArrayList;
import java.util.List;

/** A node of a NaryTree, holding its data and its children.
 *
 * @param <T> The data type in the node.
 */
public class NaryTreeNode<T> {

	public T data;
	public List<NaryTreeNode<T>> children;

	public NaryTreeNode(T t) {
		this.data=t;
		this.children=new ArrayList<>();
	}
	public T getData() {
		return data;
	}
	/** Never null: a leaf has an empty list. */
	public List<NaryTreeNode<T>> getChildren() {
		return children;
	}
	public void addChild(NaryTreeNode<T> child) {
		children.add(child);
	}

	@Override
	public String toString() {
		return String.valueOf(data);
	}
}
