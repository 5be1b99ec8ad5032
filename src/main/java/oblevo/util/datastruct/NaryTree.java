/*
 * A generic tree holding a single root node, with children taken from each node's getChildren.
 * toList gathers nodes in depth-first preorder, and nrOfNodes and toString build on it.
 * walkNrOfNodes counts the same nodes by recursing instead of building a list.
 */
package oblevo.util.datastruct;

import java.util.ArrayList;
import java.util.List;

public class NaryTree<T> {

	private NaryTreeNode<T> rootElement;

	public NaryTree() {

	}

	public void setRootNode(NaryTreeNode<T> rootElement) {
		this.rootElement = rootElement;
	}

	public NaryTreeNode<T> getRootNode() {
		return rootElement;
	}
	
	/**
	 * Each node comes before its children, and the children keep their getChildren order.
	 */
	public List<NaryTreeNode<T>> toList(){
		List<NaryTreeNode<T>> list = new ArrayList<NaryTreeNode<T>>();
		walk(rootElement, list);
		
		return list;
	}

	private void walk(NaryTreeNode<T> element, List<NaryTreeNode<T>> list) {

		list.add(element);

		for (NaryTreeNode<T> data : element.getChildren()) {
			walk(data, list);
		}

	}

	public void walk() {
		if (rootElement == null)
			return;
		walk(rootElement);
	}

	public void walk(NaryTreeNode<T> element) {

		if (element == null || element.getChildren() == null
				|| element.getChildren().size() == 0)
			return;

		for (NaryTreeNode<T> data : element.getChildren()) {
			walk(data);
		}

	}
	
	public int nrOfNodes(){
		return toList().size();
	}

	/**
	 * Counts the root and every node below it; the count argument is not used.
	 */
	public int walkNrOfNodes(Integer count) {
		// For example, a root with two children, one of which has three children, gives 1 + 2 + (3
		// + 0) + 0 = 6.
		if (rootElement == null)
			return 0;
		if(rootElement.getChildren() == null || rootElement.getChildren().size() == 0) return 1;
		Integer ret = 1;
		ret += rootElement.getChildren().size();
		for (NaryTreeNode<T> data : rootElement.getChildren()) {
			ret += walkNrOfNodes(data, 0);
		}
		return ret;
	}

	/**
	 * Returns how many descendants element has, not counting element itself. A leaf returns 0.
	 */
	public int walkNrOfNodes(NaryTreeNode<T> element, Integer count) {

		if (element.getChildren() == null
				|| element.getChildren().size() == 0)
			return 0;

		count += element.getChildren().size();

		for (NaryTreeNode<T> data : element.getChildren()) {
			count += walkNrOfNodes(data, 0);
		}
		return count;

	}

	@Override
	public String toString(){
		return toList().toString();
	}
}
