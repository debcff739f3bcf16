package unnamed;

import app.App;

import javax.microedition.lcdui.Graphics;

/**
 * The main menu: PLAY starts a match or continues the one left with the exit button; TACTICS,
 * offered only while that match waits, opens the tactics board on it.
 */
public final class MainMenu extends Screen {

	private static final String[] items = { "PLAY", "TACTICS" };
	private static final int rowHeight = 30;

	public MainMenu() {
		backgroundName = "patron.png";
		headName = "head.png";
	}

	public final void enter() {
		super.enter();
		selectedIndex = 0;
		try {
			App.loadFonts(0, true, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// TACTICS is offered only while a match left with the exit button waits.
	private static int rowCount() {
		return GolfScreen.exitRequested ? items.length : 1;
	}

	private int rowTop(int row) {
		return (screenBottom + topOffset >> 1) - rowHeight + row * rowHeight;
	}

	public final void paint(Graphics g) {
		super.paint(g);
		for (int i = 0; i < rowCount(); i++) {
			g.setColor(i == selectedIndex ? 0xFFCC00 : 0x05C000);
			g.fillRect(screenWidth >> 3, rowTop(i), screenWidth * 3 >> 2, rowHeight);
			g.setColor(0);
			g.drawRect(screenWidth >> 3, rowTop(i), screenWidth * 3 >> 2, rowHeight);
			App.font_big.drawString(g, items[i], screenWidth >> 1, rowTop(i) + (rowHeight >> 1), Graphics.HCENTER | Graphics.VCENTER);
		}
	}

	private void choose(int item) {
		if (item == 0) {
			App.competition.play();
		} else if (item == 1) {
			Io.instance.showScreen(new MenuScreen());
		}
	}

	public final void onKey(int key) {
		int[] codes = Io.instance.keyCodes;
		if (key == codes[0] || key == codes[8] || key == codes[1] || key == codes[9]) {
			selectedIndex = (selectedIndex + 1) % rowCount();
		} else if (key == codes[4] || key == codes[12] || key == codes[13]) {
			choose(selectedIndex);
		}
	}

	public final void onRelease(int x, int y) {
		for (int i = 0; i < rowCount(); i++) {
			if (y >= rowTop(i) && y < rowTop(i) + rowHeight) {
				selectedIndex = i;
				choose(i);
			}
		}
	}
}
