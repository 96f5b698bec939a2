/*
 * Scrolls a one-line strip of text items across a canvas; the items come from
 * context.tickerEntries, and any URLs in their text are underlined and clickable. The thread
 * created in the constructor runs run(). That loop rebuilds the items through addItem whenever
 * needsLayout is set, then shifts scrollOffset one pixel per delay milliseconds and calls repaint.
 * paint draws each item that overlaps the view, from scrollOffset to scrollOffset plus width, into
 * an off-screen buffer and copies it out; a size change found there requests a new layout. The
 * mouse handlers on the event thread read the same items and scrollOffset, and hovering pauses the
 * scroll.
 */
package chat;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Window;
import java.util.Vector;

public final class ScrollingTicker extends Canvas implements Runnable {

    /**
     * Enables the hand cursor over links while the mouse moves.
     */
    public boolean hoverEnabled;
    /**
     * Used to pause scrolling while the mouse is over the ticker.
     */
    private boolean hovering;
    /**
     * The last known state for whether there is a link being hovered over.
     */
    private boolean linkHovered;

    /**
     * Drawing surface of buffer. It is null until the first layout, and until then paint only
     * copies the buffer.
     */
    private Graphics offGraphics;
    private AppContext context;

    private Image buffer;
    /**
     * Increase this to slow down the scrolling speed.
     */
    public int delay;
    /**
     * Size at the last layout. paint compares these with the actual size to detect a resize.
     */
    private int height;
    public int width;

    public int fontSize;
    public String fontName;
    public Font font;

    /**
     * True moves scrollOffset up, so items slide left; false moves it down, so items slide right.
     */
    public boolean scrollForward;

    /**
     * Set by the constructor and by paint after a resize; run rebuilds the items and then clears
     * it.
     */
    public boolean needsLayout;

    public Color foreground;
    public Color background;

    /**
     * TickerItems in strip order. Each one starts at the totalWidth it found when it was added.
     */
    private Vector items;
    /**
     * paint resets this to the view width on a resize, so with a width of 300 the rebuilt strip's
     * first item starts at 300, just off screen.
     */
    private int totalWidth; // total size of contained objects
    /**
     * Left edge of the view in strip coordinates; run keeps it between 0 and totalWidth.
     */
    private int scrollOffset;
    public Thread thread;

    /**
     * Shows the hand cursor while the mouse is over a link of a visible item.
     */
    public final boolean mouseMove(Event event, int x, int y)
    {
        if (hoverEnabled) {
            hovering = true;

            ScrollingTicker self = this;

            for (int i = 0; i < self.items.size(); i++) {
                TickerItem ti = (TickerItem) self.items.elementAt(i);
                // Only items currently on screen that contain links are tested.
                if ((ti.isInWindow(self.scrollOffset, self.scrollOffset + self.width)) && (ti.linkCount > 0)) {
                    // The test uses the item's span on screen, which is its start shifted by
                    // scrollOffset.
                    if ((ti.start - self.scrollOffset < x) && (ti.start + ti.width - self.scrollOffset > x) && (x > 0)) {
                        boolean overLink = false;
                        int pos = 0;

                        FontMetrics fontmetrics = self.getFontMetrics((ti.getFont() != null) ? ti.getFont() : self.font);
                        // Mouse position measured from the item's left edge.
                        int mouseX = x - (ti.start - self.scrollOffset);
                        String s = ti.text;
                        int floor = 0;
                        int ceiling = s.length();
                        int halfway = (floor + ceiling) / 2;

                        // The search runs only when the mouse lies within the measured text.
                        if (mouseX <= fontmetrics.stringWidth(s.substring(0, ceiling))) {
                            // binary search for the character under the mouse
                            do {
                                // Halves floor and ceiling until they are adjacent, so halfway is
                                // the character under the mouse. For example, with 7-pixel
                                // characters and mouseX 30, halfway goes 5, 2, 3, 4 and stops at
                                // 4, whose character covers pixels 28 to 35.
                                if (mouseX <= fontmetrics.stringWidth(s.substring(0, ceiling))) {
                                    if (fontmetrics.stringWidth(s.substring(0, halfway)) >= mouseX) {
                                        ceiling = halfway;
                                    } else {
                                        floor = halfway;
                                    }
                                    halfway = (floor + ceiling) / 2;
                                }
                                if (ceiling <= (floor + 1)) {
                                    break;
                                }
                            } while (true);

                            pos = halfway;
                            if (pos != -1) {
                                for (int l = 0; l < ti.linkCount; l++) {
                                    // Link ranges are stored as start and end pairs at index 2l
                                    // and 2l+1.
                                    if (pos >= ti.linkRanges[l << 1] &&
                                            pos <= ti.linkRanges[(l << 1) + 1]) {
                                        overLink = true;
                                        break;
                                    }
                                }

                                try {
                                    if (overLink) {
                                        // The hand cursor is set only when entering a link; moving
                                        // anywhere else resets the default cursor each time.
                                        if (!self.linkHovered) {
                                            self.linkHovered = true;
                                            self.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                                        }
                                    } else {
                                        self.linkHovered = false;
                                        self.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                                    }
                                } catch (Throwable t) {
                                }
                            }
                        }
                        // Only the first item under the mouse is examined, whether or not the
                        // mouse was over its text.
                        break;
                    }
                }
            } // end for loop.

        }

        return true;
    }

    /**
     * If the mouse leaves the ticker, resume scrolling the ticker.
     */
    public final boolean mouseExit(Event event, int x, int y)
    {
        hovering = false;
        return true;
    }

    /**
     * The press is consumed; the click itself is acted on in mouseUp.
     */
    public final boolean mouseDown(Event e, int x, int y)
    {
        return true;
    }

    /**
     * Opens the link of the visible item under the mouse in a new window.
     */
    public final boolean mouseUp(Event event, int x, int y) {
        ScrollingTicker me = this;

        for (int i = 0; i < me.items.size(); i++) {
            TickerItem ti = (TickerItem) me.items.elementAt(i);
            if (!ti.isInWindow(me.scrollOffset, me.scrollOffset + me.width)) {
                continue;
            }
            // The URL opened is the item's single link field, which holds the last URL parsed in
            // its text, wherever in the item the click lands.
            if (ti.link != null && ti.start - me.scrollOffset < x &&
                    ti.start + ti.width - me.scrollOffset > x && x > 0) {
                me.context.openUrl(ti.link, "_blank");
                break;
            }
        }

        return true;
    }// end mouseUp

    /**
     * Paints without clearing first.
     */
    public final void update(Graphics g)
    {
        paint(g);
    }

    /**
     * Draws the visible items into the off-screen buffer, underlining links,
     * and copies the buffer to the screen.
     */
    public final void paint(Graphics g)
    {
        ScrollingTicker me = this;
        if (me.offGraphics != null) {
            // If the size has changed, nothing is drawn this time. The new size is recorded and
            // run lays out again, while the old buffer is still copied out.
            if (me.size().height == me.height && me.size().width == me.width) {
                int ypos = 0;

                Dimension d = me.size();

                me.offGraphics.setColor(me.background);
                me.offGraphics.fillRect(0, 0, me.width, me.height);
                me.offGraphics.setColor(me.foreground);

                me.offGraphics.setFont(me.font);
                for (int i = 0; i < me.items.size(); i++) {
                    TickerItem ti = (TickerItem) me.items.elementAt(i);

                    if (!ti.isInWindow(me.scrollOffset, me.scrollOffset + me.width)) {
                        continue;
                    }
                    int pos = ti.start - me.scrollOffset;
                    Font font = ti.getFont();
                    if (font == null) {
                        me.offGraphics.setFont(me.font);
                    } else {
                        me.offGraphics.setFont(font);
                    }
                    FontMetrics fm = me.offGraphics.getFontMetrics();
                    // Centers the item vertically. With a height of 20, an item height of 15 and
                    // an ascent of 12, the baseline is at 12 + 2 = 14.
                    ypos = ti.ascent + (d.height - ti.height) / 2;

                    boolean hasBackColor = (ti.style != null && ti.style.backColor != null);

                    if (hasBackColor) {
                        me.offGraphics.setColor(ti.style.backColor);
                        me.offGraphics.fillRect(pos, 1, ti.width, ti.height);
                    }

                    Color col;
                    // A style text color replaces the ticker's foreground for this item.
                    col = (ti.hasHighlight()) ? ti.style.textColor : me.foreground;

                    me.offGraphics.setColor(col);

                    int prevpos = 0;
                    int l = ti.text.length();
                    // Alternates plain runs and link runs from left to right. A link end past the
                    // text is clipped to its length without advancing l1, and the next pass stops
                    // because prevpos has reached that end.
                    for (int l1 = 0; l1 < ti.linkCount; ) {
                        int o = ti.linkRanges[l1 << 1];
                        int j = ti.linkRanges[(l1 << 1) + 1];
                        if (j > l) {
                            j = l;
                        } else {
                            l1++;
                        }
                        // When ranges overlap, the later link starts where the previous one ended.
                        if (o < prevpos) {
                            o = prevpos;
                        }
                        if (prevpos >= j || l <= o) {
                            break;
                        }
                        // Leading spaces of the plain run are skipped. If that moves prevpos past
                        // o, substring throws and an empty string is drawn instead.
                        if (o != prevpos) {
                            for (; prevpos < l && ti.text.charAt(prevpos) == ' '; prevpos++) {
                            }
                            String substring;
                            try {
                                substring = ti.text.substring(prevpos, o);
                            } catch (StringIndexOutOfBoundsException
                                    stringindexoutofboundsexception) {
                                substring = ti.text.substring(prevpos, prevpos);
                            }
                            me.offGraphics.drawString(substring, pos, ypos);
                            pos += fm.stringWidth(substring);
                        }
                        me.offGraphics.setColor(Color.blue);

                        String s;
                        s = ti.text.substring(o, j);

                        int k1 = fm.stringWidth(s);
                        // Underlines one pixel below the baseline. The text is then drawn at x-1
                        // and x+1 in the normal color and at x in blue, so the link looks bolder.
                        me.offGraphics.drawLine(pos, ypos + 1, pos + k1, ypos + 1);
                        me.offGraphics.setColor(col);
                        me.offGraphics.drawString(s, pos + 1, ypos);
                        me.offGraphics.drawString(s, pos - 1, ypos);
                        me.offGraphics.setColor(Color.blue);
                        me.offGraphics.drawString(s, pos, ypos);
                        me.offGraphics.setColor(col);
                        pos += k1;
                        prevpos = j;
                    }

                    // This draws the text after the last link, or the whole text when there are no
                    // links.
                    if (prevpos != l) {
                        me.offGraphics.drawString(ti.text.substring(prevpos, l), pos, ypos);
                    }
                }
            } else {
                height = size().height;
                width = size().width;
                totalWidth = width;
                needsLayout = true;
            }
        }

        g.drawImage(buffer, 0, 0, this);
    }

    /**
     * Resizes the canvas and records the new size.
     */
    public final void resize(int w, int h)
    {
        super.resize(w, h);
        width = w;
        height = h;
    }

    /**
     * Rebuilds the items when a layout is needed, then scrolls and repaints
     * the ticker once per delay.
     */
    public final void run() {
        // The font is built once when the thread starts, so later changes to fontName or fontSize
        // are not picked up here.
        font = new Font(fontName, Font.PLAIN, fontSize);
        setBackground(background);

        while (true) {
            if (needsLayout) {
                setBackground(background);

                // Entries with flag 8 are skipped and only entries with flag 3 are shown. Each one
                // is followed by a spacer of seven spaces.
                items.removeAllElements();
                int i = 0;
                try {
                    while (i < context.tickerEntries.size()) {
                        StyledItem styleditem;
                        if ((styleditem = (StyledItem) context.tickerEntries.get(i)) != null) {
                            if (!styleditem.hasFlag(8)) {
                                if (styleditem.hasFlag(3)) {
                                    addItem(styleditem, styleditem.name);
                                    addItem(null, "       ");
                                }
                            }
                        }
                        i++;
                    }
                } finally {
                    // This runs even if reading the entries throws. With no items, the return
                    // discards that exception, hides the ticker and its parent, and ends the
                    // thread. Because stopThread runs on this same thread, its interrupt makes the
                    // wait throw at once, so the call returns.
                    if (items.size() == 0) {
                        setVisible(false);
                        hideParent();
                        stopThread();
                        return;
                    }
                }
                // height may have grown in addItem, so the canvas is fitted before a buffer of
                // that size is made.
                fitSize(width, height);
                // The old buffer and its graphics are released before a buffer of the new size
                // replaces them.
                if (offGraphics != null) {
                    offGraphics.dispose();
                    offGraphics = null;
                }
                if (buffer != null) {
                    try {
                        buffer.flush();
                    } catch (SecurityException _ex) {
                    }
                }
                buffer = createImage(width, height);
                offGraphics = buffer.getGraphics();
                needsLayout = false;
            }
            // Hovering freezes the offset, but the wrap check still runs. Forward wraps to 0 at
            // totalWidth, and backward wraps to totalWidth at 0.
            if (scrollForward) {
                if (!hovering) {
                    scrollOffset++;
                }
                if (scrollOffset >= totalWidth) {
                    scrollOffset = 0;
                }
            } else {
                if (!hovering) {
                    scrollOffset--;
                }
                if (scrollOffset <= 0) {
                    scrollOffset = totalWidth;
                }
            }

            repaint();
            // With a delay of zero or less the loop runs without pausing. An interrupt from
            // stopThread ends the thread.
            if (delay > 0) {
                try {
                    Thread.sleep(delay);
                } catch (InterruptedException ie) {
                    return;
                }
            }
        }
    }

    /**
     * Interrupts a live thread and waits on it until it has ended; a terminating thread notifies
     * waiters on itself. A thread that is not alive is stopped directly. All errors are swallowed,
     * and the field is always cleared.
     */
    public final void stopThread() {
        try {
            if (thread != null) {
                if (thread.isAlive()) {
                    thread.interrupt();
                    synchronized (thread) {
                        try {
                            while (thread.isAlive())
                                thread.wait();
                        } catch (InterruptedException _ex) {
                        }
                    }
                } else {
                    thread.stop();
                }
                thread = null;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Hides the parent if it is showing. It then invalidates this component and each ancestor up
     * to and including the nearest Window, or the top ancestor if there is none, and validates
     * that last one so the layout is redone.
     */
    private void hideParent() {
        Component component = this;
        if (getParent().isShowing()) {
            getParent().hide();
        }
        Component component1 = this;
        for (; component1 != null && !(component instanceof Window);
                component = component1, component1 = component1.getParent()) {
            component1.invalidate();
        }
        component.validate();
    }

    /**
     * Null text is ignored. The item is placed at the current totalWidth, and its width, which the
     * constructor measured in the ticker font, is measured again in the item's own font if it has
     * one. The canvas height grows to the tallest font used. For example, at totalWidth 300 an
     * 80-pixel item moves the next start to 380.
     */
    private void addItem(StyledItem styleditem, String s) {
        if (s == null) return;
        TickerItem ti = new TickerItem(this, styleditem, s, totalWidth);
        FontMetrics fontmetrics;
        if (ti.getFont() != null) {
            fontmetrics = getFontMetrics(ti.getFont());
            ti.width = fontmetrics.stringWidth(ti.text);
        } else {
            fontmetrics = getFontMetrics(font);
        }
        if (height < fontmetrics.getHeight()) {
            height = fontmetrics.getHeight();
            fitSize(size().width, height);
        }

        ti.height = fontmetrics.getHeight();
        ti.ascent = fontmetrics.getAscent();
        items.addElement(ti);
        totalWidth += ti.width;
    }

    /**
     * Acts only when the requested size differs from the current one and both sides are positive.
     * It then walks up the same ancestor chain as hideParent, invalidating each and validating the
     * last.
     */
    public final void fitSize(int width, int height)
    {
        Dimension dimension = null;
        if ((dimension = size()).height != height ||
                dimension.width != width) {
            if (width > 0 && height > 0) {
                resize(width, height);
                Component component = this;
                Component component1 = this;
                do {
                    if (component1 != null && !(component instanceof Window)) {
                        component = component1;
                        component1 = component1.getParent();
                        component.invalidate();
                    } else {
                        component.validate();
                        break;
                    }
                } while (true);
            }
        }
    }


    /**
     * A delay of 20 ms moves the strip about 50 pixels per second, not counting drawing time.
     * needsLayout starts true so that the first pass of run builds the items.
     */
    public ScrollingTicker(AppContext context)
    {
        this.context = context;
        fontSize = 12;
        fontName = "";
        delay = 20;
        scrollForward = false;
        needsLayout = true;
        thread = new Thread(this);
        buffer = null;
        items = new Vector();
        scrollOffset = 0;
        background = Color.black;
        foreground = Color.white;
        hoverEnabled = false;
        hovering = false;
        linkHovered = false;
    }

}
