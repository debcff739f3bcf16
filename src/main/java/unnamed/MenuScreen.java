/*
 * A formation screen where the player picks one of eight preset layouts or places ten players by
 * hand on a grid. enter loads labels, sprites and fonts, derives the layout from the sprite size,
 * and reads each player's cell from the live ball positions. paint draws nine menu rows and the
 * board with a cursor while editing. Keys and pointer events share selectedRow, editing and
 * cursorSlot: the last row enters editing, and leaving saves slotValues through GameController
 * before showing App.menu.
 */
package unnamed;

import app.App;

import javax.microedition.lcdui.Graphics;

public final class MenuScreen extends Screen {

	public BitmapFont font;
	public Sprite sprites;
	public String[] menuLabels;
	public int leftMargin;
	public int menuTop;
	public int iconOffset;
	public int bottomY;
	public int menuLeft;
	public int menuWidth;
	public int menuCenterX;
	public int rowHeight;
	/**
	 * Indexed 1 to 10, one entry per player: a column and a row cell, or an out-of-play flag.
	 * Index 0 is never drawn or edited.
	 */
	public byte[][] slotValues;
	public byte[] slotOutOfPlay;
	public int itemCount;
	public int selectedRow;
	public int cursorSlot;
	public boolean editing;
	public int cellWidth;
	public int cellHeight;
	public int hoverRow;
	public int hoverSlot;

	public MenuScreen() {
		layoutMode = 2;
		backgroundName = "patron.png";
		headName = "head.png";
		selectedIndex = -1;
		fontStyle = 1;
		itemCount = 9;
		// Starts on the last row, the one that enters hand editing.
		selectedRow = 8;
		editing = false;
		cursorSlot = 1;
	}

	public final boolean isReady() {
		return super.isReady();
	}

	public final void release() {
		if (menuLabels != null) {
			for (int i = menuLabels.length - 1; i >= 0; --i) {
				menuLabels = null;
			}
		}
		sprites.release();
		sprites = null;
		super.release();
	}

	public final void enter() {
		super.enter();

		menuLabels = App.loadLines("/system.txt", null, 0);

		try {
			sprites = new Sprite().load("/system.spr");
			iconOffset = sprites.frames[0].width >> 1;

			App.loadFonts(0, true, true);
			font = App.font_big;

			// The icon board is sprite frame 0, and its half width is iconOffset. The menu is
			// placed right of the board and uses 80 percent of the remaining width, centred there.
			leftMargin = screenWidth * 5 / 100 + sprites.frames[0].height;
			menuTop = Io.instance.getHeight() - topOffset - bottomMargin >> 1;

			int listLeft = leftMargin + sprites.frames[0].height;
			menuWidth = (screenWidth - listLeft) * 8 / 10;
			menuCenterX = listLeft + screenWidth >> 1;
			menuLeft = menuCenterX - (menuWidth >> 1);
			// Nine rows share twice iconOffset, so the menu spans the board's full width, centred
			// on menuTop.
			rowHeight = (iconOffset << 1) / 9;
			bottomY = menuTop + iconOffset;
			cellWidth = sprites.frames[0].height / 8;
			cellHeight = iconOffset / 5;

			slotValues = new byte[11][2];
			slotOutOfPlay = new byte[11];

			computeSlots();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Converts the current ball positions into grid cells on the board
	private void computeSlots() {
		// Balls 2 to 11 fill slots 1 to 10.
		for (int i = 2; i < 12; ++i) {
			Ball ball = Ball.lookup(GolfScreen.playerBall.squad, i);

			// Fixed point >> 8 gives pixels, and 64 pixels make a column; position.x 32768 gives
			// 128 px, which is column 2.
			slotValues[i - 1][0] = (byte)((ball.position.x >> 8) / 64);
			int y = ball.position.y >> 8;
			// The opposing side's y is mirrored so both sides count rows from the same end.
			if (GolfScreen.opponentSide() == ball.kind) {
				y = -y;
			}

			// Flag bit 64 marks a player out of play, whose slot is neither drawn nor selectable.
			if ((ball.flags & 64) > 0) {
				slotOutOfPlay[i - 1] = 1;
			} else {
				slotOutOfPlay[i - 1] = 0;
			}

			// Rows count up from 576 pixels. For example, y 0 gives 576 / 64 = 9, and y 448 gives
			// 2.
			slotValues[i - 1][1] = (byte)(((576 - y)) / 64);
		}
	}

	public final void paint(Graphics graphics) {
		super.paint(graphics);

		// Row drawing starts iconOffset above menuTop, so the rows are centred on the board.
		int y = topOffset + menuTop - iconOffset;

		for (int i = 0; i < itemCount; ++i) {
			graphics.setColor(i == selectedRow ? 16763904 : 376832);
			graphics.fillRect(menuLeft, y, menuWidth, rowHeight);
			graphics.setColor(0);
			graphics.drawRect(menuLeft, y, menuWidth, rowHeight);
			font.drawString(graphics, menuLabels[i], menuCenterX, y + (rowHeight >> 1), Graphics.HCENTER | Graphics.VCENTER);
			y += rowHeight;
		}

		y = topOffset + menuTop;

		sprites.drawFrame(graphics, 0, leftMargin, y, 0);
		sprites.drawFrame(graphics, 0, leftMargin, y, 1);
		y = topOffset + bottomY;
		sprites.drawFrame(graphics, 3, leftMargin, y, 0);

		// Icons rise from the bottomY baseline by row and move right from leftMargin by column.
		// Findslot and onDrag invert this same mapping.
		for (int i = 10; i > 0; --i) {
			if (slotOutOfPlay[i] == 0) {
				sprites.drawFrame(graphics, 2, leftMargin + slotValues[i][0] * cellWidth, y - slotValues[i][1] * cellHeight, 0);
			}
		}

		if (editing) {
			sprites.drawFrame(graphics, 4, leftMargin + slotValues[cursorSlot][0] * cellWidth, y - slotValues[cursorSlot][1] * cellHeight, 0);
		}
	}

	public final void onKey(int key) {
		int action = -1;

		// Maps two key codes per direction to actions 0 to 3. Action 4 confirms or moves to the
		// next player, and action 5 leaves.
		if (key == Io.instance.keyCodes[8] || key == Io.instance.keyCodes[0]) {
			action = 0;
		} else if (key == Io.instance.keyCodes[9] || key == Io.instance.keyCodes[1]) {
			action = 1;
		} else if (key == Io.instance.keyCodes[11] || key == Io.instance.keyCodes[3]) {
			action = 3;
		} else if (key == Io.instance.keyCodes[10] || key == Io.instance.keyCodes[2]) {
			action = 2;
		} else if (key == Io.instance.keyCodes[14]) {
			action = 5;
		} else if (key == Io.instance.keyCodes[12] || key == Io.instance.keyCodes[13] || key == Io.instance.keyCodes[4]) {
			action = 4;
		}

		if (!editing) {
			if (action == 0 || action == 2) {
				// Row selection wraps between 0 and 8.
				if (--selectedRow < 0) selectedRow = 8;
			}
			if (action == 1 || action == 3) {
				if (++selectedRow > 8) selectedRow = 0;
			}

			if (action == 4) {
				if (selectedRow == 8) {
					editing = true;
				} else if (selectedRow >= 0) {
					applyPreset(selectedRow);
				}
			}

			if (action == 5) {
				// Saves to slot + 1, with the start-position table matching the current slot, then
				// returns to the main menu.
				GameController.save(slotValues, GameController.slot + 1, GameController.slot == 0 ? GolfScreen.startPositionsA : GolfScreen.startPositionsB);
				Io.instance.showScreen(App.menu);
				return;
			}

		} else {
			// Keys keep rows within 1 to 9 and columns within -7 to 7, the same ranges onDrag
			// accepts.
			if (action == 0 && slotValues[cursorSlot][1] < 9) slotValues[cursorSlot][1]++;
			if (action == 1 && slotValues[cursorSlot][1] > 1) slotValues[cursorSlot][1]--;
			if (action == 2 && slotValues[cursorSlot][0] > -7) slotValues[cursorSlot][0]--;
			if (action == 3 && slotValues[cursorSlot][0] < 7) slotValues[cursorSlot][0]++;

			// Move to the next slot whose player is in play
			if (action == 4) {
				// Needs at least one player in play; if all ten are out, this loop does not end.
				do {
					if (++cursorSlot > 10) cursorSlot = 1;
				} while (slotOutOfPlay[cursorSlot] == 1);
			}

			if (action == 5) editing = false;
		}
	}

	/**
	 * Each preset row holds ten column and row pairs. Pair i - 1 goes to slot i, replacing every
	 * slot's cell.
	 */
	private void applyPreset(int preset) {
		GameController.presets.elementAt(App.competition.currentHole);

		for (int i = 1; i < 11; ++i) {
			slotValues[i][0] = GameController.presetValues[preset][i - 1 << 1];
			slotValues[i][1] = GameController.presetValues[preset][(i - 1 << 1) + 1];
		}
	}

	private int findRow(int x, int y) {
		if (x < menuLeft || x > menuLeft + menuWidth) {
			return -1;
		}

		int top = topOffset + menuTop - iconOffset;
		int bottom = top + rowHeight * itemCount;

		if (y < top || y > bottom) {
			return -1;
		}

		// Steps down row by row until y falls above a row's bottom. A y exactly on the last bottom
		// returns -1.
		for (int i = 0; i < itemCount; ++i) {
			top += rowHeight;
			if (y < top) return i;
		}

		return -1;
	}

	private int findSlot(int x, int y) {
		int iconY = topOffset + bottomY;
		// Inverts paint's icon placement. Integer division truncates toward zero.
		int col = (x - leftMargin) / cellWidth;
		int row = (iconY - y) / cellHeight;

		for (int i = 10; i > 0; --i) {
			if (slotOutOfPlay[i] == 0 && slotValues[i][0] == col && slotValues[i][1] == row) {
				return i;
			}
		}

		return -1;
	}

	public final void onPress(int x, int y) {
		super.onPress(x, y);

		// A tap in the right half of the bottom bar saves and leaves, as action 5 does.
		if (y > screenBottom - bottomMargin) {
			if (x > screenWidth >> 1) {
				GameController.save(slotValues, GameController.slot + 1, GameController.slot == 0 ? GolfScreen.startPositionsA : GolfScreen.startPositionsB);
				Io.instance.showScreen(App.menu);
				return;
			}

		} else {
			hoverRow = findRow(x, y);

			if (editing) {
				hoverSlot = findSlot(x, y);
				if (hoverSlot >= 0) {
					cursorSlot = hoverSlot;
				}
			}
		}
	}

	public final void onRelease(int x, int y) {
		// While editing, a press off the menu is a board drag, so its release must not leave
		// editing.
		if (hoverRow == -1 && editing) {
			return;
		}

		// Acts only when press and release land on the same row. A -1 row clears editing and
		// selectedRow.
		if (findRow(x, y) == hoverRow) {
			if (hoverRow == 8) {
				editing = true;
			} else {
				if (hoverRow >= 0 && hoverRow < 8) {
					applyPreset(hoverRow);
				}
				editing = false;
			}
			selectedRow = hoverRow;
		}
	}

	public final void onDrag(int x, int y) {
		if (editing) {
			int iconY = topOffset + bottomY;
			// Uses the same cell mapping as findSlot. The cursor's player moves only to an empty
			// cell within the editing ranges.
			int col = (x - leftMargin) / cellWidth;
			int row = (iconY - y) / cellHeight;

			// Cells taken by another slot in play are refused.
			if (col > -8 && col < 8 && row > 0 && row < 10 && findSlot(x, y) == -1) {
				slotValues[cursorSlot][0] = (byte) col;
				slotValues[cursorSlot][1] = (byte) row;
			}
		}

		super.onDrag(x, y);
	}
}
