/*
 * Holds game-wide constants for directions, board size, level and time limits and score
 * thresholds, plus non-final static fields, shared by every caller, for screen size, density and
 * other run-time state.
 */
package cn.solrelin.entertainment.killer.util;

public class Constant {

	public final static int LEFT = 1;
	/**
	 * RIGHT is 0 and LEFT is 1, so the four directions take the values 0 to 3.
	 */
	public final static int RIGHT = 0;
	public final static int UP = 2;
	public final static int DOWN = 3;

	public final static int ROW_NUM = 5;
	public final static int COL_NUM = 6;
	public final static int MAX_LEVEL = 36;
	public final static int MAX_TIME = 900;
	public static int STOCK;
	public final static int SCORE_2 = 300;
	public final static int SCORE_3 = 600;

	public final static int SINGLEFOOT = 1;

	public static boolean isDown = true;
	public static int downcount = 0;

	public static float SCALE;
	public static float DENSITY_DEFAULT;
	public static float DENSITY_LOCAL;
	public static float SCREEN_HEIGH;
	public static float SCREEN_WIDTH;
}
