package chat;

import java.awt.Event;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.WindowEvent;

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

    /**
     * Once a window listener is registered (the input method framework adds one when a text
     * component takes focus), window events no longer reach handleEvent, so closing is passed on.
     */
    protected void processWindowEvent(WindowEvent e) {
        if (e.getID() == WindowEvent.WINDOW_CLOSING)
            postEvent(new Event(this, Event.WINDOW_DESTROY, null));
        super.processWindowEvent(e);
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
