/*
 * Requires implementers to accept a cycstyle value through setCycstyle.
 */
package oblevo.schnapsen;

public interface SimsTableUser {
	abstract void setCycstyle(int cycstyle);
}
