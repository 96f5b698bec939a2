package chat;

import java.awt.Event;
import java.awt.Frame;
import java.awt.Insets;

/*
 * Frame with padded insets which disposes itself when closed.
 */

public class BaseFrame extends Frame {
    public Insets insets() {
        // Adds 3 pixels of padding on every side of the platform insets.
        Insets insets = super.insets();
        return new Insets(insets.top + 3, insets.left + 3, insets.bottom + 3, insets.right + 3);
    }

    public boolean handleEvent(Event event) {
        switch (event.id) {
        case Event.WINDOW_DESTROY:
            // Returning true after dispose keeps the close event from reaching the superclass.
            dispose();

            return true;
        }

        return super.handleEvent(event);
    }

    public void setVisible(boolean b) {
        // Routes to show(boolean), so code that overrides show sees both calls.
        show(b);
    }

    public BaseFrame() {
        setFont(Fonts.dialogPlain);
        setBackground(ColorChoice.lightGray);
        
        if (AppContext.iconImage != null) {
            setIconImage(AppContext.iconImage);
        }
    }
}
