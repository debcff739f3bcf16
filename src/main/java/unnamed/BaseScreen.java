package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Joins a match screen's hooks to the Screen calls: entering loads the resources and resets the
 * match, releasing frees the balls then the resources, and input goes to the pointer, key and
 * focus hooks.
 */
public abstract class BaseScreen extends Screen {

	public final void enter() {
		loadResources();
		resetHole();
	}

	public final void release() {
		releaseBalls();
		unloadResources();
	}

	public void loadResources() {
		super.enter();
	}

	public void unloadResources() {
		super.release();
	}

	public final void tick() {
		updateGame();
	}

	public final void paint(Graphics g) {
		paintFrame(g);
	}

	public final void onKey(int key) {
		resumeFromPause(key);
		trackShotStart(key);
	}

	public final void onPress(int x, int y) {
		onPointerPressed(x, y);
	}

	public final void onDrag(int x, int y) {
		onPointerDragged(x, y);
	}

	public final void onRelease(int x, int y) {
		onPointerReleased(x, y);
	}

	public final void onVisible(boolean shown) {
		onFocusChanged(shown);
	}

	public abstract boolean resetHole();

	public abstract void releaseBalls();

	public abstract void updateGame();

	public abstract void paintFrame(Graphics g);

	public abstract void resumeFromPause(int key);

	public abstract void trackShotStart(int key);

	public abstract void onPointerPressed(int x, int y);

	public abstract void onPointerDragged(int x, int y);

	public abstract void onPointerReleased(int x, int y);

	public abstract void onFocusChanged(boolean focused);
}
