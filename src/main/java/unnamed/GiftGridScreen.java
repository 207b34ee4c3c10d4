/*
 * Shows twelve gift boxes in a four-column grid for the player to pick from, and opens the box
 * under the cursor when select runs. Opening a box marks its giftStates entry -1, puts a GiftSlot
 * there and sends the box index through dataStore. update then animates that slot and, once its
 * timer passes 15 ticks, reveals it and starts an Effect in floatingTexts. paint places the slots
 * each frame and writes their posX/posY, which update uses as the effect position. Done and,
 * before done, close send the byte -2.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class GiftGridScreen extends BaseScreen implements ActionHandler {

	public static String[] labels;
	/**
	 * Twelve boxes in four columns make three rows, and the touch bounds in handleInput rely on
	 * that.
	 */
	private int gridSize = 12;
	public static TurnTimer countdown;
	public int[] giftStates;
	private int giftCount;
	private int columns;
	private int cellSize;
	private int gridLeft;
	private int gridTop;
	private int cursor;
	public boolean done;
	private int flashTimer;
	private boolean flashing;
	public GiftSlot[] slots;
	public Vector floatingTexts = new Vector();

	public GiftGridScreen(GameScreen gameScreen) {
		super(gameScreen);
		this.giftStates = new int[this.gridSize];
		this.flashTimer = 0;
		this.columns = 4;
		// Cells are 40 px on screens narrower than 240 px, otherwise 50.
		this.cellSize = game.width < 240 ? 40 : 50;
		// gridLeft and gridTop mark the centre of the first cell, not its corner: at width 240
		// with 50-px cells, (240 - 200) / 2 + 25 = 45.
		this.gridLeft = (game.width - this.cellSize * this.columns) / 2 + this.cellSize / 2;
		// Landscape screens start the grid at 40 and portrait ones at 70; screens under 200 px
		// wide move it up to 25.
		this.gridTop = (game.width > game.height ? 40 : 70) + this.cellSize / 2;
		if (game.width < 200) {
			this.gridTop = 25 + this.cellSize / 2;
		}

		this.rebuildButtons();
	}

	/**
	 * While not done, the commands are select (2) and the right command (3) that sends -2; once
	 * done, select stays and a left close (1) appears instead.
	 */
	public final void rebuildButtons() {
		if (this.done) {
			this.leftCommand = new Command(Strings.closeLabel(), this, 1, null);
		} else {
			this.leftCommand = null;
		}
		this.centerCommand = new Command(Strings.selectLabel(), this, 2, null);
		if (!this.done) {
			this.rightCommand = new Command("Xong", this, 3, null);
		} else {
			this.rightCommand = null;
		}
	}

	public final void paint(Graphics graphics) {
		BackgroundRenderer.drawBackground(graphics, this.game);
		for (int i = 0; i < labels.length; ++i) {
			FontSet.smallFont.drawText(graphics, labels[i], this.game.width / 2, 5 + i * 20, 3);
		}

		int col = 0;
		int row = 0;
		if (countdown != null) {
			countdown.draw(graphics);
		}

		for (int i = 0; i < this.gridSize; ++i) {
			int x = this.gridLeft + col * this.cellSize;
			int y = this.gridTop + row * this.cellSize;
			// The highlight is a square 2 px larger than the box image on each side, sized from
			// the image width alone.
			if (i == this.cursor && !this.done) {
				graphics.setColor(3374591);
				graphics.fillRect(x - 2 - EnemySprite.boxImage.getWidth() / 2, y - 2 - EnemySprite.boxImage.getWidth() / 2,
						EnemySprite.boxImage.getWidth() + 4, EnemySprite.boxImage.getWidth() + 4);
			}

			if (this.slots[i] != null) {
				GiftSlot slot = this.slots[i];
				slot.posX = x;
				slot.posY = y;
				if (!slot.revealed) {
					// A slot not yet revealed is drawn shifted sideways by its current frame
					// offset, which update advances each tick.
					graphics.drawImage(EnemySprite.boxImage, x + slot.frames[slot.frameIndex], y, 3);
				} else {
					// Types 0 and 1 show only the label, type 3 an item icon with the label, and
					// type 2 its image with the label, drawing nothing until the image is set.
					if (slot.type == 0 || slot.type == 1) {
						FontSet.labelFont.drawText(graphics, slot.label, x, y, 3);
					}

					if (slot.type == 3) {
						BattleItem.drawIcon(graphics, slot.icon, x - 8, y - 8);
						FontSet.labelFont.drawText(graphics, slot.label, x + 8, y + 6, 3);
					}

					if (slot.type == 2 && slot.image != null) {
						graphics.drawImage(slot.image, x, y, 3);
						FontSet.labelFont.drawText(graphics, slot.label, x + 8, y + 6, 3);
					}
				}
			} else {
				// Boxes without a slot are drawn plain.
				graphics.drawImage(EnemySprite.boxImage, x, y, 3);
			}

			++col;
			if (col == this.columns) {
				++row;
				col = 0;
			}
		}

		// The footer shows gold (levelData.width) and gems (levelData.height).
		PlayerRecord record = this.game.levelData;
		FontSet.labelFont.drawText(graphics,
				new StringBuffer(String.valueOf(record.width)).append(" ").append(Strings.goldUnit()).append(" - ")
						.append(record.height).append(" ").append(Strings.gemUnit()).toString(),
				5, this.game.height - footerHeight - 20, 0);

		for (int i = 0; i < this.floatingTexts.size(); ++i) {
			((Effect) this.floatingTexts.elementAt(i)).draw(graphics);
		}

		super.paint(graphics);
	}

	public final void update() {
		int i;
		// flashing counts 20 ticks. select in handleCommand is ignored while flashTimer is not 0:
		// the first press goes through at 0, the next tick makes it 1, and further presses do
		// nothing until it wraps back to 0.
		if (this.flashing) {
			++this.flashTimer;
			if (this.flashTimer == 20) {
				this.flashTimer = 0;
				this.flashing = false;
			}
		}

		if (countdown != null) {
			countdown.tick();
			// Once its timer goes negative the countdown is dropped, so paint stops drawing it.
			if (countdown.timer < 0) {
				countdown = null;
			}
		}

		for (i = 0; i < 12; ++i) {
			if (this.slots[i] != null) {
				GiftSlot slot;
				if ((slot = this.slots[i]).active) {
					++slot.timer;
					++slot.frameIndex;
					if (slot.frameIndex == slot.frames.length) {
						slot.frameIndex = 0;
					}

					// A slot reveals after more than 15 ticks, and only while spawning is set.
					// Type 2 also waits until its image is set, so it can keep animating past 15.
					if (slot.type != 2) {
						if (slot.timer > 15 && slot.spawning) {
							slot.active = false;
							slot.revealed = true;
							slot.spawning = false;
							new Effect(slot.posX, slot.posY + 6, (byte) 1, slot.grid.floatingTexts, slot.grid.game);
						}
					} else if (slot.timer > 15 && slot.image != null && slot.spawning) {
						slot.active = false;
						slot.revealed = true;
						slot.spawning = false;
						new Effect(slot.posX, slot.posY + 6, (byte) 1, slot.grid.floatingTexts, slot.grid.game);
					}
				}
			}
		}

		for (i = 0; i < this.floatingTexts.size(); ++i) {
			((Effect) this.floatingTexts.elementAt(i)).update();
		}

		super.update();
	}

	/**
	 * Starts a fresh round with all boxes closed, no slots and done cleared; the cursor keeps its
	 * last position.
	 */
	public final void reset() {
		this.floatingTexts.removeAllElements();
		this.giftStates = new int[this.gridSize];
		this.slots = new GiftSlot[12];
		this.done = false;
		this.giftCount = 0;
		this.rebuildButtons();
		super.reset();
	}

	public final void handleInput() {
		super.handleInput();
		if (!this.done) {
			if (game.keyDown[4]) {
				game.keyDown[4] = false;
				// Left and right wrap around the whole grid. Down and up move a row and clamp:
				// cursor 9 moved down gives 13, which is clamped to 11.
				--this.cursor;
				if (this.cursor < 0) {
					this.cursor = this.gridSize - 1;
				}
			}

			if (game.keyDown[6]) {
				game.keyDown[6] = false;
				++this.cursor;
				if (this.cursor > this.gridSize - 1) {
					this.cursor = 0;
				}
			}

			if (game.keyDown[8]) {
				game.keyDown[8] = false;
				this.cursor += this.columns;
				if (this.cursor > this.gridSize - 1) {
					this.cursor = this.gridSize - 1;
				}
			}

			if (game.keyDown[2]) {
				game.keyDown[2] = false;
				this.cursor -= this.columns;
				if (this.cursor < 0) {
					this.cursor = 0;
				}
			}

			if (game.pointerHeld) {
				int index;
				// Adding half a cell converts from centre-based coordinates to cell edges before
				// dividing, so a touch maps to the cell it lies in; a touch outside the grid's
				// cells picks none.
				int x = game.touchX - gridLeft + cellSize / 2;
				int y = game.touchY - gridTop + cellSize / 2;
				if (x < 0 || y < 0 || x >= columns * cellSize || y >= gridSize / columns * cellSize) {
					return;
				}
				index = y / cellSize * columns + x / cellSize;

				// Tapping the cell already under the cursor selects it; tapping another cell only
				// moves the cursor there.
				if (index == this.cursor && this.centerCommand != null) {
					this.centerCommand.execute();
				}

				this.cursor = index;
				if (this.cursor < 0) {
					this.cursor = 0;
				}

				if (this.cursor > this.gridSize - 1) {
					this.cursor = this.gridSize - 1;
				}
			}

		}
	}

	/**
	 * Finds a slot by id, which is its box index; returns null when that box has no slot.
	 */
	public final GiftSlot getSlot(int id) {
		for (int i = 0; i < this.slots.length; ++i) {
			if (this.slots[i] != null && this.slots[i].id == id) {
				return this.slots[i];
			}
		}

		return null;
	}

	public final void handleCommand(int arg1, Object arg2) {
		switch (arg1) {
		case 1: // close gift grid
			// Once done, close resets returnScreen if one is set, else groupList; before done it
			// only sends -2.
			if (done) {
				if (game.returnScreen != null) {
					this.game.returnScreen.reset();

				} else {
					this.game.groupList.reset();
				}
			} else {
				game.dataStore.sendGByte((byte) -2);
			}
			break;
		case 2: // get item
			flashing = true;
			if (flashTimer != 0) {
				break;
			}
			// A box already opened (-1) is not opened or sent again, though giftCount still counts
			// the press.
			if (giftStates[this.cursor] != -1) {
				giftStates[this.cursor] = -1;
				this.slots[this.cursor] = new GiftSlot(this);
				// The box index is the id the reveal names it by (getSlot).
				this.slots[this.cursor].id = this.cursor;
				this.slots[this.cursor].active = true;
				game.dataStore.sendGByte((byte) this.cursor);
			}
			giftCount++;
			break;
		case 3: // done
			// Removing select and the right command stops further picks from this screen until
			// rebuildButtons recreates select.
			game.dataStore.sendGByte((byte) -2);
			rightCommand = null;
			centerCommand = null;
			break;
		}
	}
}
