/*
 * A border that draws a one-pixel rectangle inside the given bounds and reports one-pixel insets,
 * so content never overlaps it.
 */
package chat;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

/**
 * A one-pixel ring in a single colour.
 */
public final class ColorFill extends AbstractBorder
{
  private Color color;

  public ColorFill(Color color)
  {
    this.color = color;
  }

  public final void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
  {
    Color old = g.getColor();
    g.setColor(color);
    // drawRect spans width + 1 pixels, so width - 1 keeps the ring inside the bounds.
    g.drawRect(x, y, width - 1, height - 1);
    g.setColor(old);
  }

  public final Insets getBorderInsets(Component c)
  {
    return new Insets(1, 1, 1, 1);
  }
}
