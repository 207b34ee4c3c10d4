/*
 * Runs the item shop panel. setItems builds the icon pickers from a Vector of BattleItem, and the
 * picker chooses an item. Buy opens a quantity dialog whose amount the keys or the touch arrows
 * change. Buy again with the dialog open settles the currency, checks funds against the gold and
 * gems held in levelData, and sends the purchase through dataStore. restoreState writes received
 * counts and funds back, and setCounts recomputes each item's level. setItems has to run before
 * attach, paint or input, since they all read picker.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ShopScreen extends StatusPanel implements ActionHandler {

	private ItemPanel picker;
	private Vector items = new Vector();
	private boolean selecting;
	private int amount;
	private int total;
	private Command confirmButton;
	private String priceText;

	public final void attach(BaseScreen s) {
		super.attach(s);
		// Centres the picker; the subtraction binds before >> 1, so width 240 with a 160-px picker
		// gives 40.
		gridLeft = game.width - picker.width >> 1;
		panelTop = (game.height - titleHeight) / 2 - 80;
		// Without a pointer the panel is 157 px high and widthUnits is 3; with one it is 177 and
		// 4.
		if (!GameCanvas.hasPointer) {
			panelHeight = 157;
			widthUnits = 3;
		} else
		{
			widthUnits = 4;
			panelHeight = 177;
		}
		caption = Strings.shopTitle();
	}

	public ShopScreen(GameScreen gameScreen) {
		super(gameScreen);
		// Buy (1) opens the quantity dialog or completes it; back (6) closes the dialog first,
		// then the shop.
		centerCommand = new Command(Strings.buyLabel(), this, 1, null);
		confirmButton = new Command(Strings.backLabel(), this, 6, null);
		leftCommand = confirmButton;
	}

	public final void setItems(Vector vec) {
		this.items = vec;
		int numItems = items.size();
		int[] itemIcons = new int[numItems];
		// Fills the shared BattleItem.names with the item names in list order, replacing it on
		// every call.
		BattleItem.names = new String[numItems];
		for (int i = 0; i < numItems; i++)
			itemIcons[i] = getItem(i).itemId;
		for (int i = 0; i < numItems; i++)
			BattleItem.names[i] = getItem(i).name;
		// The picker and the iconBank panel get the same item ids, laid out with 6/3 (picker) or
		// 5/3 (iconBank) without a pointer and 4/2 with one.
		if (!GameCanvas.hasPointer) {
			picker = new ItemPanel(itemIcons, 6, 3, rightCommand, game);
		} else {
			picker = new ItemPanel(itemIcons, 4, 2, rightCommand, game);
		}
		int[] thumbIds = new int[numItems];
		for (int i = 0; i < numItems; i++)
			thumbIds[i] = getItem(i).itemId;
		if (!GameCanvas.hasPointer) {
			game.iconBank.itemPanel = new ItemPanel(thumbIds, 5, 3, game.iconBank.selectButton, game);
		} else {
			game.iconBank.itemPanel = new ItemPanel(thumbIds, 4, 2, game.iconBank.selectButton, game);
		}

	}

	public final BattleItem getItem(int index) {
		return (BattleItem) items.elementAt(index);
	}

	private BattleItem currentItem() {
		return (BattleItem) items.elementAt(picker.selectedIndex);
	}

	/**
	 * Gives each item's owned count for the picker to draw, with the first two entries set to -1.
	 */
	public final int[] getQuantities() {
		int[] quantities = new int[items.size()];
		for (int i = 0; i < items.size(); i++) {
			quantities[i] = (this.getItem(i)).count;
			quantities[0] = -1;
			quantities[1] = -1;
		}
		return quantities;
	}

	/**
	 * Clears the queued quantities that computeTotal adds in, along with the total.
	 */
	public final void resetCounts() {
		for (int i = 0; i < items.size(); i++) {
			(this.getItem(i)).quantity = 0;
		}
		total = 0;
	}

	public final void handleInput() {
		// Outside the dialog, input goes to the picker; inside it, left/right and the two touch
		// arrows change amount by the item's step.
		if (!selecting) {
			picker.handleInput();
		} else {
			int top;
			if (game.keyDown[4]) {
				amount -= this.currentItem().step;
				// The amount stays between one step (or the room left, when less) and 99 minus
				// what is already owned, so the owned total never passes 99.
				if (amount < currentItem().step) {
					amount = Math.min(currentItem().step, 99 - currentItem().count);
				}
				computeTotal(picker.selectedIndex, amount);
			}
			if (game.keyDown[6]) {
				amount += this.currentItem().step;
				// With step 5 and 90 owned, 5 goes to 10 and is clamped to 9; going back gives 4,
				// which is raised to min(5, 9) = 5.
				if (amount > 99 - this.currentItem().count) {
					amount = 99 - this.currentItem().count;
				}
				computeTotal(picker.selectedIndex, amount);
			}
			
			if(game.pointerHeld) {
				// These touch areas match the arrows paint draws at dialogX + 45 and + 115 in the
				// centred 140x80 dialog.
				int left = (game.width - 140) >> 1;
				top = (game.height - 80) >> 1;
				if(game.isPointerInside(left + 45, top + 27, 40, 40)) {
					amount -= currentItem().step;
					if(amount < currentItem().step)
						amount = Math.min(currentItem().step, 99 - currentItem().count);
					computeTotal(picker.selectedIndex, amount);
				}
				
				if(game.isPointerInside(left + 115, top + 27, 40, 40)) {
					amount += currentItem().step;
					if(amount > 99 - currentItem().count)
						amount = 99 - currentItem().count;
					computeTotal(picker.selectedIndex, amount);
				}
			}
		}
		super.handleInput();
		layoutItems();

	}

	public final void update() {
		super.update();
		picker.update();
	}

	private void purchase(byte type, byte index, byte count) {
		// computeTotal runs first, so total covers this count plus any queued quantities.
		computeTotal(index, count);
		// Gold is held in levelData.width and gems in levelData.height; only the cost in the
		// chosen currency (type 0 gold, 1 gems) is checked against count.
		if (type == 0 ? getItem(index).goldCost * count > game.levelData.width
				: getItem(index).gemCost * count > game.levelData.height) {
			game.showMessage(Strings.insufficientFunds());
			return;
		}
		// The bought count is queued on the item at the picker's cursor. It is sent only when
		// total is above 0, after which the queued quantities clear and the dialog closes.
		BattleItem bought = this.currentItem();
		bought.quantity += count;
		if (total > 0 && widthUnits > 0) {
			game.dataStore.sendPurchase(type, index, count);
			resetCounts();
			game.activeDialog = null;
		}

		// Once past the funds check, the quantity dialog ends whether or not anything was sent.
		if (selecting) {
			selecting = false;
		} else {
			return;
		}
	}

	/**
	 * Sums the cost of the pending amount for index plus any queued quantities of other items, in
	 * gold unless the item has no gold price (-1), in which case gems are used.
	 */
	private void computeTotal(int index, int quantity) {
		total = 0;
		for (int i = 0; i < items.size(); i++) {
			if (i == index) {
				int cost;
				// A goldCost of -1 makes the product negative for a positive quantity, which picks
				// the gem price: 3 × -1 = -3, so 3 × gemCost 2 = 6 is added.
				if ((cost = quantity * getItem(i).goldCost) < 0) {
					cost = quantity * getItem(i).gemCost;
				}
				total += cost;
			} else if (getItem(i).quantity > 0) {
				int cost;
				if ((cost = getItem(i).quantity * getItem(i).goldCost) < 0) {
					cost = getItem(i).quantity * getItem(i).gemCost;
				}
				total += cost;

			}
		}

	}

	public final void setCounts(int[] counts) {
		for (int i = 0; i < items.size(); i++) {
			(this.getItem(i)).level = 0;
		}
		// Each non-negative entry is an item index whose level (the slots it is loaded in) is
		// raised, so repeats are counted more than once.
		for (int i = 0; i < counts.length; i++) {
			if (counts[i] >= 0) {
				(this.getItem(counts[i])).level++;
			}
		}
	}

	/**
	 * itemIds index the item list, and only the first count pairs are read. The last two values
	 * overwrite levelData.width and height, the gold and gem totals.
	 */
	public final void restoreState(byte count, byte[] itemIds, byte[] amounts, int availableGold, int usedGold) {
		for (int i = 0; i < count; i++) {
			this.getItem(itemIds[i]).count = amounts[i];
		}
		game.levelData.width = availableGold;
		game.levelData.height = usedGold;
	}

	public final void paint(Graphics graphics) {
		super.paint(graphics);
		int top = super.panelTop;
		int left = this.gridLeft;
		picker.drawItems(left, top + 25, graphics, getQuantities(), game);
		// Unlocked items show the gold price, then "-" and the gem price when both exist; gold 100
		// and gem 5 give 100, the gold unit, -5, then the gem unit. Locked items show the price
		// label with the fallback text.
		priceText = !this.currentItem().locked
				? new StringBuffer(String.valueOf(
						this.currentItem().goldCost != -1 ? new StringBuffer(String.valueOf(this.currentItem().goldCost))
								.append(Strings.goldUnit()).toString() : "")).append(this.currentItem().gemCost != -1
										? new StringBuffer(
												String.valueOf(this.currentItem().goldCost != -1 ? "-" : ""))
														.append(this.currentItem().gemCost).append(" ")
														.append(Strings.gemUnit()).toString()
										: "")
						.toString()
				: new StringBuffer(String.valueOf(Strings.priceLabel())).append(": ")
						.append(Strings.priceFallback()).toString();
		
		graphics.setColor(2509680);
		// With a pointer the lower block sits 20 px lower, matching the taller panel.
		int pointerOffset = GameCanvas.hasPointer ? 20 : 0;
		int fundsY = this.panelTop + 88 + pointerOffset;
		PlayerRecord record = this.game.levelData;
		String funds = new StringBuffer(String.valueOf(record.width)).append(Strings.goldUnit()).append("-")
				.append(record.height).append(Strings.gemUnit()).toString();
		FontSet.smallFont.drawText(graphics, funds, this.game.width / 2, fundsY + 2, 3);
		if (!GameCanvas.hasPointer) {
			// The info box is 124 px wide without a pointer and 164 px with one.
			graphics.fillRoundRect(this.gridLeft - 2, super.panelTop + 105 + pointerOffset, 124, 46, 6, 7);
		} else {
			graphics.fillRoundRect(gridLeft - 2, super.panelTop + 105 + pointerOffset, 164, 46, 6, 7);
		}


		FontSet.valueFont.drawText(graphics, getItem(picker.selectedIndex).name, gridLeft + 5, super.panelTop + 107 + pointerOffset,
				0);
		FontSet.valueFont.drawText(graphics, priceText, gridLeft + 4, super.panelTop + 121 + pointerOffset, 0);
		FontSet.valueFont.drawText(graphics,
				this.currentItem().count > 0
						? new StringBuffer(String.valueOf(Strings.quantityLabel())).append(": ")
								.append(this.currentItem().count).append(" ").append(Strings.stockUnit()).toString()
						: "", this.gridLeft + 4, super.panelTop + 135 + pointerOffset, 0);

		// Items 36 and 37 get no quantity dialog; buy confirms them through showChoice.
		if (selecting && this.currentItem().itemId != 36 && this.currentItem().itemId != 37) {
			int dialogX = (game.width - 140) >> 1;
			int dialogY = (game.height - 80) >> 1;
			int index = picker.selectedIndex;
			
			BaseScreen.drawPanel(dialogX - 5, dialogY, 150, 75, graphics);
			FontSet.smallFont.drawText(graphics, Strings.dialogTitle(), this.game.halfWidth,
					dialogY + 7, 2);

			BattleItem item = this.getItem(index);
			int iconX = dialogX + 20;
			int iconY = dialogY + 25;

			try {
				// Icons are 16-px rows of itemImage starting two rows down, so itemId 3 reads from
				// y (3 + 2) << 4 = 80. If the region cannot be drawn, a white 16-px square is
				// filled there.
				graphics.drawRegion(BattleCanvas.itemImage, 0, item.itemId + 2 << 4, 16, 16, 0, iconX, iconY, 0);
			} catch (Exception e) {
				graphics.setColor(16777215);
				graphics.fillRect(iconX, iconY, 16, 16);
			}

			FontSet.smallFont.drawText(graphics, new StringBuffer(String.valueOf(this.amount)).append(" ")
					.append(Strings.stockUnit()).toString(), dialogX + 70, dialogY + 25, 0);

			// The cost line multiplies amount by each existing price and joins the two with "/"
			// when both exist.
			FontSet.smallFont.drawText(graphics,
					new StringBuffer(
							String.valueOf(this.getItem(index).goldCost != -1
									? new StringBuffer(String.valueOf(this.amount * this.getItem(index).goldCost))
											.append(Strings.goldUnit()).toString()
									: "")).append(
											this.getItem(index).gemCost != -1
													? new StringBuffer(String.valueOf(
															this.getItem(index).goldCost != -1 ? "/" : ""))
															.append(this.amount * this.getItem(index).gemCost)
															.append(" luong").toString()
													: "")
							.toString(),
					this.game.halfWidth, dialogY + 52, 2);

			// The two arrows shift by frameCount % 3 px each frame, in opposite directions.
			graphics.drawRegion(BattleRoomScreen.cardImages[3], 0, 0, 13, 11, 4,
					dialogX + 45 + GameCanvas.frameCount % 3, dialogY + 27, 0);
			graphics.drawRegion(BattleRoomScreen.cardImages[3], 0, 0, 13, 11, 7,
					dialogX + 115 - GameCanvas.frameCount % 3, dialogY + 27, 0);
		}
		this.paintBase(graphics);
	}

	public final void handleCommand(int eventType, Object event) {
		switch (eventType) {
		case 1:
			// Items 36 and 37 first ask for confirmation: yes (2) runs buy again with selecting
			// set, and no (3) clears it.
			if (!selecting && (currentItem().itemId == 36 || currentItem().itemId == 37)) {
				game.showChoice(Strings.confirmQuestion(), this, 2, null, this, 3, null);
			}
			if (!selecting) {
				if (!selecting && !currentItem().locked) {
					this.currentItem();
					// The first buy opens the dialog at one step, or at the room left below 99
					// when that is smaller. At 99 owned it shows a message instead, and locked
					// items do nothing.
					if (this.currentItem().count < 99) {
						this.selecting = true;
						if (99 - this.currentItem().count < this.currentItem().step) {
							this.amount = 99 - this.currentItem().count;
						} else {
							this.amount = this.currentItem().step;
						}
					} else {
						this.game.showMessage(Strings.maxCountReached());
					}
					
					return;
				}
				return;
			}

			// With the dialog open, an item priced in both currencies asks which one to pay with
			// (4 gold, 5 gems); otherwise it pays in the currency that has a price.
			if (currentItem().goldCost != -1 && currentItem().gemCost != -1) {
				Vector options = new Vector();
				options.addElement(new Command(Strings.goldOption(), this, 4, null));
				options.addElement(new Command(Strings.gemOption(), this, 5, null));
				game.touchHandler.showMenu(options, 2);
				return;
			}

			if ((currentItem()).goldCost != -1) {
				purchase((byte) 0,(byte) (currentItem()).itemId, (byte) amount);
				return;
			}
			if ((currentItem()).gemCost != -1) {
				purchase((byte) 1,(byte) (currentItem()).itemId, (byte) amount);
				return;
			}

			break;
		case 2:
			selecting = true;
			game.activeDialog = null;
			// Running buy again with selecting set goes straight to the purchase path.
			centerCommand.execute();
			break;
		case 3:
			selecting = false;
			game.activeDialog = null;
			break;
		case 4: // buy with gold
			purchase((byte) 0,(byte) (currentItem()).itemId, (byte) amount);
			break;
		case 5: // buy with gems
			purchase((byte) 1,(byte) (currentItem()).itemId, (byte) amount);
			break;
		case 6: // back
			// Back closes the quantity dialog first; only a second back sets closing.
			if (selecting) {
				selecting = false;
				return;
			}
			closing = true;
			break;
		}
	}
}
