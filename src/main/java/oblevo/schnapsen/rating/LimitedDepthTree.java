/*
 * Holds a depth-limited game tree: a root node, the maximum depth, an evaluation count and
 * tree-wide bounds. The tree can be pruned back to its root, flattened into a list in pre-order,
 * and written into a LaTeX/TikZ template. Template writing replaces three marker lines with the
 * tree, the node spacing and the page geometry, and copies every other line unchanged.
 */
package oblevo.schnapsen.rating;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import oblevo.schnapsen.Conf;
import oblevo.schnapsen.util.MyLogger;

public class LimitedDepthTree<T extends LimitedDepthNodeDatum> {

	/**
	 * Page size, written into the template in millimetres; the sibling distance and the level
	 * distance are both derived from it.
	 */
	private static double paperwidth = 2000.;
	private static double paperheight = 750.;

	private LimitedDepthNode<T> rootElement;
	private int lowerbound = -3;
	private int upperbound = 3;


	/**
	 * Maximum tree depth; toLaTeXFile never prints deeper than this.
	 */
	private int depth;
	/**
	 * Passed to every writeTikzNode call when the tree is printed.
	 */
	private int nrEval;

	public LimitedDepthTree(int depth) {
		this.depth = depth;
		nrEval = 0;
	}

	public void setRootNode(LimitedDepthNode<T> rootElement) {
		this.rootElement = rootElement;
	}

	public LimitedDepthNode<T> getRootNode() {
		return rootElement;
	}

	public void setNrEval(int nrEval) {
		this.nrEval = nrEval;
	}

	public int getNrEval() {
		return nrEval;
	}

	/**
	 * Keeps the root and its datum but drops the whole subtree, so a new expansion can start from
	 * an empty root.
	 */
	public void removeAllButRoot() {
		if (rootElement != null && rootElement.getChildren() != null)
			rootElement.removeChildren();
	}

	/**
	 * Pre-order: each node comes before its children, and children follow getChildren order; the
	 * root must be set.
	 */
	public List<LimitedDepthNode<T>> toList() {
		List<LimitedDepthNode<T>> list = new ArrayList<LimitedDepthNode<T>>();
		walk(rootElement, list);
		return list;
	}

	private void walk(LimitedDepthNode<T> element, List<LimitedDepthNode<T>> list) {
		list.add(element);

		for (LimitedDepthNode<T> data : element.getChildren()) {
			walk(data, list);
		}
	}

	public void walk() {
		if (rootElement == null)
			return;

		walk(rootElement);
	}

	public void walk(LimitedDepthNode<T> element) {
		if (element == null || element.getChildren() == null || element.getChildren().size() == 0)
			return;
		for (LimitedDepthNode<T> child : element.getChildren()) {
			walk(child);
		}
	}

	public void setDepth(int depth) {
		this.depth = depth;
	}

	public int maxDepth() {
		return depth;
	}

	public void setBounds(int lowerbound, int upperbound) {
		this.lowerbound = lowerbound;
		this.upperbound = upperbound;
	}

	@Override
	public String toString() {
		return toList().toString();
	}

	public void toLaTeXFile(String template, String out, int printDepth) {
		// Example: printDepth 5 on a depth-3 tree prints only 3 levels.
		printDepth = Math.min(printDepth, depth);
		try {
			// Spreads 96% of the paper width over the root's children; e.g. 4 children give
			// 2000*0.96/4 = 480. With no children the double division gives Infinity.
			double sibling_distance = paperwidth * 0.96d / getRootNode().getChildren().size();
			try (FileReader fin = new FileReader(template);
					BufferedReader bin = new BufferedReader(fin);
					PrintWriter fout = new PrintWriter(out)) {
			String l;
			while ((l = bin.readLine()) != null) {
				if (l.equals("%%TREE%")) {
					StringBuilder ret = new StringBuilder();
					// The root itself is not drawn; each child writes its own subtree with one
					// level fewer left to print.
					for (LimitedDepthNode<T> n : getRootNode().getChildren())
						n.writeTikzNode(ret, sibling_distance, nrEval, printDepth-1);
					fout.print(ret);
				} else if (l.equals("%%DISTANCES%")) {
					// Example: printDepth 3 gives 750/(3+1.8) = 156.25 mm between levels.
					fout.println(" level distance=" + paperheight / (printDepth + 1.8) + "mm,"
							+ "sibling distance=" + sibling_distance + "mm");
				} else if (l.equals("%%PAPERGEOMETRY%")) {
					fout.println("\\usepackage[margin=0mm," +
							"paperwidth=" + paperwidth + "mm," +
							"paperheight=" + paperheight + "mm]{geometry}");
				} else {
					fout.println(l);
				}
			}
			while ((l = bin.readLine()) != null)
				fout.println(l);
			fout.close();
			bin.close();
			fin.close();
			}
			// Called only after the try-with-resources block has closed the output file.
			MyLogger.gzip(out);
		} catch (Exception ex) {
			Conf.lg.printlnErr("LimitedDepthTree.toLaTeXFile exception: " + ex);
			ex.printStackTrace();
		}
	}
}
