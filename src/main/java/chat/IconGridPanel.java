package chat;

import java.awt.Dimension;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Panel;
import java.awt.Rectangle;

/**
 * Paged grid of Badge icons between two arrow buttons. selectedIndex and firstIndex are indexes
 * into model. firstIndex is the first item of the page on screen, a multiple of the page size.
 */
public final class IconGridPanel extends Panel {
    // The model is accessed directly by IconCanvas.
    public EntryList model = new EntryList();
    /**
     * -1 means no selection.
     */
    protected int selectedIndex = -1;
    protected int firstIndex = 0;

    // The Canvas portion that displays our grid
    private IconCanvas grid = new IconCanvas(this);
    protected ArrowButton prevButton = new ArrowButton(0);
    protected ArrowButton nextButton = new ArrowButton(1);

    public final void select(int index) {
        // Remember previous selection
	int oldSelection = selectedIndex;
	selectedIndex = index;
	int groupSize = getPageSize();
        // A page size of 0 comes from a canvas smaller than one 43x41 cell, or from an empty
        // model. It would divide by zero below.
        if (groupSize == 0) {
            return;             // no cells available
        }
        // Start of the page holding the selection. For example, a 12-cell page and index 17 give
        // 12.
        int group = groupSize * (selectedIndex / groupSize);

        // Repaint grid if group changed
        if (group != firstIndex) {
            firstIndex = group;
            eraseGrid();
            grid.repaint();
            return;
        }

        // Erase outline of old selection
        Graphics g = grid.getGraphics();
        if (g != null) {
            // Each drawRect covers width+1 by height+1 pixels. Five of them, inset 0 to 4, cover
            // the pixel rings that drawSelectionFrame paints.
            Rectangle r = grid.cellBounds(oldSelection - group);
            int cx = r.x,
                cy = r.y,
                cheight = r.height,
                cwidth = r.width;

            g.setColor(grid.getBackground());
            for (int i = 0; i <= 4; i++) {
                g.drawRect(cx, cy, cwidth, cheight);
                cx++;
                cy++;
                cheight -= 2;
                cwidth -= 2;
            }

            g.dispose();
        }

	// Draw outline of new selection
        grid.drawSelectionFrame(selectedIndex - group);
    }

    /**
     * Casts to Badge, so the model must hold only Badge entries. The caller must ensure a
     * selection exists.
     */
    public final Badge getSelectedItem() {
	return (Badge)model.get(selectedIndex);
    }

    // Compute the size (in cells) of a full page
    protected final Dimension computeGridSize() {
        // Cell pitch is 43x41. When the area holds more cells than items, columns are tried upward
        // from ceil(sqrt(n)), and the first column count whose row count fits is used. For
        // example, 430x205 gives 10x5; with 7 items, 3 columns need 3 rows, giving 3x3.
        Dimension size = grid.size();

        // Determine how many icons we can fit laterally
        int height,
            width = size.width / 43;

        // Determine how many can vertically given that width
        height = size.height / 41;

        // Check number of items it can hold
        if (width * height > model.size()) {
            // Can it hold them arranged more squarely?
            for (int count = (int)Math.ceil(Math.sqrt(model.size()));
                 count < width;
                 count++) {
                // With an empty model this is 0f/0, which is NaN and casts to 0. The page then
                // becomes 0x0.
                int h = (int)Math.ceil((float)model.size() / count);
                if (h <= height) {
                    width = count;
                    height = h;
                    break;
                }
            }
        }
        return new Dimension(width, height);
    }

    // Compute the largest number of images we can display in our client area
    protected final int getPageSize() {
        Dimension dim = computeGridSize();
        return dim.height * dim.width;
    }

    /**
     * The canvas gets the width left after both arrow buttons, with prevButton's width counted
     * twice.
     */
    public final void resize(int w, int h) {
        w -= 2 * prevButton.size().width;
	grid.resize(w, h);
    }

    /**
     * Any action not from nextButton pages backward.
     */
    public final boolean action(Event event, Object arg) {
        int groupSize = getPageSize();
	int count = model.size();
	if (event.target == nextButton) {
            firstIndex += groupSize;
        } else {
            firstIndex -= groupSize;
        }

        // Handle wraparound
        if (firstIndex >= count) {
            firstIndex = 0;
        } else if (firstIndex < 0) {
            // Jumps to the start of the last page. For example, 25 items on 12-cell pages give 24.
            firstIndex = count-1 - ((count-1) % groupSize);
        }

        eraseGrid();
        grid.repaint();
	return true;
    }

    /**
     * update() never clears, so the old page must be wiped before repainting.
     */
    private void eraseGrid() {
        Graphics g = grid.getGraphics();
        if (g != null) {
            Dimension size = grid.size();
            g.setColor(grid.getBackground());
            g.fillRect(0, 0, size.width, size.height);
            g.dispose();
        }
    }

    /**
     * All three components share gridheight REMAINDER and sit in one row. Only the grid has weight
     * and fill, so only it grows.
     */
    public IconGridPanel() {
        GridBagLayout gb = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        setLayout(gb);

        // Add left button
        gbc.gridheight = GridBagConstraints.REMAINDER;
        gb.setConstraints(prevButton, gbc);
        add(prevButton);

        // Add grid
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.BOTH;
        gb.setConstraints(grid, gbc);
        add(grid);

        // Add right button
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.fill = GridBagConstraints.NONE;
        gb.setConstraints(nextButton, gbc);
        add(nextButton);

        // Set button labels
        prevButton.setLabels(Localizer.getString(463), null);
        nextButton.setLabels(Localizer.getString(463), null);
    }
}
