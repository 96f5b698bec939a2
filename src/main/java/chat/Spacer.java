/*
 * Draws a dark line and a light line one pixel apart, both derived from the background, so the
 * rule matches any panel colour.
 */
package chat;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;

/**
 * An etched horizontal rule that separates rows.
 */
public final class Spacer extends Canvas
{
  public final Dimension preferredSize()
  {
    return new Dimension(10, 6);
  }

  public final Dimension minimumSize()
  {
    return preferredSize();
  }

  public final void paint(Graphics g)
  {
    Dimension d = size();
    // At the preferred height of 6 this gives y = 2, so the lines fall on rows 2 and 3.
    int y = d.height / 2 - 1;
    g.setColor(getBackground().darker());
    g.drawLine(0, y, d.width - 1, y);
    g.setColor(getBackground().brighter());
    g.drawLine(0, y + 1, d.width - 1, y + 1);
  }
}
