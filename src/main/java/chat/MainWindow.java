/*
 * Opens the main application frame, holding one MainPanel that fills it, sized from the screen and
 * placed near the centre. Menu selections go to the panel, closing the window closes the panel's
 * session, and focus that lands on the panel moves to its input field.
 */
package chat;

import java.awt.Dimension;
import java.awt.Event;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.MenuItem;
import java.awt.Toolkit;

public final class MainWindow extends BaseFrame
{
    MainPanel mainPanel;

    /**
     * Menu events return the panel's result and never reach super.handleEvent. All other events do
     * reach it, after the close and focus handling.
     */
    public final boolean handleEvent(Event e)
    {
        if ((e.target instanceof MenuItem))
            return this.mainPanel.handleEvent(e);
        if (e.id == Event.WINDOW_DESTROY)
            this.mainPanel.session.close();
        if (e.id == Event.GOT_FOCUS)
            if (e.target == this.mainPanel)
                this.mainPanel.inputField.requestFocus();
        return super.handleEvent(e);
    }

    public MainWindow(AppContext client)
    {
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();
        setLayout(gridbag);
        this.mainPanel = new MainPanel(client, this);
        Dimension d;
        // Width is capped to 1024 when wider, or to 800 when between 801 and 1024; height likewise
        // to 768 or 600. Then 80 comes off the width, and 50 off the height with option 52 or 70
        // without. For example, 1280x1024 gives 944 by 718 or 698. Non-zero BaseApplet sizes
        // override both results.
        if ((d = Toolkit.getDefaultToolkit().getScreenSize()).width > 1024)
            d.width = 1024;
        else if (d.width > 800)
            d.width = 800;
        if (d.height > 768)
            d.height = 768;
        else if (d.height > 600)
            d.height = 600;
        d.width -= 80;
        d.height -= 80 - (client.hasOption(52) ? 30 : 10);
        if (BaseApplet.windowWidth > 0)
            d.width = BaseApplet.windowWidth;
        if (BaseApplet.windowHeight > 0)
            d.height = BaseApplet.windowHeight;
        resize(d.width, d.height);
        Dimension d2 = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension d3 = size();
        int y;
        // Centred horizontally; vertically centred but never more than 100 pixels below the top.
        if ((y = (d2.height - d3.height) / 2) > 100)
            y = 100;
        move((d2.width - d3.width) / 2, y);
        // 0 is REMAINDER and fill 1 is BOTH, so the panel takes the whole frame and grows with it.
        constraints.gridwidth = 0;
        constraints.gridheight = 0;
        constraints.fill = 1;
        constraints.weightx = 1.0d;
        constraints.weighty = 1.0d;
        gridbag.setConstraints(this.mainPanel, constraints);
        add(this.mainPanel);
        show();
        this.mainPanel.setVisible(true);
    }
}
