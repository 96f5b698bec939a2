/*
 * A push button drawn on a Canvas that tracks hover and press state from raw AWT events, draws its
 * own beveled border, and posts an ACTION_EVENT carrying its text when clicked or released inside.
 * Clearing the active flag stops mouse handling and grays the drawing, and each state change is
 * reported to an enclosing ButtonPanel. Painting runs from paint into drawBorder, with paint
 * adding the icon and text only in the default style. When ColorChoice.customPalette was set at
 * construction, drawBorder instead uses a 41-entry shade table from buildPalette and draws the
 * icon and text itself. Sizes are cached by resize and reported as minimum and preferred size.
 */
package chat;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;

/**
 * A custom button class extending Canvas.
 */
public class ToggleButton extends Canvas implements Labeler {
    /**
     * Drawn centred on the button and passed as the argument of every ACTION_EVENT it posts; once
     * non-null, setText never sets it back to null.
     */
    String text = null;
    
    /**
     * Returned by getLabel according to the active flag; neither label is drawn by this class.
     */
    private String activeLabel = null;
    private String inactiveLabel = null;
    
    /**
     * pressed is set by a mouse-down on this button and cleared on mouse-up, inside tracks whether
     * the pointer is over it; the sunken look needs both.
     */
    protected boolean pressed = false;
    protected boolean inside = false;
    /**
     * When false, handleEvent ignores mouse input, click posts nothing, and the border and text
     * are drawn grayed.
     */
    protected boolean active = true;
    
    private Image icon = null;
    
    /**
     * Last size passed to resize, returned by minimumSize and preferredSize instead of the live
     * component size.
     */
    private int height;
    private int width;
    /**
     * Height of Fonts.sansBold plus 7, set in the constructor; resize never goes below it.
     */
    private int minHeight;
    
    /**
     * Main text color in the custom-palette style, replaced by ColorChoice.highlight when that
     * style is chosen.
     */
    private int textColor = 0xFFFFFF;
    
    /**
     * Copied once per instance, so changing ColorChoice.customPalette later only affects buttons
     * created afterwards.
     */
    private boolean customPalette = ColorChoice.customPalette;
    /**
     * Null unless customPalette is set; otherwise 2 * paletteRange + 1 = 41 shades with the base
     * color at index 20, darker below it and lighter above.
     */
    private int[] palette;
    private int paletteRange = 20;
    
    /**
     * The height is raised to minHeight before the AWT resize, so a request of 10 with minHeight
     * 22 yields 22; the clamped values are what minimumSize reports.
     */
    public void resize(int width, int height) {
        if (height < minHeight) {
            height = minHeight;
        }
        super.resize(width, height);
        this.height = height;
        this.width = width;
    }
   
    /**
     * Repaints once the icon has fully loaded and returns false so no further updates arrive for
     * it; partial loads keep this observer registered.
     */
    public boolean imageUpdate(Image image, int flags, int x, int y,
            int width, int height) {
        if ((flags & ALLBITS) != 0) {
            repaint();
            return false;
        } else {
            return true;
        }
    }

    public final void setLabels(String active, String inactive) {
        this.activeLabel = active;
        this.inactiveLabel = inactive;
    }

    /**
     * The argument is ignored; the label depends only on the active flag.
     */
    public final String getLabel(Object o) {
        if (active) {
            return activeLabel;
        } else return inactiveLabel;
    }

    public final boolean isActive() {
        return active;
    }

    /**
     * Repaints and notifies a parent ButtonPanel only on a real change, so repeated calls do
     * nothing; deactivate mirrors this with false.
     */
    public final void activate() {
        if (!active) {
            active = true;
            repaint();
            
            // notify parent panel
            Container parent;
            if ((parent = getParent()) instanceof ButtonPanel) {
                ((ButtonPanel)parent).buttonStateChanged(true);
            }
        }
    }

    public final void deactivate() {
        if (active) {
            active = false;
            repaint();
            
            // notify parent panel
            Container parent;
            if ((parent = getParent()) instanceof ButtonPanel) {
                ((ButtonPanel)parent).buttonStateChanged(false);
            }
        }
    }

    public final void setIcon(Image image) {
        this.icon = image;
        repaint();
    }

    /**
     * While text is null any value, including null, is taken and repainted; afterwards null is
     * ignored and only a different string triggers a repaint.
     */
    public final void setText(String string) {
        if (text == null || 
                string != null && !string.equals(text)) {
            text = string;
            repaint();
        }
    }

    public Dimension minimumSize() {
        return new Dimension(width, height);
    }

    public Dimension preferredSize() {
        return minimumSize();
    }

    /**
     * Draws the sunken border at once, then clears the flags and asks for a repaint within 150 ms
     * so the button springs back. The action event is posted even when getGraphics returns null
     * and nothing is drawn.
     */
    public final void click() {
        if (active) {
            Graphics g;
            if ((g = getGraphics()) != null) {
                pressed = true;
                inside = true;
                drawBorder(g);

                pressed = false;
                inside = false;
                repaint(150);
                g.dispose();
            }
            postEvent(new Event(this, Event.ACTION_EVENT, text));
        }
    }
    
    /* Draws one horizontal line per offset, colored from the palette entry at index + offset. */
    private static void drawStripes(Graphics g, int x, int y, int length, int[] offsets, int[] palette, int index) {
        // Each line spans x = 1 to length + 1 at row y + i. For index 4 and offset 39, pos is 43,
        // past the 41-entry palette, so it is clamped to 40; an offset that leaves pos below index
        // skips its row.
        for (int i = 0; i < offsets.length; i++) {
            int pos = index;
            if ((pos += offsets[i]) >= palette.length) {
                pos = palette.length - 1;
            }
            if (pos > index - 1) {
                g.setColor(new Color(palette[pos]));
                g.drawLine(1, y + i, length + 1, y + i);
            }
        }
    }

    /**
     * Draw a border which looks clickable.
     * 
     * @param g graphics context
     */
    protected void drawBorder(Graphics g) {
        // Called from paint and also directly from mouse handling with a fresh Graphics, so each
        // call redraws all edge pixels over the previous state; nothing is drawn while not
        // showing.
        if (g == null || !isShowing()) {
            return;
        }
        
        // Custom style: every color comes from palette indices around the base at 20, so the
        // shading follows ColorChoice.panelGray.
        if (customPalette) {
            int x, y, x1, y1;
            
            x = 0;
            y = 0;
            
            Dimension d = size();
            
            x1 = d.width - 1;
            y1 = d.height - 1;
            
            if (active) {
                // Sunken face: a fill from index 18, just darker than the base, with stripes from
                // the dark low entries near the top and bottom.
                if (inside && pressed) {
                    g.setColor(new Color(palette[18]));
                    g.fillRect(x + 1, y + 2, x1 - 3, y1 - 2);
                    drawStripes(g, x + 1, y + 1, x1 - 3, new int[]{4, 9, 13}, palette, 4);
                    drawStripes(g, x + 1, y1 - 2, x1 - 4, new int[]{11, 6}, palette, 4);
                    g.setColor(new Color(palette[10]));
                    g.drawLine(x, y + 2, x, y1 - 2);
                    g.setColor(new Color(palette[15]));
                    g.drawLine(x1 - 2, y + 3, x1 - 2, y1 - 2);
                    g.setColor(new Color(palette[8]));
                    g.drawLine(x1 - 1, y + 2, x1 - 1, y1 - 3);
                } else {
                    // Raised face: a fill from index 17, with the top rows graded from light
                    // entries up to 39 back down toward 18.
                    g.setColor(new Color(palette[17]));
                    g.fillRect(x + 1, y + 2, x1 - 2, y1 - 3);
                    drawStripes(g, x + 1, y, x1 - 3, new int[]{10, 37, 39, 36, 34, 32, 30, 28, 26, 23, 21, 19, 18}, palette, 0);
                    g.setColor(new Color(palette[10]));
                    g.drawLine(x, y + 1, x, y1 - 2);
                    g.setColor(new Color(palette[32]));
                    g.drawLine(x + 1, y + 1, x + 1, y1 - 3);
                    g.setColor(new Color(palette[15]));
                    g.drawLine(x + 1, y + 1, x + 1, y + 1);
                    g.setColor(new Color(palette[15]));
                    g.drawLine(x1 - 2, y + 1, x1 - 2, y + 1);
                    g.setColor(new Color(palette[32]));
                    g.drawLine(x1 - 2, y + 2, x1 - 2, y1 - 3);
                    g.setColor(new Color(palette[4]));
                    g.drawLine(x1 - 1, y + 1, x1 - 1, y1 - 2);
                    g.setColor(new Color(palette[2]));
                    g.drawLine(x + 1, y1 - 1, x1 - 2, y1 - 1);
                }
            } else {
                // Inactive custom style: a gray outline with clipped corners and inner bevel lines
                // all in the background color, giving a flat look.
                Color background = getBackground();
                
                g.setColor(active ? Color.black : Color.gray);
                g.drawLine(x + 3, y, x1 - 2, y);
                g.drawLine(x1 - 1, y + 1, x1, y + 2);
                g.drawLine(x1, y + 3, x1, y1 - 2);
                g.drawLine(x1 - 1, y1 - 1, x1 - 2, y1);
                g.drawLine(x1 - 3, y1, x + 2, y1);
                g.drawLine(x + 1, y1 - 1, x, y1 - 2);
                g.drawLine(x, y1 - 3, x, y + 2);
                g.drawLine(x + 1, y + 1, x + 2, y);
                g.setColor(background);
                
                // draw a bevel
                g.drawLine(x + 1, y1 - 2, x + 1, y + 2);
                g.drawLine(x + 2, y + 1, x1 - 2, y + 1);
                
                g.drawLine(x + 2, y1 - 3, x + 2, y + 2);
                g.drawLine(x + 3, y + 2, x1 - 2, y + 2);
                
                g.drawLine(x + 2, y1 - 1, x1 - 2, y1 - 1);
                g.drawLine(x1 - 1, y1 - 2, x1 - 1, y + 2);
                
                g.drawLine(x + 2, y1 - 2, x1 - 2, y1 - 2);
                g.drawLine(x1 - 2, y1 - 3, x1 - 2, y + 3);
            }
            
            // The icon and text are drawn here because paint skips them when customPalette is set.
            // An icon of unknown size is drawn as a 1x1 image at (-2, -2), outside the visible
            // area, which still registers this button as observer so imageUpdate repaints when it
            // loads.
            if (icon != null) {
                int width = icon.getWidth(this);
                int height = icon.getHeight(this);
    
                if (width > 0 && height > 0) {
                    g.drawImage(icon, (x1 - width) / 2, (y1 - height) / 2, this);
                } else {
                    g.drawImage(icon, x - 2, y - 2, 1, 1, this);
                }
            }
        
            // text label
            if (text != null) {
                FontMetrics fontMetrics = g.getFontMetrics();
                int width = fontMetrics.stringWidth(text);

                // Centering example: a width of 80 gives x1 = 79, and text 40 wide starts at 39 /
                // 2 - 1 = 18; the y formula places the ascent around the vertical middle.
                int stringShiftX
                    = (x1 - width) / 2 - 1;
                int stringShiftY = y1 / 2 + 
                    (fontMetrics.getAscent() - fontMetrics.getHeight() / 2);
        
                // Active text gets a black shadow one pixel right and down, then the main color on
                // top, green while pressed inside; inactive text is drawn once in the average of
                // foreground and background.
                if (active) {
                    g.setColor(new Color(0));
                } else {
                    g.setColor(new Color((getForeground().getRed() + getBackground().getRed()) / 2, 
                                (getForeground().getGreen() + getBackground().getGreen()) / 2,
                                (getForeground().getBlue() + getBackground().getBlue()) / 2));
                }

                if (active) {
                    g.drawString(text, stringShiftX + 1, stringShiftY + 1);
                }
                
                if (active) {
                    g.setColor(new Color(inside && pressed ? 0x00FF00 : textColor));
                } else {
                    g.setColor(new Color(
                                (getForeground().getRed() + getBackground().getRed()) / 2, 
                                (getForeground().getGreen() + getBackground().getGreen()) / 2,
                                (getForeground().getBlue() + getBackground().getBlue()) / 2));
                }
                    
                g.drawString(text, stringShiftX, stringShiftY + 1);
            }
        } else {
            int x, y, x1, y1;

            x = 0;
            y = 0;

            Dimension d = size();
                
            x1 = d.width - 1;
            y1 = d.height - 1;
            
            // The default style derives its shades from the background: light for lit edges, dark
            // and darker for shaded ones.
            Color background = getBackground();
            Color light = background.brighter();
            Color dark = background.darker();
            Color darker = dark.darker();
            
            // border
            g.setColor(active ? Color.black : Color.gray);
            g.drawLine(x + 3, y, x1 - 2, y);    // top
            g.drawLine(x1 - 1, y + 1, x1, y + 2);   // upper right corner
            g.drawLine(x1, y + 3, x1, y1 - 2);  // right side
            g.drawLine(x1 - 1, y1 - 1, x1 - 2, y1); // lower right corner
            g.drawLine(x1 - 3, y1, x + 2, y1);  // bottom
            g.drawLine(x + 1, y1 - 1, x, y1 - 2);   // lower left corner
            g.drawLine(x, y1 - 3, x, y + 2);   // left side
            g.drawLine(x + 1, y + 1, x + 2, y); // upper left corner

            // Pressed inside: darker and dark on the top and left, light on the bottom and right,
            // so the face looks sunken. When inactive, every setColor here is skipped and all
            // lines stay in the background color.
            if (inside && pressed) {
                g.setColor(active ? darker : background);

                g.drawLine(x + 1, y1 - 2, x + 1, y + 2);
                g.drawLine(x + 1, y + 2, x + 2, y + 1);
                g.drawLine(x + 2, y + 1, x1 - 2, y + 1);

                if (active) {
                    g.setColor(dark);
                }
                g.drawLine(x + 2, y1 - 2, x + 2, y + 2);
                g.drawLine(x + 2, y + 2, x1 - 3, y + 2);
            
                if (active) {
                    g.setColor(light);
                }
                g.drawLine(x1 - 1, y + 2, x1 - 1, y1 - 2);
                g.drawLine(x1 - 2, y1 - 1, x + 2, y1 - 1);

                if (active) {
                    g.setColor(background);
                }
                g.drawLine(x1 - 2, y + 3, x1 - 2, y1 - 2);
                g.drawLine(x1 - 2, y1 - 2, x + 2, y1 - 2);
            } else {
                // Raised: light on the top and left, darker and dark on the bottom and right;
                // again only the background color is used while inactive.
                g.setColor(background);
                g.drawLine(x + 1, y1 - 2, x + 1, y + 2);
            
                g.drawLine(x + 2, y + 1, x1 - 2, y + 1);
                
                if (active) {
                    g.setColor(light);
                }
                g.drawLine(x + 2, y1 - 3, x + 2, y + 2);

                g.drawLine(x + 3, y + 2, x1 - 2, y + 2);

                if (active) {
                    g.setColor(darker);
                }
                g.drawLine(x + 2, y1 - 1, x1 - 2, y1 - 1);
            
                g.drawLine(x1 - 1, y1 - 2, x1 - 1, y + 2);
            
                if (active) {
                    g.setColor(dark);
                }
                g.drawLine(x + 2, y1 - 2, x1 - 2, y1 - 2);
            
                g.drawLine(x1 - 2, y1 - 3, x1 - 2, y + 3);
           }
        }
    }

    /**
     * Skips the default clear, since paint fills the interior itself; this avoids flicker.
     */
    public void update(Graphics g) {
        paint(g);
    }
    
    public void paint(Graphics g) {
        if (!isShowing()) {
            return;
        }
        
        int x, y, x1, y1;
        
        x = 0;
        y = 0;
        
        Dimension d = size();
            
        x1 = d.width - 1;
        y1 = d.height - 1; 
       
        Color background = getBackground();
        Color foreground = getForeground();
        
        Container parent;
        // Outside a ButtonPanel, the two outer pixel rings are repainted in the parent's
        // background so the clipped corners of the border blend into it.
        if (!((parent = getParent()) instanceof ButtonPanel)) {
            g.setColor(parent.getBackground());
            g.drawRect(x, y, x1, y1);
            g.drawRect(x + 1, y + 1, x1 - 2, y1 - 2);
        }
        g.setColor(getBackground());
        // Fills only the interior within those two rings; drawBorder then draws over the edges.
        g.fillRect(x + 2, y + 2, x1 - 4, y1 - 4);
        
        drawBorder(g);
        
        // Default style only; the custom style draws icon and text inside drawBorder.
        if (icon != null && !customPalette) {
            int width = icon.getWidth(this);
            int height = icon.getHeight(this);

            if (width > 0 && height > 0) {
                g.drawImage(icon, (x1 - width) / 2, (y1 - height) / 2, this);
            } else {
                g.drawImage(icon, x - 2, y - 2, 1, 1, this);
            }  
        }
        
        if (text != null && !customPalette) {
            FontMetrics fontMetrics;
            int width, stringShift, height, ascent;
            
            fontMetrics = g.getFontMetrics();
            width = fontMetrics.stringWidth(text);

            // Same centering as drawBorder: for a height of 22 (y1 = 21), ascent 12 and font
            // height 15, the baseline is 10 + 12 - 7 = 15.
            stringShift = (x1 - width) / 2 - 1;

            height = fontMetrics.getHeight();
            ascent = fontMetrics.getAscent();
        
            if (active) {
                g.setColor(foreground);
            } else {
                g.setColor(new Color((foreground.getRed() + background.getRed()) / 2, 
                            (foreground.getGreen() + background.getGreen()) / 2,
                            (foreground.getBlue() + background.getBlue()) / 2));
            }

            g.drawString(text, stringShift, y1 / 2 + (ascent - height / 2));
        }
    }
    
    public boolean handleEvent(Event event) {
        // Inactive buttons pass each event straight to the superclass without tracking hover or
        // press.
        if (active) {
            Graphics g;
            g = getGraphics();

            boolean isMouseInside = inside(event.x, event.y);

            switch (event.id) {
                // MOUSE_EXIT forces the pointer outside and falls through to the hover case; the
                // border is redrawn only when the inside flag actually changes.
                case Event.MOUSE_EXIT:
                    isMouseInside = false;
                case Event.MOUSE_ENTER:
                case Event.MOUSE_DRAG:
                    if (inside != isMouseInside) {
                        inside = isMouseInside;
                        
                        if (g != null) {
                            drawBorder(g);
                        }
                    }
                    
                    break;
                case Event.MOUSE_DOWN:
                    inside = isMouseInside;
                    pressed = true;

                    if (g != null) {
                        drawBorder(g);
                    }
                    
                    break;
                // Only a release that follows a press on this button counts, and the action is
                // posted only if the pointer is still inside, carrying the mouse position,
                // modifiers and text.
                case Event.MOUSE_UP:
                    if (pressed) {
                        inside = isMouseInside;
                        
                        pressed = false;
                        
                        if (g != null) {
                            drawBorder(g);
                        }
                        
                        if (inside) {
                            postEvent(new Event(this, event.when, Event.ACTION_EVENT, event.x, event.y, event.key, event.modifiers, text));
                        }
                    }
                    
                    break;
            }
                
            // The Graphics taken at the top is released once, after whichever case ran.
            if (g != null) {
                g.dispose();
            }
        }
        
        // The superclass still receives every event, so normal AWT dispatch such as mouseUp
        // continues.
        return super.handleEvent(event);
    }
    
    public final void fitToText() {
        // Width becomes text width plus 20 pixels of padding while the cached height is kept; text
        // is expected to be set.
        resize(getFontMetrics(getFont()).stringWidth(text) + 20, height);
    }
   
    public boolean isShowing() {
        // With DisplayState.modeEnabled and mode 1 this reports showing regardless of AWT state,
        // so paint and drawBorder still draw.
        if (DisplayState.modeEnabled) {
            if (DisplayState.mode == 1) {
                return true;
            }
        }
                
        return super.isShowing();
    }
        
    /**
     * Defaults to 22 by 22, then raised to minHeight.
     */
    public ToggleButton() {
        this(null, 22, 22);
    }
    
    public ToggleButton(int width, int height) {
        this(null, width, height);
    }

    public ToggleButton(String text, int width, int height) {
        // The palette is built before anything is drawn, from ColorChoice.panelGray as it stands
        // at construction.
        if (customPalette) {
            textColor = ColorChoice.highlight.getRGB();
            palette = buildPalette(ColorChoice.panelGray.getRGB());
        }
        
        // Must be set before the resize below, which clamps to it.
        minHeight = getFontMetrics(Fonts.sansBold).getHeight() + 7;

        setText(text);
        setFont(Fonts.sansBold);
        setBackground(ColorChoice.lightGray);
        setForeground(Color.black);

        if (height < minHeight) {
            height = minHeight;
        }
            
        resize(width, height);
    }
    
    /**
     * After the three-argument constructor runs, width is reset to the title width plus 20 and
     * height to minHeight.
     */
    public ToggleButton(String title) {
        this(title, 22, 22);
            
        FontMetrics fontMetrics = getFontMetrics(Fonts.sansBold);
            
        resize(fontMetrics.stringWidth(title) + 20, minHeight);
    }
    
    private int[] buildPalette(int baseColor) {
        // Indices 20 down to 0 step darker from the base by up to about a third, 20 up to 40 step
        // lighter toward two thirds of the distance to 255. With panelGray 0xEEEEEE each channel
        // is 238: the down step is 238 / 3 / 20 = 3, so index 0 is 178, while the up step is (17 /
        // 3 << 1) / 20 = 0, so indices 20 to 40 all stay 238.
        int[] palette = new int[2 * paletteRange + 1];
        
        // The shifts and masks drop the alpha byte that getRGB puts in the top bits.
        int redBase = baseColor >> 16 & 0xFF;
        int greenBase = baseColor >> 8 & 0xFF;
        int blueBase = baseColor & 0xFF;
        
        int redDownExcursion = redBase / 3 / paletteRange;
        int greenDownExcursion = greenBase / 3 / paletteRange;
        int blueDownExcursion = blueBase / 3 / paletteRange;
        
        int redUpExcursion = ((0xFF - redBase) / 3 << 1) / paletteRange;
        int greenUpExcursion = ((0xFF - greenBase) / 3 << 1) / paletteRange;
        int blueUpExcursion = ((0xFF - blueBase) / 3 << 1) / paletteRange;
        
        // Both loops write index 20 with the unchanged base; the parameter is reused to hold each
        // packed shade.
        for (int i = 0; i < paletteRange + 1; i++) {
            int redPos = clamp(redBase - redDownExcursion * i);
            int greenPos = clamp(greenBase - greenDownExcursion * i);
            int bluePos = clamp(blueBase - blueDownExcursion * i);
            
            baseColor = (redPos << 16) + (greenPos << 8) + bluePos;
            palette[paletteRange - i] = baseColor;
        }
        
        for (int i = 0; i < paletteRange + 1; i++) {
            int redPos = clamp(redBase + redUpExcursion * i);
            int greenPos = clamp(greenBase + greenUpExcursion * i);
            int bluePos = clamp(blueBase + blueUpExcursion * i);
            
            baseColor = (redPos << 16) + (greenPos << 8) + bluePos;
            palette[paletteRange + i] = baseColor;
        }
        
        return palette;
    }
    
    /**
     * Keeps each channel within 0 to 255 before it is packed.
     */
    private static int clamp(int value) {
        if (value > 255) {
            return 255;
        } else if (value < 0) {
            return 0;
        } else return value;
    }
}
