package chat;

import java.awt.Dimension;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Panel;
import java.awt.Rectangle;

/**
 * Paged grid of Smiley images between two arrow buttons. firstIndex is always a multiple of the
 * page size, and selectedIndex is -1 when nothing is selected.
 */
public final class PictureGridPanel extends Panel {
    // The model is accessed directly by PictureCanvas.
    public EntryList model = new EntryList();
    protected int selectedIndex = -1;
    protected int firstIndex = 0;

    // The Canvas portion that displays our grid
    private PictureCanvas grid = new PictureCanvas(this);
    protected ArrowButton prevButton = new ArrowButton(0);
    protected ArrowButton nextButton = new ArrowButton(1);

    public final void select(int index) {
        // Remember previous selection
	int oldSelection = selectedIndex;
	selectedIndex = index;
	int groupSize = getPageSize();
        // Zero when the canvas is under one 43x41 cell or the model is empty. It would divide by
        // zero below.
        if (groupSize == 0) {
            return;             // no cells available
        }
        // First index of the selection's page. For example, 12-cell pages and index 30 give 24.
        int group = groupSize * (selectedIndex / groupSize);

        // Repaint grid if group changed
        if (group != firstIndex) {
            // The new page gets a full repaint, so no frame needs erasing here.
            firstIndex = group;
            grid.repaint();
            return;
        }

        // Erase outline of old selection
        Graphics g = grid.getGraphics();
        if (g != null) {
            // Five drawRects inset 0 to 4, each covering width+1 by height+1 pixels, overpaint
            // exactly the rings the selection frame uses.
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
     * Casts to Smiley, so the model must hold only Smiley entries. The caller must ensure a
     * selection exists.
     */
    public final Smiley getSelectedItem() {
	return (Smiley)model.get(selectedIndex);
    }

    // Compute the size (in cells) of a full page
    protected final Dimension computeGridSize() {
        // Pitch is 43x41. Spare cells trigger a squarer layout, searching from ceil(sqrt(n))
        // columns. For example, 10 items in a 10x5 area give 4 columns of 3 rows.
        Dimension size = grid.size();

        // Determine how many icons we can fit laterally
        int height,
            width = size.width / 43;

        // Determine how many can vertically given that width
        height = size.height / 41;

        // Check number of smileys it can hold
        if (width * height > model.size()) {
            // Can it hold them arranged more squarely?
            for (int count = (int)Math.ceil(Math.sqrt(model.size()));
                 count < width;
                 count++) {
                // An empty model gives 0f/0, which is NaN and casts to 0, so the page becomes 0x0.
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
     * Both arrow buttons are taken as prevButton's width.
     */
    public final void resize(int w, int h) {
        w -= 2 * prevButton.size().width;
	grid.resize(w, h);
    }

    /**
     * Anything other than nextButton pages backward.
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
            // Back from the first page lands on the last page's start. For example, 30 items on
            // 12-cell pages give 24.
            firstIndex = count-1 - ((count-1) % groupSize);
        }

        // Erase grid
        Graphics g = grid.getGraphics();
        Dimension size = grid.size();
        // The canvas never clears itself, so the old page is wiped here.
        g.setColor(grid.getBackground());
        g.fillRect(0, 0, size.width, size.height);
        g.dispose();
        grid.repaint();
	return true;
    }

    /**
     * Buttons share gridheight REMAINDER, forming one row. Only the grid stretches.
     */
    public PictureGridPanel(AppContext ctx) {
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
        prevButton.setLabels(Localizer.getString(495), null);
        nextButton.setLabels(Localizer.getString(495), null);
    }
}
