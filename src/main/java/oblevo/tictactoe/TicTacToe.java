/*
 * Models a tic-tac-toe board as three lists that split the nine fields into free, X-held and
 * O-held, plus a flag for whose turn it is. Moves either change the board in place or produce
 * copies one move further on. status reads the lists to detect a finished game. minimax and
 * errorAllowingMinimax recurse through the derived copies over the whole remaining game tree, with
 * X maximising and O minimising.
 */
package oblevo.tictactoe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oblevo.schnapsen.rating.eama.SingleValue;
import oblevo.schnapsen.rating.eama.SparseSingleValueVector;

public class TicTacToe {

	
	/**
	 * Fields in row-major order on the 3x3 grid, as the winning lines in containsWinner show: A B
	 * C is the top row and A D G the left column.
	 */
	public enum Field{
		A,B,C,D,E,F,G,H,I
	}
	
	public enum Status{
		XNEXT,ONEXT,END_XWON,END_OWON,END_DRAW
	}
	
	private List<Field> free;
	private List<Field> xSet;
	private List<Field> oSet;
	
	private boolean nextIsX;
	
	public TicTacToe(){
		this.free = new ArrayList<Field>();
		free.add(Field.A);
		free.add(Field.B);
		free.add(Field.C);
		free.add(Field.D);
		free.add(Field.E);
		free.add(Field.F);
		free.add(Field.G);
		free.add(Field.H);
		free.add(Field.I);
		this.xSet = new ArrayList<Field>();
		this.oSet = new ArrayList<Field>();
		nextIsX = true;
	}
	
	/**
	 * Stores the given lists without copying; both derived methods pass freshly built lists, so
	 * boards never share state.
	 */
	private TicTacToe(List<Field> free,List<Field> xSet, List<Field> oSet,boolean nextIsX){
		this.free = free;
		this.xSet = xSet;
		this.oSet = oSet;
		this.nextIsX = nextIsX;
	}
	
	public void nextIsX(boolean nextIsX){
		this.nextIsX = nextIsX;
	}
	
	/**
	 * Does not check whose turn it is; an occupied field returns false and leaves both the board
	 * and the turn unchanged.
	 */
	public boolean moveX(Field field){
		if(free.remove(field)){
			xSet.add(field);
			nextIsX = false;
			return true;
		} else return false;
	}
	
	public boolean moveO(Field field){
		if(free.remove(field)){
			oSet.add(field);
			nextIsX = true;
			return true;
		} else return false;
	}
	
	/**
	 * Builds a new board and leaves this one untouched; if field is not free nothing is placed,
	 * yet the copy still hands the turn to O.
	 */
	public TicTacToe derivedByXMove(Field field){
		List<Field> newFree = new ArrayList<Field>();
		List<Field> newXSet = new ArrayList<Field>();
		List<Field> newOSet = new ArrayList<Field>();
		for(Field f: free){
			if(f.equals(field)){
				newXSet.add(f);
			} else {
				newFree.add(f);
			}
		}
		for(Field f: xSet){
			newXSet.add(f);
		}
		for(Field f: oSet){
			newOSet.add(f);
		}
		return new TicTacToe(newFree,newXSet,newOSet,false);
	}
	
	public TicTacToe derivedByOMove(Field field){
		List<Field> newFree = new ArrayList<Field>();
		List<Field> newXSet = new ArrayList<Field>();
		List<Field> newOSet = new ArrayList<Field>();
		for(Field f: free){
			if(f.equals(field)){
				newOSet.add(f);
			} else {
				newFree.add(f);
			}
		}
		for(Field f: xSet){
			newXSet.add(f);
		}
		for(Field f: oSet){
			newOSet.add(f);
		}
		return new TicTacToe(newFree,newXSet,newOSet,true);
	}
	
	public List<TicTacToe> derivedByXMove(){
		List<TicTacToe> ret = new ArrayList<TicTacToe>();
		for(Field field: free){
			ret.add(this.derivedByXMove(field));
		}
		return ret;
	}
	
	public List<TicTacToe> derivedByOMove(){
		List<TicTacToe> ret = new ArrayList<TicTacToe>();
		for(Field field: free){
			ret.add(this.derivedByOMove(field));
		}
		return ret;
	}
	
	/**
	 * X wins are checked first, so a board where both sides hold a line, which direct moves can
	 * produce, reports END_XWON. A full board counts as a draw only when neither side has a line.
	 */
	public Status status(){
		if(containsWinner(xSet)) return Status.END_XWON;
		if(containsWinner(oSet)) return Status.END_OWON;
		if(free.size()==0) return Status.END_DRAW;
		if(nextIsX) return Status.XNEXT;
		else return Status.ONEXT;
	}
	
	
	/**
	 * Same recursion as minimax, but each outcome is a SingleValue whose first argument carries
	 * the -1/0/1 score. X's turn combines children with max, while O's turn uses minErrorAllowing.
	 */
	public SingleValue errorAllowingMinimax(){
		Status status = status();
		if(status.equals(Status.END_DRAW)) return SingleValue.fromValues((byte)0,0.0,(byte)0);
		if(status.equals(Status.END_XWON)) return SingleValue.fromValues((byte)1,0.0,(byte)0);
		if(status.equals(Status.END_OWON)) return SingleValue.fromValues((byte)-1,0.0,(byte)0);
		if(status.equals(Status.XNEXT)){
			SparseSingleValueVector ssvv = new SparseSingleValueVector();
			for(Field f:free){
				ssvv.add(derivedByXMove(f).errorAllowingMinimax());
			}
			return ssvv.max();
		}
		if(status.equals(Status.ONEXT)){
			SparseSingleValueVector ssvv = new SparseSingleValueVector();
			for(Field f:free){
				ssvv.add(derivedByOMove(f).errorAllowingMinimax());
			}
			return ssvv.minErrorAllowing();
		}
		return null;
	}
	
	public int minimax(){
		Status status = status();
		if(status.equals(Status.END_DRAW)) return 0;
		if(status.equals(Status.END_XWON)) return 1;
		if(status.equals(Status.END_OWON)) return -1;
		// free is non-empty here because an empty free list already returned END_DRAW, so
		// Collections.max and Collections.min always get values.
		if(status.equals(Status.XNEXT)){
			List<Integer> vals = new ArrayList<Integer>();
			for(Field f:free){
				vals.add(derivedByXMove(f).minimax());
			}
			return Collections.max(vals);
		}
		if(status.equals(Status.ONEXT)){
			List<Integer> vals = new ArrayList<Integer>();
			for(Field f:free){
				vals.add(derivedByOMove(f).minimax());
			}
			return Collections.min(vals);
		}
		return -4;
	}
	
	
	@Override
	public String toString() {
		return "X: "+xSet + ", "+ "O: "+oSet;
	}
	
	
	
	
	private static boolean containsWinner(List<Field> list){
		return
				(contains(list,Field.A,Field.B,Field.C)
				|| contains(list,Field.D,Field.E,Field.F)
				|| contains(list,Field.G,Field.H,Field.I)
				|| contains(list,Field.A,Field.D,Field.G)
				|| contains(list,Field.B,Field.E,Field.H)
				|| contains(list,Field.C,Field.F,Field.I)
				|| contains(list,Field.A,Field.E,Field.I)
				|| contains(list,Field.C,Field.E,Field.G));
	}
	
	
	private static boolean contains(List<Field> list,Field f1,Field f2,Field f3){
		return list.contains(f1) && list.contains(f2) && list.contains(f3);
	}
}
