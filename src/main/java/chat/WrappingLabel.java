/*
 * Canvas that word-wraps its text to a width and draws each line aligned left, centred or right.
 * layoutText both measures and draws: with a null Graphics it only returns the height, so
 * minimumSize and paint share one wrapping loop. Words are added to a line while they fit; a word
 * wider than the line is split between characters. With a URL set the text turns blue, gets a hand
 * cursor and is underlined. A mouse release over non-empty text posts an ACTION_EVENT carrying the
 * URL.
 */
package chat;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.net.URL;

// A canvas-based Label implementation which can center its text,
// and can do multi-line word-wrapping.
//
public final class WrappingLabel extends Canvas
{
    private String text;
    private URL url;

    public boolean autoSize = true;
    private int alignment;
    /**
     * Set only through resize; minimumSize wraps at this width, while paint wraps at the current
     * size().width.
     */
    private int width;

    public final void resize(int width, int height)
    {
        this.width = width;
        super.resize(width, height);
    }

    public final Dimension minimumSize()
    {
        // The height is the wrapped text height, or 10 when there is no text, no font metrics, or
        // not even one character fits.
        if (autoSize)
            return new Dimension(width, layoutText(null, width));

        else
            return super.minimumSize();
    }

    public final Dimension preferredSize()
    {
        return minimumSize();
    }

    public final void centerText()
    {
        alignment = 1;
        repaint();

    } /* centerText */

    public final void setText(String textString)
    {
        text = textString;

        if (autoSize)
            resize(minimumSize());
        repaint();

    } /* setText */

    public final void setUrl(URL urlToSet)
    {
        // A null URL leaves the foreground colour as it is.
        if (urlToSet != null)
            setForeground(Color.blue);

        try {
            if (urlToSet == null)
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            else
                setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        } catch (Throwable e) {
            // Cursor changes are best-effort.
        }

        url = urlToSet;
        repaint();

    } /* setUrl */

    /**
     * y tracks the baseline of the current line, and the returned height is the last baseline plus
     * the font's maximum descent.
     */
    private final int layoutText(Graphics graphics, int width)
    {
        char chr;
        int start;
        int end;
        int y;
        int advance;
        int charWidth;
        int scanOffset;
        int newlinePos;

        if (text == null || text.length() == 0)
            return 10;

        FontMetrics fontMetrics = getFontMetrics(getFont());
        if (fontMetrics == null)
            return 10;

        int lineHeight = fontMetrics.getHeight();

        end = 0;
        y = 0;

        // end is where the next line starts scanning; it becomes -1 once the last word has been
        // placed.
        while (end != -1) {

            y += lineHeight;
            newlinePos = 0;

            // Leading spaces and newlines are skipped while newlines are counted; each newline
            // beyond the first adds a blank line. Example: "a\n\n\nb" puts b two blank lines below
            // a.
            for (start = end;
                 start < text.length() &&
                         ((chr = text.charAt(start)) == ' ' ||
                         chr == '\n');) {
                if (chr == '\n')
                    ++newlinePos;
                if (++start >= text.length())
                    break;
            }
            if (newlinePos > 1)
                y += lineHeight * (newlinePos - 1);

            advance = -1;
            String testString = null;

            // Grows the line word by word, since each pass extends the candidate to the next space
            // or newline. It stops at the first candidate that is too wide, at a newline, or at
            // the end of the text.
            for (scanOffset = start; scanOffset >= start; ++scanOffset) {
                newlinePos = text.indexOf('\n', scanOffset);
                scanOffset = text.indexOf(' ', scanOffset);

                if (newlinePos != -1 && (newlinePos < scanOffset || scanOffset == -1))
                    scanOffset = newlinePos;

                String candidate;
                if (scanOffset == -1)
                    candidate = text.substring(start);
                else
                    candidate = text.substring(start, scanOffset);

                // testString keeps the longest prefix that fitted, and advance keeps the separator
                // after it.
                if (fontMetrics.stringWidth(candidate) >= width)
                    break;

                testString = candidate;
                advance = scanOffset;
                if (scanOffset == -1 || scanOffset == newlinePos)
                    break;
            }

            if (testString == null) {
                // No word fits: break the line between characters.
                end = start;
                charWidth = 0;
                while (end < text.length()) {
                    int extraWidth = fontMetrics.charWidth(text.charAt(end));
                    // Characters are taken while their total width stays under the line width.
                    // Example: at width 20 with 8-pixel characters, two fit. A first character
                    // that is too wide returns 10, so the loop cannot spin without progress.
                    if (charWidth + extraWidth < width) {
                        ++end;
                        charWidth += extraWidth;
                    } else {
                        if (end == start)
                            return 10;
                        else
                            break;
                    }
                }

                if (graphics != null)
                    drawAlignedLine(graphics,
                                    text.substring(start, end),
                                    y, width, fontMetrics);

                // end now points at the first character that did not fit, so the next line resumes
                // in the middle of the word.
                continue;
            }

            if (graphics != null)
                drawAlignedLine(graphics, testString, y, width, fontMetrics);

            // The next line starts at the separator after the last fitting word; -1 ends the loop.
            end = advance;
        }

        return y + fontMetrics.getMaxDescent();

    } /* layoutText */

    private final void drawAlignedLine(Graphics graphics,
                                       String str,
                                       int y,
                                       int availableWidth,
                                       FontMetrics fontMetrics)
    {

        int x;
        int stringWidth = fontMetrics.stringWidth(str);

        switch (alignment) {
        case 1: // Center
            // Example: width 200 and text 120 wide gives x 40.
            x = (availableWidth - stringWidth) / 2;
            break;
        case 2: // Right
            x = availableWidth - stringWidth;
            break;
        default: // Left
            x = 0;
        }

        // Underline link text and outline it in the background colour
        if (url != null) {
            graphics.setColor(getForeground());
            graphics.drawLine(x, y + 1, x + stringWidth, y + 1);

            graphics.setColor(getBackground());
            graphics.drawString(str, x + 1, y);
            graphics.drawString(str, x - 1, y);
            graphics.drawString(str, x, y + 1);
        }
        graphics.setColor(getForeground());

        graphics.drawString(str, x, y);

    } /* drawAlignedLine */

    public final boolean mouseUp(Event event, int x, int y)
    {
        // Posts even when url is null, with the null as the event argument; the release is always
        // consumed.
        if (inside(x, y) && (text != null) && (text.length() > 0)) {
            try {
                postEvent(new Event(this, Event.ACTION_EVENT, url));
            } catch (Exception e) {
            }
        }

        return true;
    } /* mouseUp */

    public final void paint(Graphics graphics)
    {
        // Wraps at the actual width rather than the width field, so painting follows the real
        // size.
        layoutText(graphics, size().width);
    } /* paint */

    public WrappingLabel()
    {
        this("", null);
    }

    public WrappingLabel(String text)
    {
        this(text, null);
    }

    public WrappingLabel(String text, URL url)
    {
        this.text = text;
        setUrl(url);
        alignment = 0;

        // Also sets the width field, so minimumSize wraps at 250 until the next resize.
        resize(250, 20);
    }

}
