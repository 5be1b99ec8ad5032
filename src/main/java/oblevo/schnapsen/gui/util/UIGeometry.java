/*
 * Static store of screen layout sizes, fonts and colours for the game panel. setDimensionalValues
 * must run before any layout method or size getter, because aiv and rfv start as null. It stores
 * absolute pixel sizes and then derives card size ratios from them. The set...Positions methods
 * combine those ratios with the fixed normalized areas to place the slots of the hand, trick
 * stack, playing, stack and barrel blocks, then push those places as destinations. The over-text
 * methods size their fonts from real area heights through calcFontSize. The colour theme starts as
 * GREEN and is replaced as a whole by setColorTheme.
 */
package oblevo.schnapsen.gui.util;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;

import oblevo.util.datastruct.FloatRect;

public class UIGeometry {
    
    public static enum ColorThemeName {GREEN, BLACK, HI_CONTRAST}

    public static final Font onFrontCardFont = new Font("Arial", Font.PLAIN, 40);
    /**
     * These templates only fix the family and style. The over-text methods call deriveFont with a
     * computed size, so the size 10 given here is not the size that gets drawn.
     */
    public static final Font templateCountingFont = new Font("Arial", Font.ITALIC, 10);
    public static final Font templateCheckoutButtonFont = new Font("Arial", Font.ITALIC, 10);
    public static final Font templatePointsFont = new Font("Arial", Font.ITALIC, 10);
    public static final Font templateMessageFont = new Font("Arial", Font.ITALIC, 10);

    /**
     * Table areas as rectangles whose values all lie between 0 and 1. Neighbouring areas share
     * edge fractions: the hand and trick stack areas meet at 11/14, playing and stack at 28/42,
     * and stack and barrel at 38/42.
     */
    public static final FloatRect nHandArea = new FloatRect(0.0f, (float)(11.0/14.0), (float)(8.0/14.0), 1.0f);
    public static final FloatRect nTrickStackArea = new FloatRect((float)(11.0/14.0), 1.0f, (float)(8.0/14.0), 1.0f);
    public static final FloatRect nSheHandArea = new FloatRect(0.0f, (float)(11.0/14.0), 0.0f, (float)(2.0/14.0));
    public static final FloatRect nSheTrickStackArea = new FloatRect((float)(11.0/14.0), 1.0f, 0.0f, (float)(2.0/14.0));
    public static final FloatRect nCountingArea = new FloatRect((float)(1.0/42.0), (float)(5.0/42.0), (float)(6.0/42.0), 0.4857143f);
    public static final FloatRect nCheckoutArea = new FloatRect((float)(1.0/42.0), (float)(5.0/42.0), 0.4857143f, (float)(24.0/42.0));
    public static final FloatRect nPlayingArea = new FloatRect((float)(5.0/42.0), (float)(28.0/42.0), (float)(6.0/42.0), (float)(24.0/42.0));
    public static final FloatRect nStackArea = new FloatRect((float)(28.0/42.0), (float)(38.0/42.0), (float)(6.0/42.0), (float)(24.0/42.0));
    public static final FloatRect nBarrelArea = new FloatRect((float)(38.0/42.0), 1.0f, (float)(6.0/42.0), (float)(24.0/42.0));

    public static final float closedTurnupRotation = 0.34906587f;
    public static final float nonRidiculous = 10.0f;

    /**
     * Target card height as 0.9 of the hand area's height, read by cardScaling.
     */
    public static final float nCardHeightH = 0.90f*nHandArea.height();

    public static final int bummerlRowsShown = 5;

    /**
     * These stay null until setDimensionalValues runs. Any getter or layout method that reads them
     * throws NullPointerException before that call.
     */
    private static AbsoluteIntegerValues aiv;
    private static RelativeFloatValues rfv;
    private static ColorTheme ct = new ColorTheme(ColorThemeName.GREEN);

    /**
     * Order matters: aiv is assigned first because the RelativeFloatValues constructor reads aiv.
     */
    public static void setDimensionalValues(int width, int height, int cardImgWidth, int cardImgHeight, int barrelImgWidth, int imgBorder) {
        aiv = new AbsoluteIntegerValues(width, height, cardImgWidth, cardImgHeight, barrelImgWidth, imgBorder);
        rfv = new RelativeFloatValues();
    }

    public static void setColorTheme(ColorThemeName cmn) {
        // Builds a fresh palette, and the colour getters return the new theme's colours on their
        // next call.
        ct = new ColorTheme(cmn);
    }

    /**
     * Scale factor from image pixels to screen: the target card height (nCardHeightH times height)
     * divided by cardHeight. For example, nCardHeightH 0.2, height 700 and cardHeight 280 give
     * 140/280 = 0.5.
     */
    public static float cardScaling(int height, int cardHeight) {
        return (nCardHeightH*height)/cardHeight;
    }

    /**
     * Spreads five cards evenly across each hand area using x = m + (i/4)(width - 2m), with m =
     * cardWidthToWidth/1.7. So i=0 sits at m and i=4 at width - m, leaving equal margins. For
     * example, m 0.05 and width 0.8 give 0.05, 0.225, 0.4, 0.575 and 0.75. Both blocks need at
     * least five slots.
     */
    public static void setHandPositions(UIHandBlock webhb, UIHandBlock aihb) {
        for(int i=0; i<5; i++) {
            webhb.get(i).setPosition(rfv.cardWidthToWidth/1.7f+((float)(i)/4.0f)*(nHandArea.width()-2.0f*rfv.cardWidthToWidth/1.7f), 
                                     nHandArea.getVerticalCenter(), 0.0f);
            // The opponent row sits half a hand-area height above nSheHandArea's bottom, using
            // nHandArea's height for the offset.
            aihb.get(i).setPosition(rfv.cardWidthToWidth/1.7f+((float)(i)/4.0f)*(nSheHandArea.width()-2.0f*rfv.cardWidthToWidth/1.7f), 
                                     nSheHandArea.getBottom()-nHandArea.height()/2.0f, 0.0f);
            if(aihb.get(i).isOccupied()) {
                aihb.get(i).setDestination();
            }
        }
        // Both partner display spots are offset from the playing area's centre by half a card
        // height, in opposite vertical directions. They share the same rotation, and their
        // sideways offsets differ: half a card width for one and minus a quarter for the other.
        webhb.setPartnerDisplayPosition(nPlayingArea.getHorizontalCenter()+rfv.cardWidthToHeight/2.0f,
                                        nPlayingArea.getVerticalCenter()+rfv.cardHeightToHeight/2.0f,
                                        0.22439948f);
        aihb.setPartnerDisplayPosition(nPlayingArea.getHorizontalCenter()-rfv.cardWidthToHeight/4.0f,
                                       nPlayingArea.getVerticalCenter()-rfv.cardHeightToHeight/2.0f,
                                       0.22439948f);
        // Destinations are refreshed only after all positions are set, so they reflect the
        // finished layout.
        webhb.setAllDestinations();
        aihb.setAllDestinations();
    }

    /**
     * Slot 0 of each trick stack is shifted right by a twelfth of a card width and tilted opposite
     * to slots 1 to 19, which are stacked on the centre. The tilt signs are mirrored between the
     * two players. Each block needs at least 20 slots.
     */
    public static void setTrickStackPositions(UITrickStackBlock webtsb, UITrickStackBlock aitsb) {
        webtsb.get(0).setPosition(nTrickStackArea.getHorizontalCenter()+rfv.cardWidthToWidth/12.0f,
                                  nTrickStackArea.getVerticalCenter(),
                                  0.1f);
        aitsb.get(0).setPosition(nSheTrickStackArea.getHorizontalCenter()+rfv.cardWidthToWidth/12.0f,
                                 nSheTrickStackArea.getBottom()-nTrickStackArea.height()/2.0f,
                                 -0.1f);
        for(int i=1; i<20; i++) {
            webtsb.get(i).setPosition(nTrickStackArea.getHorizontalCenter(),
                                      nTrickStackArea.getVerticalCenter(),
                                      -0.1f);
            aitsb.get(i).setPosition(nSheTrickStackArea.getHorizontalCenter(),
                                     nSheTrickStackArea.getBottom()-nTrickStackArea.height()/2.0f,
                                     0.1f);
        }
        float xPos;
        int i;
        // Maps j = 0,1,2,3 to column i = 0,2,1,3 and sets x to 0.25 + i/6 of the area width.
        // Barrels 3, 2, 1 and 0 therefore land at 0.25, 0.583, 0.417 and 0.75. All four sit a
        // quarter of nTrickStackArea's height above the bottom of their area.
        for(int j=0; j<4; j++) {
            if(j == 1) i=2;
            else if(j == 2) i=1;
            else i=j;
            xPos = nTrickStackArea.getLeft()+(nTrickStackArea.getRight()-nTrickStackArea.getLeft())*(0.25f+((float)i)/6.0f);
            webtsb.setBarrelPosition(3-j, xPos,
                                     nTrickStackArea.getBottom()-(nTrickStackArea.getBottom()-nTrickStackArea.getTop())/4.0f);
            aitsb.setBarrelPosition(3-j, xPos,
                                    nSheTrickStackArea.getBottom()-(nTrickStackArea.getBottom()-nTrickStackArea.getTop())/4.0f);
        }
        webtsb.setAllDestinations();
        aitsb.setAllDestinations();
    }

    /**
     * Places the two played cards diagonally around the playing area's centre, each a quarter card
     * width sideways and a sixteenth card height vertically from it. The barrel slot goes a third
     * of the area width to the right of the centre.
     */
    public static void setPlayingBlockPositions(UIPlayingBlock pb) {
        pb.get(0).setPosition(nPlayingArea.getHorizontalCenter()-rfv.cardWidthToHeight/4.0f,
                              nPlayingArea.getVerticalCenter()+rfv.cardHeightToHeight/16.0f,
                              0.0f);
        pb.get(1).setPosition(nPlayingArea.getHorizontalCenter()+rfv.cardWidthToHeight/4.0f,
                              nPlayingArea.getVerticalCenter()-rfv.cardHeightToHeight/16.0f,
                              0.0f);
        pb.getBarrelPosition().setPosition(nPlayingArea.getHorizontalCenter()+nPlayingArea.width()/3.0f,
                                           nPlayingArea.getVerticalCenter(),
                                           0.0f);
        pb.setAllDestinations();
    }

    /**
     * All 20 stack slots share one spot, shifted right by half the difference between card height
     * and card width (both as fractions of the width) and turned by -π. The turnup gets its own
     * place through setTurnupPositions.
     */
    public static void setStackPositions(UIStackBlock sb, UIBarrelPositionBlock bpb) {
        for(int i=0; i<20; i++) {
            sb.get(i).setPosition(nStackArea.getHorizontalCenter()+(rfv.cardHeightToWidth-rfv.cardWidthToWidth)/2.0f,
                                  nStackArea.getVerticalCenter(),
                                  -(float)Math.PI);
        }
        sb.setTurnupPositions(nStackArea.getHorizontalCenter(),
                              nStackArea.getVerticalCenter());
        // Puts four barrel slots at the centres of four equal vertical bands: top + (2i+1)/8 of
        // the height gives 1/8, 3/8, 5/8 and 7/8.
        for(int i=0; i<4; i++) {
            bpb.get(i).setPosition(nBarrelArea.getHorizontalCenter(),
                                   nBarrelArea.getTop() + (2*i+1)*nBarrelArea.height()/8.0f,
                                   4.0f*(float)Math.PI);
        }
        sb.setAllDestinations();
        bpb.setAllDestinations();
    }

    public static void setOpenTrickPositions(UIOpenTrickPositions otp) {
        // The fractions are passed straight through. Unlike the other layout setters, this one
        // reads neither aiv nor rfv.
        otp.setPositions(7.0f/22.0f, 4.0f/17.0f, 19.0f/22.0f, 15.0f/17.0f);
    }

    /**
     * Font sizes come from an area's real pixel height through calcFontSize. The points labels use
     * 2/5 of the trick stack size and sit an eighth of the way across the playing area, at 5/6 and
     * 1/6 of its height. The message font uses a tenth of the panel height, so 800 gives 80 and a
     * size of 60.
     */
    public static void setOverTexts(UIOverText checkout, UIOverText webpoints, UIOverText aipoints, UIOverText message) {
        checkout.setCenter(nCheckoutArea.getHorizontalCenter(), nCheckoutArea.getVerticalCenter());
        checkout.setFont(templateCheckoutButtonFont.deriveFont(calcFontSize(nCheckoutArea.realHeight(aiv.height))));
        webpoints.setCenter(nPlayingArea.horizontalInterpolation(1.0f/8.0f), nPlayingArea.verticalInterpolation(5.0f/6.0f));
        webpoints.setFont(templatePointsFont.deriveFont(calcFontSize(nTrickStackArea.realHeight(aiv.height))*2.0f/5.0f));
        aipoints.setCenter(nPlayingArea.horizontalInterpolation(1.0f/8.0f), nPlayingArea.verticalInterpolation(1.0f/6.0f));
        aipoints.setFont(templatePointsFont.deriveFont(calcFontSize(nTrickStackArea.realHeight(aiv.height))*2.0f/5.0f));
        message.setCenter(0.5f, 0.5f);
        message.setFont(templateMessageFont.deriveFont(calcFontSize(aiv.height/10.0f)));
    }

    /**
     * Lays out two columns, at a quarter and at three quarters of nCountingArea's width. The name
     * labels sit a tenth of the way down, and the five points rows at 1/12 + (i+1)/6, which gives
     * 1/4, 5/12, 7/12, 3/4 and 11/12. Row fonts use a sixth of the counting area's font size, and
     * names use four fifths of that. Each otpoints list needs at least five entries.
     */
    public static void setBummerlHistoryOverTexts(UIOverText[] otname, ArrayList<UIOverText>[] otpoints) {
        otname[0].setFont(templateCountingFont.deriveFont(calcFontSize(nCountingArea.realHeight(aiv.height))/6.0f*(4.0f/5.0f)));
        otname[1].setFont(templateCountingFont.deriveFont(calcFontSize(nCountingArea.realHeight(aiv.height))/6.0f*(4.0f/5.0f)));
        otname[0].setCenter(0.75f*nCountingArea.getLeft()+0.25f*nCountingArea.getRight(),
                            0.9f*nCountingArea.getTop()+0.1f*nCountingArea.getBottom());
        otname[1].setCenter(0.25f*nCountingArea.getLeft()+0.75f*nCountingArea.getRight(),
                            0.9f*nCountingArea.getTop()+0.1f*nCountingArea.getBottom());
        for(int i=0; i<5; i++) {
            otpoints[0].get(i).setFont(templateCountingFont.deriveFont(calcFontSize(nCountingArea.realHeight(aiv.height))/6.0f));
            otpoints[1].get(i).setFont(templateCountingFont.deriveFont(calcFontSize(nCountingArea.realHeight(aiv.height))/6.0f));
            otpoints[0].get(i).setCenter(0.75f*nCountingArea.getLeft()+0.25f*nCountingArea.getRight(),
                                         (11.0f/12.0f-(i+1)*1.0f/6.0f)*nCountingArea.getTop()+(1.0f/12.0f+(i+1)*1.0f/6.0f)*nCountingArea.getBottom());
            otpoints[1].get(i).setCenter(0.25f*nCountingArea.getLeft()+0.75f*nCountingArea.getRight(),
                                         (11.0f/12.0f-(i+1)*1.0f/6.0f)*nCountingArea.getTop()+(1.0f/12.0f+(i+1)*1.0f/6.0f)*nCountingArea.getBottom());
        }
    }

    /**
     * Three quarters of the given height, so 40 gives 30.
     */
    public static float calcFontSize(float realHeight) {
        return (realHeight*12.0f)/16.0f;
    }

    public static int width() {
        return aiv.width;
    }
    public static int height() {
        return aiv.height;
    }
    public static int cardImgHeight() {
        return aiv.cardImgHeight;
    }
    public static int cardImgWidth() {
        return aiv.cardImgWidth;
    }
    public static int cardHeight() {
        return aiv.cardHeight;
    }
    public static int cardWidth() {
        return aiv.cardWidth;
    }
    public static int barrelImgWidth() {
        return aiv.barrelImgWidth;
    }
    public static int barrelImgHeight() {
        return aiv.barrelImgHeight;
    }
    public static int barrelDiameter() {
        return aiv.barrelDiameter;
    }

    /**
     * Card size as fractions of the panel; for example, cardWidthToHeight is the card width
     * divided by the panel height.
     */
    public static float cardWidthToHeight() {
        return rfv.cardWidthToHeight;
    }
    public static float cardHeightToHeight() {
        return rfv.cardHeightToHeight;
    }
    public static float cardWidthToWidth() {
        return rfv.cardWidthToWidth;
    }
    public static float cardHeightToWidth() {
        return rfv.cardHeightToWidth;
    }

    public static Color getBackgroundColor() {
        return ct.backgroundColor;
    }
    public static Color getBackgroundHighColor() {
        return ct.backgroundHighColor;
    }
    public static Color getTurnHighlightColor() {
        return ct.turnHighlightColor;
    }
    public static Color getCountingColor() {
        return ct.countingColor;
    }
    public static Color getCountingBackground() {
        return ct.countingBackground;
    }
    public static Color getCheckoutButtonColor() {
        return ct.checkoutButtonColor;
    }
    public static Color getCheckoutButtonBackground() {
        return ct.checkoutButtonBackground;
    }
    public static Color getCheckoutButtonHighBackground() {
        return ct.checkoutButtonHighBackground;
    }
    public static Color getOnFrontCardColor() {
        return ct.onFrontCardColor;
    }
    public static Color getOnFrontCardBackground() {
        return ct.onFrontCardBackground;
    }
    public static Color getGreyoutColor() {
        return ct.greyoutColor;
    }
    public static Color getMessageColor() {
        return ct.messageColor;
    }

    /**
     * Pixel sizes fixed at layout time. Card and barrel sizes drop the image border on both sides.
     */
    static class AbsoluteIntegerValues {
        final int width;
        final int height;
        final int cardImgWidth;
        final int cardImgHeight;
        final int barrelImgWidth;
        final int barrelImgHeight;
        final int cardWidth;
        final int cardHeight;
        final int barrelDiameter;
        final int imgBorder;

        /**
         * For example, a 200 px wide card image with imgBorder 5 gives cardWidth 190.
         */
        private AbsoluteIntegerValues(int width, int height, int cardImgWidth, int cardImgHeight, int barrelImgWidth, int imgBorder) {
            this.width = width;
            this.height = height;
            this.cardImgWidth = cardImgWidth;
            this.cardImgHeight = cardImgHeight;
            this.barrelImgWidth = barrelImgWidth;
            this.barrelImgHeight = barrelImgWidth;
            this.cardWidth = cardImgWidth - 2*imgBorder;
            this.cardHeight = cardImgHeight - 2*imgBorder;
            this.barrelDiameter = barrelImgWidth - 2*imgBorder;
            this.imgBorder = imgBorder;
        }

        /**
         * Takes every value as given, with no border subtraction.
         */
        private AbsoluteIntegerValues(int width, int height, int cardImgWidth, int cardImgHeight, int barrelImgWidth, int barrelImgHeight, int cardWidth, int cardHeight, int barrelDiameter, int imgBorder) {
            this.width = width;
            this.height = height;
            this.cardImgWidth = cardImgWidth;
            this.cardImgHeight = cardImgHeight;
            this.barrelImgWidth = barrelImgWidth;
            this.barrelImgHeight = barrelImgHeight;
            this.cardWidth = cardWidth;
            this.cardHeight = cardHeight;
            this.barrelDiameter = barrelDiameter;
            this.imgBorder = imgBorder;
        }
    }

    /**
     * The ratios read aiv at construction, so aiv must already hold the current sizes. Under float
     * division, a zero width or height gives Infinity or NaN instead of throwing.
     */
    static class RelativeFloatValues {
        final float cardHeightToHeight;
        final float cardWidthToHeight;
        final float cardHeightToWidth;
        final float cardWidthToWidth;

        private RelativeFloatValues() {
            this.cardHeightToHeight = ((float)aiv.cardHeight/(float)aiv.height);
            this.cardWidthToHeight = ((float)aiv.cardWidth/(float)aiv.height);
            this.cardHeightToWidth = ((float)aiv.cardHeight/(float)aiv.width);
            this.cardWidthToWidth = ((float)aiv.cardWidth/(float)aiv.width);
        }
    }

    /**
     * Each branch assigns all twelve final fields. Several fields reuse another field's Color
     * object; for example, the checkout button colours are the counting colours in every theme.
     */
    static class ColorTheme {
        final Color backgroundColor;
        final Color backgroundHighColor;
        final Color turnHighlightColor;
        final Color countingColor;
        final Color countingBackground;
        final Color checkoutButtonColor;
        final Color checkoutButtonBackground;
        final Color checkoutButtonHighBackground;
        final Color onFrontCardColor;
        final Color onFrontCardBackground;
        final Color greyoutColor;
        final Color messageColor;

        private ColorTheme(ColorThemeName cmn) {
            // Switching on a null cmn throws NullPointerException. HI_CONTRAST keeps GREEN's
            // background but gives the turn highlight its own colour, separate from
            // backgroundHighColor.
            switch(cmn) {
            case BLACK:
                this.backgroundColor = new Color(0, 0, 0);
                this.backgroundHighColor = new Color(50, 50, 50);
                this.turnHighlightColor = this.backgroundHighColor;
                this.countingColor = new Color(190, 190, 190);
                this.countingBackground = new Color(20, 20, 20);
                this.checkoutButtonColor = this.countingColor;
                this.checkoutButtonBackground = this.countingBackground;
                this.checkoutButtonHighBackground = new Color(237, 28, 36);
                this.onFrontCardColor = new Color(0, 0, 0);
                this.onFrontCardBackground = new Color(255, 255, 255, 200);
                this.greyoutColor = new Color(0, 0, 0, 200);
                this.messageColor = new Color(255, 255, 255);
                break;
            case HI_CONTRAST:
                this.backgroundColor = new Color(0, 50, 0);
                this.turnHighlightColor = new Color(18, 88, 18);
                this.countingColor = new Color(174, 249, 80);
                this.backgroundHighColor = new Color(96, 168, 49);
                this.countingBackground = new Color(0, 20, 0);
                this.checkoutButtonColor = this.countingColor;
                this.checkoutButtonBackground = this.countingBackground;
                this.checkoutButtonHighBackground = new Color(255, 80, 0);
                this.onFrontCardColor = new Color(0, 0, 0);
                this.onFrontCardBackground = new Color(255, 255, 255, 200);
                this.greyoutColor = new Color(0, 0, 0, 200);
                this.messageColor = new Color(255, 255, 255);
                break;
            case GREEN:
            default:
                this.backgroundColor = new Color(0, 50, 0);
                this.backgroundHighColor = new Color(20, 70, 20);
                this.turnHighlightColor = this.backgroundHighColor;
                this.countingColor = new Color(191, 243, 129);
                this.countingBackground = new Color(0, 40, 0);
                this.checkoutButtonColor = this.countingColor;
                this.checkoutButtonBackground = this.countingBackground;
                this.checkoutButtonHighBackground = new Color(255, 80, 0);
                this.onFrontCardColor = new Color(0, 0, 0);
                this.onFrontCardBackground = new Color(255, 255, 255, 200);
                this.greyoutColor = new Color(0, 0, 0, 200);
                this.messageColor = new Color(255, 255, 255);
                break;
            }
        }
    }
}
