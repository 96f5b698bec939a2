/*
 * Canvas that draws a single line of text and posts an ACTION_EVENT when a click is released
 * inside it over non-empty text. Its minimum and preferred size come from the font's measure of
 * that text, and setting a font resizes the canvas to match.
 */
package chat;

import java.awt.Canvas;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

public final class LinkLabel extends Canvas {
    private String text;

    public final void resize(int x, int y)
    {
        super.resize(x, y);
    }

    public final void setFont(Font f)
    {
        super.setFont(f);
        // Keeps the canvas sized to the text whenever the font changes.
        resize(minimumSize());
    }

    public final Dimension minimumSize()
    {
        Dimension size = null;
        if (getFont() != null) {
            FontMetrics fontmetrics = null;
            if ((fontmetrics = getFontMetrics(getFont())) != null) {
                // Height is the line height plus the maximum ascent, so a font with height 15 and
                // ascent 12 gives 27. If no metrics are available, the result is null.
                size = new Dimension(fontmetrics.stringWidth(text),
                        fontmetrics.getHeight() + fontmetrics.getMaxAscent());
            }
        } else {
            size = super.minimumSize();
        }
        return size;
    }

    public final Dimension preferredSize()
    {
        return minimumSize();
    }

    public final boolean mouseUp(Event event, int x, int y)
    {
        if (inside(x, y) &&
                text != null &&
                text.length() > 0) {
            try {
                // Any failure while posting is ignored.
                postEvent(new Event(this, Event.ACTION_EVENT, null));
            } catch (Exception e) {
            }
        }
        // The release is always reported as handled.
        return true;
    }

    public final void paint(Graphics g)
    {
        if (text != null && text.length() != 0) {
            FontMetrics fontmetrics = getFontMetrics(getFont());
            if (fontmetrics != null) {
                // The baseline sits a full line height down rather than at the ascent, which
                // leaves space above the text.
                int baseline = fontmetrics.getHeight();
                String firstLine = null;

                String ts = text.substring(0);
                if (fontmetrics.stringWidth(ts) != -1) {
                    firstLine = ts;
                }

                if (g != null) {
                    g.setColor(getForeground());
                    g.drawString(firstLine, 0, baseline);
                }
            }
        }
    }

    public LinkLabel() {
        this("");
    }

    public LinkLabel(String s, byte b) {
        this(s);
    }

    /**
     * The cursor call may fail on some runtimes, so errors are swallowed. 250 by 20 is the
     * starting size until setFont measures the text.
     */
    private LinkLabel(String text1) {
        text = text1;
        try {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        } catch (Throwable t) {
        }
        repaint();
        resize(250, 20);
    }
}
