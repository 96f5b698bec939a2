/*
 * Draws one page of pictures from the owning PictureGridPanel's list in a centered grid of 37x35
 * cells on a 43x41 pitch, and selects the cell under a mouse press or drag. Layout is never
 * stored. cellBounds, paint and handleEvent each derive it from the canvas size and
 * owner.computeGridSize(), together with owner.firstIndex and owner.selectedIndex, so the panel
 * changes pages just by updating those fields and repainting. paint also writes to the owner: when
 * every item fits on one page it resets firstIndex to 0 and deactivates both arrow buttons. Image
 * loading drives relayout as well as repainting through imageUpdate.
 */
package chat;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

public final class PictureCanvas extends Canvas {
    /**
     * The panel whose model, page size, first and selected indexes and arrow buttons this canvas
     * reads and updates.
     */
    private final PictureGridPanel owner;

    /**
     * Maps a page-relative cell number to its box, filling rows left to right. The added 6 (the
     * gap between cells) keeps the block centered without a trailing gap.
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

        // Example: canvas 100 high, 2 rows gives top (100+6-82)/2 = 12, and cell 3 in a 2-column
        // grid sits at row 1, y = 12+41 = 53.
        int x = left + (cell % width) * 43;
        int y = top + (cell / width) * 41;
        return new Rectangle(x, y, 37, 35);
    }

    public final boolean imageUpdate(Image img, int infoflags,
				     int x, int y, int width, int height) {
        // A failed image ends notifications at once.
        if ((infoflags & ERROR) != 0) {
            return false;	// The image failed to load
        }

	// While shown, every update re-lays out and validates the parent, then this canvas, and
	// repaints.
	if (isShowing()) {
            // If the parent's layout throws, this update is skipped, but returning true keeps
            // notifications coming so a later one retries.
            try {
                getParent().doLayout();
                getParent().validate();
            } catch (Exception e) {
                // Layout failed; keep receiving updates
                return true;
	    }
	    doLayout();
	    repaint();
	}
	// Only a complete image ends notifications; all other updates return true.
	if ((infoflags & ALLBITS) != 0) {
	    return false;	// Done loading the image
	}
	return true;
    }

    /**
     * Draws through its own context from getGraphics(), so select() can call it outside paint;
     * with no graphics context it does nothing. The cell number is page-relative.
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

            // Black clipped-corner outline on the cell edge plus a black rectangle inset four
            // pixels.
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

            // White and then gray lines on opposite sides of both outlines give the frame its
            // shaded bevel.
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
     * The Graphics argument is ignored; all drawing goes through fresh contexts from
     * getGraphics().
     */
    public final void paint(Graphics g) {
	if (!isShowing()) return;

        // Determine the range of images to display
        int num = owner.model.size();
        int groupSize = owner.getPageSize();

        // See if all items fit on one page
        if (num <= groupSize) {
            // Everything fits, so the visible range is the whole list starting at index 0.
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
        // Clamped so a short last page stops at the end of the list, e.g. 10 items, 4 per page,
        // firstIndex 8 gives 12, cut to 10.
        int lastIndex = owner.firstIndex + groupSize;
        if (lastIndex > num) {
            lastIndex = num;
        }

        // Draw shadowbox around selection
	if (owner.selectedIndex >= owner.firstIndex &&
	    owner.selectedIndex < lastIndex) {
	    // The frame is drawn only if the selection falls on this page.
	    drawSelectionFrame(owner.selectedIndex - owner.firstIndex);
        }

        // Display images
        for (int i = owner.firstIndex; i < lastIndex; i++) {
            Graphics g2 = getGraphics();
            if (g2 != null) {
                // Each model entry must be a Smiley. With this canvas as observer, imageUpdate
                // relays out and repaints as the picture loads.
                Image img = ((Smiley)owner.model.get(i)).image;
                // Pictures are placed 1 + 17/2 = 9 pixels right and 1 + 15/2 = 8 pixels down from
                // the cell corner.
                Rectangle r = cellBounds(i - owner.firstIndex);

                // Images are 20x20. Center them.
                g2.drawImage(img, 1 + r.x + (r.width - 20)/2,
                                  1 + r.y + (r.height - 20)/2, this);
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
     * Uses the same origin arithmetic as cellBounds to turn the pointer into a cell and then a
     * model index.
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
            // Out-of-grid positions are clamped to the nearest edge cell; integer division already
            // maps small negative offsets to 0.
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
            // Mouse down and drag are always consumed; other events go to the superclass.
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

    public PictureCanvas(PictureGridPanel owner) {
        this.owner = owner;
        // Initial size until the layout assigns a real one.
        super.resize(50, 50);
    }
}
