package oblevo.schnapsen;

import java.util.regex.Pattern;

public class RuleSet {
    
	public final static int DEBUG = 0;
	
	/**
	 * Mode 0: the side that scores always gets 3. Modes 1 and 2 lower this to 2 if one player had
	 * taken points, in most cases counted at the moment of closing. Mode 1 counts the scoring
	 * side's points, and mode 2 counts the points of the player who failed.
	 */
	public static final byte PENALTY_THREE = 0;

	public static final byte PENALTY_MIN_TWO_OPPOUT_COUNTS = 1; 

	public static final byte PENALTY_MIN_TWO_MYOUT_COUNTS = 2; 
	
	/**
	 * Is {@code twenty-forty with 0 trumps} allowed?
	 * 
	 * Default: yes
	 */
	public final boolean allow_extj_with_zero;
	
	/**
	 * Is {@code twenty-forty after last trump card drawn} allowed?
	 * 
	 * Default: yes
	 */
	public final boolean allow_extj_on_last;
	
	/**
	 * Is {@code closing, if last trump card to be drawn} allowed?
	 * 
	 * Default: yes
	 */
	public final boolean allow_close_on_last;
	
	/**
	 * Is {@code marriage with 0 trumps} allowed?
	 * 
	 * Default: yes
	 */
	public final boolean allow_mariage_with_zero;
	
	/**
	 * Is {@code marriage allowed when playing the queen}?
	 * 
	 * Default: yes
	 */
	public final boolean allow_mariage_playing_queen;
	
	/**
	 * Penalty mode for a checkout without 66 points: 0, 1 or 2.
	 *  
	 * Default: 1
	 */
	public final byte checkout_without_66;
	
	/**
	 * Penalty mode if the opponent of the closing player reaches 66: 0, 1 or 2.
	 *  
	 * Default: 1
	 */
	public final byte closed_but_opp_66;
	
	/**
	 * Penalty mode if a player closed but did not check out: 0, 1 or 2.
	 *  
	 * Default: 1
	 */
	public final byte closed_but_no_checkout;

 	/**
 	 * When true, a game that ends on the last trick with no checkout and no closing is worth 1.
 	 * Only the boolean factory can set it; the string factory and the default always leave it
 	 * false.
 	 */
 	public final boolean last_trick_end_always_one;

	private RuleSet(boolean allow_extj_with_zero, boolean allow_extj_on_last, boolean allow_close_on_last, boolean allow_mariage_with_zero, boolean allow_mariage_playing_queen, byte checkout_without_66, byte closed_but_opp_66, byte closed_but_no_checkout, boolean last_trick_end_always_one) {
		this.allow_extj_with_zero = allow_extj_with_zero;
		this.allow_extj_on_last = allow_extj_on_last;
		this.allow_close_on_last = allow_close_on_last;
		this.allow_mariage_with_zero = allow_mariage_with_zero;
		this.allow_mariage_playing_queen = allow_mariage_playing_queen;
		this.checkout_without_66 = checkout_without_66;
		this.closed_but_opp_66 = closed_but_opp_66;
		this.closed_but_no_checkout = closed_but_no_checkout;
		this.last_trick_end_always_one = last_trick_end_always_one;
	}
	
	public static RuleSet createDefaultRuleSet() {
		return new RuleSet(true, true, true, true, true, PENALTY_MIN_TWO_OPPOUT_COUNTS, PENALTY_MIN_TWO_OPPOUT_COUNTS, PENALTY_MIN_TWO_OPPOUT_COUNTS, false);
	}
	
	public static RuleSet createRuleSet(boolean allow_extj_with_zero, boolean allow_extj_on_last, boolean allow_close_on_last, boolean allow_mariage_with_zero, boolean allow_mariage_playing_queen, byte checkout_without_66, byte closed_but_opp_66, byte closed_but_no_checkout, boolean last_trick_end_always_one) {
		// Invalid or inconsistent penalty modes fall back to 0
		final byte clnoco;
		// Any penalty mode outside 0..2 becomes 0.
		switch(closed_but_no_checkout) {
		case 0:
		case 1:
		case 2:
			clnoco = closed_but_no_checkout;
			break;
		default:
			clnoco = 0;
		}
		// The three modes survive only if they are all equal. For example, 1/2/2 (checkout, opp
		// 66, no checkout) gives 0/2/2, and 2/1/2 gives 0/0/2. So every RuleSet from these
		// factories holds modes in 0..2.
		final byte clopp66 = closed_but_opp_66 == clnoco ? closed_but_opp_66: 0;
		final byte cowo66 = checkout_without_66 == clopp66 ? checkout_without_66: 0;
		return new RuleSet(allow_extj_with_zero, allow_extj_on_last, allow_close_on_last, allow_mariage_with_zero, allow_mariage_playing_queen, cowo66, clopp66, clnoco, last_trick_end_always_one);
	}
	
	
	public static RuleSet createRuleSet(final String rs) {
		// Default values
		boolean allow_extj_with_zero = true;
		boolean allow_extj_on_last = true;
		boolean allow_close_on_last = true;
		boolean allow_mariage_with_zero = true;
		boolean allow_mariage_playing_queen = true;
		byte penalties = PENALTY_MIN_TWO_OPPOUT_COUNTS;
		boolean last_trick_end_always_one = false;
		// Tokens must match in full, and unknown tokens are ignored. If a setting appears twice,
		// the later token wins. An empty string gives the defaults, and a null string throws
		// NullPointerException.
		String[] rules = rs.split("/");
		for(String r: rules) {
			if(Pattern.matches("tj0y", r)) {
				allow_extj_with_zero = true;
			} else if(Pattern.matches("tj0n", r)) {
				allow_extj_with_zero = false;
			} else if(Pattern.matches("tjly", r)) {
				allow_extj_on_last = true;
			} else if(Pattern.matches("tjln", r)) {
				allow_extj_on_last = false;
			} else if(Pattern.matches("cly", r)) {
				allow_close_on_last = true;
			} else if(Pattern.matches("cln", r)) {
				allow_close_on_last = false;
			} else if(Pattern.matches("c660", r)) {
				// A single c66 token sets all three penalty modes at once, so they always stay
				// equal here.
				penalties = PENALTY_THREE;
			} else if(Pattern.matches("c661", r)) {
				penalties = PENALTY_MIN_TWO_OPPOUT_COUNTS;
			} else if(Pattern.matches("c662", r)) {
				penalties = PENALTY_MIN_TWO_MYOUT_COUNTS;
			} else if(Pattern.matches("m0y", r)) {
				allow_mariage_with_zero = true;
			} else if(Pattern.matches("m0n", r)) {
				allow_mariage_with_zero = false;
			} else if(Pattern.matches("mqy", r)) {
				allow_mariage_playing_queen = true;
			} else if(Pattern.matches("mqn", r)) {
				allow_mariage_playing_queen = false;
			}
			
		}
		return new RuleSet(allow_extj_with_zero, allow_extj_on_last, allow_close_on_last, allow_mariage_with_zero, allow_mariage_playing_queen, penalties, penalties, penalties, last_trick_end_always_one);
	}


	/**
	 * Upper bound, from 1 to 3, that the player can still force for themselves. closingPlayer -1
	 * means nobody closed. Players must be 0 or 1, and any other closingPlayer gives 3.
	 */
	public int bestForcibleResult(final int player, final int closingPlayer, final int points, final int pointsHad, final int pointsOpp, final int pointsOppHad) {
		final int opponent = (player+1)%2;
		if(closingPlayer == -1) {
			if(pointsOpp >= 33) return 1;
			if(pointsOpp > 0) return 2;
			return 3;
		}
		if(closingPlayer == player) {
			if(pointsOppHad >= 33) return 1;
			if(pointsOppHad > 0) return 2;
			return 3;
		}
		if(closingPlayer == opponent) {
			if(this.closed_but_opp_66 == 1) {
				if(pointsHad > 0) return 2;
				return 3;
			}
			if(this.closed_but_opp_66 == 2) {
				if(pointsOppHad > 0) return 2;
				return 3;
			}
			return 3;
		}
		return 3;
	}
	
	
	/**
	 * Lower bound, from -1 to -3, of what the player may lose. Negative values go to the opponent.
	 */
	public int worstForcibleResult(final int player, final int closingPlayer, final int points, final int pointsHad, final int pointsOpp, final int pointsOppHad) {
		final int opponent = (player+1)%2;
		if(closingPlayer == -1) {
			if(points == 0) return -3;
			if(this.closed_but_opp_66 == 1) {
				if(pointsOpp > 0) return -2;
				return -3;
			}
			if(this.closed_but_opp_66 == 2) {
				if(points > 0) return -2;
				return -3;
			}
			return -3;
		}
		if(closingPlayer == player) {
			if(this.closed_but_opp_66 == 1) {
				if(pointsOppHad > 0) return -2;
				return -3;
			}
			if(this.closed_but_opp_66 == 2) {
				if(pointsHad > 0) return -2;
				return -3;
			}
			return -3;
		}
		if(closingPlayer == opponent) {
			if(pointsHad >= 33) return -1;
			if(pointsHad > 0) return -2;
			return -3;
		}
		return -3;
	}
	
	/**
	 * Positive values are scored for P0 and negative ones for P1. P1's cases call the same helpers
	 * with the arguments swapped and negate the result.
	 */
	public int pointsP0Won(int checkout, int winnerLastTrick, int closingPlayer, int pointsP0, int pointsP0Had, int pointsP1, int pointsP1Had) throws UnexpectedFinalState {
		switch(checkout) {
		case -1:
			// No winner
			return -4;
		case 0:
			// Checkout by P0
			if(closingPlayer == -1) {
				// No closing by any player: ordinary end.
				return pointsCheckoutNoManualClosing(pointsP0, pointsP1);
			}
			if(closingPlayer == 0) {
				return pointsCheckoutAndClosed(pointsP0, pointsP0Had, pointsP1, pointsP1Had);
			}
			if(closingPlayer == 1) {
				return pointsCheckoutOpponentClosed(pointsP0, pointsP0Had, pointsP1, pointsP1Had);
			}
			throw new UnexpectedFinalState("Checkout by P0, but no closing rule applies. closingPlayer: "+closingPlayer);
		case 1:
			// Checkout by P1
			if(closingPlayer == -1) {
				// No closing by any player: ordinary end.
				return -pointsCheckoutNoManualClosing(pointsP1, pointsP0);
			}
			if(closingPlayer == 0) {
				return -pointsCheckoutOpponentClosed(pointsP1, pointsP1Had, pointsP0, pointsP0Had);
			}
			if(closingPlayer == 1) {
				return -pointsCheckoutAndClosed(pointsP1, pointsP1Had, pointsP0, pointsP0Had);
			}
			throw new UnexpectedFinalState("Checkout by P1, but no closing rule applies. closingPlayer: "+closingPlayer);
		case 2:
			// No checkout: the winner of the last trick decides.
			if(winnerLastTrick == 0) {
				if(closingPlayer == -1) {
					// This helper takes the points of the loser, not the winner.
					return pointsLastTrickNoCheckoutNoClosing(pointsP1);
				}
				if(closingPlayer == 0) {
					return pointsLastTrickNoCheckoutButClosed(pointsP0, pointsP0Had, pointsP1, pointsP1Had);
				}
				if(closingPlayer == 1) {
					return pointsLastTrickNoCheckoutOpponentClosed(pointsP0, pointsP0Had, pointsP1, pointsP1Had);
				}
				throw new UnexpectedFinalState("Last trick winner P0, but no closing rule applies. closingPlayer: "+closingPlayer);
			} else if(winnerLastTrick == 1) {
				if(closingPlayer == -1) {
					return -pointsLastTrickNoCheckoutNoClosing(pointsP0);
				}
				if(closingPlayer == 0) {
					return -pointsLastTrickNoCheckoutOpponentClosed(pointsP1, pointsP1Had, pointsP0, pointsP0Had);
				}
				if(closingPlayer == 1) {
					return -pointsLastTrickNoCheckoutButClosed(pointsP1, pointsP1Had, pointsP0, pointsP0Had);
				}
				throw new UnexpectedFinalState("Last trick winner P1, but no closing rule applies. closingPlayer: "+closingPlayer);
			} else {
				throw new UnexpectedFinalState("Last trick, but no Winner of last trick.");
			}
		}
		throw new UnexpectedFinalState("No accounting rule applies.");
	}
	

	
	/**
	 * No checkout. Last card was played. No manual closing by anyone.
	 * 
	 * @param pointsOpp points of the opponent of the last trick winner
	 * @return Points awarded to the winner of last trick.
	 */
	public int pointsLastTrickNoCheckoutNoClosing(int pointsOpp) {
		// This overrides the 33-point and zero-point thresholds.
		if(last_trick_end_always_one) return 1;
		// No closing player.
		if(pointsOpp >= 33) return 1;
		if(pointsOpp > 0) return 2;
		return 3;
	}
	
	
	/**
	 * No checkout. Last card was played.
	 * The last trick winner had closed.
	 * 
	 * @param pointsLastTrickPlayer points of the last trick winner
	 * @param pointsLastTrickPlayerHad points of the last trick winner at closing
	 * @param pointsOpp points of the opponent
	 * @param pointsOppHad points of the opponent at closing
	 * @return Points awarded to the winner of last trick. (If negative, this means 
	 * this is scored for the opponent.)
	 * @throws UnexpectedFinalState value of closed_but_no_checkout should be 0, 1 or 2.
	 */
	public int pointsLastTrickNoCheckoutButClosed(int pointsLastTrickPlayer, int pointsLastTrickPlayerHad, int pointsOpp, int pointsOppHad) throws UnexpectedFinalState {
		// The closer failed to reach 66, so the result is negative and goes to the opponent.
		if(pointsLastTrickPlayer < 66) {
			if(closed_but_no_checkout == 1) {
				if(pointsOppHad > 0) return -2;
				return -3;
			} else if(closed_but_no_checkout == 2) {
				if(pointsLastTrickPlayerHad > 0) return -2;
				return -3;
			}	else if(closed_but_no_checkout == 0) {
				return -3;
			} else {
				// The factories only produce 0, 1 or 2, so this branch is reached only if that
				// changes.
				throw new UnexpectedFinalState("LastTrickNoCheckoutButClosed. Unknown value of closed_but_no_checkout: "+closed_but_no_checkout);
			}
		} else {
			// The opponent's points are taken from the moment of closing, not from the end of the
			// game.
			if(pointsOppHad >= 33) return 1;
			if(pointsOppHad > 0) return 2;
			return 3;
		}
	}
	
	
	/**
	 * The opponent closed and did not check out, so the last trick winner always scores 2 or 3,
	 * never 1. Mode 1 uses the winner's points at closing, and mode 2 uses the closer's points at
	 * closing.
	 */
	public int pointsLastTrickNoCheckoutOpponentClosed(int pointsLastTrickPlayer, int pointsLastTrickPlayerHad, int pointsOpp, int pointsOppHad) throws UnexpectedFinalState {
		if(closed_but_no_checkout == 1) {
			if(pointsLastTrickPlayerHad > 0) return 2;
			return 3;
		} else if(closed_but_no_checkout == 2) {
			if(pointsOppHad > 0) return 2;
			return 3;
		}	else if(closed_but_no_checkout == 0) {
			return 3;
		} else {
			throw new UnexpectedFinalState("LastTrickNoCheckoutOpponentClosed. Unknown value of closed_but_no_checkout: "+closed_but_no_checkout);
		}
	}

	/**
	 * Calculates final points awarded at checkout.<br>
	 * No manual closing by anyone.
	 * 
	 * @param pointsCheckoutPlayer points of the checkout player
	 * @param pointsOpp points of the opponent
	 * @return negative for opponent, positive for the checkout player
	 * @throws UnexpectedFinalState value of checkout_without_66 should be 0, 1 or 2.
	 */
	public int pointsCheckoutNoManualClosing(int pointsCheckoutPlayer, int pointsOpp) throws UnexpectedFinalState {
		// A checkout below 66 hands the game to the opponent as 2 or 3.
		if(pointsCheckoutPlayer < 66) {
			if(checkout_without_66 == 1) { 
				if(pointsOpp> 0) return -2;
				return -3;
			} else if(checkout_without_66 == 2) {
				if(pointsCheckoutPlayer > 0) return -2;
				return -3;
			} else if(checkout_without_66 == 0) {
				return -3;
			} else {
				throw new UnexpectedFinalState("CheckoutNoManualClosing. Unknown value of : checkout_without_66"+checkout_without_66);
			}
		} else {
			if(pointsOpp >= 33) return 1;
			if(pointsOpp > 0) return 2;
			return 3;
		}
	}
	
	public int pointsCheckoutAndClosed(int pointsCheckoutPlayer, int pointsCheckoutPlayerHad, int pointsOpp, int pointsOppHad) throws UnexpectedFinalState {
		if(pointsCheckoutPlayer < 66) {
			   if(checkout_without_66 == 1) {
				   if(pointsOppHad> 0) return -2;
				   return -3;
			   } else if(checkout_without_66 == 2) {
				   if(pointsCheckoutPlayerHad > 0) return -2;
				   return -3;
			   } else if(checkout_without_66 == 0) {
				   return -3;
			   } else {
				   throw new UnexpectedFinalState("CheckoutAndClosed. Unknown value of : checkout_without_66"+checkout_without_66);
			   }
		} else {
			   if(pointsOppHad >= 33) return 1;
			   if(pointsOppHad > 0) return 2;
			   return 3;
		}
	}
	
	
	public int pointsCheckoutOpponentClosed(int pointsCheckoutPlayer, int pointsCheckoutPlayerHad, int pointsOpp, int pointsOppHad) throws UnexpectedFinalState {
	   if(pointsCheckoutPlayer < 66) {
		   if(checkout_without_66 == 1) { 
			   if(pointsOppHad> 0) return -2;
			   return -3;
		   } else if(checkout_without_66 == 2) {
			   if(pointsCheckoutPlayerHad > 0) return -2;
			   return -3;
		   } else if(checkout_without_66 == 0) {
			   return -3;
		   } else {
			   throw new UnexpectedFinalState("CheckoutOpponentClosed. Unknown value of : checkout_without_66"+checkout_without_66);
		   }
	   } else {
		   // Reaching 66 against a closer falls under closed_but_opp_66 and scores 2 or 3, never
		   // 1.
		   if(closed_but_opp_66 == 1) {
			   	if(pointsCheckoutPlayerHad > 0) return 2;
				return 3;
		   } else if(closed_but_opp_66 == 2) {
			   	if(pointsOppHad > 0) return 2;
				return 3;
		   } else if(closed_but_opp_66 == 0) {
			   return 3;
		   } else {
			   throw new UnexpectedFinalState("CheckoutOpponentClosed. Unknown value of closed_but_opp_66: "+closed_but_opp_66);
		   }
	   }		
	}
	
	/**
	 * This is a non-static inner class, so each instance needs an enclosing RuleSet. It can only
	 * be created from instance code or through an existing RuleSet.
	 */
	public class UnexpectedFinalState extends Exception {
		private static final long serialVersionUID = 1L;
		public UnexpectedFinalState(String m) {
			super(m);
		}
	}
	
}
