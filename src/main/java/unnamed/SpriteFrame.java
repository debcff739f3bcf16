package unnamed;

/**
 * One frame of a Sprite: a flat rectangle of one palette colour, placed by its offset from the
 * point it is drawn at.
 */
public final class SpriteFrame {

	public int width, height;
	public int offsetX, offsetY;
	public int colour;
}
