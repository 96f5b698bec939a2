/*
 * Swaps the image on press and release, and fires only when released inside; create sets both
 * images and the event argument together, then shows the up image.
 */
package chat;

import java.awt.Event;
import java.awt.Image;

/**
 * A button drawn with two images, one up and one pressed. A click posts an action event carrying
 * the argument given to create.
 */
public final class ImageButton extends ImageLink implements Labeler
{
  public String tooltip;
  private Image up;
  private Image down;
  private Object arg;

  public static ImageButton create(Image up, Image down, Object arg)
  {
    ImageButton button = new ImageButton();
    button.up = up;
    button.down = down;
    button.arg = arg;
    button.setImage(up);
    return button;
  }

  public final String getLabel(Object o)
  {
    return tooltip;
  }

  public final boolean mouseDown(Event event, int x, int y)
  {
    setImage(down);
    return true;
  }

  public final boolean mouseUp(Event event, int x, int y)
  {
    setImage(up);
    // Releasing outside restores the up image without firing, so a press can be abandoned by
    // dragging off.
    if (inside(x, y))
      click();
    return true;
  }

  public final void click()
  {
    postEvent(new Event(this, Event.ACTION_EVENT, arg));
  }
}
