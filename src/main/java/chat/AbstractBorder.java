/*
 * Base for BorderPainter borders: painting draws nothing and insets are zero, so subclasses
 * override only what they need.
 */
package chat;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.io.Serializable;

public abstract class AbstractBorder implements BorderPainter, Serializable
{
  public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
  {
  }

  public Insets getBorderInsets(Component c)
  {
    return new Insets(0, 0, 0, 0);
  }
}
