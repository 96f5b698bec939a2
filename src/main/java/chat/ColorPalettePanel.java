/*
 * Shows a small color swatch that opens a popup Window holding a new ColorPicker just below itself
 * on a mouse press. The same press handler closes it on the next press, when that window loses
 * activation, or through dismiss. popupVisible and popupWindow are the shared state:
 * handlePopupEvent sets both when showing, and hidePopup clears both, so every closing path goes
 * through hidePopup. applyColor records a color in rgb, repaints the swatch and pushes the color
 * to the optional target components. loadColors separately fills colors and colorMap from the
 * model's color entries, optionally filtered by a flag.
 */
package chat;

import java.applet.Applet;
import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Hashtable;

public final class ColorPalettePanel extends Panel implements MouseListener, WindowListener {
    private ColorPicker picker;
    private Window popupWindow;
    private boolean popupVisible;
    /**
     * Packed ARGB value from Color.getRGB of the last applied color; it starts at 0 and only
     * applyColor changes it.
     */
    public int rgb;
    /**
     * Size reported by minimumSize and preferredSize; it is 25x25 until resize is called.
     */
    private int width;
    private int height;
    /**
     * Receives the applied color and may be null, in which case applyColor only changes this
     * panel.
     */
    private Component target;
    /**
     * Only when this and target are both set do the two components get the color as background,
     * whatever their type.
     */
    private Component secondaryTarget;
    private AppContext model;
    public boolean anyColor;
    public boolean showCustom;
    /**
     * Filled by loadColors in model order; it is null when a filtered load matches no entry.
     */
    public Color[] colors;
    /**
     * Maps each loaded Color to its entry name; Color keys compare by RGB value, so two entries
     * with the same value share one key and the later name wins.
     */
    private Hashtable colorMap;

    public ColorPalettePanel(AppContext model, Component target) {
        this.model = model;
        this.popupVisible = false;
        this.width = this.height = 25;
        this.anyColor = true;
        this.showCustom = false;
        this.setBackground(new Color(238, 238, 238));
        this.rgb = 0;
        this.target = target;
        // The panel listens to its own presses, which mousePressed forwards to handlePopupEvent.
        this.addMouseListener(this);
    }

    public ColorPalettePanel(AppContext model) {
        this(model, null);
    }

    public ColorPalettePanel(AppContext model, Component target, Component secondaryTarget) {
        this(model, target);
        this.secondaryTarget = secondaryTarget;
    }

    /**
     * Stores the new size so minimumSize and preferredSize follow resize calls.
     */
    public final void resize(int width, int height) {
        super.resize(width, height);
        this.width = width;
        this.height = height;
    }

    public final Dimension minimumSize() {
        return new Dimension(this.width, this.height);
    }

    public final Dimension preferredSize() {
        return this.minimumSize();
    }

    public final void windowActivated(WindowEvent event) {
    }

    public final void windowClosed(WindowEvent event) {
    }

    public final void windowClosing(WindowEvent event) {
    }

    /**
     * This panel is registered as the popup's window listener, so the popup losing activation
     * closes it.
     */
    public final void windowDeactivated(WindowEvent event) {
        this.handlePopupEvent(event);
    }

    public final void windowDeiconified(WindowEvent event) {
    }

    public final void windowIconified(WindowEvent event) {
    }

    public final void windowOpened(WindowEvent event) {
    }

    // Walks up the parents, adding their offsets to loc until the first window is reached, and
    // returns the nearest dialog or else the frame.
    private static Window findWindow(Component component, Rectangle loc) {
        // Set once a Window has been passed, so no further parent offsets are added after that
        // window's own position.
        boolean isWindowFound = false;

        while (component != null && !(component instanceof Frame)) {
            if ((component = component.getParent()) != null) {
                if (!isWindowFound && loc != null) {
                    // An applet's screen location is absolute, which turns loc into screen
                    // coordinates; other containers add their position relative to their parent.
                    if (component instanceof Applet) {
                        Point pt = component.getLocationOnScreen();
                        loc.x += pt.x;
                        loc.y += pt.y;
                    } else {
                        loc.x += component.getBounds().x;
                        loc.y += component.getBounds().y;
                    }
                }

                isWindowFound = component instanceof Window;
                if (component instanceof Dialog) {
                    break;
                }
            }
        }

        // Returns null if the parent chain ends without a Frame or Dialog, for example when the
        // component is not attached.
        return (Window)component;
    }

    /**
     * Does nothing while the popup is hidden, since hidePopup needs popupWindow to be non-null.
     */
    public final void dismiss() {
        if (this.popupVisible) {
            this.hidePopup();
        }

    }

    /**
     * Synchronized on this panel, so a show or hide sequence runs to completion before another
     * event changes popupVisible or popupWindow.
     */
    private synchronized void handlePopupEvent(AWTEvent event) {
        switch (event.getID()) {
            case WindowEvent.WINDOW_DEACTIVATED:
                if (this.popupVisible) {
                    this.hidePopup();
                }
                break;
            case MouseEvent.MOUSE_PRESSED:
                // A press while hidden opens the popup; a press while it is shown closes it.
                if (!this.popupVisible) {
                    ColorPalettePanel panel = this;

                    // Clears any leftover window and picker before building new ones, so each
                    // opening starts fresh.
                    if (panel.popupWindow != null && panel.popupWindow.isVisible()) {
                        panel.hidePopup();
                    }

                    if (panel.picker != null) {
                        panel.picker.removeAll();
                        panel.picker = null;
                    }

                    panel.picker = new ColorPicker(panel, panel.model);
                    // Starts as the panel's bounds relative to its parent; findWindow adds the
                    // parent offsets to it.
                    Rectangle rectangle1 = panel.getBounds();
                    // The nearest dialog or frame owns the popup, so a modal dialog does not
                    // block it.
                    Window owner = findWindow(panel, rectangle1);

                    if (panel.popupWindow != null) {
                        panel.popupWindow.removeAll();

                        try {
                            panel.popupWindow.dispose();
                        } catch (Exception exception1) {
                        }

                        panel.popupWindow = null;
                    }

                    // popupWindow is null at this point, so a new Window is made for the owner and
                    // the picker goes into its center.
                    if (panel.popupWindow == null || !panel.popupWindow.equals(new Window(owner))) {
                        panel.popupWindow = new Window(owner);

                        panel.popupWindow.setLayout(new BorderLayout());
                        panel.popupWindow.add(panel.picker);
                    }

                    // Places the popup directly under the swatch with a starting size of 300x220.
                    rectangle1.y += rectangle1.height;
                    rectangle1.width = 300;
                    rectangle1.height = 220;
                    int screenHeight = this.getToolkit().getScreenSize().height;
                    // For a 768-pixel screen and a 25-pixel panel whose top is at 575, y is 600
                    // and 768 - 820 leaves under 30, so the popup flips above the swatch: 600 -
                    // 245 = 355, ending at the panel's top.
                    if (screenHeight - (rectangle1.y + rectangle1.height) < 30) {
                        rectangle1.y -= rectangle1.height + this.getSize().height;
                    }

                    // The popup then keeps at least 30 pixels free at the bottom and never goes
                    // above the top edge.
                    screenHeight -= rectangle1.height + 30;
                    if (rectangle1.y > screenHeight) {
                        rectangle1.y = screenHeight;
                    }

                    if (rectangle1.y < 0) {
                        rectangle1.y = 0;
                    }

                    int screenWidth = this.getToolkit().getScreenSize().width;
                    // Horizontal clamping applies only while the swatch is at least partly on
                    // screen; the popup is then pulled left so its right edge stays inside the
                    // screen, but never past 0.
                    if (screenWidth > rectangle1.x && rectangle1.x + this.getSize().width > 1) {
                        screenWidth -= rectangle1.width;
                        if (rectangle1.x > screenWidth) {
                            rectangle1.x = screenWidth;
                        }

                        if (rectangle1.x < 0) {
                            rectangle1.x = 0;
                        }
                    }

                    panel.popupWindow.setBounds(rectangle1);
                    panel.picker.doLayout();

                    try {
                        // Removing before adding keeps this panel registered only once as a
                        // listener.
                        panel.popupWindow.removeWindowListener(panel);
                    } catch (Exception exception2) {
                    }

                    try {
                        panel.popupWindow.addWindowListener(panel);
                    } catch (Exception exception3) {
                    }

                    // The flag is set before the window appears, so a later press or deactivation
                    // finds the popup open and closes it.
                    panel.popupVisible = true;
                    panel.repaint();
                    panel.popupWindow.setVisible(true);
                    // pack resizes the window to the picker's preferred size, so 300x220 is only
                    // the starting size.
                    panel.popupWindow.pack();
                    panel.popupWindow.requestFocus();
                } else {
                    this.hidePopup();
                }
        }

    }

    /**
     * Needs popupWindow to be non-null; callers check popupVisible first, which is true only while
     * a popup window exists.
     */
    private void hidePopup() {
        this.popupWindow.setVisible(false);

        try {
            this.popupWindow.dispose();
        } catch (Exception ex) {
        }

        this.popupWindow = null;
        this.popupVisible = false;
        this.repaint();
    }

    /**
     * Type 0 takes every entry; any other value keeps only entries whose hasFlag(type) is true,
     * counted first so the array has exactly that size.
     */
    public final void loadColors(int type) {
        int colorCount = 0;
        int i;
        if (type != 0) {
            for (i = 0; i < this.model.colorEntries.size(); ++i) {
                if (((ColorEntry)this.model.colorEntries.elementAt(i)).hasFlag(type)) {
                    ++colorCount;
                }
            }

            // No matching entry clears both colors and colorMap instead of leaving an empty array.
            if (colorCount == 0) {
                this.colors = null;
                this.colorMap = null;
                return;
            }
        } else {
            colorCount = this.model.colorEntries.size();
        }

        this.colors = new Color[colorCount];
        this.colorMap = new Hashtable();
        i = 0;
        int index = 0;

        try {
            while (i < this.model.colorEntries.size()) {
                ColorEntry entry = (ColorEntry)this.model.colorEntries.elementAt(i);
                if (type == 0 || entry.hasFlag(type)) {
                    // hexValue is parsed as base-16 RGB with full alpha, so "FF0000" gives red; a
                    // malformed value throws NumberFormatException out of this method with colors
                    // partly filled.
                    this.colors[index] = new Color(Integer.parseInt(entry.hexValue, 16));
                    this.colorMap.put(this.colors[index], entry.name);
                    ++index;
                }

                ++i;
            }

        } catch (Throwable throwable) {
            throw throwable;
        }
    }

    /**
     * Stores the color, uses it as this swatch's background and repaints, after forwarding it to
     * the targets.
     */
    public final void applyColor(Color color) {
        this.rgb = color.getRGB();
        this.setBackground(color);
        if (this.target != null && this.secondaryTarget != null) {
            this.target.setBackground(color);
            this.secondaryTarget.setBackground(color);
        } else if (this.target != null) {
            // Only the single-target case looks at the component type: a TwoLineLabel gets the
            // color with black, a TextArea gets it as text color, a TextField gets its hex text,
            // and anything else gets it as background. The hex has no alpha or leading zeros, so
            // orange 255,200,0 shows as FFC800 and pure blue as FF.
            if (this.target instanceof TwoLineLabel) {
                ((TwoLineLabel)this.target).setColors(color, Color.black);
            } else if (this.target instanceof TextArea) {
                this.target.setForeground(color);
            } else if (this.target instanceof TextField) {
                ((TextField)this.target).setText(Integer.toString(color.getRGB() & 16777215, 16).toUpperCase());
            } else {
                this.target.setBackground(color);
            }
        }

        this.repaint();
    }

    /**
     * Paints straight over the old content instead of clearing it to the background first, as the
     * default update would.
     */
    public final void update(Graphics graphics) {
        this.paint(graphics);
    }

    /**
     * Draws only while showing. The outer two-pixel ring takes the parent's background and the
     * inside is filled with this panel's color. Gray lines with cut corners then give it a rounded
     * outline, and inner lines in the panel color smooth the edge.
     */
    public final void paint(Graphics graphics) {
        if (this.isShowing()) {
            Dimension dimension1 = this.size();
            int width = dimension1.width - 1;
            int height = dimension1.height - 1;
            Color color1 = this.getBackground();
            graphics.setColor(this.getParent().getBackground());
            graphics.drawRect(0, 0, width, height);
            graphics.drawRect(1, 1, width - 2, height - 2);
            graphics.setColor(this.getBackground());
            graphics.fillRect(2, 2, width - 4, height - 4);
            // Moves the outline one pixel in from the right and bottom edges.
            width--;
            height--;
            graphics.setColor(Color.gray);
            graphics.drawLine(3, 0, width - 2, 0);
            graphics.drawLine(width - 1, 1, width, 2);
            graphics.drawLine(width, 3, width, height - 2);
            graphics.drawLine(width - 1, height - 1, width - 2, height);
            graphics.drawLine(width - 3, height, 2, height);
            graphics.drawLine(1, height - 1, 0, height - 2);
            graphics.drawLine(0, height - 3, 0, 2);
            graphics.drawLine(1, 1, 2, 0);
            graphics.setColor(color1);
            graphics.drawLine(1, height - 2, 1, 2);
            graphics.drawLine(2, 1, width - 2, 1);
            graphics.drawLine(2, height - 3, 2, 2);
            graphics.drawLine(3, 2, width - 2, 2);
            graphics.drawLine(2, height - 1, width - 2, height - 1);
            graphics.drawLine(width - 1, height - 2, width - 1, 2);
            graphics.drawLine(2, height - 2, width - 2, height - 2);
            graphics.drawLine(width - 2, height - 3, width - 2, 3);
        }

    }

    public final void mouseEntered(MouseEvent mouseEvent) {
    }

    public final void mouseExited(MouseEvent mouseEvent) {
    }

    public final void mouseClicked(MouseEvent mouseEvent) {
    }

    /**
     * Only presses act on the popup; clicks, releases and enter or exit events are ignored.
     */
    public final void mousePressed(MouseEvent event) {
        this.handlePopupEvent(event);
    }

    public final void mouseReleased(MouseEvent mouseEvent) {
    }
}
