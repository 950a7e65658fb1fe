package unnamed;

/**
 * Menu item that triggers an action when activated.
 */
public final class ActionItem
extends MenuItem
{
    /**
	 * Creates the action item.
	 */
	public ActionItem(String label, String id)
    {
        super(label, id);
        type = 11;
        span = 0;
    }

    /**
	 * Returns the action code for activating this item.
	 * @param dir Not used.
	 * @return Always 2.
	 */
	public final int activate(int dir)
	{
		// The direction is ignored, so every action item returns the same code.
		return 2;
	}
}
