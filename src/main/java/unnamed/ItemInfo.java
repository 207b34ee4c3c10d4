package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Plain data record for one item definition. It has no validation and every field is public and
 * mutable.
 */
public final class ItemInfo {

	public short   typeId;
	public String  name;
	public String  description;
	public int     width;
	public int     height;
	public int     power;
	public int     defense;
	public byte    rarity;
	public byte    category;
	public String  iconName;
	public Image   icon;
	public String  spriteName;
	/**
	 * options and durations are separate arrays; nothing here ties their lengths together.
	 */
	public String[]   options;
	public int[] durations;
	public int   cost;
	public int level;
	public int count;
}
