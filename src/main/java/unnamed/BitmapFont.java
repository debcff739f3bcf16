package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A .fnt file holds a MIDP font size, a font style, then the characters the font carries. Each
 * glyph is rendered once from that system font into an image of the font's colour, with an
 * optional black shadow one pixel down and right.
 */
public final class BitmapFont {

	public Image[] glyphs;
	public int height;
	private String chars;

	public BitmapFont(String path) throws IOException {
		this(path, 0xFFFFFF, false);
	}

	public BitmapFont(String path, int colour, boolean shadow) throws IOException {
		InputStream in = getClass().getResourceAsStream(path);
		int size = in.read();
		Font font = Font.getFont(Font.FACE_SYSTEM, in.read(), size);
		StringBuffer buffer = new StringBuffer();
		for (int c = in.read(); c != -1; c = in.read()) {
			buffer.append((char) c);
		}
		in.close();
		chars = buffer.toString();

		int pad = shadow ? 1 : 0;
		height = font.getHeight() + pad;
		glyphs = new Image[chars.length()];
		for (int i = 0; i < glyphs.length; i++) {
			int w = font.charWidth(chars.charAt(i));
			Image mask = Image.createImage(w, font.getHeight());
			Graphics g = mask.getGraphics();
			g.setColor(0);
			g.setFont(font);
			g.drawChar(chars.charAt(i), 0, 0, Graphics.TOP | Graphics.LEFT);
			int[] ink = new int[w * font.getHeight()];
			mask.getRGB(ink, 0, w, 0, 0, w, font.getHeight());

			int stride = w + pad;
			int[] argb = new int[stride * height];
			for (int p = 0; p < ink.length; p++) {
				// Dark pixels of the black-on-white render are the glyph's ink.
				if ((ink[p] & 0x80) == 0) {
					int at = p / w * stride + p % w;
					argb[at] = 0xFF000000 | colour;
					if (shadow && argb[at + stride + 1] == 0) {
						argb[at + stride + 1] = 0xFF000000;
					}
				}
			}
			glyphs[i] = Image.createRGBImage(argb, stride, height, true);
		}
	}

	/**
	 * Characters the font does not carry are skipped.
	 */
	public final int stringWidth(String text) {
		int width = 0;
		for (int i = 0; i < text.length(); i++) {
			int glyph = chars.indexOf(text.charAt(i));
			if (glyph >= 0) {
				width += glyphs[glyph].getWidth();
			}
		}
		return width;
	}

	/**
	 * The anchor takes Graphics.HCENTER, RIGHT, VCENTER and BOTTOM; otherwise x and y are the
	 * top left.
	 */
	public final void drawString(Graphics g, String text, int x, int y, int anchor) {
		if ((anchor & Graphics.HCENTER) != 0) {
			x -= stringWidth(text) >> 1;
		} else if ((anchor & Graphics.RIGHT) != 0) {
			x -= stringWidth(text);
		}
		if ((anchor & Graphics.VCENTER) != 0) {
			y -= height >> 1;
		} else if ((anchor & Graphics.BOTTOM) != 0) {
			y -= height;
		}
		for (int i = 0; i < text.length(); i++) {
			int glyph = chars.indexOf(text.charAt(i));
			if (glyph >= 0) {
				g.drawImage(glyphs[glyph], x, y, Graphics.TOP | Graphics.LEFT);
				x += glyphs[glyph].getWidth();
			}
		}
	}
}
