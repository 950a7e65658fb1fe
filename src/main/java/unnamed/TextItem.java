package unnamed;

/**
 * Implements a menu item holding a text value.
 */
public final class TextItem extends MenuItem {

	// *************************************************
	// Implementation
	// *************************************************

	private String text;

	/**
	 * Constructor.
	 */
	public TextItem(String caption,String label,
		String text,boolean editable)
	{
		// Caption and label go to the base class; the text value is kept separately here.
		super(caption,label);
		this.type = 1;
		this.text = text;
		// enabled only when editable
		setEnabled(editable);
	}

	/**
	 * Tells could this item be edited by user.
	 * @return true if this is an editable item
	 */
	public final boolean isEditable()
	{
		return true;
	}

	/**
	 * Returns current value of this item.
	 * @return current text or an empty string
	 */
	public final String getValue()
	{
		// A null text is reported as an empty string, so callers never receive null.
		return this.text == null ? "" : this.text;
	}

	/**
	 * Item wants to report it's selection.
	 * @param select selection index
	 * @return action code
	 */
	public final int activate(int select)
	{
		if (!enabled)
			return 0;

		// A null result means editing gave no new text; the old text is kept and 0 reports no
		// change.
		String newText = Localizer.requestText(text);
		if (newText == null)
			return 0;

		text = newText;
		return 1;
	}

}
