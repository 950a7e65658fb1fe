package unnamed;

import app.GameCanvas2;
import app.SB;

import java.util.Date;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Displays a modal dialog for text input, using either a TextField
 * or DateField, depending on what type of data is requested.
 */
public final class Localizer
extends Form
implements CommandListener
{
    /** The type or format of the information to be input. */
    private int	type;
    
    /** The minimum length of the string to be input. */
    private int	minLength;

    /** The title to use for any error message that occurs. */
    private String alertTitle;

    /** The text to use for any error message that occurs. */
    private String alertText;

    /** The alternate input field if a DateField is used. */
    private DateField dateField;

    /** The primary input field. */
    private TextField textField;
    
    /** Command that is executed when the 'ok' menu item is selected. */
    private Command	okCommand;

    /** Command that is executed when the 'cancel' menu item is selected. */
    private Command cancelCommand;

    /** Indicates that the dialog is waiting for the user to finish input. */
    private volatile boolean	waiting;

    /** Indicates that the user cancelled the input. */
    private boolean cancelled;
    
    /**
     * Builds the form and makes it the current screen.
     */
    private Localizer(String title,
                      String alertTitle,
                      String alertText,
                      int type,
                      int maxLength,
                      int minLength,
                      String initial,
                      long initialTime)
    {
        super("");
        // A non-positive maximum is treated as no practical limit, so callers can pass 0.
        if (maxLength < 1) maxLength = 4096;
        this.type = type;
        this.minLength = minLength;
        this.alertTitle = alertTitle;
        this.alertText = alertText;
        dateField = null;
        textField = null;
        StringTable strings = GameCanvas2.stringTable;
        // Type must be 0 to 3: only these set a title, and types 0 to 2 index the constraint table
        // below, so any other value fails there.
        switch (type)
        {
        case 0: setTitle(strings.lookup(20)); break;
        case 1: setTitle(strings.lookup(21)); break;
        case 2: setTitle(strings.lookup(22)); break;
        case 3: setTitle(strings.lookup(23)); break;
        }
        if (this.type == 3)
        {
            dateField = new DateField(title, DateField.DATE);
            Date date = new Date(0L);
            dateField.setDate(date);
            append(dateField);
        }
        else
        {
            // Indexed by type: 0 free text, 1 phone number, 2 email address.
            int [] textFieldType = { TextField.ANY, TextField.PHONENUMBER, TextField.EMAILADDR };
            textField = new TextField(title, initial, maxLength, textFieldType[type]);
            append(textField);
        }

        okCommand = new Command(strings.lookup(40), Command.OK, 0);
        cancelCommand = new Command(strings.lookup(41), Command.CANCEL, 0);

        addCommand(okCommand);
        addCommand(cancelCommand);
        setCommandListener(this);

        // The form is shown before waiting is raised; the static callers poll waiting and return
        // once commandAction clears it.
        SB.display.setCurrent(this);
        SB.main.clearKeys();
        waiting = true;
    }

    /**
     * Processes a command from the form or from its warning alert.
     */
    public final void commandAction(Command command, Displayable screen)
    {
        if (command == okCommand)
        {
            boolean bad = false;
            // Only text entries are checked; a date entry is always accepted.
            if (textField != null)
            {
                // A negative minimum turns the check off. With type 1 and minimum 4, "12" is
                // rejected while "" and "1234" pass; spaces at either end do not count.
                if (minLength >= 0)
                {
                    // Too short is rejected, except an empty entry for type 1
                    bad = (type != 15 && textField.getString().trim().length() < minLength &&
                        (type != 1 || textField.getString().trim().length() >= 1));
                }
            }

            // On rejection waiting stays true, so the caller keeps polling while the warning is
            // shown.
            if (bad)
            {
                Alert alert = new Alert(alertTitle, alertText, null, AlertType.WARNING);
                alert.setTimeout(Alert.FOREVER);
                // With this form as its listener, the alert no longer returns to the form by
                // itself; the dismiss branch below does that.
                alert.setCommandListener(this);
                SB.display.setCurrent(alert);
            }
            else
            {
                cancelled = false;
                waiting = false;
            }
        }
        if (command == cancelCommand)
        {
            waiting = false;
            cancelled = true;
        }
        if (command == Alert.DISMISS_COMMAND)
        {
            SB.display.setCurrent(this);
        }
    }

    /**
     * Displays the dialog box in order to input a line of text.
     * @param title The question to ask the user.
     * @return The input string, or null if the user cancels input or enters nothing.
     */
    public final static String requestInput(String title, String initialValue, int minSize, int maxSize)
    {
        StringTable strings = GameCanvas2.stringTable;
        int type = 0;
        Localizer input = new Localizer(title,
            strings.lookup(29),
            strings.lookup(30),
            type, maxSize, minSize, initialValue, 0L);
        
        // Wait for input
        do
        {
            // Blocks the calling thread until a command arrives. Commands reach commandAction
            // through the UI event thread, so calling this from inside a UI callback never
            // returns.
            try
            {
                Thread.sleep(50);
            }
            catch (Exception ignored) {}
        } while (input.waiting);

        String result = null;
        // Cancel and an empty entry both give null; text made only of spaces is returned as typed.
        if (! input.cancelled && (result = input.textField.getString()) != null && result.length() < 1)
        {
            result = null;
        }
        
        // return just the text
        input.setCommandListener(null);
        // Hands the screen back to the main view and restores its listener and full-screen mode.
        SB.display.setCurrent(SB.main);
        SB.main.clearKeys();
        SB.main.setCommandListener(SB.main);
        SB.main.setFullScreenMode(true);
        SB.main.flushGraphics();
        return result;
    }

    /**
     * Displays the dialog box for entering a short text.
     * @param initialValue The string to use to populate the input form by default.
     * @return The input string, or null if the user cancels input.
     */
    public final static String requestText(String initialValue)
    {
        StringTable strings = GameCanvas2.stringTable;
        // Phone-number entry of 4 to 15 characters, though an empty entry is also accepted.
        Localizer input = new Localizer(strings.lookup(26),
            strings.lookup(29),
            strings.lookup(31),
            1,
            15,
            4,
            initialValue,
            0L);
        
        // Wait for input
        do
        {
            try
            {
                Thread.sleep(50);
            }
            catch (Exception ignored) {}
        } while (input.waiting);

        String msg = null;
        // Unlike requestInput, an empty entry comes back as an empty string, not null.
        if (! input.cancelled)
        {
            msg = input.textField.getString();
        }
        
        // return just the text
        input.setCommandListener(null);
        SB.display.setCurrent(SB.main);
        SB.main.clearKeys();
        SB.main.setCommandListener(SB.main);
        SB.main.setFullScreenMode(true);
        SB.main.flushGraphics();
        return msg;
    }
}
