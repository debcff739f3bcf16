package unnamed;

import app.App;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Base of every screen shown by Io: a tiled background, a head image at the top and, for
 * layoutMode 2, a soft-key bar at the bottom with the right soft key labelled.
 */
public class Screen {

	public int layoutMode;
	public String backgroundName, headName;
	public int selectedIndex;
	public int fontStyle;
	public int screenWidth, screenBottom;
	public int topOffset, bottomMargin;

	private Image background, head;
	private boolean ready;

	public boolean isReady() {
		return ready;
	}

	public void enter() {
		screenWidth = Io.instance.getWidth();
		screenBottom = Io.instance.getHeight();
		background = loadImage(backgroundName);
		head = loadImage(headName);
		topOffset = head == null ? 0 : head.getHeight();
		bottomMargin = layoutMode == 2 ? 20 : 0;
		ready = true;
	}

	// Names are resource names without the leading slash; a missing name gives null.
	private static Image loadImage(String name) {
		try {
			return name == null ? null : Image.createImage("/" + name);
		} catch (IOException e) {
			return null;
		}
	}

	public void release() {
		ready = false;
		background = head = null;
	}

	public void paint(Graphics g) {
		if (background != null) {
			for (int y = 0; y < screenBottom; y += background.getHeight()) {
				for (int x = 0; x < screenWidth; x += background.getWidth()) {
					g.drawImage(background, x, y, 0);
				}
			}
		}
		if (head != null) {
			g.drawImage(head, 0, 0, 0);
		}
		if (bottomMargin != 0) {
			g.setColor(0x808080);
			g.fillRect(0, screenBottom - bottomMargin, screenWidth, bottomMargin);
			App.font_big.drawString(g, "OK", screenWidth - 4, screenBottom - (bottomMargin >> 1), Graphics.RIGHT | Graphics.VCENTER);
		}
	}

	/**
	 * Called once a tick by Io's game loop.
	 */
	public void tick() {
	}

	public void onKey(int key) {
	}

	public void onPress(int x, int y) {
	}

	public void onRelease(int x, int y) {
	}

	public void onDrag(int x, int y) {
	}

	/**
	 * Io calls this when the screen is shown (true) or hidden (false).
	 */
	public void onVisible(boolean shown) {
	}
}
