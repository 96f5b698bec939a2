/*
 * Holds no colour state of its own: the image, cursor, gradient and mode all come from its
 * ColorPicker, and picks go back only through setHsb.
 */
package chat;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;

/**
 * The 150x150 colour field of ColorPicker. It shows the picker's gradient image with a ring at the
 * picker's cursor position. A press or drag sets the two HSB components the field spans, the
 * inverse of the placement in ColorPicker.setHsb, and keeps the third the field is drawn for.
 */
final class SquarePicker extends Canvas
{
  public Image image;
  private ColorPicker picker;

  public SquarePicker(ColorPicker picker)
  {
    this.picker = picker;
  }

  public final Dimension preferredSize()
  {
    return new Dimension(150, 150);
  }

  public final Dimension minimumSize()
  {
    return preferredSize();
  }

  public final void update(Graphics g)
  {
    // The default update clears to the background first; painting directly avoids a flash, since
    // the image covers the whole field.
    paint(g);
  }

  public final void paint(Graphics g)
  {
    if (image != null)
      g.drawImage(image, 0, 0, 150, 150, this);
    Point p = picker.cursorPosition;
    g.setColor(Color.white);
    // A white ring inside a black one keeps the cursor visible on both light and dark parts of the
    // gradient.
    g.drawOval(p.x - 4, p.y - 4, 8, 8);
    g.setColor(Color.black);
    g.drawOval(p.x - 5, p.y - 5, 10, 10);
  }

  public final boolean mouseDown(Event event, int x, int y)
  {
    pick(x, y);
    return true;
  }

  public final boolean mouseDrag(Event event, int x, int y)
  {
    pick(x, y);
    return true;
  }

  private void pick(int x, int y)
  {
    // Positions are clamped to the field, so a drag past the edge pins to it: x = 200 gives 1, x =
    // -10 gives 0, x = 75 gives 0.5.
    float across = Math.min(Math.max(x, 0), 150) / 150f;
    // The vertical axis is flipped so the top is 1: y = 30 gives 1 - 0.2 = 0.8.
    float down = 1f - Math.min(Math.max(y, 0), 150) / 150f;
    GradientImageProducer field = picker.gradient;
    // A mode outside 0 to 2 matches no case, and the press changes nothing.
    switch (picker.mode)
    {
      case 0:
        picker.setHsb(field.hue, 1f - across, down);
        break;
      case 1:
        picker.setHsb(across, field.saturation, down);
        break;
      case 2:
        picker.setHsb(across, down, field.brightness);
        break;
    }
  }
}
