/*
 * Puts one component in the centre of a BorderedPanel made with the arguments 2, 2, 2, 2 and zero.
 */
package chat;

import java.awt.Component;

/**
 * A bevelled frame around a single component, which fills it.
 */
public final class BoardView extends BorderedPanel
{
  public BoardView(Component content)
  {
    super(2, 2, 2, 2, (byte)0);
    add("Center", content);
  }
}
