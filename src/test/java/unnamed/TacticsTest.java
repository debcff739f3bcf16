package unnamed;

import static org.junit.Assert.*;

import app.App;

import org.junit.Test;

public class TacticsTest {

	private static int entry(int slot, int field) {
		return GolfScreen.startPositionsA[(slot << 2) + field];
	}

	@Test
	public void aFormationPickedFromTheMenuIsSavedAndPlayed() throws Exception {
		Emulator.match();
		Emulator.button(3);
		Emulator.ticks(2);
		// The menu's TACTICS row, then up seven rows from the edit row to the second formation
		Emulator.touch(120, 195);
		Emulator.ticks(2);
		for (int i = 0; i < 7; i++) {
			Emulator.key(0);
		}
		Emulator.key(4);
		Emulator.key(14);
		Emulator.ticks(2);
		assertTrue(App.menu.isReady());
		// 4-3-3: slot 10 is a forward at column 5, row 8.
		assertEquals(1, entry(10, 0));
		assertEquals(320, entry(10, 1));
		assertEquals(64, entry(10, 2));
		assertEquals(11, entry(10, 3));
		assertEquals(8, entry(0, 0));
		Ball eleven = Ball.lookup(GolfScreen.playerBall.squad, 11);
		assertEquals(320 << 8, eleven.formationX);
		assertEquals(64 << 8, eleven.formationY);
	}

	@Test
	public void theBoardShowsThePlayersAndEditsWithinItsRules() throws Exception {
		Emulator.match();
		Emulator.button(3);
		Emulator.ticks(2);
		MenuScreen board = new MenuScreen();
		Io.instance.showScreen(board);
		Emulator.ticks(1);
		for (int n = 2; n < 12; n++) {
			Ball ball = Ball.lookup(GolfScreen.playerBall.squad, n);
			assertEquals((ball.position.x >> 8) / 64, board.slotValues[n - 1][0]);
			assertEquals((576 - (ball.position.y >> 8)) / 64, board.slotValues[n - 1][1]);
		}

		Emulator.key(4);
		assertTrue(board.editing);
		board.slotValues[1][0] = 6;
		board.slotValues[1][1] = 3;
		Emulator.key(3);
		Emulator.key(3);
		assertEquals(7, board.slotValues[1][0]);
		Emulator.key(4);
		assertEquals(2, board.cursorSlot);

		// Dragging slot 2 onto slot 3's cell is refused; onto a free cell it moves there.
		int iconY = board.topOffset + board.bottomY;
		int col = board.slotValues[3][0], row = board.slotValues[3][1];
		byte[] was = { board.slotValues[2][0], board.slotValues[2][1] };
		board.onDrag(board.leftMargin + col * board.cellWidth + (col < 0 ? -1 : 1), iconY - row * board.cellHeight - 1);
		assertArrayEquals(was, board.slotValues[2]);
		board.onDrag(board.leftMargin - 7 * board.cellWidth - 1, iconY - 9 * board.cellHeight - 1);
		assertEquals(-7, board.slotValues[2][0]);
		assertEquals(9, board.slotValues[2][1]);

		Emulator.key(14);
		assertFalse(board.editing);
		// A tap off the list leaves no row selected, and fire then applies no formation.
		Emulator.touch(100, 60);
		assertEquals(-1, board.selectedRow);
		Emulator.key(4);
		// A touch on the right of the bottom bar saves and leaves.
		Emulator.touch(200, 315);
		Emulator.ticks(2);
		assertTrue(App.menu.isReady());
		assertEquals(7 * 64, entry(1, 1));
		assertEquals(576 - 3 * 64, entry(1, 2));
		assertEquals(4, entry(1, 0));
		assertEquals(-7 * 64, entry(2, 1));
		assertEquals(1, entry(2, 0));

		// PLAY continues the match, the team in its new shape.
		Emulator.touch(120, 165);
		Emulator.ticks(2);
		assertTrue(App.competition.screen.isReady());
		final Ball three = Ball.lookup(GolfScreen.playerBall.squad, 3);
		assertEquals(-7 * 64 << 8, three.formationX);
		assertEquals(1, three.role);
	}
}
