/*
 * Holds one ticker item: its text, its start in strip coordinates, its measured size, an optional
 * style and the links found in its text. The constructor scans for links and measures the text in
 * the ticker's font. ScrollingTicker then uses isInWindow to decide visibility, linkRanges to
 * underline and hit-test, and link to open on click.
 */
package chat;

import java.awt.Font;
import java.net.MalformedURLException;
import java.net.URL;

final class TickerItem
{
    /**
     * Each URL parsed overwrites this, so it ends as the last link found.
     */
    URL link;
    int start;
    int width;
    int height;
    int ascent;
    public String text;
    StyledItem style;

    private Font cachedFont;

    /**
     * Start and end pairs, one per link, with room for 25 links; null when the text has none.
     */
    public int[] linkRanges;
    public int linkCount;

    /**
     * True when the item overlaps the span from left up to right. An item starting at 100 and 50
     * wide shows in the span 120 to 320, but not in the span 150 to 350.
     */
    public final boolean isInWindow(int left, int right)
    {
        return !(start <= left - width || start >= right);
    }

    /**
     * Returns the start and end of the space-delimited word around pos.
     * Both are packed into one int on the way, so each keeps only 16 bits.
     */
    private static int[] scanForLink(String s, int pos) {
        int wordStart;
        if ((wordStart = s.lastIndexOf(' ', pos - 1)) == -1) {
            wordStart = 0;
        } else {
            wordStart++;
        }
        int wordEnd;
        if ((wordEnd = s.indexOf(' ', pos + 1)) == -1) {
            wordEnd = s.length();
        }
        int packed = wordStart + (wordEnd << 16);
        return new int[] { packed & 0xffff, packed >>> 16 };
    }

    /**
     * Each pass takes the next "://" and widens it to its word. The word is kept when it starts
     * before the "://", has more than the "://" after it, and contains a '.' after it. A word that
     * fails to parse as a URL is logged and skipped. The search resumes just past the word.
     */
    private void findLinks() {
        int prevpos = 0;
        linkRanges = new int[50];
        linkCount = 0;

        do {
            if (linkCount >= 25) {
                break;
            }
            int pos;
            if ((pos = text.indexOf("://", prevpos)) == -1) {
                break;
            }
            int ai[];
            int j;
            if ((j = (ai = scanForLink(text, pos))[0]) < pos && ai[1] > pos + 3) {
                int k;
                if (text.lastIndexOf('.', ai[1]) > pos) {
                    try {
                        link = new URL(text.substring(j, k = ai[1]));
                        linkRanges[2 * linkCount] = j;
                        linkRanges[2 * linkCount + 1] = k;
                        linkCount++;
                    } catch (MalformedURLException malformedurlexception) {
                        malformedurlexception.printStackTrace();
                    }
                }
            }
            prevpos = ai[1] + 1;
        } while (true);
        if (linkCount == 0) {
            linkRanges = null;
        }
    }

    /**
     * True only when a style supplies a text color.
     */
    public final boolean hasHighlight() {
        if (style == null) {
            return false;
        }
        if (style.textColor != null) {
            return true;
        }
        return false;
    }

    /**
     * Null without a style or style font name. The font is cached on first use, so later style
     * changes are not reflected.
     */
    public final Font getFont() {

        if (style == null) {
            return null;
        }
        if (style.fontName == null) {
            return null;
        }
        if (cachedFont == null) {
            cachedFont = new Font(style.fontName, style.fontStyle, style.fontSize);
        }

        return cachedFont;
    }

    TickerItem(ScrollingTicker scrollingticker, StyledItem styleditem, String s, int start)
    {
        style = styleditem;
        width = 0;
        height = 0;
        ascent = 0;
        link = null;
        this.start = start;
        text = s;
        linkRanges = null;
        linkCount = 0;
        findLinks();
        // Measured in the ticker's font; addItem measures again when the style supplies a font.
        width = scrollingticker.getFontMetrics(scrollingticker.font).stringWidth(s);
    }
}
