/*
 * Paints the visible rows of the TabBar given to the constructor and turns mouse input on those
 * rows into selection changes and posted events. paint maps the clip rectangle to a range of row
 * indices with rowAt, clamps it to the existing rows and hands each row to paintRow. handleEvent
 * maps the pointer to a row index and a column, and looks up the item at that row. Mouse down
 * either selects the row or builds an action for a repeated click on the selected row. Mouse up
 * builds a click action when it is released over the pressed item, using pressEvent to pair the
 * two. Hover text is tracked across moves, posted when it changes, and returned by getLabel.
 */
package chat;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Rectangle;

// Canvas that draws the rows of a list and turns mouse input
// into selection and action events.
//
final class MessageListCanvas extends ScrollableCanvas implements Labeler
{
    /**
     * Cleared by invalidate, so that the next paint calls updateScrollBar once before drawing.
     */
    private boolean initialized;

    /**
     * The last MOUSE_DOWN event, with its arg replaced by the item under the pointer, so that
     * MOUSE_UP can tell whether it was released over the same item.
     */
    private Event pressEvent;

    /**
     * The hover text last posted; compared with hoverText so that an event is posted only on a
     * change.
     */
    private String lastHoverText;

    private String hoverText;

    /**
     * Row whose top edge gets a marker redrawn on mouse up; -1 means there is no marker.
     */
    private int dropRow;

    private final TabBar l;

    public final void invalidate()
    {
        super.invalidate();
        initialized = false;
    }

    public final void update(Graphics graphics)
    {
        paint(graphics);
    } /* update */

    public final void paint(Graphics graphics)
    {
        // A dirty model is resorted before any row index is used, so rowAt and paintRow see the
        // current order.
        if (l.dirty)
            l.resort();

        if (!initialized) {
            l.updateScrollBar();

            initialized = true;
        }

        Rectangle clipRect = graphics.getClipRect();

        Dimension d = size();

        // rowAt may return an index past the last row or below zero; both ends are clamped below.
        // Example: with 5 items and a clip that reaches row 8, lastCell becomes 4. With 0 items,
        // lastCell becomes -1 and no row is painted.
        int firstCell = l.rowAt(clipRect.y);
        int lastCell = l.rowAt(clipRect.y + clipRect.height);

        int count = l.getItemCount();
        // rowY(count) is the y just past the last row; everything below it, down to the canvas
        // height, is cleared after the rows are drawn.
        int y = l.rowY(count);

        if (lastCell >= count)
            lastCell = count - 1;
        if (firstCell < 0)
            firstCell = 0;
        for (int i = firstCell; i <= lastCell; ++i)
            l.paintRow(i, graphics);

        if (y < d.height)
            graphics.clearRect(0, y, d.width, d.height - y);
    } /* paint */

    /**
     * The token is ignored; the result is whatever the last mouse move or enter stored.
     */
    public final String getLabel(Object objToken)
    {
        return hoverText;
    }

    public final boolean handleEvent(Event event)
    {
        // idx may fall outside 0..itemCount-1, and in that case item stays null.
        int idx = l.rowAt(event.y);
        int selected = l.getSelectedIndex();
        int itemCount = l.getItemCount();

        ComponentFactory item;
        CellRenderer cell = null;
        int tab;

        // cell stays null when x is outside every column, and then no action is delivered.
        tab = l.columnIndexAt(event.x);
        if (tab >= 0)
            cell = l.getTab(tab);

        if (idx >= 0 && idx < itemCount) {
            item = (ComponentFactory) TabBar.itemsOf(l).elementAt(idx);
        } else
            item = null;

        switch (event.id) {
        case Event.MOUSE_DOWN: //mouse down
            requestFocus();

            pressEvent = event;
            pressEvent.arg = item;

            // Clicks with a count of 2, or of 4 and above, on the already selected actionable row
            // build an action. Any other press, including one outside the rows, passes idx
            // unclamped to setSelectedIndex.
            if ((item != null)
                && (item.actionable)
                && (event.clickCount > 1)
                && (event.clickCount != 3)
                && (idx == selected)
                && (idx >= 0)) { // Pass double-click up.
                Event action = new Event(l,
                                         event.when,
                                         Event.ACTION_EVENT,
                                         event.x,
                                         event.y,
                                         tab,
                                         event.modifiers,
                                         item);

                // The action is posted only when the column's renderer returns false from onEvent,
                // so a renderer can consume the action itself.
                if (cell != null && cell.onEvent(action, item.item) == false) {
                    postEvent(action);
                }
            } else
                l.setSelectedIndex(idx);

            return true;
        case Event.MOUSE_UP: // mouse up
            // The item must match the one stored at press time, so a press on one row and a
            // release on another yields no click action.
            if ((item != null)
                && (item.actionable)
                && (pressEvent != null)
                && (item == pressEvent.arg)) { // Pass click up.
                // Built like the double-click action, but with a different event id.
                Event action = new Event(l,
                                         event.when,
                                         6301,
                                         event.x,
                                         event.y,
                                         tab,
                                         event.modifiers,
                                         item);

                if (cell != null && cell.onEvent(action, item.item) == false) {
                    postEvent(action);
                }
            }

            // Without a marker row, mouse up falls through to the superclass handler.
            if (dropRow < 0)
                break;

            {
                int rowY;
                int width = size().width;

                rowY = l.rowY(dropRow);

                Graphics graphics = getGraphics();
                // Redraws the row's top edge in the selected or border colour, and the line one
                // pixel above it in white, then clears the marker.
                graphics.setColor(dropRow == l.getSelectedIndex() ? l.selectedColor : l.borderColor);
                graphics.drawLine(0, rowY, width, rowY);
                graphics.setColor(Color.white);
                graphics.drawLine(0, rowY - 1, width, rowY - 1);

                dropRow = -1;
                graphics.dispose();
            }
            break;
        case Event.MOUSE_MOVE: //mouse move

        // MOUSE_MOVE falls through to here, so moves and enters update the hover text the same
        // way.
        case Event.MOUSE_ENTER:
            // With an item but no cell, hoverText keeps its previous value.
            if (item == null)
                hoverText = null;
            else if (cell != null)
                hoverText = item.item.getDisplayName();

            // A null hover text posts an event on every move or enter, because the null test comes
            // before the comparison.
            if ((hoverText == null) || !hoverText.equals(lastHoverText)) {
                postEvent(new Event(this, 7689, hoverText));
                lastHoverText = hoverText;
            }
            break;
        case Event.MOUSE_DRAG: // mouse drag
            // While a row is selected, dragging moves the selection to the row under the pointer,
            // clamped to the list. Example: with 10 items and the pointer at index 12, row 9 is
            // selected.
            if (selected != -1 && selected != idx) {
                if (idx < 0)
                    idx = 0;
                else if (idx >= itemCount)
                    idx = itemCount - 1;
                l.setSelectedIndex(idx);
                return true;
            }
            return true;
        }

        // MOUSE_UP, MOUSE_MOVE, MOUSE_ENTER and any unhandled ids end up here.
        return super.handleEvent(event);
    } /* handleEvent */

    MessageListCanvas(TabBar model)
    {
        l = model;
        initialized = false;
        dropRow = -1;
    }
}
