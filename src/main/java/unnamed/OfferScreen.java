/*
 * Offers are added with addItem and shown by enter, which records the screen that back will reset.
 * handleInput changes selectedIndex and targetScroll. update eases scrollY toward targetScroll and
 * recomputes the scroll limit. paint draws the selected offer shifted up by scrollY. Claiming
 * sends the offer's actionCode, 2 and the offer index through dataStore.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The special offers (GameScreen.enemyPool), one Offer a page: left/right cycle the offers, up/down
 * or a drag scroll the page, and the claim command shows only for an offer that allows it.
 */
public final class OfferScreen extends BaseScreen implements ActionHandler {

	public Vector items = new Vector();
	private int selectedIndex = 0;
	public BaseScreen previousScreen;
	/**
	 * targetScroll is where the page should come to rest, kept within 0..maxScroll; scrollY eases
	 * toward it.
	 */
	private int targetScroll;
	private int scrollY;
	/**
	 * scrollVelocity carries sixteenths of a pixel from one tick to the next.
	 */
	private int scrollVelocity;
	private int scrollDelta;
	private int maxScroll;
	private int scrollStart = 0;
	private boolean scrollStarted = false;

	public OfferScreen(GameScreen gameScreen) {
		super(gameScreen);
	}

	public final void addItem(Offer i) {
		this.items.addElement(i);
	}

	public final void reset() {
	}

	/**
	 * Needs at least one offer, since rebuildMenu reads the one at selectedIndex.
	 */
	public final void enter(BaseScreen s) {
		this.previousScreen = s;
		rebuildMenu();
		super.reset();
	}

	public final void animateScroll() {
		if (this.scrollY != this.targetScroll) {
			// Each tick moves a quarter of the remaining distance and keeps the sub-pixel
			// remainder in the low 4 bits. From 0 to 100 the delta is 400, so scrollY gains 25
			// with 0 left over; the next delta is 300, which gives 18 with 12 carried.
			this.scrollDelta = this.targetScroll - this.scrollY << 2;
			this.scrollVelocity += this.scrollDelta;
			this.scrollY += this.scrollVelocity >> 4;
			this.scrollVelocity &= 15;
		}

	}

	public final void handleInput() {
		super.handleInput();
		if (game.keyDown[4]) {
			game.keyDown[4] = false;
			selectedIndex--;
			if (selectedIndex < 0)
				selectedIndex = items.size() - 1;
			rebuildMenu();
		}
		if (game.keyDown[6]) {
			game.keyDown[6] = false;
			selectedIndex++;
			if (selectedIndex > items.size() - 1)
				selectedIndex = 0;
			rebuildMenu();
		}
		// keyLast is not cleared here, so the page moves 20 px more on each call while it stays
		// set.
		if (game.keyLast[8]) {
			targetScroll += 20;
			if (targetScroll > maxScroll)
				targetScroll = maxScroll;
		}
		if (game.keyLast[2]) {
			targetScroll -= 20;
			if (targetScroll < 0)
				targetScroll = 0;
		}
		if (game.pointerDown) {
			if (!scrollStarted) {
				scrollStart = scrollY;
				scrollStarted = true;
			}
			// The page follows the finger: dragging up 30 px from downY raises targetScroll 30
			// above where scrollY stood when the drag began.
			targetScroll = scrollStart + (game.downY - game.touchY);
			if (targetScroll < 0)
				targetScroll = 0;
			if (targetScroll > maxScroll)
				targetScroll = maxScroll;

		}
		// the release ends the drag, so the next press measures from where scrollY stands then
		if (game.pointerHeld)
			scrollStarted = false;
	}

	private void rebuildMenu() {
		leftCommand = new Command(Strings.backLabel(), this, 1, null);
		rightCommand = new Command("Menu", this, 2, null);
		// The claim command exists only when the offer's actionEnabled is set.
		if (((Offer) items.elementAt(selectedIndex)).actionEnabled) {
			centerCommand = new Command(Strings.claimLabel(), this, 4, null);
		} else {
			centerCommand = null;
		}
	}

	public final void paint(Graphics g) {
		BackgroundRenderer.drawBackground(g, game);
		g.translate(0, -scrollY);
		Offer selected = (Offer) items.elementAt(selectedIndex);
		/* ====Ve nhan title==================================================================== */
		FontSet.titleFont.drawText(g, Strings.rewardsTitle(), game.width / 2, 5, 3);
		/* ====Phan tren Item====================================================================== */
		if (selected.thumbnail != null) {
			FontSet.smallFont.drawText(g, selected.thumbnail.name, game.width / 2, 30, 3);
			selected.thumbnail.draw(g, game.width / 2 + FontSet.smallFont.textWidth(selected.thumbnail.name) / 2 + 10,
					30);
		}
		for (int i = 0; i < selected.rows.length; i++)
			FontSet.labelFont.drawText(g, selected.rows[i], game.width / 2, 50 + i * 18, 3);
		int points = game.levelData.score;
		// Shows the player's score against the offer's maxCount.
		FontSet.labelFont.drawText(g,
				new StringBuffer(String.valueOf(Strings.countLabel())).append(": ").append(points).append("/")
						.append(selected.maxCount).toString(),
				game.width / 2, selected.baseY + 53, 3);
		selected.preview.draw(g, game.width / 2 - 70 - 8, selected.baseY + 78 - 8);
		FontSet.smallFont.drawText(g, "1x " + selected.preview.name, game.width / 2 - 70 + 15,
				selected.baseY + 71, 0);
		// Shows 1/1 or 0/1 depending on the offer's owned flag.
		FontSet.smallFont.drawText(g, (selected.owned ? "1/1" : "0/1"), game.width / 2 + 70, selected.baseY + 71,
				3);
		for (int i = 0; i < selected.icons.length; i++) {
			if (selected.icons[i] != null)
				g.drawImage(selected.icons[i], game.width / 2 - 70, selected.baseY + 91 + 6 + i * 18, 3);
			FontSet.smallFont.drawText(g, selected.subLabels[i], game.width / 2 - 70 + 15,
					selected.baseY + 82 + 7 + i * 18, 0);
			FontSet.smallFont.drawText(g, selected.values[i], game.width / 2 + 70, selected.baseY + 82 + 7 + i * 18,
					3);
		}
		/* ==== Ve command ==================================================================== */
		super.paint(g);
	}

	public final void update() {
		animateScroll();
		this.items.elementAt(this.selectedIndex);
		// The limit grows by 30 px per offer beyond what fits below the title. A negative result
		// means everything fits, so it becomes 0 and scrolling is off.
		this.maxScroll = 105 + items.size() * 30 - (game.height - titleHeight - 25);
		if (this.maxScroll < 0) {
			this.maxScroll = 0;
		}

	}

	public final Offer getItem(int index) {
		return (Offer) this.items.elementAt(index);
	}

	public final void handleCommand(int id, Object arg) {
		switch (id) {
		case 1:
			previousScreen.reset();
			break;
		case 2:
			Vector itemCommands = new Vector();
			for (int i = 0; i < items.size(); i++)
				itemCommands.addElement(new Command(Strings.itemLabel() + " " + (i + 1), this, 3, new Integer(i)));
			game.touchHandler.showMenu(itemCommands, 0);
			break;
		case 3:
			this.selectedIndex = (Integer) arg;
			rebuildMenu();
			break;
		case 4:
			Offer selected = (Offer) items.elementAt(selectedIndex);
			game.dataStore.sendThreeBytes((byte) selected.actionCode, (byte) 2, (byte) selectedIndex);
			break;
		}

	}
}
