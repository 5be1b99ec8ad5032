/*
 * Builds and evaluates a game tree of actions in which each node has a depth, a type (root, leaf,
 * min or max) and, at leaves, a sparse vector of values. Children are merged by equality, so the
 * same action at the same depth and type is stored once however often it is added. After the leaf
 * vectors are filled, the two minimax passes compute inner vectors bottom-up from the children,
 * taking the minimum at MIN nodes and the pointwise maximum at MAX nodes. The remaining methods
 * count and measure the tree, log its vectors, and render it as a TikZ tree or as Graphviz dot
 * text, where node numbers are handed out depth-first.
 */
package oblevo.schnapsen.rating.eama;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oblevo.schnapsen.Action;

public class EamaNode{

    /**
     * ROOT and MAX nodes are where player 0 acts, MIN nodes are where player 1 acts, and LEAF
     * nodes hold the collected values.
     */
    public enum NodeType{
        ROOT, LEAF, MIN, MAX
    }

    private Action action;

    /**
     * Only leaves get a vector at creation; MIN and MAX nodes get theirs from a minimax pass and
     * stay null before it.
     */
    private SparseSingleValueVector singleValueVector;

    private int depth;

    private NodeType nodeType;

    /**
     * Stays null until the first child is added, and most traversals treat null as having no
     * children.
     */
    private List<EamaNode> children;


    private EamaNode(Action action, int depth, NodeType nodeType){
        this.action=action;
        this.depth=depth;
        this.nodeType=nodeType;
        this.singleValueVector=null;
        children=null;
    }

    public List<EamaNode> getChildren(){
        return children;
    }

    /**
     * Returns the node actually stored, which is an existing equal child when there is one, so
     * callers must continue with the returned node rather than the argument.
     */
    public EamaNode addUniqueChild(EamaNode child){
        if(children==null){
            children=new ArrayList<EamaNode>();
        }
        int i;
        // indexOf compares with equals, which looks only at action, depth and type, so a new
        // node's vector and children play no part in finding a match.
        if((i=children.indexOf(child))>-1){
            return children.get(i);
        }else{
            children.add(child);
            return child;
        }
    }

    /* Creates a node; leaf nodes get an empty vector for their values. */
    public static EamaNode fromActionDepthNodeType(Action action, int depth, NodeType nodeType){
        EamaNode ret=new EamaNode(action, depth, nodeType);

        if(ret.nodeType.equals(NodeType.LEAF)){
            ret.singleValueVector=new SparseSingleValueVector();
        }
        return ret;
    }

    /**
     * Counts this node plus all descendants; a node with two children that each have three leaf
     * children gives 1 + 2·(1 + 3) = 9.
     */
    public int nrOfNodes(){
        if(children!=null){
            int ret=1;
            for(EamaNode child : children){
                ret+=child.nrOfNodes();
            }
            return ret;
        }else{
            return 1;
        }
    }

    /**
     * Counts nodes down to toDepth levels below this one; in the same tree, toDepth 1 gives 1 + 1
     * + 1 = 3, and toDepth 0 always gives 1.
     */
    public int nrOfNodes(int toDepth){
        if(children!=null && toDepth>0){
            int ret=1;
            for(EamaNode child : children){
                ret+=child.nrOfNodes(toDepth-1);
            }
            return ret;
        }else{
            return 1;
        }
    }

    /**
     * Returns the largest depth field found in the subtree, so the result comes from the stored
     * depths rather than from counting levels.
     */
    public int realDepth(){
        if(children==null){
            return depth;
        }else{
            int d=depth;
            for(EamaNode child : children){
                int k=child.realDepth();
                if(k>d){
                    d=k;
                }
            }
            return d;
        }
    }

    public int depth(){
        return depth;
    }

    public NodeType nodeType(){
        return nodeType;
    }

    public Action getAction(){
        return action;
    }

    public void removeChildren(){
        children=null;
    }

    public SparseSingleValueVector getSparseSingleValueVector(){
        return singleValueVector;
    }

    public void removeSparseSingleValueVector(){
        singleValueVector=null;
    }

    public boolean isOfAction(Action a){
        if(action.equals(a)){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Uses the same three fields as equals, so equal nodes hash alike and the value stays fixed
     * while vectors and children change.
     */
    @Override
    public int hashCode(){
        int result=17;
        result=31*result+action.hashCode();
        result=31*result+depth;
        result=31*result+nodeType.hashCode();
        return result;
    }

    @Override
    public boolean equals(Object o){
        if(this==o){
            return true;
        }

        if(!(o instanceof EamaNode)){
            return false;
        }
        EamaNode ldnd=(EamaNode)o;
        return (action.equals(ldnd.action) &&  depth==ldnd.depth &&  nodeType.equals(ldnd.nodeType));
    }

    @Override
    public String toString(){
        StringBuilder sb=new StringBuilder();
        sb.append("(");

        if(action!=null){
            sb.append(action.toString());
        }
        sb.append(",");

        if(singleValueVector!=null){
            sb.append(singleValueVector.toString());
        }else{
            sb.append("-");
        }

        sb.append(")");
        return sb.toString();
    }

    /* The following methods are for printing the EamaTree as a TikZ tree in LaTeX. */


    public String laTeXName(){
        StringBuilder ret=new StringBuilder();
        if(action!=null){
            ret.append(action.laTeXString());
        }else{
            ret.append("--{}--{}");
        }
        return ret.toString();
    }


    public String laTeXLabel(){
        StringBuilder ret=new StringBuilder();
        if(singleValueVector!=null){
            ret.append(singleValueVector.toLaTeXString());
        }else{
            ret.append("$\\phi$");
        }
        return ret.toString();
    }


    /* Produces a record node label for writing a graphviz dot file;
     * the label of the root node lists its children. */
    public String dotLabel(){
        StringBuilder ret=new StringBuilder();
        if(nodeType.equals(NodeType.ROOT)){
            if(children==null || children.size()==0){
                ret.append("ROOT ONLY");
            }else{
                for(int i=0; i<children.size(); i++){
                    EamaNode child=children.get(i);
                    ret.append("{"+child.action.toString());
                    // Each field shows the average of the child's vector and is named a0, a1, and
                    // so on, so writeDotNodeAndEval can attach the edge to that child at this
                    // port.
                    ret.append("|<a"+i+"> " + child.singleValueVector.average().toDotRootString()+"}");
                    if(i+1<children.size()){
                        ret.append("|");
                    }
                }
            }
        }else{
            ret.append("{");
            ret.append(action.toString());

            if(singleValueVector!=null){
                int s=singleValueVector.upperIndexBound();
                int i=0;
                // Shows at most nine slots; if upperIndexBound is 12, indices 0 to 8 are printed,
                // empty ones as "-", and the loop stops at i = 9, so "..." is added because 9 <
                // 12.
                for(;i<9 && i<s;i++){ 
                    SingleValue sv=singleValueVector.get(i);
                    if(sv==null){
                        ret.append("|-");
                    }else{
                        ret.append("|"+sv.toDotString());
                    }
                }
                if(i<s){
                    ret.append("|...");
                }
            }
            ret.append("}");
        }
        return ret.toString();
    }

    /**
     * Writes this node as a TikZ child block and recurses for printDepth more levels below it.
     */
    public void writeTikzNode(StringBuilder s, double sibling_distance, int printDepth){
        if(getChildren()!=null && !getChildren().isEmpty() && printDepth>0){
            // The distance is split evenly among the children; 80 mm with 4 children passes 20 mm
            // down to each child's block.
            sibling_distance/=(double)getChildren().size();
        }
        s.append(" child { [sibling distance="+sibling_distance+"mm]\n  node[");
        // ROOT and MAX are both drawn with the max style, since player 0 acts at both.
        if(nodeType.equals(NodeType.ROOT) || nodeType.equals(NodeType.MAX)){
            s.append("max");
        }else if(nodeType.equals(NodeType.MIN)){
            s.append("min");
        }else if(nodeType.equals(NodeType.LEAF)){
            s.append("leaf");
        }
        if(nodeType.equals(NodeType.LEAF)){
            s.append(",label=below:\\color{red}"+laTeXLabel()+"]{}\n");
        }else{
            s.append(",label=right:\\color{red}"+laTeXLabel()+"]{}\n");
        }

        if(getChildren()!=null && !getChildren().isEmpty() && printDepth>0){
            for(EamaNode n : getChildren()){
                n.writeTikzNode(s,sibling_distance,printDepth-1);
            }
        }
        s.append(" edge from parent\n node[sloped,fill=white]{"+laTeXName()+"}\n }\n");
    }

    /* Prints the tree of game actions in the EamaTree as Graphviz .dot file tree
     * <param name="fout"> The PrintWriter to write to. </param>
     * <param name="nodeNumber"> ID number of this node </param>
     * Returns the highest node number used in this subtree.
     */
    public int writeDotNode(PrintWriter fout, int nodeNumber){
        if(nodeType.equals(NodeType.LEAF)){
            fout.println("N"+nodeNumber+" [shape=diamond,label=\"\"];");
            return nodeNumber;
        }else if(nodeType.equals(NodeType.MIN)){
            fout.println("N"+nodeNumber+" [shape=circle,label=\"\"];");
            int i=nodeNumber;
            for(EamaNode child : children){
                // Each child starts right after the highest number its earlier siblings used; a
                // MIN node 5 with two leaf children numbers them 6 and 7 and returns 7.
                int j=i+1;
                i=child.writeDotNode(fout, j);
                fout.println("N"+nodeNumber+" -> N"+j+" [label=\""+child.action.toString()+"\"];");
            }
            return i;
        }else{
            fout.println("N"+nodeNumber+" [shape=box,label=\"\"];");
            int i=nodeNumber;
            for(EamaNode child : children){
                int j=i+1;
                i=child.writeDotNode(fout, j);
                fout.println("N"+nodeNumber+" -> N"+j+" [label=\""+child.action.toString()+"\"];");
            }
            return i;
        }
    }

    /* Logs the vectors of all nodes in this subtree at level FINEST. */
    public void logNodeVectors(Logger logger){
        // Nodes without a vector are not logged, but their children are still visited.
        if(singleValueVector!=null){
            StringBuilder logLine=new StringBuilder();
            if(action!=null) {
                logLine.append(action + ",");
            }
            logLine.append(nodeType + "," + depth + "," + singleValueVector);
            logger.log(Level.FINEST,logLine.toString());
        }
        if(children!=null){
            for(EamaNode child : children){
                child.logNodeVectors(logger);
            }
        }
    }

    /* Prints the tree of game actions in the EamaTree with their values as Graphviz .dot file tree
     * <param name="fout"> The PrintWriter to write to. </param>
     * <param name="nodeNumber"> ID number of this node </param>
     * <param name="printToDepth"> Nodes at this depth are printed without their children. </param>
     * Returns the highest node number used in this subtree.
     */
    public int writeDotNodeAndEval(PrintWriter fout, int nodeNumber, int printToDepth){
        // A node at or below printToDepth is printed as a single record and ends the numbering of
        // its branch, whatever its type.
        if(nodeType.equals(NodeType.LEAF) || depth>=printToDepth){
            fout.println("N"+nodeNumber+" [shape=record,label=\""+dotLabel()+"\"];");
            return nodeNumber;
        }else if(nodeType.equals(NodeType.MIN)){
            fout.println("N"+nodeNumber+" [shape=record,label=\""+dotLabel()+"\"];");
            int i=nodeNumber;
            for(EamaNode child : children){
                int j=i+1;
                i=child.writeDotNodeAndEval(fout, j, printToDepth);
                // Edges leaving MIN nodes are dashed and edges leaving MAX nodes are solid, so the
                // player who moves can be told apart in the picture.
                fout.println("N"+nodeNumber+":s -> N"+j+":n [style=dashed];");
            }
            return i;
        }else if(nodeType.equals(NodeType.MAX)){
            fout.println("N"+nodeNumber+" [shape=record,label=\""+dotLabel()+"\"];");
            int i=nodeNumber;
            for(EamaNode child : children){
                int j=i+1;
                i=child.writeDotNodeAndEval(fout, j, printToDepth);
                fout.println("N"+nodeNumber+":s -> N"+j+":n;");
            }
            return i;
        }else if(nodeType.equals(NodeType.ROOT)){
            fout.println("N"+nodeNumber+" [shape=record,label=\""+dotLabel()+"\"];");
            int i=nodeNumber;
            int a=0;
            for(EamaNode child : children){
                int j=i+1;
                i=child.writeDotNodeAndEval(fout, j, printToDepth);
                // The edge to the a-th child starts at port a<a> of the root record, matching the
                // field order dotLabel uses for the children.
                fout.println("N"+nodeNumber+":a"+(a++)+":s -> N"+j+":n;");
            }
            return i;
        }else{
            return -1;
        }
    }

    /**
     * Post-order pass: every child is evaluated before its parent combines the children's vectors.
     * LEAF nodes keep their collected vectors, and a ROOT node is left unchanged and its children
     * are not visited by this call.
     */
    public void errorAllowingMinimax(){
        if(nodeType.equals(NodeType.LEAF)){
            return;
        }else if(nodeType.equals(NodeType.MIN)){
            List<SparseSingleValueVector> childVectors=new ArrayList<SparseSingleValueVector>();
            SparseSingleValueVector childsVector;
            for(EamaNode eamaNode : children){
                eamaNode.errorAllowingMinimax();
                childsVector=eamaNode.getSparseSingleValueVector();
                // Children with no vector or an empty one are left out of the combination, so a
                // branch that collected nothing does not affect its parent.
                if(childsVector!=null && childsVector.size()>0){
                    childVectors.add(childsVector);
                }
            }
            // A MIN node combines its children with minErrorAllowing rather than a plain pointwise
            // minimum.
            singleValueVector=SparseSingleValueVector.minErrorAllowing(childVectors);
        }else if(nodeType.equals(NodeType.MAX)){
            List<SparseSingleValueVector> childVectors=new ArrayList<SparseSingleValueVector>();
            SparseSingleValueVector childsVector;
            for(EamaNode eamaNode : children){
                eamaNode.errorAllowingMinimax();
                childsVector=eamaNode.getSparseSingleValueVector();
                if(childsVector!=null && childsVector.size()>0){
                    childVectors.add(childsVector);
                }
            }
            // A MAX node takes the pointwise maximum over its children's vectors.
            singleValueVector=SparseSingleValueVector.maxPointwise(childVectors);
        }
    }

    /**
     * Same bottom-up walk as errorAllowingMinimax, with the same handling of LEAF and ROOT nodes,
     * but it uses the expected-value variants of the MIN and MAX combiners.
     */
    public void errorAllowingMinimaxForExpectedValue(){
        if(nodeType.equals(NodeType.LEAF)){
            return;
        }else if(nodeType.equals(NodeType.MIN)){
            List<SparseSingleValueVector> childVectors=new ArrayList<SparseSingleValueVector>();
            SparseSingleValueVector childsVector;
            for(EamaNode eamaNode : children){
                eamaNode.errorAllowingMinimaxForExpectedValue();
                childsVector=eamaNode.getSparseSingleValueVector();
                if(childsVector!=null && childsVector.size()>0){
                    childVectors.add(childsVector);
                }
            }
            // The MIN step uses minErrorAllowingForExpectedValue.
            singleValueVector=SparseSingleValueVector.minErrorAllowingForExpectedValue(childVectors);
        }else if(nodeType.equals(NodeType.MAX)){
            List<SparseSingleValueVector> childVectors=new ArrayList<SparseSingleValueVector>();
            SparseSingleValueVector childsVector;
            for(EamaNode eamaNode : children){
                eamaNode.errorAllowingMinimaxForExpectedValue();
                childsVector=eamaNode.getSparseSingleValueVector();
                if(childsVector!=null && childsVector.size()>0){
                    childVectors.add(childsVector);
                }
            }
            // The MAX step uses maxPointwiseForExpectedValue.
            singleValueVector=SparseSingleValueVector.maxPointwiseForExpectedValue(childVectors);
        }
    }
}
