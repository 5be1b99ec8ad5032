/*
 * Prints diagnostic output for two game-value searches. It first feeds outcome values into a
 * SparseSingleValueVector and prints its max and minErrorAllowing results, then builds several
 * tic-tac-toe positions by hand. For each position it lists every board reachable by one X move on
 * a free field. For each of those boards it prints the plain minimax score next to the
 * errorAllowingMinimax result, so the two can be compared. Each derived board has O to move, so
 * both searches start from O's turn.
 */
package oblevo.tictactoe;

import java.util.List;

import oblevo.schnapsen.rating.eama.SingleValue;
import oblevo.schnapsen.rating.eama.SparseSingleValueVector;
import oblevo.tictactoe.TicTacToe.Field;

public class Main {
	
	public static void main(String[] args) {
		System.out.println("Start Tests");

		SparseSingleValueVector ssvv = new SparseSingleValueVector();
		// The first argument follows the outcome scale used by TicTacToe: -1 for an O win, 0 for a
		// draw, 1 for an X win.
		ssvv.add(SingleValue.fromValues((byte)-1,0.0,(byte)0));
		ssvv.add(SingleValue.fromValues((byte)1,0.0,(byte)0));
		System.out.println("Values:"+ssvv);
		System.out.println("MAX:"+ssvv.max());
		System.out.println("EAMMIN:"+ssvv.minErrorAllowing());
		// Adding a second -1 entry shows how both results react to a repeated value.
		ssvv.add(SingleValue.fromValues((byte)-1,0.0,(byte)0));
		System.out.println("Values:"+ssvv);
		System.out.println("MAX:"+ssvv.max());
		System.out.println("EAMMIN:"+ssvv.minErrorAllowing());

		// O opened here, so after five moves X holds B and F while O holds C, D and G. O then
		// threatens both A-D-G and C-E-G, and X can block only one of them.
		TicTacToe pubGame = new TicTacToe();
		pubGame.moveO(Field.C);
		pubGame.moveX(Field.B);
		pubGame.moveO(Field.G);
		pubGame.moveX(Field.F);
		pubGame.moveO(Field.D);
		List<TicTacToe> derived = pubGame.derivedByXMove();
		for(TicTacToe ttt : derived){
			System.out.println(ttt+", MM: "+ttt.minimax());
			System.out.println(ttt+", EAM: "+ttt.errorAllowingMinimax());
		}
		System.out.println("End Tests:");
		
		// On the empty board each of the nine searches covers a full game tree without pruning, so
		// this block runs longest.
		TicTacToe ticTacToe = new TicTacToe();
		System.out.println("TTT: "+ticTacToe);
		List<TicTacToe> derived2 = ticTacToe.derivedByXMove();
		for(TicTacToe ttt : derived2){
			System.out.println(ttt+", MM: "+ttt.minimax());
			System.out.println(ttt+", EAM: "+ttt.errorAllowingMinimax());
		}
		
		TicTacToe ticTacToe3 = new TicTacToe();
		ticTacToe3.moveO(Field.A);
		System.out.println("TTT: "+ticTacToe3);
		List<TicTacToe> derived3 = ticTacToe3.derivedByXMove();
		for(TicTacToe ttt : derived3){
			System.out.println(ttt+", MM: "+ttt.minimax());
			System.out.println(ttt+", EAM: "+ttt.errorAllowingMinimax());
		}
		
		TicTacToe ticTacToe4 = new TicTacToe();
		ticTacToe4.moveO(Field.B);
		System.out.println("TTT: "+ticTacToe4);
		List<TicTacToe> derived4 = ticTacToe4.derivedByXMove();
		for(TicTacToe ttt : derived4){
			System.out.println(ttt+", MM: "+ttt.minimax());
			System.out.println(ttt+", EAM: "+ttt.errorAllowingMinimax());
		}
		
		TicTacToe ticTacToe5 = new TicTacToe();
		ticTacToe5.moveO(Field.B);
		ticTacToe5.moveX(Field.C);
		ticTacToe5.moveO(Field.I);
		System.out.println("TTT: "+ticTacToe5);
		List<TicTacToe> derived5 = ticTacToe5.derivedByXMove();
		for(TicTacToe ttt : derived5){
			System.out.println(ttt+", MM: "+ttt.minimax());
			System.out.println(ttt+", EAM: "+ttt.errorAllowingMinimax());
		}
		
		TicTacToe ticTacToe6 = new TicTacToe();
		ticTacToe6.moveO(Field.A);
		ticTacToe6.moveX(Field.D);
		ticTacToe6.moveO(Field.F);
		ticTacToe6.moveX(Field.E);
		ticTacToe6.moveO(Field.H);
		System.out.println("TTT: "+ticTacToe6);
		List<TicTacToe> derived6 = ticTacToe6.derivedByXMove();
		for(TicTacToe ttt : derived6){
			System.out.println(ttt+", MM: "+ttt.minimax());
			System.out.println(ttt+", EAM: "+ttt.errorAllowingMinimax());
		}
		
		TicTacToe ticTacToe7 = new TicTacToe();
		ticTacToe7.moveO(Field.A);
		ticTacToe7.nextIsX(true);
		System.out.println("TTT: "+ticTacToe7);
		List<TicTacToe> derived7 = ticTacToe7.derivedByXMove();
		for(TicTacToe ttt : derived7){
			System.out.println(ttt+", MM: "+ttt.minimax());
			System.out.println(ttt+", EAM: "+ttt.errorAllowingMinimax());
		}

		TicTacToe ticTacToe8 = new TicTacToe();
		ticTacToe8.moveX(Field.A);
		ticTacToe8.moveO(Field.E);
		ticTacToe8.nextIsX(true);
		System.out.println("TTT: "+ticTacToe8);
		List<TicTacToe> derived8 = ticTacToe8.derivedByXMove();
		for(TicTacToe ttt : derived8){
			System.out.println(ttt+", MM: "+ttt.minimax());
			System.out.println(ttt+", EAM: "+ttt.errorAllowingMinimax());
		}
	}

}
