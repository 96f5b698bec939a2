package chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.FontMetrics;
import java.awt.image.BufferedImage;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.Test;

/**
 * The news ticker, the banner, the status line and the settings dialog's hints.
 */
public class TickerTest extends ChatFixture
{
  private static Object field(Object owner, Class type, String name) throws Exception
  {
    Field field = type.getDeclaredField(name);
    field.setAccessible(true);
    return field.get(owner);
  }

  /** Sends the mouse event to c, as the pointer over it would. */
  private static void mouse(final Component c, final int id)
  {
    later(new Runnable()
    {
      public void run()
      {
        c.dispatchEvent(new MouseEvent(c, id, 0, 0, 2, 2, 1, false));
      }
    });
  }

  /** Which of yellow (1) and blue (2) the ticker has drawn between columns from and to. */
  private static int drawn(final BufferedImage image, final int from, final int to) throws Exception
  {
    final int[] found = new int[1];
    // Read on the event thread, where the ticker paints, so that no half-drawn line is seen.
    EventQueue.invokeAndWait(new Runnable()
    {
      public void run()
      {
        for (int x = from; x < to; ++x)
          for (int y = 0; y < image.getHeight(); ++y)
            if ((image.getRGB(x, y) & 0xffffff) == 0xffff00)
              found[0] |= 1;
            else if ((image.getRGB(x, y) & 0xffffff) == 0x0000ff)
              found[0] |= 2;
      }
    });
    return found[0];
  }

  @Test
  public void tickerShowsItsLinesAndOpensTheirLinks() throws Exception
  {
    AppletHost alice = login("alice");
    assertEquals(2, session(alice).tickerEntries.size());
    final ScrollingTicker ticker = (ScrollingTicker)find(mainWindow(alice), ScrollingTicker.class).elementAt(0);
    final Vector items = (Vector)field(ticker, ScrollingTicker.class, "items");
    // The ticker lays its items out again once it has its size: the shown line and its gap; the
    // line with flag 8 is left out.
    waitFor(new Check()
    {
      boolean done()
      {
        Object[] laidOut = items.toArray();
        return !ticker.needsLayout && laidOut.length == 2 && ((TickerItem)laidOut[0]).start == ticker.getSize().width;
      }
    });
    final TickerItem line = (TickerItem)items.elementAt(0);
    assertEquals("News at http://example.org/news today", line.text);
    FontMetrics fm = ticker.getFontMetrics(line.getFont());
    final int before = fm.stringWidth("News at "), link = fm.stringWidth("http://example.org/news");
    // Once the whole line is in view, the pointer rests on its link: the ticker stops there. A
    // turn of the ticker takes about 25 seconds.
    waitFor(new Check()
    {
      boolean done()
      {
        ticker.mouseExit(null, 0, 0);
        if (left(ticker, line) < 0 || left(ticker, line) + line.width > ticker.width)
          return false;
        ticker.mouseMove(null, left(ticker, line) + before + link / 2, 5);
        return left(ticker, line) >= 0 && left(ticker, line) + line.width <= ticker.width;
      }
    }, 60);
    pause(300);
    int x = left(ticker, line);
    pause(300);
    assertEquals(x, left(ticker, line));
    assertEquals(Cursor.HAND_CURSOR, ticker.getCursor().getType());
    // Yellow before and after the link; the link is blue over its yellow shadow.
    BufferedImage image = (BufferedImage)field(ticker, ScrollingTicker.class, "buffer");
    assertEquals(1, drawn(image, x, x + before - 2));
    assertEquals(3, drawn(image, x + before + 2, x + before + link - 2));
    assertEquals(1, drawn(image, x + before + link + 2, x + line.width));

    ticker.mouseUp(null, x + before + link / 2, 5);
    assertTrue(printed.toString().startsWith("showDocument http://example.org/news _blank"));
    ticker.mouseExit(null, 0, 0);
    pause(300);
    assertTrue(left(ticker, line) != x);
  }

  /** Where the line starts on the ticker. */
  private static int left(ScrollingTicker ticker, TickerItem line)
  {
    try
    {
      return line.start - ((Integer)field(ticker, ScrollingTicker.class, "scrollOffset")).intValue();
    }
    catch (Exception e)
    {
      throw new AssertionError(e);
    }
  }

  @Test
  public void bannerScrollsAndOpensItsLink() throws Exception
  {
    AppletHost alice = login("alice");
    final ScrollingBanner banner = panel(alice).getBanner();
    waitFor(new Check()
    {
      boolean done()
      {
        return banner.isShowing() && banner.getSize().width == 16;
      }
    });
    mouse(banner, MouseEvent.MOUSE_RELEASED);
    waitFor(new Check()
    {
      boolean done()
      {
        return printed.size() > 0;
      }
    });
    assertTrue(printed.toString().startsWith("showDocument http://example.org/banner _blank"));
  }

  @Test
  public void statusLineAndHintsFollowThePointer() throws Exception
  {
    AppletHost alice = login("alice");
    AppletHost bob = login("bob");
    session(alice).addMessage(null, (ChatMessage)session(alice).roomUsers.getByKey(session(bob).id));
    final AbstractEntry window = (AbstractEntry)waitForWindow(ListEntry.class);
    Vector buttons = find(window, ToggleButton.class);
    // Over the send button its label shows; over the emoticon button, which has none, nothing.
    mouse((Component)buttons.elementAt(2), MouseEvent.MOUSE_MOVED);
    waitFor(new Check()
    {
      boolean done()
      {
        return "X".equals(text(window.statusBar));
      }
    });
    mouse((Component)buttons.elementAt(1), MouseEvent.MOUSE_MOVED);
    waitFor(new Check()
    {
      boolean done()
      {
        return "".equals(text(window.statusBar));
      }
    });

    menu(alice, 0);
    final SettingsDialog dialog = (SettingsDialog)waitForWindow(SettingsDialog.class);
    final WrappingLabel hint = (WrappingLabel)find(dialog, WrappingLabel.class).lastElement();
    mouse((Component)find(dialog, ToggleButton.class).lastElement(), MouseEvent.MOUSE_MOVED);
    waitFor(new Check()
    {
      boolean done()
      {
        return "X".equals(text(hint));
      }
    });
    mouse((Container)hint.getParent(), MouseEvent.MOUSE_MOVED);
    waitFor(new Check()
    {
      boolean done()
      {
        return "".equals(text(hint));
      }
    });
  }

  private static String text(WrappingLabel label)
  {
    try
    {
      return (String)field(label, WrappingLabel.class, "text");
    }
    catch (Exception e)
    {
      throw new AssertionError(e);
    }
  }
}
