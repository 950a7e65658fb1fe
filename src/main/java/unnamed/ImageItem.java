package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageItem extends MenuItem {

	// *************************************************
	// Implementation
	// *************************************************

	/**
	 * Image shown by this item.
	 */
	private Image image;

	/**
	 * Constructor.
	 */
	public ImageItem()
	{
		super(null, null);
	}

	/**
	 * Item wants to report it's selection.
	 * @param select selection index
	 * @return action code
	 */
	public final int activate(int select)
	{
		// Returns the same action code on every call, whatever the selection index.
		return 2;
	}

	/**
	 * Allow this item to clean up.
	 */
	public final void dispose()
	{
		// Releasing the image reference lets the garbage collector reclaim it once no other
		// reference remains.
		this.image = null;
	}

	/**
	 * Tells could this item be edited by user.
	 * @return true if this is an editable item
	 */
	public final boolean isEditable()
	{
		return true;
	}

}
