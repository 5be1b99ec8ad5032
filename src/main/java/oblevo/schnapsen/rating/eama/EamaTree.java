package oblevo.schnapsen.rating.eama;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.logging.Logger;

import oblevo.schnapsen.util.MyLogger;

/**
 * This tree is used by the estimated actions rater, it stores the value
 * estimations in the nodes.
 *
 */
public class EamaTree{
  /**
   * Paper size in millimetres for the %%PAPERGEOMETRY% line, A4 landscape.
   */
  public final static double paperwidth=297, paperheight=210;
  /**For writing the tex tree, how deep will you print it?*/
  public final static int texTreePrintDepth=4;
  /**For writing the dot tree, how deep will you print it?
   * (Number of nodes printed)*/
  public final static int dotTreePrintNodes=1000;
  /**
   * The root is never replaced; resetToRootOnly only strips its children and vector, so references
   * to it stay valid.
   */
  private final EamaNode rootNode=EamaNode.fromActionDepthNodeType(null, 0, EamaNode.NodeType.ROOT);
  private int depthLimit;
  private final Logger logger;

  /**
   * Constructor with depth limit = level of tree below the root node.
   * @param depthLimit the depth limit, the lowest depth level is the one with leafs
   * opnodes
   */
  public EamaTree(int depthLimit){
    this.depthLimit=depthLimit;
    logger=Logger.getLogger("oblevo.schnapsen.rating.eama");
  }
  
  /**
   * Resets the tree to only the root node.
   */
  public void resetToRootOnly(){
    // Both may still be null on a root that has never been filled.
    if(rootNode.getChildren()!=null){
      rootNode.removeChildren();
    }
    if(rootNode.getSparseSingleValueVector()!=null){
      rootNode.removeSparseSingleValueVector();
    }
  }
  
  /**
   * Returns the root node of this tree.
   * @return the root node
   */
  public EamaNode getRootNode(){
    return rootNode;
  }
  
  /**
   * Determines the depth limit automatically.
   * @param nrOfWorlds the number of worlds which will be generated
   * @param closed true if deck closed
   */
  public void autoDepthLimit(long nrOfWorlds, boolean closed){
    // A closed deck always gets 21. An open one gets a shallower tree the more worlds there are,
    // e.g. 150 worlds give 6 and 5000 give 3.
    if(closed){
      depthLimit=21;
    }else if(nrOfWorlds<100){
      depthLimit=21;
    }else if(nrOfWorlds<200){
      depthLimit=6;
    }else if(nrOfWorlds<300){
      depthLimit=5;
    }else if(nrOfWorlds<2000){
      depthLimit=4;
    }else if(nrOfWorlds<10000){
      depthLimit=3;
    }else{
      depthLimit=2;
    }
  }
  
  /**
   * Returns String to indicate depth limits for status message.
   * @return the depth limits string
   */
  public String depthLimitsString(){
    // Has to be kept in step with the thresholds in autoDepthLimit. X is the closed-deck case, O
    // the open one.
    return "X:21;O:<100,21;<200,6;<300,5;<2000,4;<10000,3;2";
  }
  
  /**
   * Sets the depth limit.
   * 
   * @param depthLimit how many levels of subtrees to create,
   * this equals the depth level just below the leaf nodes
   */
  public void setDepthLimit(int depthLimit){
    this.depthLimit=depthLimit;
  }
  
  /**
   * Returns the depth limit.
   * @return the depth limit
   */
  public int getDepthLimit(){
    return depthLimit;
  }
  
  /**
   * Returns the number of nodes in the tree.
   * 
   * @return the number of nodes in the tree including the
   * root node
   */
  public int nrOfNodes(){
    return rootNode.nrOfNodes();
  }
  
  /**
   * Returns the number of nodes in subtrees visited at at most printToDepth;
   * i.e. the number of nodes at depth levels 0..(printToDepth-1) 
   * -> 0 (only root), 1(only root node), 2(root and child level)
   * @param toDepth the depth limit, nodes up to below that layer will be counted
   * @return number of nodes in subtrees visited at at most printToDepth;
   * i.e. the number of nodes at depth levels 0..(printToDepth-1) 
   * -> 0 (only root), 1(only root node), 2(root and child level) ...
   */
  public int nrOfNodes(int toDepth){
    return rootNode.nrOfNodes(toDepth);
  }
  
  /**
   * Returns the highest level of nodes in the tree.
   * @return the level of nodes of the highest layer
   */
  public int realDepth(){
    return rootNode.realDepth();
  }
  
  /**
   * Logs node vectors.
   * 
   * @param logger to log with, should be log level FINER or finer for effect 
   */
  public void logNodeVectors(Logger logger){
    rootNode.logNodeVectors(logger);
  }
  
  /**
   * Writes the tree as TikZ code into a copy of a LaTeX template.
   * @param out the name of the file to output into, e.g. output.tex; file is gzipped
   * @param template the template file to read with %%TREE% at the place where 
   * the nodes/own tree shall be placed
   * @throws IOException thrown if reading or writing a file fails
   */
  public void toLaTeXFile(String template, String out) throws IOException{
    // 285.12 mm are shared equally among the root's children, e.g. 4 children get 71.28 mm each.
    double sibling_distance=285.12/getRootNode().getChildren().size();
    try(FileReader fin= new FileReader(template);
        BufferedReader bin= new BufferedReader(fin);
        PrintWriter fout= new PrintWriter(out)){
    String l;
    while((l=bin.readLine())!=null){
      // Markers are matched as whole lines, so surrounding spaces keep a marker from being
      // replaced.
      if(l.equals("%%TREE%")){
        StringBuilder ret=new StringBuilder();
        for(EamaNode n:rootNode.getChildren()){
          n.writeTikzNode(ret,sibling_distance,3);
        }
        fout.print(ret);
      }else if(l.equals("%%DISTANCES%")){
        fout.println(" level distance=36.20689655172414"+
            "mm,sibling distance="+sibling_distance+"mm");
      }else if(l.equals("%%PAPERGEOMETRY%")){
        fout.println(
            "\\usepackage[margin=0mm,paperwidth="+paperwidth+
            "mm,paperheight="+paperheight+"mm]{geometry}");
      }else{
        fout.println(l);
      }
    }
    while((l=bin.readLine())!=null){
      fout.println(l);
    }
    fout.close();
    bin.close();
    fin.close();
    }
    // Gzipped only after the writer is closed, so the compressed file holds the complete output.
    MyLogger.gzip(out);
  }
  
  /**
   * For graphviz.dot output format.
   * @param out the name of the file to output into, e.g. output.dot; file is gzipped
   * @param printToDepth how many layers to print of the tree
   * -> 0, 1(only root), 2(root and child level)
   * @throws IOException thrown if the file cannot be written
   */
  public void toDotFile(String out,int printToDepth) throws IOException{
    PrintWriter fout=new PrintWriter(out);
    fout.println("digraph G {");
    fout.println("ranksep=\"3\"");
    // The root starts at depth 0; printToDepth limits how many layers follow.
    rootNode.writeDotNodeAndEval(fout, 0, printToDepth);
    fout.println("}");
    fout.close();
    MyLogger.gzip(out);  
  }
}
