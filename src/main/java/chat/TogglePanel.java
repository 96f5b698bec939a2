/*
 * Draws a square button panel in one of two looks and posts an ACTION_EVENT when a press on it is
 * released over it. The one-argument constructor gives the compact look, which paints the parent
 * underneath and then a face shaded from a 41-entry palette built around a base colour. The
 * four-argument constructor gives a bevelled button holding a colour palette child and two check
 * boxes that set the bold and italic style of a text area. handleEvent updates pressed, inside,
 * hovered and state and redraws at once through getGraphics, and paint and drawFrame read the same
 * fields.
 */
package chat;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.TextArea;

public final class TogglePanel extends Panel implements Labeler
{
    /**
     * Set when a mouse press lands on this panel and cleared on release; MOUSE_UP does nothing
     * unless it is set.
     */
    private boolean pressed;
    private boolean hovered;
    /**
     * Selects the palette-shaded look in paint and drawFrame; only the one-argument constructor
     * sets it.
     */
    private boolean compact;
    /**
     * Records whether the pointer was over the panel at the last press, release, enter or drag.
     * The bevelled look draws pushed in only while this and pressed are both true.
     */
    private boolean inside;
    public boolean enabled;
    private Image image;
    /**
     * Holds the last size passed to resize, which minimumSize and preferredSize report.
     */
    private int height;
    private int width;
    private int minHeight;
    /**
     * Hit areas of the two check boxes. They stay null until paint runs with showBoxes and an
     * image set, so earlier clicks toggle nothing.
     */
    private Rectangle leftBox;
    private Rectangle rightBox;
    /**
     * In updateFont, leftChecked adds bold and rightChecked adds italic.
     */
    private boolean leftChecked;
    private boolean rightChecked;
    private boolean showBoxes;
    public ColorPalettePanel colorPalette;
    private AppContext context;
    private TextArea textArea;
    public int fontStyle;
    /**
     * Colours from buildPalette, darkest at index 0, base at index steps and lightest at the end.
     */
    private int[] palette;
    private int steps = 20;
    // -1 = idle, 0 = hovered, 1 = pressed
    private int state = -1;

    /**
     * Keeps the height at or above minHeight and records the final size for minimumSize and
     * preferredSize. For example, resize(20, 10) gives a 20x15 panel.
     */
    public final void resize(int w, int h)
    {
        if (h < this.minHeight)
            h = this.minHeight;
        super.resize(w, h);
        this.height = h;
        this.width = w;
    }

    /**
     * Returning false once ALLBITS arrives tells the image producer this panel wants no more
     * updates for that image. Until then it returns true and keeps listening.
     */
    public final boolean imageUpdate(Image img, int infoflags, int x,
                                     int y, int w, int h)
    {
        if ((infoflags & ALLBITS) != 0)
        {
            repaint();
            return false;
        }
        return true;
    }

    /**
     * Labeler hook; this panel supplies no label for any value.
     */
    public final String getLabel(Object value)
    {
        return null;
    }

    /**
     * Needs colorPalette and context, which only the four-argument constructor sets.
     */
    public final void setStyle(int style)
    {
        this.colorPalette.loadColors(style);
        this.colorPalette.anyColor = this.context.hasOption(4);
    }

    /**
     * fontStyle is 1, plus 1 for the left box and 2 for the right, and the Font style is one less.
     * For example, both checked gives 4 and then style 3, which is Font.BOLD | Font.ITALIC;
     * neither gives 1 and a plain font. Needs textArea and context from the four-argument
     * constructor.
     */
    private void updateFont()
    {
        int style = 1;
        if (this.leftChecked) style++;
        if (this.rightChecked) style += 2;
        this.fontStyle = style;
        this.textArea.setFont(new Font(
            this.context.theme.fontName,
            this.fontStyle - 1,
            this.context.theme.fontSize));
    }

    /**
     * Repaints only when the flag actually changes, as deactivate does too.
     */
    public final void activate()
    {
        if (this.enabled == false)
        {
            this.enabled = true;
            repaint();
        }
    }

    public final void deactivate()
    {
        if (this.enabled)
        {
            this.enabled = false;
            repaint();
        }
    }

    public final void setImage(Image img)
    {
        this.image = img;
        repaint();
    }

    public final Dimension minimumSize()
    {
        return new Dimension(this.width, this.height);
    }

    public final Dimension preferredSize()
    {
        return minimumSize();
    }

    /**
     * Draws one horizontal line per entry of lines: row i at y + i, spanning x to x + w, coloured
     * palette[lines[i] + offset]. The index is capped at the last entry, so offset 9 and entry 39
     * ask for 48, which is capped to 40 on a 41-entry palette. Rows whose index falls below offset
     * are left undrawn.
     */
    private static void drawGradientLines(Graphics g, int x, int y, int w, int[] lines, int[] palette, int offset)
    {
        for (int i = 0; i < lines.length; i++)
        {
            int temp;
            if ((temp = lines[i] + offset) >= palette.length)
                temp = palette.length - 1;
            if (temp > offset - 1)
            {
                g.setColor(new Color(palette[temp]));
                g.drawLine(x, y + i, x + w, y + i);
            }
        }
    }

    /**
     * Only rebuilds the palette; the new colours appear at the next paint.
     */
    public final void setBaseColor(int baseColor)
    {
        this.palette = buildPalette(baseColor);
    }

    private static int clamp(int x)
    {
        if (x > 255) return 255;
        if (x < 0) return 0;
        return x;
    }
    
    /**
     * Paints the two boxes light blue when checked and pale grey otherwise, each with a blue
     * outline, then the image centred. It draws nothing without an image, and it reads leftBox and
     * rightBox, which paint fills in.
     */
    private void drawCheckBoxes(Graphics g)
    {
        Dimension d = size();
        int w = d.width;
        int h = d.height;
        if (this.image != null)
        {
            int w1 = this.image.getWidth(this);
            int h1 = this.image.getHeight(this);
            if (this.leftChecked)
                g.setColor(new Color(0xC1D2EE));
            else
                g.setColor(new Color(0xE1E6E8));
            g.fillRect(this.leftBox.x, this.leftBox.y, this.leftBox.width, this.leftBox.height);

            g.setColor(new Color(0x316AC5));
            g.drawRect(this.leftBox.x, this.leftBox.y, this.leftBox.width - 1, this.leftBox.height - 1);         
            if (this.rightChecked)
                g.setColor(new Color(0xC1D2EE));
            else
                g.setColor(new Color(0xE1E6E8));
            g.fillRect(this.rightBox.x, this.rightBox.y, this.rightBox.width, this.rightBox.height);
            g.setColor(new Color(0x316AC5));
            g.drawRect(this.rightBox.x, this.rightBox.y, this.rightBox.width - 1, this.rightBox.height - 1);         
            // While the image size is still unknown, getWidth and getHeight return -1. The 1x1
            // draw at (-2,-2) falls outside the panel but still hands the image to AWT with this
            // panel as observer, so imageUpdate repaints once it has fully arrived.
            if (w1 > 0 && h1 > 0)
                g.drawImage(this.image, (w - w1)/2, (h - h1)/2, this);
            else
                g.drawImage(this.image, -2, -2, 1, 1, this);
        }
    }

    /**
     * Draws the frame and face for the current fields. It returns at once when there is no
     * Graphics or the panel reports not showing.
     */
    private void drawFrame(Graphics g)
    {
        if (g == null) return;
        if (!isShowing()) return;
        if (this.compact)
        {
            TogglePanel _this = this;
            Dimension d = _this.size();
            int w = d.width;
            int h = _this.size().height;
            w--;
            h--;
            // state picks face 0 or face 1, and off shifts the palette. Enabled and idle gives 0
            // and 0, hovered gives 0 and 6, and pressed gives 1 and 6. Disabled always gives face
            // 1, with off 0, or 6 when this.state is not -1.
            int state = 0;
            int off = 0;
            if (_this.enabled && _this.state != -1)
            {
                state = _this.state;
                off = 6;
            }
            if (!_this.enabled)
            {
                state = 1;
                if (_this.state != -1)
                    off = 6;
            }
            if (state == 0)
            {
                g.setColor(new Color(_this.palette[17]));
                g.fillRect(2, 3, w - 2, h - 3);
                // Off 0 shades the top rows. Off 6 shades the bottom 15 rows, starting at h + 1 -
                // 15, and only two rows at the top.
                if (off == 0)
                    drawGradientLines(g, 2, 1, w - 3, new int[]
                                      {
                                          10, 37, 39, 36, 34, 32, 30, 28, 26,
                                          23, 21, 19, 18
                                      }, _this.palette, 0);
                else
                {
                    drawGradientLines(g, 3, h + 1 - 15, w - 5, new int[]
                                      {
                                          18, 19, 21, 22, 24, 26, 28, 30, 32,
                                          34, 36, 38, 39, 39, 39
                                      }, _this.palette, 0);

                    drawGradientLines(g, 2, 1, w - 3, new int[]
                                      {
                                          10, 37
                                      }, _this.palette, 0);
                }
                g.setColor(new Color(_this.palette[10]));
                g.drawLine(1, 2, 1, h + 1 - 2);
                g.setColor(new Color(_this.palette[32]));
                g.drawLine(2, 2, 2, h + 1 - 3);
                g.setColor(new Color(_this.palette[15]));
                g.drawLine(2, 2, 2, 2);
                g.setColor(new Color(_this.palette[15]));
                g.drawLine(w + 1 - 2, 2, w + 1 - 2, 2);
                g.setColor(new Color(_this.palette[32]));
                g.drawLine(w + 1 - 2, 3, w + 1 - 2, h + 1 - 3);
                g.setColor(new Color(_this.palette[4]));
                g.drawLine(w + 1 - 1, 2, w + 1 - 1, h + 1 - 2);
                g.setColor(new Color(_this.palette[2]));
                g.drawLine(2, h + 1 - 1, w + 1 - 2, h + 1 - 1);
            }
            else
            {
                // Face 1 moves every colour 9 entries toward the light end when off was 6. For
                // example, an enabled press fills with palette[23], while a disabled idle panel
                // uses palette[14].
                if (off == 6) off = 9;
                g.setColor(new Color(_this.palette[off + 14]));
                g.fillRect(2, 3, w - 3, h - 2);
                drawGradientLines(g, 2, 2, w - 3, new int[]
                                  {
                                      4, 9, 13
                                  }, _this.palette, off);
                drawGradientLines(g, 2, h + 1 - 2, w - 4, new int[]
                                  {
                                      11, 6
                                  }, _this.palette, off);
                g.setColor(new Color(_this.palette[off + 6]));
                g.drawLine(1, 3, 1, h + 1 - 2);
                g.setColor(new Color(_this.palette[off + 11]));
                g.drawLine(w + 1 - 2, 4, w + 1 - 2, h + 1 - 2);
                g.setColor(new Color(_this.palette[off + 4]));
                g.drawLine(w + 1 - 1, 3, w + 1 - 1, h + 1 - 3);
            }
            if (_this.image != null)
            {
                Dimension d1 = _this.size();
                int w2 = d1.width;
                int h2 = _this.size().height;
                w2--;
                h2--;
                int w3 = _this.image.getWidth(_this);
                int h3 = _this.image.getHeight(_this);
                // Centres the image inside the frame, one pixel in from the top-left.
                g.drawImage(_this.image, (w2 - w3)/2 + 1, (h2 - h3)/2 + 1, _this);
            }
            return;
        }
        // The bevelled look: an outline with cut corners, black when enabled and grey when
        // disabled.
        Dimension d = size();
        int w = d.width;
        int h = d.height;
        w--;
        h--;
        Color c = getBackground();
        Color brighter = c.brighter();
        Color darker = c.darker();
        Color darkest = darker.darker();
        g.setColor(this.enabled ? Color.black : Color.gray);
        g.drawLine(3, 0, w - 2, 0);
        g.drawLine(w - 1, 1, w, 2);
        g.drawLine(w, 3, w, h - 2);
        g.drawLine(w - 1, h - 1, w - 2, h);
        g.drawLine(w - 3, h, 2, h);
        g.drawLine(1, h - 1, 0, h - 2);
        g.drawLine(0, h - 3, 0, 2);
        g.drawLine(1, 1, 2, 0);
        // Shading is pushed in only while the press started here and the pointer is still inside.
        // When disabled the colour stays at its first value, so every inner ring is drawn in the
        // plain background colour.
        if (this.inside && this.pressed)
        {
            g.setColor(this.enabled ? darkest : c);
            g.drawLine(1, h - 2, 1, 2);
            g.drawLine(1, 2, 2, 1);
            g.drawLine(2, 1, w - 2, 1);
            if (this.enabled)
                g.setColor(darker);
            g.drawLine(2, h - 2, 2, 2);
            g.drawLine(2, 2, w - 3, 2);
            if (this.enabled)
                g.setColor(brighter);
            g.drawLine(w - 1, 2, w - 1, h - 2);
            g.drawLine(w - 2, h - 1, 2, h - 1);
            if (this.enabled)
                g.setColor(c);
            g.drawLine(w - 2, 3, w - 2, h - 2);
            g.drawLine(w - 2, h - 2, 2, h - 2);
        }
        else
        {
            g.setColor(c);
            g.drawLine(1, h - 2, 1, 2);
            g.drawLine(2, 1, w - 2, 1);
            if (this.enabled)
                g.setColor(brighter);
            g.drawLine(2, h - 3, 2, 2);
            g.drawLine(3, 2, w - 2, 2);
            if (this.enabled)
                g.setColor(darkest);
            g.drawLine(2, h - 1, w - 2, h - 1);
            g.drawLine(w - 1, h - 2, w - 1, 2);
            if (this.enabled)
                g.setColor(darker);
            g.drawLine(2, h - 2, w - 2, h - 2);
            g.drawLine(w - 2, h - 3, w - 2, 3);
        }
    }

    /**
     * Calls paint directly, without the default clearing of the area first.
     */
    public final void update(Graphics g)
    {
        paint(g);
    }

    public final void paint(Graphics g)
    {
        if (!isShowing())
            return;
        Dimension d = size();
        int w = d.width;
        int h = d.height;
        w--;
        h--;
        if (this.compact)
        {
            // In the compact look the parent is painted again through this Graphics, shifted by
            // this panel's location so its drawing lines up under the panel before the face goes
            // on top.
            int x = location().x;
            int y = location().y;
            g.translate(-x, -y);
            getParent().paint(g);
            g.translate(x, y);
        }
        if (this.compact)
        {
            drawFrame(g);
            return;
        }
        Graphics g1 = g;
        TogglePanel _this = this;
        Dimension d1 = _this.size();
        int w1 = d1.width;
        int h1 = _this.size().height;
        w1--;
        h1--;
        Component p = _this.getParent();
        // Inside a ButtonPanel the two outer rings are left alone; anywhere else they are painted
        // in the parent's background.
        if (!(p instanceof ButtonPanel))
        {
            g1.setColor(p.getBackground());
            g1.drawRect(0, 0, w1, h1);
            g1.drawRect(1, 1, w1 - 2, h1 - 2);
        }
        g1.setColor(_this.getBackground());
        g1.fillRect(2, 2, w1 - 4, h1 - 4);
        drawFrame(g);
        if (this.image != null)
        {
            int w2 = this.image.getWidth(this);
            int h2 = this.image.getHeight(this);
            if (this.showBoxes)
            {
                // The hit areas are rebuilt on each paint: left at (4,3) and right at (23,3), both
                // 18x18. They never overlap, so one click toggles at most one box.
                this.leftBox = new Rectangle(4,3,18,18);
                this.rightBox = new Rectangle(this.leftBox.x + this.leftBox.width + 1, this.leftBox.y, 18, 18);
                drawCheckBoxes(g);
            }
            if (w2 > 0 && h2 > 0)
                g.drawImage(this.image, (w - w2)/2, (h - h2)/2, this);
            else
                g.drawImage(this.image, -2, -2, 1, 1, this);
        }
    }

    /**
     * Feedback is drawn straight through a Graphics fetched for this event and disposed at the
     * end. Each draw is guarded because getGraphics can return null. Every event still goes on to
     * super.handleEvent.
     */
    public final boolean handleEvent(Event e)
    {
        Graphics g = getGraphics();
        boolean inside = inside(e.x, e.y);
        switch (e.id)
        {
          case Event.MOUSE_DOWN:
            this.inside = inside;
            this.pressed = true;
            this.state = 1;
            // A press inside a box flips it and applies the new font to the text area at once.
            if (leftBox != null && leftBox.inside(e.x, e.y)) {
                leftChecked = !leftChecked;
                updateFont();
                if (g != null)
                    drawCheckBoxes(g);
            }
            if (rightBox != null && rightBox.inside(e.x, e.y)) {
                rightChecked = !rightChecked;
                updateFont();
                if (g != null)
                    drawCheckBoxes(g);
            }
            if (g != null)
                drawFrame(g);
            break;
          case Event.MOUSE_UP:
            if (this.pressed)
            {
                this.inside = inside;
                this.pressed = false;
                // Back to the hover look while still over the panel.
                this.state = inside ? 0 : -1;
                if (g != null)
                    drawFrame(g);
                // Only a release over the panel after a press here posts an ACTION_EVENT. It
                // targets this panel and carries the release position, key and modifiers.
                if (this.inside)
                    postEvent(new Event(this, e.when, Event.ACTION_EVENT, e.x, e.y, e.key, e.modifiers, null));
            }
            break;
          case Event.MOUSE_EXIT:
            // Only the local inside is cleared here; this.inside keeps its last value.
            inside = false;
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            this.state = -1;
            if (g != null)
                drawFrame(g);
            // falls through to reset the hover state
          case Event.MOUSE_MOVE:
            // The hand cursor and hover state are set once on entering, not on every move.
            if (inside && !this.hovered)
            {
                this.hovered = true;
                setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                this.state = 0;
                if (g != null)
                    drawFrame(g);
            } else if (!inside)
            {
                this.hovered = false;
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
            break;
          case Event.MOUSE_ENTER:
          case Event.MOUSE_DRAG:
            // Redraws only when the pointer crosses the edge. In the bevelled look, dragging a
            // pressed button out shows it released, and dragging back in shows it pressed.
            if (this.inside != inside)
            {
                this.inside = inside;
                if (g != null)
                    drawFrame(g);
            }
            break;
          default:
            break;
        }
        if (g != null)
            g.dispose();
        return super.handleEvent(e);
    }

    /**
     * When DisplayState.modeEnabled is set and its mode is 1, this reports showing, so paint and
     * drawFrame still draw.
     */
    public final boolean isShowing()
    {
        if ((DisplayState.modeEnabled) && (DisplayState.mode == 1))
            return true;
        return super.isShowing();
    }

    // Shades from darker (low indices) to lighter (high indices) around the base color at index steps
    private int[] buildPalette(int baseColor)
    {
        // With steps at 20 the palette has 41 entries, and index 20 holds the base colour.
        int[] palette = new int[this.steps*2 + 1];
        int red = (baseColor >> 16) & 0xff;
        int green = (baseColor >> 8) & 0xff;
        int blue = baseColor & 0xff;
        // Integer division sets the step sizes. For a channel of 192, dec is 192/3/20 = 3 and inc
        // is 2*(63/3)/20 = 2, so the channel runs from 132 at index 0 to 232 at index 40. A
        // channel under 60 gets dec 0 and does not darken.
        int decRed = red / 3 / this.steps;
        int decGreen = green / 3 / this.steps;
        int decBlue = blue / 3 / this.steps;
        int incRed = (2 * ((255 - red) / 3)) / this.steps;
        int incGreen = (2 * ((255 - green) / 3)) / this.steps;
        int incBlue = (2 * ((255 - blue) / 3)) / this.steps;
        for (int i = 0; i < (this.steps + 1); i++)
        {
            palette[this.steps - i] = (clamp(red - decRed * i) << 16) + (clamp(green - decGreen * i) << 8) + clamp(blue - decBlue * i);
        }
        // Index steps is written by both loops with the same base value.
        for (int j = 0; j < (this.steps + 1); j++)
        {
            palette[this.steps + j] = (clamp(red + incRed * j) << 16) + (clamp(green + incGreen * j) << 8) + clamp(blue + incBlue * j);
        }
        return palette;
    }

    /**
     * style is not used; this builds the compact 20x20 look shaded from panelGray.
     */
    public TogglePanel(int style)
    {
        this(20, 20);
        this.hovered = false;
        this.compact = true;
        this.palette = buildPalette(ColorChoice.panelGray.getRGB());
    }

    /**
     * The given width and height are not used; the size is always 25x25. The colour palette is
     * anchored at the east edge, ends the row (REMAINDER), and is not stretched.
     */
    public TogglePanel(int width, int height, AppContext context, TextArea text)
    {
        this(25, 25);
        this.context = context;
        this.textArea = text;
        this.showBoxes = true;
        this.colorPalette = new ColorPalettePanel(this.context, this.textArea);
        this.colorPalette.loadColors(context.theme.colorStyle);
        this.colorPalette.anyColor = this.context.hasOption(4);
        this.colorPalette.loadColors(1);
        this.colorPalette.showCustom = true;
        GridBagConstraints constraints = new GridBagConstraints();
        GridBagLayout gridbag = new GridBagLayout();
        setLayout(gridbag);
        constraints.fill      = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.gridheight = GridBagConstraints.RELATIVE;
        constraints.weightx = 1.0D;
        constraints.insets = new Insets(0, 1, 0, 1);
        gridbag.setConstraints(this.colorPalette, constraints);
        add(this.colorPalette);
        this.colorPalette.setSize(10, 18);
    }

    /**
     * Shared set-up for both public constructors: cleared flags, a bold sans font, a light grey
     * background and a first resize.
     */
    private TogglePanel(int width, int height)
    {
        this.pressed = false;
        this.inside = false;
        this.enabled = true;
        this.image = null;
        this.showBoxes = false;
        this.leftChecked = false;
        this.rightChecked = false;
        this.fontStyle = 0;
        this.leftBox = null;
        this.rightBox = null;
        // Must be set before the resize below, which clamps to it.
        this.minHeight = 15;
        repaint();
        setFont(Fonts.sansBold);
        setBackground(ColorChoice.lightGray);
        setForeground(Color.black);
        if (height < this.minHeight)
            height = this.minHeight;
        resize(width, height);
    }
}
