package chat;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * A canvas that displays a title and an optional, less prominent
 * subtitle, either on the same line or on two lines.
 * Both strings are clipped to the area inside the component's edge.
 */
public final class TwoLineLabel extends Canvas {
    /**
     * Whether the title and subtitle are on the same line or not.
     */
    private boolean singleLine;

    /**
     * The title string.
     */
    private String title = "";

    /**
     * The subtitle string, which is null
     * if the label shouldn't display a subtitle.
     */
    private String subtitle = "";

    /**
     * Fonts for the strings.
     */
    private Font titleFont, subtitleFont;

    /**
     * Text colors.
     */
    private Color titleColor, subtitleColor;

    /**
     * Creates a label.
     */
    public TwoLineLabel() {
	// Starts in single-line mode, with one font and one colour for both strings.
	singleLine = true;
	subtitleFont = titleFont = Fonts.dialogPlain;
	subtitleColor = titleColor = Color.black;
    }

    /**
     * Returns the preferred size of this component.
     */
    public final Dimension preferredSize() {
	Dimension baseSize = super.preferredSize();
	FontMetrics tfont = getFontMetrics(titleFont),
		    sfont = getFontMetrics(subtitleFont);
	int titleHeight = tfont.getHeight(),
	    subtitleHeight = sfont.getHeight();

	// Padding is 8 pixels for one line and 12 for two. The result is never below the base
	// preferred height.
	if (singleLine) {
	    return new Dimension(baseSize.width,
		Math.max(Math.max(titleHeight, subtitleHeight) + 8,
			 baseSize.height));
	} else {
	    return new Dimension(baseSize.width,
                    Math.max(titleHeight + subtitleHeight + 12,
    			     baseSize.height));
	}
    }

    /**
     * Sets the title string displayed in this component
     * and removes the subtitle.
     *
     * @param title the title string
     */
    public final void setTitle(String title) {
	this.title = title;
	// A null subtitle is skipped by paint.
	this.subtitle = null;
	repaint();
    }

    /**
     * Sets the fonts for the title and subtitle.
     */
    public final void setFonts(Font titleFont, Font subtitleFont) {
	this.titleFont = titleFont;
	this.subtitleFont = subtitleFont;
	repaint();
    }

    /**
     * Sets the text colors for this component.
     */
    public final void setColors(Color titleColor, Color subtitleColor) {
	this.titleColor = titleColor;
	this.subtitleColor = subtitleColor;
	repaint();
    }

    /**
     * Paints the strings on the canvas.
     */
    public final void paint(Graphics g) {
	FontMetrics tfont = g.getFontMetrics(titleFont),
		    sfont = g.getFontMetrics(subtitleFont);
	Dimension size = size();
        int titleY, subtitleY, // string baselines
	    titleX, subtitleX; // string origins

	titleX = 5;
	// Leave room for a bevel around the edge
	g.clipRect(3, 3, size.width - 7, size.height - 7);
	// Clipping to 3..size-4 leaves a 3-pixel bevel on every side.
	if (singleLine) {
	    // Centres the ascent on the line. For example, height 24 and ascent 12 give a baseline of
	    // 17.
	    titleY = (size.height + tfont.getAscent()) / 2 - 1;
	    subtitleY = (size.height + sfont.getAscent()) / 2 - 1;
	    subtitleX = titleX + tfont.stringWidth(title) + 7;
	} else {
	    // The spare height is split into quarter margins. For example, height 40 with line heights
	    // 14 and 12 gives a sep of 3.
	    int sep = (size.height - (tfont.getHeight() + sfont.getHeight()));
	    sep /= 4;
	    titleY = tfont.getAscent() + sep;
	    // With descent 3, the subtitle baseline is 40-6-3 = 31.
	    subtitleY = size.height - 2*sfont.getDescent() - sep;
	    subtitleX = titleX;
	}

	g.setColor(titleColor);
	g.setFont(titleFont);
	g.drawString(title, titleX, titleY);
	if (subtitle != null) {
	    g.setColor(subtitleColor);
	    g.setFont(subtitleFont);
	    g.drawString(subtitle, subtitleX, subtitleY);
	}
    }
}
