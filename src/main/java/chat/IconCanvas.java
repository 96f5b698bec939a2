/*
 * Draws one page of icons from the owning IconGridPanel's list in a centered grid of 37x35 cells
 * on a 43x41 pitch, and turns mouse presses and drags into selections. The canvas keeps no paging
 * state of its own. cellBounds, paint and handleEvent each recompute the layout from the current
 * canvas size and owner.computeGridSize(), and read owner.firstIndex and owner.selectedIndex, so a
 * page change made by the panel shows on the next paint. paint also writes back to the owner: when
 * every item fits on one page it resets firstIndex to 0 and deactivates both arrow buttons. Cell
 * numbers given to cellBounds and drawSelectionFrame count from firstIndex, not from the start of
 * the list.
 */
package chat;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

public final class IconCanvas extends Canvas {
    /**
     * The panel whose model, page size, first and selected indexes and arrow buttons this canvas
     * reads and updates.
     */
    private final IconGridPanel owner;

    /**
     * Maps a page-relative cell number to its box, filling the grid row by row. Adding 6 (the gap,
     * 43-37 and 41-35) before halving centers the block of cells without a trailing gap after the
     * last column and row.
     */
    final Rectangle cellBounds(int cell) {
        // Determine size of canvas
	Dimension canvas = size();

        // Determine number of cells in grid
        Dimension grid = owner.computeGridSize();
        int width = grid.width,
            height = grid.height;

        // Cells are 37 wide and 35 high, spaced 43 by 41
        // Compute centered origin
        int left = (canvas.width+6 - width * 43);
        int top = (canvas.height+6 - height * 41);
        left /= 2;
        top /= 2;

        // Example: canvas 180 wide, 4 columns gives left (180+6-172)/2 = 7, so cell 5 (column 1,
        // row 1) starts at x = 7+43 = 50.
        int x = left + (cell % width) * 43;
        int y = top + (cell / width) * 41;
        return new Rectangle(x, y, 37, 35);
    }

    public final boolean imageUpdate(Image img, int infoflags,
                                     int x, int y, int width, int height) {
	// Partial updates return true and draw nothing; only a complete image triggers a repaint, and
	// returning false then stops further notifications.
	if ((infoflags & ALLBITS) != 0) {
            repaint();
            return false; // image fully loaded
	}
        return true;
    }

    /**
     * Uses its own context from getGraphics() so select() can call it outside a paint cycle; if
     * the canvas has no graphics context yet, nothing is drawn.
     */
    final void drawSelectionFrame(int cell) {
        Graphics g = getGraphics();
        if (g != null) {
            Rectangle r = cellBounds(cell);
            int left = r.x;
            int top = r.y;
            int right = left + r.width;
            int bottom = top + r.height;
            Color dark = new Color(115, 115, 115);

            // Black outline with clipped corners on the cell edge, then a black rectangle inset
            // four pixels.
            g.setColor(Color.black);
            g.drawLine(left, bottom-2, left, top+2);
            g.drawLine(left, top+2, left+2, top);
            g.drawLine(left+2, top, right-2, top);
            g.drawLine(right-2, top, right, top+2);
            g.drawLine(right, top+2, right, bottom-2);
            g.drawLine(right, bottom-2, right-2, bottom);
            g.drawLine(right-2, bottom, left+2, bottom);
            g.drawLine(left+2, bottom, left, bottom-2);

            g.drawLine(left+5, top+4, right-5, top+4);
            g.drawLine(right-4, top+5, right-4, bottom-5);
            g.drawLine(right-5, bottom-4, left+5, bottom-4);
            g.drawLine(left+4, bottom-5, left+4, top+5);

            // White lightens the outer left and top and the band just outside the inner right and
            // bottom; the gray lines below shade the opposite sides.
            g.setColor(Color.white);
            g.drawLine(left+1, bottom-2, left+1, top+2);
            g.drawLine(left+2, top+1, right-2, top+1);
            g.drawLine(right-2, top+5, right-2, bottom-5);
            g.drawLine(right-2, bottom-5, right-4, bottom-3);
            g.drawLine(right-4, bottom-3, left+5, bottom-3);

            g.setColor(dark);
            g.drawLine(right-1, top+2, right-1, bottom-2);
            g.drawLine(right-2, bottom-1, left+2, bottom-1);
            g.drawLine(left+4, bottom-4, left+3, bottom-5);
            g.drawLine(left+3, bottom-5, left+3, top+5);
            g.drawLine(left+3, top+5, left+5, top+3);
            g.drawLine(left+5, top+3, right-5, top+3);
            g.drawLine(right-5, top+3, right-4, top+4);

            g.dispose();
        }
    }

    /**
     * The Graphics argument is not used; the frame and each icon are drawn through fresh contexts
     * from getGraphics().
     */
    public final void paint(Graphics g) {
	if (!isShowing()) return;

        // Determine the range of images to display
        int num = owner.model.size();
        int groupSize = owner.getPageSize();

        // See if all items fit on one page
        if (num <= groupSize) {
            // Nothing to page through, so the range shrinks to the list size and the page is
            // pinned to the start.
            groupSize = num;
            owner.firstIndex = 0;           // start with first item

            // Disable page buttons
            owner.prevButton.deactivate();
            owner.nextButton.deactivate();
        } else {
            // Enable page buttons
            owner.prevButton.activate();
            owner.nextButton.activate();
        }
        // Example: 30 items, 12 per page, firstIndex 24 gives 36, clamped to 30, so the last page
        // shows 6 icons.
        int lastIndex = owner.firstIndex + groupSize;
        if (lastIndex > num) {
            lastIndex = num;
        }

        // Draw shadowbox around selection
	if (owner.selectedIndex >= owner.firstIndex &&
	    owner.selectedIndex < lastIndex) {
	    // The frame is drawn only when the selection is on the visible page.
	    drawSelectionFrame(owner.selectedIndex - owner.firstIndex);
        }

        // Display icons
        for (int i = owner.firstIndex; i < lastIndex; i++) {
            Graphics g2 = getGraphics();
            if (g2 != null) {
                // Each model entry must be a Badge. Passing this as observer lets imageUpdate
                // repaint once a still-loading icon is complete.
                Image img = ((Badge)owner.model.get(i)).icon;
                // Icons are placed 1 + 13/2 = 7 pixels right and 1 + 11/2 = 6 pixels down from the
                // cell corner.
                Rectangle r = cellBounds(i - owner.firstIndex);

                // Icons are 24x24. Center them.
                g2.drawImage(img, 1 + r.x + (r.width - 24)/2,
                                  1 + r.y + (r.height - 24)/2, this);
                g2.dispose();
            }
        }
    }

    public final void update(Graphics g) {
	// We don't ever clear the canvas. We just paint on it.
	// Hence, this override.
	paint(g);
    }

    /**
     * Recomputes the same centered origin as cellBounds to turn the pointer position into a cell
     * and then into a model index.
     */
    public final boolean handleEvent(Event event) {
        switch (event.id) {
        case Event.MOUSE_DOWN:
        case Event.MOUSE_DRAG:
            Dimension canvas = size();
            Dimension grid = owner.computeGridSize();
            int num = owner.model.size();
            int width = grid.width,
                height = grid.height;
            int left = (canvas.width+6 - width * 43);
            int top = (canvas.height+6 - height * 41);
            int row, col;
            left /= 2;
            top /= 2;

            // What row in the grid is this in?
            row = (event.y - top) / 41;
            // Presses in the margins are clamped to the nearest edge column or row, so any point
            // on the canvas maps to a cell. Integer division also rounds small negative offsets to
            // 0.
            col = (event.x - left) / 43;
            if (col >= width) {
                col = width - 1;    /* rightmost */
            } else if (col < 0) {
                col = 0;            /* leftmost */
            }
            if (row >= height) {
                row = height - 1;   /* bottom */
            } else if (row < 0) {
                row = 0;            /* top */
            }

            // Select item under cursor
            row = row*width + col + owner.firstIndex;
            if (row < num && row != owner.selectedIndex) {
                owner.select(row);
            }
            // Mouse down and drag are consumed even when nothing changes; other events go to the
            // superclass.
            return true;
        }
        return super.handleEvent(event);
    }

    /**
     * Room for exactly one cell.
     */
    public final Dimension minimumSize() {
        return new Dimension(37, 35);
    }

    public IconCanvas(IconGridPanel owner) {
        this.owner = owner;
        // Initial size until the layout assigns a real one.
        super.resize(50, 50);
    }
}
