/*
 * Keeps a fixed row of card slots for one area of the table. The constructor fills it with n empty
 * UICardPosition entries, and later calls place, find, move, draw and clear UICards inside those
 * slots without changing the list size. Lookups scan the slots in index order and return the first
 * match. Moving, drawing and destination updates are passed on to each slot or its card, and
 * update reports whether any card moved.
 */
package oblevo.schnapsen.gui.util;

import java.awt.Graphics2D;
import java.util.ArrayList;

import oblevo.schnapsen.gui.GamePanel;

public class UICardPositionBlock extends ArrayList<UICardPosition> {
    
	private static final long serialVersionUID = 1L;

	/**
	 * Pre-sizes the list and adds n empty slots, so get(i) is valid for 0 to n-1 right after
	 * construction.
	 */
	public UICardPositionBlock(int n) {
        super(n);
        for(int i=0; i<n; i++) {
            add(new UICardPosition());
        }
    }

    public boolean isFull() {
        for(UICardPosition uicp : this) {
            if(!uicp.isOccupied()) return false;
        }
        return true;
    }

    /**
     * Puts the card in the first unoccupied slot by index. When every slot is occupied it returns
     * false and leaves the block unchanged.
     */
    public boolean acquirePlace(UICard uic) {
        for(UICardPosition uicp : this) {
            if(!uicp.isOccupied()) {
                uicp.set(uic);
                return true;
            }
        }
        return false;
    }

    /**
     * Matches by identity (==), not equals, and scans while holding the block's own monitor.
     */
    public boolean holds(UICard c) {
        synchronized(this) {
            for(UICardPosition uicp : this) {
                if(uicp.getUICard() == c) return true;
            }
            return false;
        }
    }

    /**
     * Matches by the card's toString text. Slots with no UICard, or with a UICard that carries no
     * card, are skipped before cs.equals is reached.
     */
    public boolean holds(String cs) {
        for(int j=0; j<size(); j++) {
            UICard uic = get(j).getUICard();
            if(uic != null && uic.getCard() != null && cs.equals(uic.getCard().toString()))
                return true;
        }
        return false;
    }

    public UICardPosition positionOf(String cs) {
        for(int j=0; j<size(); j++) {
            UICard uic = get(j).getUICard();
            if(uic != null && uic.getCard() != null && cs.equals(uic.getCard().toString()))
                return get(j);
        }
        return null;
    }

    /**
     * Expects cs to have at least two characters, otherwise charAt throws. It keeps the first
     * character and swaps a second character 'K' for 'D' and any other for 'K', so "XK" gives "XD"
     * and "XD" gives "XK". It then returns that card's slot, or null when the block does not hold
     * it.
     */
    public UICardPosition findCouplePartner(String cs) {
        String partner;
        if(cs.charAt(1) == 'K') {
            partner = ""+cs.charAt(0)+"D";
        } else {
            partner = ""+cs.charAt(0)+"K";
        }
        return positionOf(partner);
    }

    /**
     * Collects the indices of slots whose card reports isAnyCard and picks one uniformly with
     * GamePanel.rand. Returns null when there are none.
     */
    public UICardPosition randomAnyPosition() {
        ArrayList<Integer> anycardpos = new ArrayList<Integer>();
        for(int j=0; j<size(); j++) {
            UICard uic = get(j).getUICard();
            if(uic != null && uic.isAnyCard())
                anycardpos.add(j);
        }
        if(anycardpos.size() > 0) {
            return get(anycardpos.get(GamePanel.rand.nextInt(anycardpos.size())));
        } else {
            return null;
        }
    }

    /**
     * Calls move(maxDist) on every card that is not captured. The result is true if any of those
     * calls returned true. The loop never stops early, so every card advances on each call.
     */
    public boolean update(float maxDist) {
        boolean ret = false;
        UICard uic = null;
        for(UICardPosition uicp : this) {
            uic = uicp.getUICard();
            if(uic != null && !uic.isCaptured()) {
                if(uic.move(maxDist))
                    ret = true;
            }
        }
        return ret;
    }

    public void setAllDestinations() {
        for(UICardPosition uicp : this) {
            uicp.setDestination();
        }
    }

    public void pokeCards() {
        for(UICardPosition uicp : this) {
            if(uicp.isOccupied()) {
                uicp.getUICard().poke(0.020F, 0.20F);
            }
        }
    }

    public boolean isFree() {
        for(UICardPosition uicp : this) {
            if(uicp.getUICard() != null) return false;
        }
        return true;
    }

    public void freeAll() {
        for(UICardPosition uicp : this) {
            uicp.free();
        }
    }

    /**
     * A captured card is held back and painted after the others, so it ends up on top of them.
     */
    public void draw(Graphics2D g) {
        UICard uic;
        UICard deffered = null;
        for(UICardPosition uicp : this) {
            uic = uicp.getUICard();
            if(uic != null) {
                if(uic.isCaptured()) {
                    deffered = uic;
                } else {
                    uic.draw(g);
                }
            }
        }
        if(deffered != null) {
            deffered.draw(g);
        }
    }

    @Override
    public String toString() {
        // Renders each slot as .. (empty), -- (a UICard without a card) or the card text,
        // separated by commas. The trailing comma is overwritten with ')', e.g. (..,--,XY), and a
        // block with no slots gives ().
        StringBuilder ret = new StringBuilder();
        ret.append('(');
        for(UICardPosition uicp : this) {
            if(uicp.getUICard() == null)
                ret.append("..");
            else if(uicp.getUICard().getCard() == null)
                ret.append("--");
            else
                ret.append(uicp.getUICard().getCard());
            ret.append(',');
        }
        if(ret.length() > 1) ret.setCharAt(ret.length()-1, ')');
        else ret.append(')');
        return ret.toString();
    }

}
