package app;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import unnamed.BitmapFont;
import unnamed.GameController;
import unnamed.Io;
import unnamed.MainMenu;
import unnamed.Screen;

/**
 * The MIDlet: creates the canvas and its game loop, the match controller and the main menu, and
 * shows the menu.
 */
public final class App extends MIDlet {

	public static boolean bSound = true;
	/**
	 * True while a match is paused behind its PRESS FIRE bar.
	 */
	public static boolean bHidePause;
	public static Screen menu;
	public static GameController competition;
	public static BitmapFont font_big;

	protected void startApp() {
		if (Io.instance == null) {
			new Io();
			competition = new GameController();
			menu = new MainMenu();
			Io.instance.showScreen(menu);
		}
		Display.getDisplay(this).setCurrent(Io.instance);
	}

	/**
	 * The host pauses the MIDlet when the phone takes the screen away, so the screen is told it
	 * is hidden.
	 */
	protected void pauseApp() {
		Io.instance.hideNotify();
	}

	protected void destroyApp(boolean unconditional) {
	}

	/**
	 * Loads font_big in the given colour, with a one-pixel shadow when asked; nothing when big is
	 * false.
	 */
	public static void loadFonts(int colour, boolean big, boolean shadow) throws IOException {
		if (big) {
			font_big = new BitmapFont("/fuente_grande.fnt", colour, shadow);
		}
	}

	/**
	 * The resource's lines from firstLine on, decoded with the encoding or the platform default
	 * when it is null; null when the resource is missing.
	 */
	public static String[] loadLines(String path, String encoding, int firstLine) {
		try {
			byte[] data = readAll(App.class.getResourceAsStream(path));
			String text = encoding == null ? new String(data) : new String(data, encoding);
			Vector lines = new Vector();
			int start = 0;
			while (start < text.length()) {
				int end = text.indexOf('\n', start);
				if (end < 0) {
					end = text.length();
				}
				String line = text.substring(start, end);
				lines.addElement(line.endsWith("\r") ? line.substring(0, line.length() - 1) : line);
				start = end + 1;
			}
			String[] result = new String[lines.size() - firstLine];
			for (int i = 0; i < result.length; i++) {
				result[i] = (String) lines.elementAt(firstLine + i);
			}
			return result;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Cuts the PNG into width x height tiles, row by row. When the palette resource exists it is
	 * a whole PLTE chunk (length, type, data and CRC) and replaces the image's own first.
	 */
	public static Image[] loadTiles(String png, String palettePath, int width, int height) throws IOException {
		byte[] data = readAll(App.class.getResourceAsStream(png));
		InputStream paletteStream = App.class.getResourceAsStream(palettePath);
		if (paletteStream != null) {
			byte[] chunk = readAll(paletteStream);
			// Chunks start after the 8-byte signature: a 4-byte length, then the 4-byte type.
			int at = 8;
			while (!new String(data, at + 4, 4).equals("PLTE")) {
				at += 12 + readInt(data, at);
			}
			int tail = at + 12 + readInt(data, at);
			byte[] swapped = new byte[at + chunk.length + data.length - tail];
			System.arraycopy(data, 0, swapped, 0, at);
			System.arraycopy(chunk, 0, swapped, at, chunk.length);
			System.arraycopy(data, tail, swapped, at + chunk.length, data.length - tail);
			data = swapped;
		}
		Image image = Image.createImage(data, 0, data.length);
		int cols = image.getWidth() / width;
		Image[] tiles = new Image[cols * (image.getHeight() / height)];
		for (int i = 0; i < tiles.length; i++) {
			tiles[i] = Image.createImage(image, i % cols * width, i / cols * height, width, height, 0);
		}
		return tiles;
	}

	private static int readInt(byte[] data, int at) {
		return (data[at] & 0xFF) << 24 | (data[at + 1] & 0xFF) << 16 | (data[at + 2] & 0xFF) << 8 | data[at + 3] & 0xFF;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	public static int limit(int value, int min, int max) {
		return value < min ? min : value > max ? max : value;
	}

	/**
	 * Moves current toward target by at most step.
	 */
	public static int toValue(int current, int target, int step) {
		return limit(target, current - step, current + step);
	}
}
