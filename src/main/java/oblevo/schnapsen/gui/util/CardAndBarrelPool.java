/*
 * Pools reusable UI objects: twenty named card views, twenty anonymous card views and four barrel
 * views, all created once in the constructor. Card views move between a free list and a taken list
 * instead of being created again. getCard takes one out, returnCard resets it and puts it back,
 * and takeAllBack empties both taken lists in one step. setImages loads pictures for every card
 * view, free or taken, so it can be called again after the image source changes.
 */
package oblevo.schnapsen.gui.util;

import java.util.ArrayList;
import java.util.ListIterator;

public class CardAndBarrelPool {

    private ArrayList<UICard> card;
    private ArrayList<UICard> takencard;
    private ArrayList<UICard> anycard;
    private ArrayList<UICard> takenanycard;
    /**
     * Four barrel views, one per single-letter colour code passed to the constructor.
     */
    private ArrayList<UIBarrel> barrel;

    public CardAndBarrelPool() {
        card = new ArrayList<UICard>(20);
        takencard = new ArrayList<UICard>(20);
        anycard = new ArrayList<UICard>(20);
        takenanycard = new ArrayList<UICard>(20);
        barrel = new ArrayList<UIBarrel>(4);

        card.add(new UICard("PA"));
        card.add(new UICard("PZ"));
        card.add(new UICard("PK"));
        card.add(new UICard("PD"));
        card.add(new UICard("PB"));
        card.add(new UICard("HA"));
        card.add(new UICard("HZ"));
        card.add(new UICard("HK"));
        card.add(new UICard("HD"));
        card.add(new UICard("HB"));
        card.add(new UICard("KA"));
        card.add(new UICard("KZ"));
        card.add(new UICard("KK"));
        card.add(new UICard("KD"));
        card.add(new UICard("KB"));
        card.add(new UICard("TA"));
        card.add(new UICard("TZ"));
        card.add(new UICard("TK"));
        card.add(new UICard("TD"));
        card.add(new UICard("TB"));

        for (int i = 0; i < 20; ++i) {
            anycard.add(new UICard(null));
        }

        barrel.add(new UIBarrel("P"));
        barrel.add(new UIBarrel("H"));
        barrel.add(new UIBarrel("K"));
        barrel.add(new UIBarrel("T"));
    }

    /**
     * Every card view gets the "BB" image as its back. Named cards also get a front image looked
     * up by their own card code. Anonymous cards get no front.
     */
    public void setImages(ImageLoader imloader) {

        for (UICard uic : takencard) {
            uic.setImages(imloader.getImage("BB"), imloader.getImage(uic
                    .getCard().toString()));
        }
        for (UICard uic : takenanycard) {
            uic.setImages(imloader.getImage("BB"), null);
        }
        for (UICard uic : card) {
            uic.setImages(imloader.getImage("BB"), imloader.getImage(uic
                    .getCard().toString()));
        }
        for (UICard uic : anycard) {
            uic.setImages(imloader.getImage("BB"), null);
        }

        for (UIBarrel uib : barrel) {
            uib.setImages(imloader.getImage(uib.getColor()));
        }
    }

    /**
     * Looks the barrel up by its colour string and returns null if no barrel matches.
     */
    public UIBarrel getBarrel(String bs) {
        for (UIBarrel uib : barrel) {
            if (uib.getColor().equals(bs)) {
                return uib;
            }
        }
        return null;
    }

    /**
     * Takes the named card, copies the display data of retcard onto it and then returns retcard to
     * the pool. On screen, the new view takes the place of the old one. It returns null and leaves
     * retcard untouched when the named card is not free.
     */
    public UICard getCardInReturn(String cs, UICard retcard) {
        UICard uic;
        if ((uic = getCard(cs)) != null) {
            uic.copyDisplayDataFrom(retcard);
            returnCard(retcard);
            return uic;
        }
        return null;
    }

    // TODO: tidy we could simplify this and let cs always be a string
    public UICard getCard(String cs) {
        // A null code hands out an anonymous card from the front of the free list and records it
        // as taken.
        if (cs == null && anycard.size() > 0) {
            UICard c = anycard.remove(0);
            if (c != null) {
                takenanycard.add(c);
            }
            return c;
        }

        // Searches the free named cards by their code string. A match is moved to the taken list.
        // If the card is already taken or unknown, null is returned.
        for (ListIterator<UICard> it = card.listIterator(); it.hasNext();) {
            UICard uic = it.next();
            if (cs.equals(uic.getCard().toString())) {
                it.remove();
                takencard.add(uic);
                return uic;
            }
        }
        return null;
    }

    /**
     * The card is reset before it is put back. getCard() == null then decides which pair of lists
     * to use. The card is matched by identity, and a card that is not in the taken list is
     * ignored.
     */
    public void returnCard(UICard uic) {
        uic.reset();
        if (uic.getCard() == null) {
            for (ListIterator<UICard> it = takenanycard.listIterator(); it
                    .hasNext();) {
                UICard c = it.next();
                if (c == uic) {
                    it.remove();
                    anycard.add(uic);
                    return;
                }
            }
        } else {
            for (ListIterator<UICard> it = takencard.listIterator(); it
                    .hasNext();) {
                UICard c = it.next();
                if (c == uic) {
                    it.remove();
                    card.add(uic);
                    return;
                }
            }
        }
    }

    /**
     * Moves every taken view back to its free list without calling reset on it.
     */
    public void takeAllBack() {
        card.addAll(takencard);
        takencard.clear();
        anycard.addAll(takenanycard);
        takenanycard.clear();
    }
}
