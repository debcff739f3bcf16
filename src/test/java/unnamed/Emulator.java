package unnamed;

import app.App;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Starts the game once per test run in MicroEmulator's headless host, on the 240x320 screen the
 * README's start command gives. Tests drive it as the game loop does, a tick then a paint, while
 * holding the Io lock, so the loop's own thread waits meanwhile.
 */
final class Emulator {

	interface Condition {
		boolean holds();
	}

	private static Graphics screen;

	static synchronized void start() throws Exception {
		if (Io.instance == null) {
			org.microemu.app.Headless.main(new String[] { "--appclassloader", "system", "--resizableDevice", "240", "320", App.class.getName() });
			while (Io.instance == null || !App.menu.isReady()) {
				Thread.sleep(20);
			}
			App.bSound = false;
			screen = Image.createImage(240, 320).getGraphics();
		}
	}

	/**
	 * Ticks until the condition holds; false when it still does not after max ticks.
	 */
	static boolean run(int max, Condition until) {
		synchronized (Io.instance) {
			for (int i = 0; i < max && !until.holds(); i++) {
				Io.instance.step();
				Io.instance.paint(screen);
			}
			return until.holds();
		}
	}

	static void ticks(int n) {
		run(n, () -> false);
	}

	/**
	 * A new match from the menu's PLAY, run to the user's kick-off.
	 */
	static GolfScreen match() throws Exception {
		start();
		synchronized (Io.instance) {
			// A match left with the exit button is shown again first, so a new one replaces it.
			if (GolfScreen.exitRequested) {
				App.competition.play();
				ticks(1);
				GolfScreen.exitRequested = false;
			}
			App.competition.play();
			if (!run(600, () -> App.competition.screen.isReady() && GolfScreen.phase == 3)) {
				throw new AssertionError("no kick-off");
			}
			return App.competition.screen;
		}
	}

	/**
	 * For a condition: takes the user's restarts, other than penalties, with button 0.
	 */
	static boolean userRestarts() {
		if (GolfScreen.phase == 3 && GolfScreen.shotType != 8 && GolfScreen.activeBall == GolfScreen.playerBall && !GolfScreen.cpuTurn) {
			button(0);
		}
		return false;
	}

	static void touch(int x, int y) {
		Io.instance.pointerPressed(x, y);
		Io.instance.pointerReleased(x, y);
	}

	static void button(int i) {
		GolfScreen g = App.competition.screen;
		touch(g.buttonX[i] + (g.buttonWidth >> 1), g.buttonY + (g.buttonWidth >> 1));
	}

	static void key(int index) {
		Io.instance.keyPressed(Io.instance.keyCodes[index]);
		Io.instance.keyReleased(Io.instance.keyCodes[index]);
	}

	/**
	 * The kick-off taken with button 0, then open play.
	 */
	static GolfScreen openPlay() throws Exception {
		GolfScreen g = match();
		button(0);
		run(20, () -> GolfScreen.shotType == 1);
		return g;
	}
}
