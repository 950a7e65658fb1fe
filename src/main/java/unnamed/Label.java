package unnamed;

/**
 * Implements a menu item that contains text but
 * can't be selected.
 */
public final class Label extends MenuItem {

	// *************************************************
	// Implementation
	// *************************************************

	/**
	 * Constructor.
	 */
	public Label(String name, String value)
	{
		// Name and value go to the base class; getValue returns the inherited label field rather
		// than a stored value.
		super(name,value);
		this.type = 12;
		this.span = 128;

		// not editable and not selectable
		this.enabled = false;
	}

	/**
	 * Keeps this item disabled whatever the requested state.
	 * @param state ignored, the item always stays disabled
	 */
	public final void setEnabled(boolean state)
	{
		// The requested state is ignored, so no caller can ever make a label selectable.
		this.enabled = false;
	}

	/**
	 * Returns item name shown on the menu.
	 * @return always null, labels have no caption
	 */
	public final String getCaption()
	{
		return null;
	}

	/**
	 * Returns current value of this item.
	 * @return the label text
	 */
	public final String getValue()
	{
		return this.label;
	}
}
