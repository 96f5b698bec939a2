/*
 * Two-pixel bevel border: paintBorder draws two nested one-pixel outlines, lighter on two edges
 * and darker on the other two. Each of the four colours comes from the constructor or, if null,
 * from brightening or darkening the component's background.
 */
package chat;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

public final class BevelBorder extends AbstractBorder
{
  private Color lightColor;
  private Color innerLightColor;
  private Color innerShadowColor;
  private Color shadowColor;
  private int style;

  private BevelBorder()
  {
    // Every constructor chains to this one, so style starts as 1.
    this.style = 1;
  }

  public BevelBorder(Color lightColor, Color shadowColor)
  {
    // The given light colour becomes the inner highlight, with a brighter outer one; the given
    // shadow is the outer edge, with a brighter inner one.
    this(lightColor.brighter(), lightColor, shadowColor, shadowColor.brighter());
  }

  private BevelBorder(Color lightColor, Color innerLightColor, Color shadowColor, Color innerShadowColor)
  {
    this();
    this.lightColor = lightColor;
    this.innerLightColor = innerLightColor;
    this.shadowColor = shadowColor;
    this.innerShadowColor = innerShadowColor;
  }

  public final void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
  {
    Color oldColor;
    // Style 0 puts light and inner light on the top and left, and shadow and inner shadow on the
    // bottom and right.
    if (this.style == 0)
    {
      oldColor = g.getColor();
      // Coordinates are relative to the border's corner; the translation and colour are undone at
      // the end, so the caller's Graphics is left as it was.
      g.translate(x, y);
      g.setColor(this.getLightColor(c));
      g.drawLine(0, 0, 0, height - 2);
      g.drawLine(1, 0, width - 2, 0);
      g.setColor(this.getInnerLightColor(c));
      g.drawLine(1, 1, 1, height - 3);
      g.drawLine(2, 1, width - 3, 1);
      g.setColor(this.getShadowColor(c));
      // For a 10x6 border the outer bottom edge runs along y = 5 from x = 0 to 9.
      g.drawLine(0, height - 1, width - 1, height - 1);
      g.drawLine(width - 1, 0, width - 1, height - 2);
      g.setColor(this.getInnerShadowColor(c));
      g.drawLine(1, height - 2, width - 2, height - 2);
      g.drawLine(width - 2, 1, width - 2, height - 3);
      g.translate(-x, -y);
      g.setColor(oldColor);
    }
    else if (this.style == 1)
    {
      oldColor = g.getColor();
      g.translate(x, y);
      g.setColor(this.getInnerShadowColor(c));
      g.drawLine(0, 0, 0, height - 1);
      g.drawLine(1, 0, width - 1, 0);
      g.setColor(this.getShadowColor(c));
      g.drawLine(1, 1, 1, height - 2);
      g.drawLine(2, 1, width - 2, 1);
      g.setColor(this.getLightColor(c));
      g.drawLine(1, height - 1, width - 1, height - 1);
      g.drawLine(width - 1, 1, width - 1, height - 2);
      g.setColor(this.getInnerLightColor(c));
      g.drawLine(2, height - 2, width - 2, height - 2);
      g.drawLine(width - 2, 2, width - 2, height - 3);
      g.translate(-x, -y);
      g.setColor(oldColor);
    }
  }

  public final Insets getBorderInsets(Component c)
  {
    // Two pixels on each side, one for each outline.
    return new Insets(2, 2, 2, 2);
  }

  private Color getLightColor(Component c)
  {
    Color lightColor;
    if ((lightColor = this.lightColor) != null)
    {
      return lightColor;
    }
    return c.getBackground().brighter().brighter();
  }

  private Color getInnerLightColor(Component c)
  {
    Color innerLightColor;
    if ((innerLightColor = this.innerLightColor) != null)
    {
      return innerLightColor;
    }
    return c.getBackground().brighter();
  }

  private Color getInnerShadowColor(Component c)
  {
    Color innerShadowColor;
    if ((innerShadowColor = this.innerShadowColor) != null)
    {
      return innerShadowColor;
    }
    return c.getBackground().darker();
  }

  private Color getShadowColor(Component c)
  {
    Color shadowColor;
    if ((shadowColor = this.shadowColor) != null)
    {
      return shadowColor;
    }
    return c.getBackground().darker().darker();
  }
}
