/*
 * Panel showing colour swatches in a grid, built either from 8 fixed colours plus a 64-colour RGB
 * cube or from up to 72 caller-supplied colours. Each swatch is also stored in a Color-keyed
 * table, which the constructor uses to mark the owner's current colour as selected. paint frames
 * the panel with a one-pixel blue line inside the one-pixel insets.
 */
package chat;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Panel;
import java.util.Hashtable;

public final class ColorPalette extends Panel
{
  /**
   * Built from the panel background, so setBackground must run before them.
   */
  protected BorderPainter normalBorder, 
                          redBorder, 
                          blueBorder;

  /**
   * Keyed by Color.equals, so a colour listed twice maps to its last swatch.
   */
  private Hashtable colorCells;
  protected ColorSwatch selectedCell;
  private Color[] customColors;

  final ColorPicker owner;

  public ColorPalette(ColorPicker owner) 
  {
    // set up ui
    this(owner, 0, null);
  }

  /**
   * Type 0 without a palette builds the fixed set, and type 1 uses the palette; type 0 with a
   * palette, or any other type, adds no swatches.
   */
  public ColorPalette(ColorPicker owner, int type, Color[] palette) 
  {
    this.owner = owner;
    if(palette != null)
      customColors = palette;
    Container content = new Panel();
    setBackground(new Color(238, 238, 238));
    normalBorder = new CompositeBorder(new ColorFill(getBackground()),
                                       new BevelBorder(Color.white, Color.gray));

    redBorder = new CompositeBorder(new ColorFill(Color.red),
                                    new ColorFill(getBackground()));

    blueBorder = new CompositeBorder(new ColorFill(Color.blue),
                                     new ColorFill(getBackground()));
    // GridLayout keeps 8 rows and widens columns as needed, so 72 swatches lay out as 8 rows of 9.
    content.setLayout(new GridLayout(8, 8));
    add(content);
    // initialize the color map
    
    colorCells = new Hashtable();
    if (type == 0 && customColors == null)
    {
      // build predefined colors
      int[] predefined = { 
                           0xEEEEEE,   
                           0xFFFFCC,
                           0xDDDDDD,
                           0x000099,
                           0x99CCFF,
                           0xFF0000,
                           0x009900,
                           0x6666CC
                         };   

      // Four levels per channel give 4*4*4=64 colours; r=1,g=3,b=0 yields (0x80,0xFF,0x00).
      int[] rgb = { 0x00, 0x80, 0xC0, 0xFF };
      // add the 8 predefined colors
      for (int i = 0; i < predefined.length; i++)
      {
        Color c = new Color(predefined[i]);
        ColorSwatch cs = new ColorSwatch(this, c);
        content.add(cs);
        colorCells.put(c, cs);
      }
      // build the RGB palette
    	for (int r = 0; r < rgb.length; r++)
        for (int g = 0; g < rgb.length; g++)
    	    for (int b = 0; b < rgb.length; b++)
          {
            Color c = new Color(rgb[r], rgb[g], rgb[b]);
            ColorSwatch cs = new ColorSwatch(this, c);
            content.add(cs);
            colorCells.put(c, cs);
          }
    }
    else if (type == 1)
    {
      // add the custom colors, at most 72
      if (customColors != null)
      {
        // The cap of 72 equals the built-in count of 8 fixed plus 64 cube colours.
        for (int i = 0; i < customColors.length && i < 72; i++)
        {
          Color c = customColors[i];
          ColorSwatch cs = new ColorSwatch(this, c);
          content.add(cs);
          colorCells.put(c, cs);
        }
      }
    }

    if(owner != null)
    {
      Color c = owner.color;
      ColorSwatch cs;
      // Exact match only, alpha included; a colour with no swatch leaves nothing selected.
      if ((cs = (ColorSwatch)colorCells.get(c)) == null)
      {
        if (selectedCell != null)
          selectedCell.setSelected(false);
        return;
      }
      if (selectedCell != null)
        selectedCell.setSelected(false);
      selectedCell = cs;
      selectedCell.setSelected(true);
      if (owner != null)
        owner.setColor(c);
    }
  }

  // defaults
  public final Insets insets() 
  {
    // One pixel on every side is reserved for the blue frame drawn by paint.
    return new Insets(1, 1, 1, 1);
  }

  public final void paint(Graphics g) 
  {
    // For a 100x80 panel m1=99 and m2=79, so the top and bottom strips are 98 wide and the side
    // strips 78 tall, all shifted one pixel by the translate.
    int m1, m2; 
    Dimension d = this.size();
    m1 = d.width-1;
    m2 = d.height-1;
    Insets insets = new Insets(1, 1, 1, 1);
    // draw the blue border
    int l, r, t, b, width, height;
    l = 0;
    t = 0;
    r = m1 - insets.right;
    b = insets.top;
    width = insets.left;
    height = m2 - insets.top;
    Color old = g.getColor();
    g.translate(1, 1);
    g.setColor(Color.blue);
    g.fillRect(l, 0, r, b);
    g.fillRect(l, t + b, width, height);
    g.fillRect(l + width, m2 - insets.bottom, m1 - insets.left, insets.bottom);
    g.fillRect(m1 - insets.right, t, insets.right, m2 - insets.bottom);
    // Translation and colour are restored so later drawing on g is not offset.
    g.translate(-1, -1);
    g.setColor(old);
  }

  // clears any selected colors
  public final void clearSelection()
  {
    // Only the visual mark is cleared; selectedCell still refers to the old swatch.
    if(selectedCell != null)
      selectedCell.setSelected(false);
  }

}
