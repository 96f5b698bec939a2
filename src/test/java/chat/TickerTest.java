package chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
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

  @Test
  public void tickerShowsItsLinesAndOpensTheirLinks() throws Exception
  {
    AppletHost alice = login("alice");
    assertEquals(2, session(alice).tickerEntries.size());
    final ScrollingTicker ticker = (ScrollingTicker)find(mainWindow(alice), ScrollingTicker.class).elementAt(0);
    waitFor(new Check()
    {
      boolean done()
      {
        return !ticker.needsLayout;
      }
    });
    // The shown line and its gap; the line with flag 8 is left out.
    assertEquals(2, ((Vector)field(ticker, ScrollingTicker.class, "items")).size());
    // The line scrolls past; click along the ticker until the pointer lands on it.
    waitFor(new Check()
    {
      boolean done()
      {
        for (int x = 5; x < ticker.width; x += 20)
          ticker.mouseUp(null, x, 5);
        return printed.size() > 0;
      }
    });
    assertTrue(printed.toString().startsWith("showDocument http://example.org/news _blank"));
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
