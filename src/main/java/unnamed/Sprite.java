package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Frames read from a .spr file: a frame count, then width, height, offsetX, offsetY (signed) and
 * colour index for each frame, then the palette (see readPalette).
 */
public final class Sprite {

	public SpriteFrame[] frames;
	private int[] palette;

	public final Sprite load(String path) throws IOException {
		DataInputStream in = new DataInputStream(getClass().getResourceAsStream(path));
		frames = new SpriteFrame[in.readUnsignedByte()];
		for (int i = 0; i < frames.length; i++) {
			SpriteFrame frame = frames[i] = new SpriteFrame();
			frame.width = in.readUnsignedByte();
			frame.height = in.readUnsignedByte();
			frame.offsetX = in.readByte();
			frame.offsetY = in.readByte();
			frame.colour = in.readUnsignedByte();
		}
		palette = readPalette(in);
		in.close();
		return this;
	}

	/**
	 * Loads the sprite, then replaces palette entries first to last with those of the .pal file;
	 * -1 for both replaces the whole palette.
	 */
	public final Sprite loadWithPalette(String path, String palettePath, int first, int last) throws IOException {
		load(path);
		DataInputStream in = new DataInputStream(getClass().getResourceAsStream(palettePath));
		int[] colours = readPalette(in);
		in.close();
		if (first < 0) {
			first = 0;
			last = colours.length - 1;
		}
		System.arraycopy(colours, first, palette, first, last - first + 1);
		return this;
	}

	// An entry count, then red, green and blue bytes for each entry
	private static int[] readPalette(DataInputStream in) throws IOException {
		int[] colours = new int[in.readUnsignedByte()];
		for (int i = 0; i < colours.length; i++) {
			colours[i] = in.readUnsignedByte() << 16 | in.readUnsignedByte() << 8 | in.readUnsignedByte();
		}
		return colours;
	}

	/**
	 * Transform bit 1 mirrors the frame left to right and bit 0 top to bottom, as the MIDP
	 * TRANS_MIRROR and TRANS_MIRROR_ROT180 constants do.
	 */
	public final void drawFrame(Graphics g, int index, int x, int y, int transform) {
		SpriteFrame frame = frames[index];
		int left = (transform & 2) != 0 ? x - frame.width + frame.offsetX : x - frame.offsetX;
		int top = (transform & 1) != 0 ? y - frame.height + frame.offsetY : y - frame.offsetY;
		g.setColor(palette[frame.colour]);
		g.fillRect(left, top, frame.width, frame.height);
	}

	public static void drawImage(Graphics g, Image image, int x, int y, int anchor) {
		g.drawImage(image, x, y, anchor);
	}

	public final void release() {
		frames = null;
		palette = null;
	}
}
