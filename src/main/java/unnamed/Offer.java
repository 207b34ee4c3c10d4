package unnamed;

import javax.microedition.lcdui.Image;

/**
 * One page of OfferScreen, filled from the server before OfferScreen.enter: a titled card with text
 * rows, the count needed against levelData.score, the card it gives (owned or not) and one row per
 * requirement icon. icons, subLabels and values are parallel and of equal length.
 */
public final class Offer {

	public boolean actionEnabled;
	public int actionCode;
	public Card thumbnail;
	public String[] rows = new String[0];
	public int maxCount;
	/**
	 * baseY is rows.length * 18 (readOffer), and the parts below the text rows are placed from it.
	 */
	public int baseY;
	public Card preview;
	public boolean owned;
	/**
	 * An entry may be null; paint then draws only that row's labels.
	 */
	public Image[] icons = new Image[0];
	public String[] subLabels = new String[0];
	public String[] values = new String[0];
}
