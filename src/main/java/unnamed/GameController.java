package unnamed;

import app.App;

import java.util.Vector;

/**
 * Holds the formations and the match under way. A start table entry is four shorts: role, x, y
 * and shirt number, with x and y in pixels in the side's own half (y 0 on the halfway line, 576
 * on the goal line). Entry 0 is the keeper; entries 1 to 10 are tactics slots 1 to 10.
 */
public final class GameController {

	/**
	 * The user's side, 0 for side A; slot is the same for the tactics board.
	 */
	public static int userTeam, slot;

	/**
	 * For slots 1 to 10 a column (-7 to 7) and a row (1 at the own goal to 9 at halfway), in the
	 * order of the first eight lines of /system.txt.
	 */
	public static final byte[][] presetValues = {
		{ -5, 2, -2, 2, 2, 2, 5, 2, -5, 5, -2, 5, 2, 5, 5, 5, -2, 8, 2, 8 },
		{ -5, 2, -2, 2, 2, 2, 5, 2, -3, 5, 0, 5, 3, 5, -5, 8, 0, 8, 5, 8 },
		{ -4, 2, 0, 2, 4, 2, -6, 5, -3, 5, 0, 5, 3, 5, 6, 5, -2, 8, 2, 8 },
		{ -6, 2, -3, 2, 0, 2, 3, 2, 6, 2, -3, 5, 0, 5, 3, 5, -2, 8, 2, 8 },
		{ -5, 2, -2, 2, 2, 2, 5, 2, -6, 5, -3, 5, 0, 5, 3, 5, 6, 5, 0, 8 },
		{ -4, 2, 0, 2, 4, 2, -5, 5, -2, 5, 2, 5, 5, 5, -5, 8, 0, 8, 5, 8 },
		{ -6, 2, -3, 2, 0, 2, 3, 2, 6, 2, -5, 5, -2, 5, 2, 5, 5, 5, 0, 8 },
		{ -5, 2, -2, 2, 2, 2, 5, 2, -2, 5, 2, 5, -6, 8, -2, 8, 2, 8, 6, 8 },
	};

	/**
	 * The formation sets, one for each value of currentHole.
	 */
	public static final Vector presets = new Vector();

	static {
		presets.addElement(presetValues);
	}

	public int currentHole;
	public GolfScreen screen;

	private final Team[] teams = { new Team(new int[] { 40, 40, 40, 40 }), new Team(new int[] { 35, 35, 35, 35 }) };

	/**
	 * Both sides start from the first formation.
	 */
	public GameController() {
		short[] keeper = { 8, 0, 560, 1 };
		System.arraycopy(keeper, 0, GolfScreen.startPositionsA, 0, 4);
		for (int i = 1; i < 11; i++) {
			setEntry(GolfScreen.startPositionsA, i, presetValues[0][i - 1 << 1], presetValues[0][(i - 1 << 1) + 1]);
		}
		System.arraycopy(GolfScreen.startPositionsA, 0, GolfScreen.startPositionsB, 0, 44);
	}

	/**
	 * Starts a match, or shows again the one left with the exit button.
	 */
	public final void play() {
		if (!GolfScreen.exitRequested) {
			screen = new GolfScreen();
			screen.teamA = teams[0];
			screen.teamB = teams[1];
			GolfScreen.teamCodeA = "LOC";
			GolfScreen.teamCodeB = "VIS";
		}
		Io.instance.showScreen(screen);
	}

	public final void endMatch() {
		screen = null;
		Io.instance.showScreen(App.menu);
	}

	/**
	 * Back to the menu with the match kept.
	 */
	public static void exitMatch() {
		Io.instance.showScreen(App.menu);
	}

	// Rows 1 to 3 are defenders, 4 to 6 midfielders and 7 to 9 forwards.
	private static void setEntry(short[] table, int slot, int col, int row) {
		table[slot << 2] = (short) (row < 4 ? 4 : row < 7 ? 2 : 1);
		table[(slot << 2) + 1] = (short) (col * 64);
		table[(slot << 2) + 2] = (short) (576 - row * 64);
		table[(slot << 2) + 3] = (short) (slot + 1);
	}

	/**
	 * Writes the board's slots 1 to 10 into the side's start table and moves the formation of
	 * that side's players in the match under way to it.
	 */
	public static void save(byte[][] slots, int team, short[] startPositions) {
		for (int i = 1; i < 11; i++) {
			setEntry(startPositions, i, slots[i][0], slots[i][1]);
		}
		for (int i = 0; i < GolfScreen.balls.length; i++) {
			Ball ball = GolfScreen.balls[i];
			if (ball.kind == team && ball.number > 1) {
				int entry = ball.number - 1 << 2;
				ball.role = (byte) startPositions[entry];
				ball.formationX = startPositions[entry + 1] << 8;
				// The side in the positive half is currentSide, as at kick-off.
				ball.formationY = (team == GolfScreen.currentSide() ? startPositions[entry + 2] : -startPositions[entry + 2]) << 8;
			}
		}
	}
}
