/*
 * Loads a level's tile map, tile images and banner image, and keeps a double-buffered picture of
 * the visible part of the field. setViewSize creates the two buffer images, so it must run before
 * centerOn. loadLevel must succeed before centerOn or paint, because these use tiles and banner.
 * centerOn clamps the focus, redraws the whole view into the back buffer and swaps it to the
 * front. paint copies the front buffer to the screen and animates a banner strip that scrolls in
 * 22-pixel steps. The static banner fields are shared by every instance.
 */
package unnamed;

import app.App;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FieldMap {

	/**
	 * Fixed capacity, so a map's columns times rows must not exceed 374.
	 */
	public byte[] mapCells = new byte[374];
	public int mapCols, mapRows, mapPixelWidth, mapPixelHeight;
	public Image[] tiles;

	public int viewWidth, viewHeight, halfViewWidth, halfViewHeight;
	public int cameraX, cameraY;
	public int focusX, focusY;
	public int scrollX, scrollY;

	public int offsetX, offsetY, maxOffsetX, maxOffsetY;
	public int drawOriginX, drawOriginY;
	public int tileOriginX, tileOriginY;

	private Image frontImage;
	private Image backImage;
	private Graphics frontGraphics;
	private Graphics backGraphics;
	
	public static Image banner;
	public static byte bannerTimer;
	public static byte bannerOffset;
	public static byte bannerLimit;

	// Ball friction and bounce values, one pair per level
	private static final int[] surfaceParams = {
		0x00E6, 0x00B3,
		0x00CC, 0x00C0,
		0x00C0, 0x0099
	};

	public FieldMap() {
	}

	/**
	 * Returns false when the map resource is absent or a later step throws. Friction and bounce
	 * are set before that check.
	 */
	public final boolean loadLevel(int level) {
		String mapPath = "/campo.map";
		String tilePath = "/tiles.p" + level;
		// These lookups run before the try, so a level with no entry throws instead of returning
		// false.
		Ball.friction = surfaceParams[level << 1];
		Ball.bounce = surfaceParams[(level << 1) + 1];

		try {
			InputStream mapStream = this.getClass().getResourceAsStream(mapPath);
			if (mapStream == null) {
				return false;
			}

			// Map resource layout: one byte of columns, one byte of rows, then one tile index per
			// cell, row by row. Each cell is 64 pixels square.
			mapPixelWidth = (mapCols = mapStream.read()) * 64;
			mapPixelHeight = (mapRows = mapStream.read()) * 64;
			Io.readFully(mapStream, mapCells, 0, mapCols * mapRows);
			mapStream.close();

			tiles = App.loadTiles("/tiles_campo.png", tilePath, 64, 64);
			
			bannerLimit = 0;
			bannerOffset = 0;
			bannerTimer = 0;
			
			banner = Image.createImage("/publi.png");
			
		} catch (Exception e) {
			return false;
		}

		return true;
	}

	public final void unload() {
		// Needs a prior successful loadLevel, because tiles is dereferenced without a null check.
		for (int i = 0; i < tiles.length; ++i) {
			tiles[i] = null;
		}
		tiles = null;
		banner = null;
	}

	public final void setViewSize(int newWidth, int newHeight) {
		if (newWidth == viewWidth && newHeight == viewHeight) {
			return;
		}

		viewWidth = newWidth;
		halfViewWidth = newWidth >> 1;
		viewHeight = newHeight;
		halfViewHeight = newHeight >> 1;

		// Drops every reference and collects garbage before allocating, so the old pair of images
		// can be freed before the new pair is made. An unchanged size returns early and keeps the
		// current buffers.
		backGraphics = null;
		frontGraphics = null;
		backImage = null;
		frontImage = null;

		System.gc();

		frontGraphics = (frontImage = Image.createImage(newWidth, newHeight)).getGraphics();
		backGraphics = (backImage = Image.createImage(newWidth, newHeight)).getGraphics();
	}

	public final int screenX(int worldX) {
		return tileOriginX + worldX;
	}

	public final int screenY(int worldY) {
		return tileOriginY + worldY;
	}

	// Draws the 64x64 map tiles covering the given screen rectangle
	private final void drawTiles(Graphics g, int startX, int startY, int width, int height) {
		if (width == 0 || height == 0) return;

		g.setClip(startX, startY, width, height);

		// focusX - halfViewWidth is the map pixel at the view's left edge. For example, focusX
		// 200, halfViewWidth 88 and a full 176-pixel width give columns 112 / 64 = 1 through 287 /
		// 64 = 4, which is four tiles.
		int firstCol = (focusX - halfViewWidth + startX) / 64;
		int firstRow = (focusY - halfViewHeight + startY) / 64;
		int lastCol = (focusX - halfViewWidth + startX + width - 1) / 64;
		int lastRow = (focusY - halfViewHeight + startY + height - 1) / 64;

		int colCount = lastCol - firstCol + 1;
		int rowCount = lastRow - firstRow + 1;
		// Skips the map cells to the right and left of the drawn range, so mapIdx lands on
		// firstCol of the next row.
		int rowSkip = mapCols - colCount;
		int currentX = drawOriginX + firstCol * 64;
		int currentY = drawOriginY + firstRow * 64;
		int mapIdx = firstRow * mapCols + firstCol;

		for (int row = rowCount; row != 0; row--) {
			int tileX = currentX;
			for (int col = colCount; col != 0; col--) {
				g.drawImage(tiles[mapCells[mapIdx++]], tileX, currentY, 0);
				tileX += 64;
			}
			mapIdx += rowSkip;
			currentY += 64;
		}
	}

	public final void centerOn(int worldX, int worldY, boolean instant) {
		// World coordinates are shifted by 544 and 704 into map pixels. The focus is then clamped
		// so the view never reaches past a map edge.
		int clampedX = App.limit(544 + worldX, halfViewWidth, mapPixelWidth - halfViewWidth - 1);
		int clampedY = App.limit(704 + worldY, halfViewHeight, mapPixelHeight - halfViewHeight - 1);

		focusX = clampedX;
		focusY = clampedY;

		// offsetX and maxOffsetX are the world x at the view's left and right edges. drawOriginX
		// is the screen x of map pixel 0, and tileOriginX is the screen x of world 0, which
		// screenX uses.
		offsetX = clampedX - halfViewWidth - 544;
		maxOffsetX = offsetX + viewWidth - 1;

		offsetY = clampedY - halfViewHeight - 704;
		maxOffsetY = offsetY + viewHeight - 1;

		drawOriginX = halfViewWidth - clampedX;
		tileOriginX = 544 + drawOriginX;

		drawOriginY = halfViewHeight - clampedY;
		tileOriginY = 704 + drawOriginY;

		// Render into the back buffer, then swap it to the front
		drawTiles(backGraphics, 0, 0, viewWidth, viewHeight);

		// The image and its Graphics are swapped together, so the back buffer always draws into
		// the image that is not being shown.
		Image swapImage = frontImage;
		frontImage = backImage;
		backImage = swapImage;

		Graphics swapGraphics = frontGraphics;
		frontGraphics = backGraphics;
		backGraphics = swapGraphics;

		cameraX = clampedX;
		cameraY = clampedY;
		scrollX = clampedX - 544;
		scrollY = clampedY - 704;
	}

	public final void paint(Graphics g, int targetX, int targetY) {
		g.drawImage(frontImage, targetX, targetY, 0);

		// Banner strip above the field, repeated every 136 pixels
		if (offsetY < -628) {
			// Rounds offsetX down to a multiple of 136, including for negatives: -10 / 136 is 0,
			// and the decrement makes it -136. The first copy therefore starts at or left of the
			// view.
			int bannerX = offsetX / 136;
			if (offsetX < 0) bannerX--;
			bannerX = bannerX * 136;
			
			int bannerY = tileOriginY - 650;
						
			g.setClip(0, bannerY, viewWidth, 22);
			
			while (bannerX <= maxOffsetX) {
				g.drawImage(banner, tileOriginX + bannerX, bannerY - bannerOffset, 0);
				// Once the limit reaches the image height, the scroll runs past the image's end. A
				// second copy below fills the strip with the image's top, so the wrap shows no
				// gap.
				if(bannerLimit == banner.getHeight()) {
					g.drawImage(banner, tileOriginX + bannerX, bannerY + (banner.getHeight() - bannerOffset), 0);
				}
				bannerX += 136;
			}
		}
		// Scroll to the next 22-pixel slot, then hold it for 80 frames
		if(bannerOffset != bannerLimit) {
			bannerOffset++;
			// The animation advances on every paint call, even when the strip is off-screen, so
			// banner must be loaded.
			if(bannerOffset >= banner.getHeight()) {
				bannerLimit = 0;
				bannerOffset = 0;
			}
		} else {
			bannerTimer++;
			if (bannerTimer == 80) {
				bannerLimit += 22;
				bannerTimer = 0;
			}
		}
	}

	/**
	 * Collision shapes as type, corner x, y, z, extents, then force. They form two groups mirrored
	 * at negative and positive y, each made of planes (types 1, 2, 3) and rounded edges (types 4,
	 * 6), plus one wide type 2 plane.
	 */
	public static final Bumper[] barriers = {
		new Bumper(2, -23808, -153088, 0, 47616, 0, 13824, 25),
		new Bumper(3, -23808, -153088, 0, 0, 5632, 13824, 25),
		new Bumper(3, 23808, -153088, 0, 0, 5632, 13824, 25),
		new Bumper(1, -23808, -153088, 13824, 47616, 5632, 0, 25),
		new Bumper(6, -23808, -147456, 0, 512, 512, 13824, 153),
		new Bumper(6, 23808, -147456, 0, 512, 512, 13824, 153),
		new Bumper(4, -23808, -147456, 13824, 47616, 512, 512, 153),
		new Bumper(2, -23808, 153088, 0, 47616, 0, 13824, 25),
		new Bumper(3, -23808, 147456, 0, 0, 5632, 13824, 25),
		new Bumper(3, 23808, 147456, 0, 0, 5632, 13824, 25),
		new Bumper(1, -23808, 147456, 13824, 47616, 5632, 0, 25),
		new Bumper(6, -23808, 147456, 0, 512, 512, 13824, 153),
		new Bumper(6, 23808, 147456, 0, 512, 512, 13824, 153),
		new Bumper(4, -23808, 147456, 13824, 47616, 512, 512, 153),
		new Bumper(2, -128000, -154368, 0, 256000, 0, 256000, 51),
	};
}
