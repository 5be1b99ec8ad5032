/*
 * Parses one comma-separated status line of eleven fields into final fields. toString writes them
 * back in the same order and format. Example: "1,0,12,[HA|PK],7,5,HZ,KA,n,8,TB" gives leader 1 and
 * cardwebplayer {"HA","PK"}.
 */
package oblevo.schnapsen.gui.util;

public class StatusLine {
	public final int leader;
	public final int prevLeader;
	public final int pointswebplayer;
	public final String[] cardwebplayer;
	public final int pointsaiplayer;
	public final int cardsaiplayer;
	public final String cardplayedwebplayer;
	public final String cardplayedaiplayer;
	public final String closed;
	public final int cardsonstack;
	public final String turnup;
	
	public StatusLine(String l) {
		// String.split drops trailing empty fields, so an empty last field leaves ten parts and
		// c[10] throws. Fewer fields, or a non-number in a numeric slot, also throw.
		String[] c = l.split(",");
		leader = Integer.parseInt(c[0]);
		prevLeader = Integer.parseInt(c[1]);
		pointswebplayer = Integer.parseInt(c[2]);
		// Strips the first and last characters (the brackets) and splits on a literal "|". An
		// input of "[]" yields one empty string, which toString writes back as "[]".
		cardwebplayer = c[3].substring(1, c[3].length() - 1).split("\\|");
		pointsaiplayer = Integer.parseInt(c[4]);
		cardsaiplayer = Integer.parseInt(c[5]);
		cardplayedwebplayer = c[6];
		cardplayedaiplayer = c[7];
		closed = c[8];
		cardsonstack = Integer.parseInt(c[9]);
		turnup = c[10];
	}
	
    @Override
    public String toString(){
        StringBuilder ret = new StringBuilder();
        ret.append(leader).append(',').
        	append(prevLeader).append(',').
        	append(pointswebplayer).append(",[").
        	append(String.join("|", cardwebplayer)).append("],").
        	append(pointsaiplayer).append(',').
        	append(cardsaiplayer).append(',').
        	append(cardplayedwebplayer).append(',').
        	append(cardplayedaiplayer).append(',').
        	append(closed).append(',').
        	append(cardsonstack).append(',').
        	append(turnup);
        return ret.toString();
    }	

}
