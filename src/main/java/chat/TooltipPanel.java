package chat;

import java.awt.Component;
import java.awt.Container;
import java.awt.Event;

/**
 * Shows help text for the component under the pointer.
 */
public class TooltipPanel extends BaseFrame {
    /**
     * Does nothing until contentPanel is set. Text reaches the status bar only when it changes.
     */
    public boolean handleEvent(Event event) {
	switch (event.id) {
	case Event.MOUSE_ENTER:
        case Event.MOUSE_MOVE:
	    if (contentPanel != null) {
		Component c;
		if (DisplayState.version >= 65800) {
		    // Find the innermost component under the pointer
		    int x = event.x,
			y = event.y;
		    // Coordinates are converted to each nested container's space while descending.
		    // getComponentAt returns the container itself when no child is hit.
		    c = getComponentAt(x, y);
		    while (c instanceof Container && c != null) {
		       x -= c.getBounds().x;
		       y -= c.getBounds().y;
		       Container cont = (Container)c;
		       c = cont.getComponentAt(x, y);
		       if (cont == c) {
			  break;  // to prevent infinite recursion
		       }
		    }
		    // Records the innermost component, which case 7689 matches against.
		    lastComponent = c;
		} else {
		    c = (Component)event.target;
		    lastComponent = c;
		}
		// Check container components to see if one knows
		// its label
		String label = "";
		// The innermost component is kept so each enclosing Labeler is asked about it. The first
		// non-null answer wins, and "" is used if none answers.
		Component c2 = c;
		while (c != null) {
		    if (c instanceof Labeler) {
			String l2 = ((Labeler)c).getLabel(c2);
			if (l2 != null) {
			    label = l2;
			    break;
			}
		    }
		    c = c.getParent();
		}
		if (!label.equals(lastText)) {
		    lastText = label;
	            statusBar.setText(label);
		}
	    }
	    // Returning false lets the move event still propagate.
	    return false;

	// Accepted only from lastComponent. A null arg means empty text, and the arg must be a String.
	case 7689: // label text supplied by a component
	    if (contentPanel != null && lastComponent == event.target) {
		if (event.arg == null) {
	    	    event.arg = "";
		}
		if (lastText == null || !lastText.equals(event.arg)) {
		    lastText = (String)event.arg;
	            statusBar.setText(lastText);
		}
	    }
	    return true;
	}
	return super.handleEvent(event);
    }

    // Text currently being displayed in status bar
    private String lastText;
    private Component lastComponent;

    public BorderedPanel contentPanel;      // help is shown only when set
    public ImageLink notifier;              // link for tooltip messages
    public WrappingLabel statusBar;         // status bar
}
