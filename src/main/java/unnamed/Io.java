package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The full-screen canvas and the game loop: about 16 ticks a second, each one a tick of the
 * current screen and a repaint. Ticks, painting and input are serialised on this object.
 */
public final class Io extends Canvas implements Runnable {

	public static Io instance;

	/**
	 * Bit i is set while the key keyCodes[i] is held.
	 */
	public short keyState;
	/**
	 * 0 to 4 up, down, left, right and fire; 8 to 12 the keys 2, 8, 4, 6 and 5; 13 and 14 the
	 * left and right soft keys. 5 to 7 are unused.
	 */
	public int[] keyCodes = new int[15];
	public boolean paused;

	private Screen current, next;

	public Io() {
		instance = this;
		setFullScreenMode(true);
		int[] actions = { UP, DOWN, LEFT, RIGHT, FIRE };
		for (int i = 0; i < actions.length; i++) {
			keyCodes[i] = getKeyCode(actions[i]);
		}
		int[] keys = { KEY_NUM2, KEY_NUM8, KEY_NUM4, KEY_NUM6, KEY_NUM5, -6, -7 };
		System.arraycopy(keys, 0, keyCodes, 8, keys.length);
		new Thread(this).start();
	}

	/**
	 * The switch happens at the start of the next tick, so a screen may ask for another from
	 * inside its own tick or input handler.
	 */
	public final void showScreen(Screen screen) {
		next = screen;
	}

	public final void run() {
		while (true) {
			long start = System.currentTimeMillis();
			step();
			repaint();
			serviceRepaints();
			long wait = 62 - (System.currentTimeMillis() - start);
			try {
				Thread.sleep(wait > 0 ? wait : 1);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/**
	 * One tick: the pending screen switch (the old screen released, the new one entered), then
	 * the current screen's tick unless paused.
	 */
	public final synchronized void step() {
		if (next != null) {
			if (current != null) {
				current.release();
			}
			current = next;
			next = null;
			current.enter();
		}
		if (current != null && !paused) {
			current.tick();
		}
	}

	protected final synchronized void paint(Graphics g) {
		if (current != null && current.isReady()) {
			current.paint(g);
		}
	}

	protected final synchronized void keyPressed(int key) {
		for (int i = 0; i < keyCodes.length; i++) {
			if (keyCodes[i] == key) {
				keyState |= 1 << i;
			}
		}
		if (current != null) {
			current.onKey(key);
		}
	}

	protected final synchronized void keyReleased(int key) {
		for (int i = 0; i < keyCodes.length; i++) {
			if (keyCodes[i] == key) {
				keyState &= ~(1 << i);
			}
		}
	}

	protected final synchronized void pointerPressed(int x, int y) {
		if (current != null) {
			current.onPress(x, y);
		}
	}

	protected final synchronized void pointerDragged(int x, int y) {
		if (current != null) {
			current.onDrag(x, y);
		}
	}

	protected final synchronized void pointerReleased(int x, int y) {
		if (current != null) {
			current.onRelease(x, y);
		}
	}

	protected final synchronized void showNotify() {
		if (current != null) {
			current.onVisible(true);
		}
	}

	public final synchronized void hideNotify() {
		if (current != null) {
			current.onVisible(false);
		}
	}

	/**
	 * An MMAPI player, realized and prefetched, or null where none can be made.
	 */
	public final Object loadSound(String name, String type) {
		try {
			Player player = Manager.createPlayer(getClass().getResourceAsStream(name), type);
			player.realize();
			player.prefetch();
			return player;
		} catch (Exception e) {
			return null;
		}
	}

	public final void freeSound(Object player) {
		if (player != null) {
			((Player) player).close();
		}
	}

	/**
	 * Plays the sound from its start, times times over.
	 */
	public static void startSound(Object player, int times) {
		try {
			Player p = (Player) player;
			p.stop();
			p.setMediaTime(0);
			p.setLoopCount(times);
			p.start();
		} catch (Exception e) {
		}
	}

	public static void stopSound(Object player) {
		try {
			((Player) player).stop();
		} catch (Exception e) {
		}
	}

	/**
	 * Loads name + ".png", or gives null when it cannot be read.
	 */
	public static Image loadImage(String name) {
		try {
			return Image.createImage(name + ".png");
		} catch (IOException e) {
			return null;
		}
	}

	public static void readFully(InputStream in, byte[] buffer, int offset, int length) throws IOException {
		while (length > 0) {
			int read = in.read(buffer, offset, length);
			if (read < 0) {
				throw new EOFException();
			}
			offset += read;
			length -= read;
		}
	}
}
