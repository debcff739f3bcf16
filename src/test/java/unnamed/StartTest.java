/*
 * Each test boots the emulated 240x320 device. The first starts a match, counts its objects and
 * checks its status texts, then opens the menu with button 3 and returns with PLAY, checking that
 * the match resumes with the same ball array. The second loads the pitch tiles with and without a
 * palette file and compares one pixel.
 */
package unnamed;

import static org.junit.Assert.*;

import app.App;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class StartTest {

	@Test
	public void playShowsTheMatchAndTheExitButtonKeepsIt() throws Exception {
		Emulator.start();
		assertEquals(240, Io.instance.getWidth());
		assertEquals(320, Io.instance.getHeight());
		GolfScreen g = Emulator.match();
		int players = 0, props = 0;
		for (int i = 0; i < GolfScreen.balls.length; i++) {
			// Kinds below 3 count as players; kind 20 counts as a prop.
			players += GolfScreen.balls[i].kind < 3 ? 1 : 0;
			props += GolfScreen.balls[i].kind == 20 ? 1 : 0;
		}
		assertEquals(22, players);
		assertEquals(9, props);
		assertEquals("LOC 0-0 VIS", GolfScreen.statusText);
		assertEquals("MIN. 0", GolfScreen.timeText);

		Ball[] balls = GolfScreen.balls;
		Emulator.button(3);
		Emulator.ticks(2);
		assertTrue(App.menu.isReady());
		assertFalse(g.isReady());
		// The menu's PLAY row
		Emulator.touch(120, 165);
		Emulator.ticks(2);
		assertTrue(g.isReady());
		// Same array instance, so the match was resumed, not rebuilt.
		assertSame(balls, GolfScreen.balls);
	}

	@Test
	public void tilesTakeTheLevelsPalette() throws Exception {
		Emulator.start();
		Image[] tiles = App.loadTiles("/tiles_campo.png", "/tiles.p0", 64, 64);
		Image[] plain = App.loadTiles("/tiles_campo.png", "/none", 64, 64);
		assertEquals(2, tiles.length);
		int[] pixel = new int[1];
		tiles[1].getRGB(pixel, 0, 1, 0, 0, 1, 1);
		// The mask drops alpha, so only RGB is compared.
		assertEquals(0x2D872D, pixel[0] & 0xFFFFFF);
		plain[1].getRGB(pixel, 0, 1, 0, 0, 1, 1);
		assertEquals(0x1E731E, pixel[0] & 0xFFFFFF);
	}
}
