/*
 * Holds a fixed set of rule switches built with the nested Builder. Options are set by chained
 * calls, and build copies them into final fields. Changing the builder afterwards does not affect
 * an object it has already built, so one builder can produce several variants.
 */
package oblevo.schnapsen.gui.util;

public class RulesOptions {
	public final boolean extjWithZero;
	public final boolean extjOnLast;
	public final boolean closeOnLast;
	public final boolean marriageWithZero;
	public final boolean marriagePlayingQueen;
	public final int pointstype;
	public final boolean pointsCountAfterClose;

	/**
	 * Builder for the immutable rules options
	 */
	static public class Builder {
		/**
		 * Options left unset default to false, and pointstype defaults to 0.
		 */
		private boolean extjWithZero = false;
		private boolean extjOnLast = false;
		private boolean closeOnLast = false;
		private boolean marriageWithZero = false;
		private boolean marriagePlayingQueen = false;
		private int pointstype = 0;
		private boolean pointsCountAfterClose = false;
		
		public Builder extjWithZero(boolean val) {
			extjWithZero = val;
			return this;
		}
		
		public Builder extjOnLast(boolean val) {
			extjOnLast = val;
			return this;
		}
		
		public Builder closeOnLast(boolean val) {
			closeOnLast = val;
			return this;
		}
		
		public Builder marriageWithZero(boolean val) {
			marriageWithZero = val;
			return this;
		}
		
		public Builder marriagePlayingQueen(boolean val) {
			marriagePlayingQueen = val;
			return this;
		}
		
		/**
		 * No range is checked; any int is copied as is.
		 */
		public Builder pointstype(int val) {
			pointstype = val;
			return this;
		}
		
		public Builder pointsCountAfterClose(boolean val) {
			pointsCountAfterClose = val;
			return this;
		}
		
		public RulesOptions build() {
			return new RulesOptions(this);
		}
	};
	
	/**
	 * Private, so instances come only from Builder.build.
	 */
	private RulesOptions(Builder builder) {
		this.extjWithZero = builder.extjWithZero;
		this.extjOnLast = builder.extjOnLast;
		this.closeOnLast = builder.closeOnLast;
		this.marriageWithZero = builder.marriageWithZero;
		this.marriagePlayingQueen = builder.marriagePlayingQueen;
		this.pointstype = builder.pointstype;
		this.pointsCountAfterClose = builder.pointsCountAfterClose;
	}
}
