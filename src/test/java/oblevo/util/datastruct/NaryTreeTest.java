/*
 * Builds a four-node tree by hand and checks both node counts and its pre-order string form.
 */
package oblevo.util.datastruct;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NaryTreeTest {

	@Test
	public void countsAndListsNodesInPreOrder() {
		NaryTreeNode<String> root = new NaryTreeNode<>("a");
		NaryTreeNode<String> b = new NaryTreeNode<>("b");
		b.addChild(new NaryTreeNode<>("c"));
		root.addChild(b);
		root.addChild(new NaryTreeNode<>("d"));
		NaryTree<String> tree = new NaryTree<>();
		tree.setRootNode(root);
		tree.walk();
		assertEquals(4, tree.nrOfNodes());
		assertEquals(4, tree.walkNrOfNodes(0));
		// Pre-order lists a, then b followed by its child c, then d.
		assertEquals("[a, b, c, d]", tree.toString());
	}
}
