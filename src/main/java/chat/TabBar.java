/*
 * A sortable, scrollable list of PropertyHolder rows under a row of clickable header tabs. Rows
 * are kept in `items` as ComponentFactory wrappers, and columns are CellRenderer objects in
 * `tabs`. The panel paints the header itself. Row pixels go to the MessageListCanvas child,
 * through paintRow or through repaint requests. A PortableScrollbar mirrors the pixel
 * `scrollOffset`. When a header tab is selected it becomes the sort key: quickSort and
 * findInsertIndex both order rows with compareItems, so inserts keep the order. The sort direction
 * cell above the scroll bar flips the order in place. activate() must run before header clicks,
 * the sort direction cell and setSelectedTab have any effect.
 */
package chat;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Panel;
import java.util.Vector;

public final class TabBar extends Panel implements Labeler {

	/**
	 * Holds ComponentFactory entries, each wrapping its PropertyHolder in `item`; a row number is
	 * the vector index, so any reorder must also fix selectedRow.
	 */
	private Vector items = new Vector();

    /**
     * CellRenderer columns, left to right; the last one is always stretched to the remaining width
     * when painted.
     */
    private Vector tabs = new Vector();

    /**
     * When false, RoomUser rows sorted on the "name" column compare their "name2" property
     * instead.
     */
    private boolean alternateNames = false;
    private boolean compact;

    private PortableScrollbar scrollBar;
    private MessageListCanvas canvas = new MessageListCanvas(this);

	/**
	 * x of the mouse down or of the previous drag step; each drag event resizes by the distance
	 * from here.
	 */
	private int dragStartX;

	private Color normalColor = ColorChoice.lightGray;
	private Color activeColor = new Color(0x8c8c8c);

	public Color selectedColor = new Color(0x333399);
	public Color borderColor = ColorChoice.offWhite;

	/**
	 * Fixed pixel height per row; with scrollOffset it maps rows to y as row*rowHeight -
	 * scrollOffset.
	 */
	private int rowHeight;
	private int scrollOffset = 0;
	/**
	 * -1 means no selection; inserts, removals, sorts and reversals all shift or re-find it.
	 */
	private int selectedRow = -1;
	private int headerHeight;

	/**
	 * Column whose right border was pressed for resizing, or null when the press was not on a
	 * border.
	 */
	private CellRenderer resizedTab;
	/**
	 * Header tab pressed and awaiting release; only sortable tabs are kept here.
	 */
	private CellRenderer armedTab;
	/**
	 * Current sort key; while null, rows stay in insertion order and inserts go where asked.
	 */
	private CellRenderer selectedTab;

	/**
	 * Text served by getLabel; lastHoverText keeps the same tooltip from being posted twice in a
	 * row.
	 */
	private String hoverText;
	private String lastHoverText;

	/**
	 * Whether armedTab is currently drawn pushed in; it toggles as a drag leaves and re-enters
	 * that tab.
	 */
	private boolean pressed;
	private boolean ascending = true;
    /**
     * Set by activate(); before that the scroll bar width is ignored (a 2 pixel edge is used) and
     * header presses are not armed.
     */
    private boolean ready;

    /**
     * Set when a repaint is scheduled and cleared by resort and quickSort; package code can read
     * it.
     */
    boolean dirty;
    /**
     * Extra header cell above the scroll bar that flips sort direction; it is not part of `tabs`.
     */
    private CellRenderer sortDirectionTab;
	private static final Color ACCENT_COLOR = new Color(0xFF6666);

    /* whether or not our peer supports cursors */
	private static boolean cursorSupported;

    /* whether or not the cursor support check has already run */
	private static boolean initialized = false;

    /**
     * Has no effect before activate(). Changing the tab repaints the header and schedules a canvas
     * repaint, but it does not reorder rows; resort() does that.
     */
    public final void setSelectedTab(CellRenderer tab) {
		if (ready) {
		    if (tab != selectedTab) {
	    	    selectedTab = tab;
				repaint();
				repaintNow();

			}
		}
    }

	/**
	 * Must be called before the sort direction cell is drawn or any header tab can be armed.
	 */
	public final void activate() {
		ready = true;
		repaint();
		canvas.repaint();
	}

    /**
     * Sorts by the selected tab and then looks up the previously selected item again, so the same
     * item stays selected at its new row. With no selected tab only the dirty flag is cleared.
     */
    final void resort() {
		if (selectedTab != null) {
	    	PropertyHolder selected = getSelectedItem();
	    	quickSort(items, 0, items.size() - 1, selectedTab);
	    	if (selected != null)
				selectedRow = indexOfItem(selected);
		}

		dirty = false;
	}

	/**
	 * Marks the list dirty and, when showing, asks the canvas to repaint within `offset`
	 * milliseconds.
	 */
	private synchronized void scheduleRepaint(long offset) {
		dirty = true;
		repaintIfShowing(offset);
	}

	private synchronized void repaintNow() {
		scheduleRepaint(0L);
	}

	/**
	 * Reverses in place instead of re-sorting: for 5 rows it swaps 0↔4 and 1↔3 and leaves row 2.
	 * This matches compareItems, which negates its result when the direction flips. The selection
	 * is then re-found by item.
	 */
	private synchronized void reverseItems() {
		int j = items.size();
		PropertyHolder selection = getSelectedItem();

	    for (int i = 0; i < j/2; i++) {
			Object elem = items.elementAt(i);
	    	items.setElementAt(items.elementAt(j-i-1), i);
	    	items.setElementAt(elem, j-i-1);
		}

	    if (selection != null)
			selectedRow = indexOfItem(selection);

	    canvas.repaint();
	}

    /**
     * Ordering starts at the selected tab and wraps through the rest of the tabs, so the selected
     * tab's column is the primary key and the others break ties in tab order. For example, with 3
     * tabs and the selected one at index 2, the order is 2, 0, 1. Only sortable tabs take part.
     * The result is negated when descending.
     */
    private int compareItems(PropertyHolder i, PropertyHolder j) {
		int result = 0;
		int size = tabs.size();
	    int i0 = tabs.indexOf(selectedTab);

	    for (int k = 0; k < size; k++) {
			CellRenderer column = (CellRenderer)tabs.elementAt(((i0 + k) % size));
			if (column.sortable) {
				// Case: a RoomUser row under the "name" column compares by "name2" unless
				// alternateNames is set.
				if (i instanceof RoomUser && "name".equals(column.key)) {
		    	    if (alternateNames == false) result = i.compareBy(j, "name2");
					else result = i.compareBy(j, column.key);

	    		} else result = i.compareBy(j, column.key);
				// The first non-zero comparison decides; later tabs only break ties.
				if (result != 0) break;
	    	}
	    }

	    return (ascending) ? result : -result;
	}

 	/**
 	 * Partitions around the middle element's item. i skips entries ordered before the pivot, j
 	 * skips entries ordered after it, and out-of-place pairs are swapped. Both sides are then
 	 * sorted recursively. The `selection` argument is only passed down.
 	 */
 	private void quickSort(Vector items, int left, int right, CellRenderer selection) {
		if (right > left) {
			int pivotIndex = (left + right) / 2;

			int i = left;
			int j = right;

			PropertyHolder pivot = ((ComponentFactory)items.elementAt(pivotIndex)).item;

			while (i <= j) {
				// The i<right and j>left bounds keep the scans inside the range even when all
				// entries compare equal to the pivot.
				while (i<right && (compareItems(pivot,((ComponentFactory)items.elementAt(i)).item) > 0)) {
					i++;
				}

				while (j>left && (compareItems(pivot,((ComponentFactory)items.elementAt(j)).item) < 0)) {
					j--;
				}

				if (i < j) {
					Object first = items.elementAt(i);
					Object second = items.elementAt(j);
					items.setElementAt(first, j);
					items.setElementAt(second, i);
				}

				// Stepping past a swapped or equal pair keeps the loop moving, so the left part
				// ends at j and the right part starts at i.
				if (i <= j) {
					i++;
					j--;
				}
			}

			if (left < j) quickSort(items, left, j, selection);
			if (i < right) quickSort(items, i, right, selection);
	    }

	    dirty = false;
	}

	public final int getItemCount() {
		return items.size();
	}

	/**
	 * Maps a canvas y to a row number. Example: py 40 with scrollOffset 10 and rowHeight 19 gives
	 * 50/19 = 2. It does not check against the row count.
	 */
	public final synchronized int rowAt(int py) {
		return ((py + scrollOffset)/rowHeight);
	}

	/**
	 * Maps a header x to a tab using header widths. A press in the strip as wide as the scroll bar
	 * at the right edge gives sortDirectionTab. When the previous tab's header width is 0, the
	 * current tab also covers that tab's column width (`border`). Any x past the computed spans
	 * gives the last tab; a negative x gives null.
	 */
	private CellRenderer tabAt(int px) {
		Dimension size = size();
		int edge = ((ready) ? scrollBar.size().width : 2);
	    int size1 = tabs.size();

	    if (px < 0) return null;
	    if (px > size.width - edge && px < size.width)
			return sortDirectionTab;

		int offset = -2;
		int last = -1;
		int border = 0;

		for (int i = 0; i < size1 - 1; i++) {
		    CellRenderer column = (CellRenderer)tabs.elementAt(i);
			int width = column.headerWidth;
			int height = column.columnWidth;
			int end = offset + width;
			if (last == 0) end += border;
			if (px <= end && px >= offset) return column;
			offset = end;
			last = width;
			border = height;
		}

		return (CellRenderer)tabs.elementAt(size1 - 1);
    }

	/**
	 * Like tabAt, but it uses body column widths and returns an index: -1 for negative x and -2
	 * for the scroll bar strip. Example: widths 50 and 80, x 60: the first span ends at 48, and
	 * the second, from 48 to 128, gives 1.
	 */
	public final int columnIndexAt(int px)	{
		Dimension size = size();
		int edge = ((ready) ? scrollBar.size().width : 2);

	    if (px < 0) return -1;
	    if (px > size.width - edge && px < size.width)
			return -2;

		int offset = -2;

	    for (int i = 0; i < tabs.size() - 1; i++) {
			CellRenderer column = (CellRenderer)tabs.elementAt(i);
			int end = offset + column.columnWidth;
			if (px <= end && px >= offset) return i;
			offset = end;
	    }

	    return tabs.size() - 1;
	}

    /**
     * Inverse of rowAt. Example: row 3, rowHeight 19, scrollOffset 10 gives 47, which may be
     * negative or below the canvas.
     */
    public final synchronized int rowY(int row) {
		return (row*rowHeight-scrollOffset);
	}

    public final CellRenderer getTab(int index) {
	    return (CellRenderer)tabs.elementAt(index);
	}

    public final int getSelectedIndex() {
		return selectedRow;
	}

    public final synchronized PropertyHolder getSelectedItem() {
		return ((selectedRow >= 0) ? getItem(selectedRow) : null);
	}

	public final void repaintItem(PropertyHolder item) {
		repaintRegion(0L, indexOfItem(item));
	}

	/**
	 * Draws at once through the canvas's own Graphics. Rows out of range, such as -1 when nothing
	 * was selected, are skipped.
	 */
	private synchronized void repaintRow(int row) {
		Graphics g;
		if (row >= 0 && row < items.size() && (g = canvas.getGraphics()) != null) {
	    	paintRow(row, g);
	    	g.dispose();
		}
	}

	/**
	 * The height stops one pixel short of rowHeight, leaving the white separator line alone.
	 */
	private void repaintRegion(long time, int row) {
		canvas.repaint(time, 0, rowY(row), canvas.size().width, rowHeight - 1);
	}

	/**
	 * Draws one row: a white separator on its last pixel line, then each column's background and
	 * cell. The first column is one pixel narrower and the last takes the remaining width. It
	 * stops once x passes the scroll bar edge, so columns hidden behind the scroll bar are not
	 * drawn.
	 */
	protected final synchronized void paintRow(int row, Graphics g) {
		if (g != null && isShowing()) {
			int rowY = rowY(row);
	    	int px = 0;
	    	int numTabs = tabs.size();
	    	CellRenderer tab;
		    ComponentFactory entry;
		    int edge = (ready) ? scrollBar.size().width : 2;
	    	Dimension size = canvas.size();

		    entry = (ComponentFactory)items.elementAt(row);

		    g.setColor(Color.white);
			g.drawLine(0, rowY + rowHeight - 1, size.width, rowY + rowHeight - 1);

	    	for (int i = 0; i < numTabs; i++) {
				tab = (CellRenderer)tabs.elementAt(i);

				int width;

		    	if (i == numTabs - 1)	width = size.width - px;
                else {
		    		width = tab.columnWidth;
		    	    if (i == 0) width--;
		    	}

		    	if (row == selectedRow) {
					g.setColor(selectedColor);
		    	}

		    	else {
		    	    g.setColor(entry.background);
		    	}

				g.fillRect(px, rowY, width, rowHeight - 1);

				// A positive style outlines the whole row: 1 in green, any other positive value in
				// a second color. The outline is drawn again for each column.
				if (entry.style > 0) {
					if (entry.style == 1) g.setColor(new Color(0x009900));
					else g.setColor(new Color(0xbfc000));
					g.drawRect(0, rowY, size.width, rowHeight - 3);
				}

				// The cell value is the item's property under the column's key.
				tab.paintCell(g, entry, entry.item.getProperty(tab.key), px, rowY, width, rowHeight, row == selectedRow);
				px+=width;

				if (px > size.width - edge)
				    break;
			}
		}
	}

	/**
	 * Linear scan using equals on the wrapped items; returns -1 when the item is absent.
	 */
	public final synchronized int indexOfItem(PropertyHolder item) {
		for (int i = 0; i < items.size(); i++) {
			ComponentFactory listEntry = (ComponentFactory)items.elementAt(i);
	    	if (listEntry.item.equals(item))
				return i;
		}

		return -1;
    }

	public final synchronized void selectItem(PropertyHolder item) {
		int index;
	    if ((index = indexOfItem(item)) >= 0)
			setSelectedIndex(index);
	}

	/**
	 * scrollOffset drops by delta, so a positive delta brings earlier rows into view. The Graphics
	 * returned by the canvas's scrollArea is painted and disposed straight away.
	 */
	private synchronized void scrollBy(int delta) {
		Dimension size = canvas.size();
		scrollOffset -= delta;
		Graphics g = canvas.scrollArea(0, size.width, size.height - 1, delta);
		canvas.paint(g);
		g.dispose();
	}

	/**
	 * Scrolls |margin| pixels in steps of `granularity`, then the remainder. Example: margin -45
	 * and granularity 19 give steps of -19 and -19, then -7.
	 */
	private synchronized void scrollPixels(int margin, int granularity) {
		int delta = (margin >= 0) ? margin : -margin;
		for (int i = 0; i < delta/granularity; i++) {
			scrollBy(((margin >= 0) ? granularity : -granularity));
		}
		if (delta % granularity != 0)
	    	scrollBy(((margin >= 0) ? (delta%granularity) : -(delta%granularity)));
    }

 	public final synchronized PropertyHolder getItem(int row) {
		return ((ComponentFactory)items.elementAt(row)).item;
	}

	/**
	 * For a valid index it repaints the old and new rows, scrolls just enough to show the row, and
	 * posts LIST_SELECT, even if the row was already selected. Any other index, -1 included,
	 * clears the selection and posts LIST_DESELECT.
	 */
	public final synchronized void setSelectedIndex(int i) {
		if (i >= 0 && i < items.size()) {
	    	if (selectedRow != i) {
				int oldRow = selectedRow;
	    		selectedRow = i;
				repaintRow(oldRow);
				repaintRow(i);
	    	}

	    	int dy = 0;
	    	// maxRows is the lowest y a row top may have and still be whole. Example: canvas
	    	// height 100 and rowHeight 19 give 83; a top at 95 gives dy -12, which raises
	    	// scrollOffset by 12.
	    	int maxRows = canvas.size().height - rowHeight + 2;
	    	int top;

	    	if ((top = rowY(i)) < 0) dy = -top;
	    	else if (top > maxRows) dy = maxRows - top;

	    	if (dy != 0) {
				scrollBy(dy);
				scrollBar.setValue(scrollOffset);
	    	}

	    	postEvent(new Event(this, Event.LIST_SELECT, getItem(i)));
			return;
		}

		int oldRow = selectedRow;
		selectedRow = -1;
		repaintRow(oldRow);
		postEvent(new Event(this, Event.LIST_DESELECT, null));
    }

	/* binary search for the sorted position of item */
	private int findInsertIndex(PropertyHolder item) {
		// Returns the index of an equal item if the search meets one, otherwise the slot that
		// keeps the order.
		int low = 0;
		int high = items.size() - 1;
		int mid = 0;

		if (high == -1) return 0;

		// Items ordered after the current last row skip the search and append directly.
		int cmp = compareItems(item, ((ComponentFactory)items.elementAt(high)).item);
		if (cmp > 0) return high + 1;

		while (low <= high) {
			mid = low + (high - low) / 2;
			cmp = compareItems(item, ((ComponentFactory)items.elementAt(mid)).item);
			if (cmp == 0) return mid;
			if (cmp < 0) high = mid - 1;
			else low = mid + 1;
		}

		// Example: rows a, c, e and new item d. The first probe is c, where d is later; the second
		// probe is e, where d is earlier. The loop ends with mid 2 and cmp < 0, so d goes in at 2.
		return (cmp >= 0) ? mid + 1 : mid;
	}

    /**
     * The row argument is used only when no tab is selected; otherwise the sorted slot is
     * computed.
     */
    private synchronized void insertItem(PropertyHolder item, int row) {
		if (selectedTab != null) {
	   		row = findInsertIndex(item);
		}

		items.insertElementAt(new ComponentFactory(item), row);

		// A row inserted at or above the selection pushes the selection down by one.
		if (selectedRow >= row)
			++selectedRow;
		int rowY = rowY(row);

		if (isShowing()) {
			// When the view is scrolled to its maximum and the new row is last, the view scrolls
			// one row further, so a list held at its bottom keeps showing the newest row.
			if (scrollOffset == scrollBar.getMaximum() && scrollOffset > 0 && row == items.size() - 1)
		    	scrollPixels(-rowHeight, rowHeight);
			else {
		    	Dimension size = canvas.size();
		    	if (rowY >= 0 && rowY < size.height) {
					if (items.size() > 1)
					canvas.scrollArea(rowY - 1, size.width, size.height - rowY, rowHeight).dispose();
					repaintRegion(0L, row);
				}
			}
		}

		// A row inserted above the view pushes all rows down, so the offset grows by a row to keep
		// the visible rows still.
		if (rowY < 0)	scrollOffset += rowHeight;
		updateScrollBar();
    }

	/**
	 * Header only. A press within 2 pixels of a column's right border (body width) picks that
	 * column for resizing. Example: widths 50 and 80, x 49: the border is at 50, and 49 lies
	 * between 48 and 52, giving the first column. The last column has no draggable border.
	 */
	private CellRenderer tabBorderAt(Event e) {
		if (e.y < headerHeight) {
	    	int px = 0;
			CellRenderer tab;

			for (int i = 0; i < tabs.size() - 1; i++) {
				tab = (CellRenderer)tabs.elementAt(i);
				px += tab.columnWidth;
				// Within two pixels of a column's right border picks that column.
				if (e.x < px - 2)	return null;
				if (e.x <= px + 2)	return tab;
			}

	    	return null;
		}

		else return null;
    }

	/**
	 * The context is ignored; the current hover text is returned.
	 */
	public final String getLabel(Object context) {
		return hoverText;
	}

	/**
	 * Cases that return skip the tooltip and cursor handling after the switch; cases that break,
	 * such as mouse up and mouse move, fall into it.
	 */
	public final boolean handleEvent(Event e) {
		boolean hovered;
		int numRows;

		switch (e.id) {
	case Event.KEY_PRESS:
	case Event.KEY_ACTION:
			numRows = items.size();

			// Up and down move the selection one row within bounds; Enter, or a raw 13 key code,
			// posts ACTION_EVENT with the selected item.
			if (e.key == Event.DOWN && selectedRow < numRows - 1)
				setSelectedIndex(selectedRow + 1);
			else if (e.key == Event.UP && selectedRow > 0)
				setSelectedIndex(selectedRow - 1);
			else if ((e.key == Event.ENTER || e.key == 13) && selectedRow >= 0)
				postEvent(new Event(this, Event.ACTION_EVENT, getSelectedItem()));

			return true;
	case Event.MOUSE_DOWN:
			requestFocus();
			// Both a resize target and an armed tab can start from the same press.
			resizedTab = tabBorderAt(e);
			dragStartX = e.x;

			if (ready) {
		    	armedTab = tabAt(e.x);

				// Only sortable tabs can be armed. The sort direction tab is always sortable.
				if (armedTab.sortable) {
			    	Graphics g = getGraphics();
			    	paintTab(g, armedTab, true, armedTab == selectedTab);
			    	g.dispose();
			    	pressed = true;
				}

				else armedTab = null;
			}

			return true;
	case Event.MOUSE_UP:
			if (pressed && ready && e.target == this) {
		    	if (armedTab != null) {
					// Clicking a different tab selects it and falls through to the tooltip
					// handling. Clicking the sort direction tab flips the sort direction.
					if (armedTab != sortDirectionTab && armedTab != selectedTab) {
						setSelectedTab(armedTab);
						break;
					}

			    	if (armedTab == sortDirectionTab) {
						ascending = !ascending;
						reverseItems();
			    	}

			    	Graphics g = getGraphics();
			    	paintTab(g, armedTab, false, armedTab == selectedTab);
			    	g.dispose();

			    	break;
				}
		    }

			break;
	case Event.MOUSE_MOVE:
			break;
	// Resizing clamps the pointer to the scroll bar edge and the width to at least 15. When
	// clamped, px is moved so the next step is measured from the border's real place. Example:
	// width 20, drag from 100 to 90 gives 10, so px becomes 95 and the width 15.
	case Event.MOUSE_DRAG:
			int px;

			if (e.target == this && resizedTab != null) {
		    	int origWidth = resizedTab.columnWidth;
		    	px = e.x;
				Dimension size = size();
				int edge = (ready) ? scrollBar.size().width : 2;
				if (px > size.width - edge) px = size.width - edge;
				int newWidth = resizedTab.columnWidth + (px - dragStartX);
				if (newWidth < 15) {
					px += (15 - newWidth);
					newWidth = 15;
				}

				if (newWidth != origWidth)
		    		resizedTab.setPixelSize(newWidth);

				dragStartX = px;
			}

			// The armed tab is drawn pressed only while the pointer is over it in the header.
			if (e.target == this && armedTab != null) {
		    	hovered = (e.y >= 0 && e.y < headerHeight && tabAt(e.x) == armedTab);

		    	if (pressed && !hovered) {
	    	    	pressed = false;
					Graphics g = getGraphics();
					paintTab(g, armedTab, false, armedTab == selectedTab);
			    	g.dispose();
		    	}

		    	else if (!pressed && hovered) {
	    	    	pressed = true;
		    		Graphics g = getGraphics();
					paintTab(g, armedTab, true, armedTab == selectedTab);
			    	g.dispose();
		    	}
			}

			return true;
	case Event.SCROLL_PAGE_DOWN:
	case Event.SCROLL_PAGE_UP:
	case Event.SCROLL_LINE_UP:
	case Event.SCROLL_LINE_DOWN:
	case Event.SCROLL_ABSOLUTE:
			int delta;

			// The scroll bar has already moved; the difference between the old offset and its new
			// value is the shift to apply to the canvas.
			if ((delta = scrollOffset - scrollBar.getValue()) != 0)
		    	scrollBy(delta);
		    return true;
	default:
		    return super.handleEvent(e);
		}

		// After a header event the tooltip text is posted with event id 7689. A null text is
		// posted every time; other text is posted only when it changes.
		if (e.target == this) {
	    	if (e.y < headerHeight) {
				CellRenderer column = null;
				if (ready && e.x > size().width - scrollBar.size().width)
					column = sortDirectionTab;

				else column = tabAt(e.x);

				if (column != null) {
					// The tab that is already selected shows no tooltip.
					hoverText = (selectedTab == column) ? null : column.tooltip;
					if (hoverText == null || hoverText.equals(lastHoverText) == false) {
		    	    	postEvent(new Event(this, 7689, hoverText));
		    			lastHoverText = hoverText;
					}
				}
	    	}
		}

		if (cursorSupported) {
	    	setCursor(Cursor.getDefaultCursor());
		}

		// Returning false leaves the event unhandled, so AWT passes it on to the parent.
		return false;
	}

	/**
	 * Content height is rows*rowHeight - 2; for example 10 rows of 19 give 188. The offset is read
	 * back from the scroll bar so it follows any adjustment made there. LIST_DESELECT is posted on
	 * every call while nothing is selected.
	 */
	protected final void updateScrollBar() {
		int viewHeight = canvas.size().height;
		int lines = items.size();
		int virtualHeight = lines*rowHeight - 2;

	    scrollBar.setValues(scrollOffset, viewHeight, 0, virtualHeight);
	    scrollOffset = scrollBar.getValue();

		if (selectedRow < 0) postEvent(new Event(this, Event.LIST_DESELECT, null));
    }

	public final void resize(int width, int height) {
		super.resize(width, height);
		// The canvas gets everything except the scroll bar's width and the header's height.
		canvas.resize(width-scrollBar.size().width, height-headerHeight);
    }

	public final void resize(Dimension dim) {
		resize(dim.width, dim.height);
	}

	/**
	 * One scroll bar line equals one row.
	 */
	public final void setRowHeight(int height) {
		rowHeight = height;
		scrollBar.setLineIncrement(rowHeight);
		updateScrollBar();
		canvas.repaint();
	}

    public final void addTab(CellRenderer tab) {
		tabs.insertElementAt(tab, tabs.size());
		// The tab keeps a reference back to this list.
		tab.owner = this;
    }

	public final void addItem(PropertyHolder item) {
		// The end position is only a default; insertItem uses the sorted slot when a tab is
		// selected.
		insertItem(item, items.size());
    }

    public final synchronized void setItemAt(PropertyHolder item, int row) {
        // A fresh ComponentFactory replaces the old entry, so colors, style and enabled state set
        // on the old entry are not carried over.
        items.setElementAt(new ComponentFactory(item), row);

		// Sorted lists get a full delayed repaint; otherwise only that row is repainted after 200
		// ms.
		if (selectedTab != null) scheduleRepaint(200L);
		else repaintRegion(200L, row);
    }

	public final boolean removeItem(PropertyHolder item) {
	    int row = indexOfItem(item);
	    int rowY;
	    int numHidden = 0;

	    if (row != -1) {
			TabBar list = this;
			// A removed selected row passes the selection to a neighbour. The last row selects the
			// one above it, or clears the selection if it was the only row. Otherwise the next row
			// is selected and then decremented, because removal shifts it up. Example: removing
			// selected row 2 of 5 selects row 3, whose item then sits at row 2.
			if (list.selectedRow == row) {
				if (row == list.items.size() - 1) list.setSelectedIndex(row - 1);
				else {
					list.setSelectedIndex(row + 1);
					list.selectedRow--;
		    	}
			} else if (list.selectedRow > row) list.selectedRow--;
			list.items.removeElementAt(row);
	    	rowY = list.rowY(row);
		    Dimension size = list.canvas.size();

	    	// A row that is off screen, or a list that is not showing, only needs the scroll bar
	    	// updated.
	    	if (rowY >= size.height || rowY <= -list.rowHeight || list.isShowing() == false) {
				list.updateScrollBar();
				return true;
	    	}

			// For a row partly above the top, only its visible pixels are closed. Example: rowY -5
			// and rowHeight 19 give a shift of 14 from y 0.
			if (rowY < 0) {
				numHidden = rowY;
				rowY = 0;
			}

	    	numHidden += list.rowHeight;
	    	int max = list.scrollBar.getMaximum();

	    	// Near the bottom of the scroll range, the rows above come down instead of the rows
	    	// below moving up. A small offset is scrolled back to 0 first; otherwise the offset
	    	// drops by one row.
	    	if (list.scrollOffset > max - list.rowHeight && max != 0 && list.scrollOffset != 0) {
				if (list.scrollOffset < list.rowHeight) {
					int y = rowY + list.scrollOffset;
					list.scrollPixels(list.scrollOffset, list.scrollOffset);
					Graphics g = list.canvas.scrollArea(y, size.width, size.height - y - 1, -numHidden);
					list.canvas.paint(g);
					g.dispose();
				}

		    	else {
					list.scrollOffset -= list.rowHeight;
					Graphics g = list.canvas.scrollArea(0, size.width, rowY + list.rowHeight, list.rowHeight);
					list.canvas.paint(g);
					g.dispose();
		    	}
	    	}

	    	else {
				// The usual case: the rows below the removed one move up over its pixels.
				Graphics g = list.canvas.scrollArea(rowY, size.width, size.height - rowY - 1, -numHidden);
				list.canvas.paint(g);
				g.dispose();
			}

	    	list.updateScrollBar();
	    	return true;
		}

		return false;
	}

	/**
	 * Resets selection, scroll position and scroll bar range, then posts LIST_DESELECT.
	 */
	public final synchronized void clear() {
		items.removeAllElements();
		selectedRow = -1;
		scrollOffset = 0;
		scrollBar.setValues(0, 0, 0, 0);
		canvas.repaint();
		postEvent(new Event(this, Event.LIST_DESELECT, null));
	}

	/**
	 * The column's x is the sum of the body widths before it; its full canvas height is repainted.
	 */
	public final void repaintTab(CellRenderer tab) {
		int px = 0;
		int index;
		if ((index = tabs.indexOf(tab)) >= 0) {

			for (int i = 0; i < index; i++) {
				CellRenderer otab = (CellRenderer)tabs.elementAt(i);

				px += otab.columnWidth;
			}

			int width = ((CellRenderer)tabs.elementAt(index)).columnWidth;
			int height = canvas.size().height;
			if (isShowing()) {
				canvas.repaint(px, 0, width, height);
			}
		}
	}

	public final void repaintAll() {
		repaintIfShowing(0L);
	}

	private void repaintIfShowing(long offset) {
		if (isShowing())
			canvas.repaint(offset);
    }

	protected static void drawText(Graphics g, String text, int px, int width, int height)
    {
		// Top aligned at y 0, no strike-through, and no dots unless clipped.
		drawClippedText(g, text, px, 0, width, height, 0, false, 0);
    }

	protected static void drawClippedText(Graphics g, String text, int px, int py, int width, int height, int alignment, boolean strikeThrough, int addDots) {
		// Centers the ascent in the cell. Example: height 19 and ascent 11 give a baseline of py +
		// 14.
		int baseline = py + (height + g.getFontMetrics().getAscent()) / 2 - 1;
		FontMetrics metrics = g.getFontMetrics();
		int textWidth = metrics.stringWidth(text);
		// A non-zero addDots measures, and while clipping searches, as though "..." were appended.
		if (addDots != 0)
			textWidth = metrics.stringWidth(text + "...");
		if (textWidth > width) {
			int dotsWidth = metrics.stringWidth("...");
			int length = text.length();
			int low = 0;
			int high = length;
			int mid = length;
			String s = text;

			/* binary search for the longest prefix that fits together with the dots */
			while (high > low) {
				s = text.substring(0, mid);
				textWidth = metrics.stringWidth(s) + dotsWidth;
				if (addDots != 0)
					textWidth = metrics.stringWidth(s + "...") + dotsWidth;

				if (textWidth <= width && mid == length)
					break;

				if (textWidth < width)
					low = mid + 1;
				else high = mid;
				mid = (low + high) / 2;
			}

			// The last probe may not fit; the longest prefix that did is low - 1 long.
			text = text.substring(0, (low > 0) ? low - 1 : 0) + "...";
		}
		g.drawString(text, px, baseline);
		// The red line spans the measured text width at mid-height.
		if (strikeThrough) {
			g.setColor(Color.red);
			g.drawLine(px, py + height / 2, px + textWidth, py + height / 2);
		}
	}

	/**
	 * Works out one tab's header x and width the same way paint() lays tabs out, so a single tab
	 * can be redrawn pressed or released. The sort direction cell fills the scroll bar strip; the
	 * last tab stretches up to that strip.
	 */
	private void paintTab(Graphics g, CellRenderer tab, boolean pressed, boolean selected) {
		int	width;
		int offset;
		Dimension size = size();
		int edge = ((ready) ? scrollBar.size().width : 2);

		if (tab == sortDirectionTab) {
	    	width = edge - 2;
	    	offset = size.width - edge + 1;
		}

		else {
	    	int px = 1;
	    	int index = tabs.indexOf(tab);

	    	for (int i = 0; i < index; i++) {
				CellRenderer ctab = (CellRenderer)tabs.elementAt(i);
				px += ctab.headerWidth;
				// A tab that follows a zero-width header is shifted by that hidden tab's column
				// width, as paint() does.
				if (i > 0) {
		    		ctab = (CellRenderer)tabs.elementAt(i - 1);
		    		if (ctab.headerWidth == 0) px += ctab.columnWidth;
				}
			}

	    	offset = px;
	    	if (index == tabs.size() - 1)	{
				width = size.width - offset - edge + 1;
	    	} else {
				width = tab.columnWidth;
				if (index > 0) {
		    		CellRenderer ctab = (CellRenderer)tabs.elementAt(index - 1);
		    		if (ctab.headerWidth == 0) width += ctab.columnWidth;
				}
	    	}
		}

		paintTabAt(g, tab, offset, width, headerHeight, pressed, selected);
    }

	private void paintTabAt(Graphics g, CellRenderer tab, int px, int width, int height, boolean armed, boolean selected) {
		 // Armed or selected tabs use the darker fill and swap the bevel's light and dark edges,
		 // so they look pushed in.
		 Color color = (armed || selected) ? activeColor : normalColor;
	     Color color1 = color.brighter();
	     Color color2 = color.darker();

	     g.setColor(color);
	     g.fillRect(px + 1, 2, width - 2, height - 3);
	     g.setColor((armed || selected) ? color2 : color1);
	     g.drawLine(px, 1, px, height - 1);
	     g.drawLine(px, 1, px + width - 1, 1);
	     g.setColor((armed || selected) ? color1 : color2);
	     g.drawLine(px + width - 1, height - 1, px + width - 1, 1);
	     g.drawLine(px, height - 1, px + width - 1, height - 1);

		 if (tab == sortDirectionTab) {
			int boxHeight = 4, boxWidth = 4;
			int px1 = width;
			int py1 = height;
			g.setColor(Color.black);

			/* sort direction arrow */
			for (int i = 0; i < boxWidth; i++) {
				// Four lines of growing width. When ascending they run from y mid-4 down to mid+2,
				// narrow at the top, giving an upward triangle; when descending the y values are
				// mirrored.
				int	y = py1/2 + ((ascending) ? ((i << 1) - boxHeight) : -((i << 1) - boxHeight));
				int x1 = (px1/2 - (i + 1)) + px;
				int x2 = (px1/2 + (i - 1)) + px;
				g.drawLine(x1, y, x2, y);
			}
			return;
		 }

	     tab.paintValue(g, px, width, height, armed, selected);
    }

	public final void setAlternateNames(boolean flag) {
	    this.alternateNames = flag;
	}

	public final void setCompact(boolean compact) {
	    this.compact = compact;
	}

	public final boolean isCompact() {
	    return compact;
	}

	/**
	 * Draws the outer frame, the line under the header, then each header tab left to right. Each
	 * width is clipped so no tab reaches into the scroll bar strip.
	 */
	public final void paint(Graphics g) {
	    int	px = 1;
		int offset = 0;
		int last = -1;
	    int edge = (ready) ? scrollBar.size().width : 2;
		Dimension size = size();

		g.setColor(Color.black);
		g.drawRect(0, 0, size.width-1, size.height - 1);
		g.drawLine(0, headerHeight, size.width - 1, headerHeight);

		if (headerHeight > 0) {

			int tabCount = tabs.size();
			int width;

	    	for (int i = 0; i < tabCount && px < size.width - 1; i++) {
				CellRenderer tab = (CellRenderer)tabs.elementAt(i);
				if (i  == tabCount - 1)	{
		    		width = size.width - px - edge + 1;
				} else {
		    		width = tab.headerWidth;
		    		// A tab after a zero-width header also spans that tab's body column width.
		    		if (last == 0) width += offset;

		    		if (px + width >= size.width - edge) {
						width = size.width - px - edge + 1;
		    		}
				}

				if (width != 0) paintTabAt(g, tab, px, width, headerHeight, false, tab == selectedTab);
				px += width;
				offset = tab.columnWidth;
				last = width;
			}

			// The sort direction tab sits above the scroll bar and is drawn only once activated.
			if (ready) paintTab(g, sortDirectionTab, false, false);
		}
    }

	public final void update(Graphics g) {
		// update skips AWT's default clear of the background; paint draws straight over the old
		// contents.
		paint(g);
	}

	/**
	 * Stores the flag on the row's entry and repaints that row.
	 */
	private synchronized void setEntryEnabled(int row, boolean flag) {
		ComponentFactory entry = (ComponentFactory)items.elementAt(row);
	    entry.enabled = flag;
		repaintRegion(0L, row);
	}

	public final synchronized void setItemEnabled(PropertyHolder item, boolean mode) {
		int row;
		if ((row = indexOfItem(item)) >= 0) setEntryEnabled(row, mode);
	}

	/**
	 * Colors are stored for any item. Rank, flags and style are set only when a RoomUser is given,
	 * and both `level` and `rank` take the user's rank.
	 */
	private synchronized void applyStyle(RoomUser user, int row, Color fg, Color ac, Color bg, int style) {
		ComponentFactory entry = (ComponentFactory)items.elementAt(row);
	    entry.foreground = fg;
	    entry.accent = ac;
		entry.background = bg;

		if (user != null) {
			entry.level = user.rank;
			entry.rank = user.rank;
			// Flagged needs flag 41 and a non-zero rank.
			entry.flagged = user.hasFlag(41) && user.rank != 0;
			entry.locked = user.hasFlag(23);
			entry.visible = user.hasFlag(0);
			entry.style = style;
		}

		repaintRegion(0L, row);
	}

	public final synchronized void setItemColors(PropertyHolder user, Color fg, Color ac, Color bg) {
		// Style 0 gives no row outline in paintRow.
		setItemColorsAt(user, fg, ac, bg, 0);
	}

	public final synchronized void setItemColorsAt(PropertyHolder user, Color fg, Color ac, Color bg, int style) {
		int row;
	    if ((row = indexOfItem(user)) >= 0) {
			if (user instanceof RoomUser)
		    	applyStyle((RoomUser)user, row, fg, ac, bg, style);

			else applyStyle(null, row, fg, ac, bg, style);
	    }
	}

	/**
	 * Returns the live vector itself, not a copy; changes made through it skip selection and
	 * scroll upkeep.
	 */
	static Vector itemsOf(TabBar bar) {
		return bar.items;
	}

	static Color getAccentColor() {
		return ACCENT_COLOR;
	}

    /**
     * The header height is prefHeight. The cursor probe runs once per class, and a Throwable marks
     * cursors unsupported. The scroll bar must exist before setRowHeight, which sets its line
     * increment. The canvas takes the left cell with a top inset of one row height; the scroll bar
     * takes the right cell, filled vertically below the header.
     */
    private TabBar(int prefHeight) {
	    sortDirectionTab = new CellRenderer(null, null);
		sortDirectionTab.sortable = true;
		sortDirectionTab.tooltip = Localizer.getString(464);

		if (!initialized) {
	    	initialized = true;
	    	try {
				setCursor(Cursor.getDefaultCursor());
			    cursorSupported = true;
	    	}
	    	catch (Throwable e) {
				cursorSupported = false;
	    	}
		}

		headerHeight = prefHeight;
		setBackground(Color.white);
		canvas.setBackground(Color.white);
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();

		setLayout(layout);

		scrollBar = new PortableScrollbar();
		setRowHeight(19);
		constraints.insets = new Insets(rowHeight, 1, 1, 0);
		constraints.weightx = 1.0;
		constraints.weighty = 1.0;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.gridheight = GridBagConstraints.REMAINDER;
		constraints.gridwidth = GridBagConstraints.RELATIVE;
		layout.setConstraints(canvas, constraints);
		add(canvas);

		constraints.insets = new Insets(prefHeight, 0, 0, 0);
		constraints.weightx = 0.0;
		constraints.fill = GridBagConstraints.VERTICAL;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		layout.setConstraints(scrollBar, constraints);
		add(scrollBar);

        setFont(Fonts.dialogPlain);
	}

    public TabBar() {
    	// 18 pixels is the default header height.
    	this(18);
    }
}
