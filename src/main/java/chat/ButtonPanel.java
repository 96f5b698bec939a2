/*
 * The wrapped button fills the centre inside a fixed two-pixel margin, and paint draws two rounded
 * rings in that margin. Their colour follows active, which starts from the button's own state when
 * it is a ToggleButton and later changes only through buttonStateChanged.
 */
package chat;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Panel;

/**
 * Frames the default button of a form with a dark ring, grey while the button is inactive. The
 * button tells it of changes through buttonStateChanged.
 */
public final class ButtonPanel extends Panel
{
  private boolean active = true;

  public ButtonPanel(Component button)
  {
    setLayout(new BorderLayout());
    add("Center", button);
    if (button instanceof ToggleButton)
      active = ((ToggleButton)button).isActive();
  }

  public final Insets insets()
  {
    return new Insets(2, 2, 2, 2);
  }

  public final void buttonStateChanged(boolean active)
  {
    this.active = active;
    repaint();
  }

  public final void paint(Graphics g)
  {
    Dimension d = size();
    // Clearing with the parent's colour hides the corners that lie outside the rounded rings.
    g.setColor(getParent() != null ? getParent().getBackground() : getBackground());
    g.fillRect(0, 0, d.width, d.height);
    g.setColor(active ? Color.black : Color.gray);
    g.drawRoundRect(0, 0, d.width - 1, d.height - 1, 8, 8);
    g.drawRoundRect(1, 1, d.width - 3, d.height - 3, 6, 6);
  }
}
