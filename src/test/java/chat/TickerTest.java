/*
 * Most checks read private fields through field, such as the ticker's items, scrollOffset and
 * buffer, or the banner's index, nextImage, step and thread. Renaming any of these fields breaks
 * the tests at run time, not at compile time. Events are sent through later or by calling a
 * widget's handlers directly, and pixels are read on the event thread through invokeAndWait.
 * waitFor polls each result, because the ticker and the banner move on their own threads.
 */
package chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Event;
import java.awt.EventQueue;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.image.BufferedImage;
import java.awt.image.MemoryImageSource;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.Test;

/**
 * The news ticker, the banner and other image links, the status line and the settings dialog's
 * hints.
 */
public class TickerTest extends ChatFixture
{
  /**
   * Looks the field up on type, not on the owner's runtime class, so type must be the class that
   * declares it. setAccessible lets private fields be read, and a wrong name throws
   * NoSuchFieldException.
   */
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
        // The event has when 0, no modifiers, the point 2,2 inside c, one click and no popup
        // trigger.
        c.dispatchEvent(new MouseEvent(c, id, 0, 0, 2, 2, 1, false));
      }
    });
  }

  /** Which of yellow (1) and blue (2) the ticker has drawn between columns from and to. */
  private static int drawn(final BufferedImage image, final int from, final int to) throws Exception
  {
    // A one-element array, so that the inner Runnable can hand its result back.
    final int[] found = new int[1];
    // Read on the event thread, where the ticker paints, so that no half-drawn line is seen.
    EventQueue.invokeAndWait(new Runnable()
    {
      public void run()
      {
        // The colours are ORed together: 3 means both yellow and blue appear in columns from up to
        // but not including to, 0 means neither, and every other colour is ignored.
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

  /**
   * The ticker holds the login's two ticker lines. It must lay out the shown one, stop while the
   * pointer rests on its link, show the hand cursor, paint the link in its colours and open it on
   * a click.
   */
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
        // The first item must start at the ticker's width, its right edge, so it scrolls in from
        // the right.
        return !ticker.needsLayout && laidOut.length == 2 && ((TickerItem)laidOut[0]).start == ticker.getSize().width;
      }
    });
    final TickerItem line = (TickerItem)items.elementAt(0);
    assertEquals("News at http://example.org/news today", line.text);
    FontMetrics fm = ticker.getFontMetrics(line.getFont());
    // before is the width of the text ahead of the link and link is the link's own width; together
    // they aim the pointer at the link's middle.
    final int before = fm.stringWidth("News at "), link = fm.stringWidth("http://example.org/news");
    // Once the whole line is in view, the pointer rests on its link: the ticker stops there. A
    // turn of the ticker takes about 25 seconds.
    waitFor(new Check()
    {
      boolean done()
      {
        // Each poll first lets go of the pointer so the ticker keeps moving until the whole line
        // is in view. It then rests the pointer on the link and checks again, because the line may
        // have moved between the two reads.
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
    // Two reads a pause apart must agree, which shows the ticker has stopped under the pointer.
    assertEquals(x, left(ticker, line));
    assertEquals(Cursor.HAND_CURSOR, ticker.getCursor().getType());
    // Yellow before and after the link; the link is blue over its yellow shadow.
    BufferedImage image = (BufferedImage)field(ticker, ScrollingTicker.class, "buffer");
    // Each span keeps two columns away from the link's edges. Before the link only yellow is drawn
    // (1), on it blue and yellow (3), and after it only yellow again.
    assertEquals(1, drawn(image, x, x + before - 2));
    assertEquals(3, drawn(image, x + before + 2, x + before + link - 2));
    assertEquals(1, drawn(image, x + before + link + 2, x + line.width));

    // AppletHost prints each showDocument request; the output collected in printed must begin with
    // the ticker's link and target _blank.
    ticker.mouseUp(null, x + before + link / 2, 5);
    assertTrue(printed.toString().startsWith("showDocument http://example.org/news _blank"));
    ticker.mouseExit(null, 0, 0);
    pause(300);
    // Once the pointer has left, the ticker moves on, so the line's start must have changed.
    assertTrue(left(ticker, line) != x);
  }

  /** Where the line starts on the ticker. */
  private static int left(ScrollingTicker ticker, TickerItem line)
  {
    try
    {
      // start is where the item was laid out and scrollOffset is how far the ticker has scrolled;
      // for example, start 300 with offset 120 puts the line at column 180. Reflection failures
      // become AssertionError because the done methods that call this declare no checked
      // exceptions.
      return line.start - ((Integer)field(ticker, ScrollingTicker.class, "scrollOffset")).intValue();
    }
    catch (Exception e)
    {
      throw new AssertionError(e);
    }
  }

  /** Asked from another thread, the ticker's thread stops and the caller goes on. */
  @Test
  public void tickerStopsWhenAskedFromAnotherThread() throws Exception
  {
    AppletHost alice = login("alice");
    final ScrollingTicker ticker = (ScrollingTicker)find(mainWindow(alice), ScrollingTicker.class).elementAt(0);
    // Keeping this reference lets the test check that this very thread ended.
    final Thread running = ticker.thread;
    waitFor(new Check()
    {
      boolean done()
      {
        return running.isAlive() && !ticker.needsLayout;
      }
    });
    // stopThread is called from a new thread, neither the test's nor the ticker's own.
    final Thread stopper = new Thread(new Runnable()
    {
      public void run()
      {
        ticker.stopThread();
      }
    });
    // Daemon, so a stopThread that never returns cannot keep the JVM alive after the test fails.
    stopper.setDaemon(true);
    stopper.start();
    waitFor(new Check()
    {
      boolean done()
      {
        return !stopper.isAlive();
      }
    });
    // This expects stopThread to return only after the ticker's thread has ended.
    assertFalse(running.isAlive());
  }

  /**
   * The banner must be showing at width 16 before the release is sent; a release on it must open
   * its link in a new window, target _blank.
   */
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

  /**
   * The banner goes on when the entry it is about to show is removed, and starts a new thread
   * when started after a stop.
   */
  @Test
  public void bannerGoesOnAfterARemovalAndAStop() throws Exception
  {
    AppletHost alice = login("alice");
    final ScrollingBanner banner = panel(alice).getBanner();
    // A delay of 2 shortens the wait before each slide so that the polls below see it.
    banner.delaySeconds = 2;
    waitFor(new Check()
    {
      boolean done()
      {
        return banner.isShowing() && banner.getSize().width == 16;
      }
    });
    final IconEntry second = new IconEntry(2, null);
    // A 16 by 16 image made from a blank pixel array, enough to serve as a second entry.
    second.icon = banner.createImage(new MemoryImageSource(16, 16, new int[256], 0, 16));
    panel(alice).addIcon(second);
    // While the banner waits before sliding to the second entry, the entry goes.
    waitFor(new Check()
    {
      boolean done()
      {
        // index 0 while nextImage is the new icon means the banner still shows the first entry and
        // has picked the second as next.
        return number(banner, "index") == 0 && bannerField(banner, "nextImage") == second.icon;
      }
    }, 20);
    // removeAt is given 2, the number the new entry was made with.
    banner.removeAt(2);
    waitFor(new Check()
    {
      boolean done()
      {
        // The banner must stay on entry 0 and keep sliding, step above 0, rather than stall on the
        // removed entry.
        return number(banner, "index") == 0 && number(banner, "step") > 0;
      }
    });

    final Thread stopped = (Thread)bannerField(banner, "thread");
    // Setting stopped ends the banner's loop; the old thread was kept so the test can see it end.
    banner.stopped = true;
    waitFor(new Check()
    {
      boolean done()
      {
        return !stopped.isAlive();
      }
    });
    // Started again after the stop, it makes a new thread rather than restart the one that ended.
    banner.startScrolling();
    assertTrue(bannerField(banner, "thread") != stopped);
  }

  /**
   * Wraps reflection failures in AssertionError so the helper can be used inside Check.done.
   */
  private static Object bannerField(ScrollingBanner banner, String name)
  {
    try
    {
      return field(banner, ScrollingBanner.class, name);
    }
    catch (Exception e)
    {
      throw new AssertionError(e);
    }
  }

  private static int number(ScrollingBanner banner, String name)
  {
    // Unboxes an int field; a field of any other type fails the cast.
    return ((Integer)bannerField(banner, name)).intValue();
  }

  /**
   * Moving the pointer must set the status line of a user's window to a button's label and clear
   * it over a button with none; the settings dialog's hint label must do the same.
   */
  @Test
  public void statusLineAndHintsFollowThePointer() throws Exception
  {
    AppletHost alice = login("alice");
    AppletHost bob = login("bob");
    // addMessage with bob's user record is expected to open the ListEntry window that the test
    // then waits for.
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
    // Moving onto the hint's parent, off every button, must clear the hint.
    mouse(hint.getParent(), MouseEvent.MOUSE_MOVED);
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
      // Failures become AssertionError so the helper can be used inside Check.done.
      return (String)field(label, WrappingLabel.class, "text");
    }
    catch (Exception e)
    {
      throw new AssertionError(e);
    }
  }

  /** A hint that a component inside a panel posts reaches the status line. */
  @Test
  public void hintsOfNestedComponentsReachTheStatusLine() throws Exception
  {
    // The panel is built by hand with no frame, so the test calls the event handlers directly
    // rather than going through the event queue.
    TooltipPanel window = new TooltipPanel();
    window.setLayout(null);
    window.setSize(200, 200);
    window.contentPanel = new BorderedPanel();
    window.statusBar = new WrappingLabel();
    window.statusBar.autoSize = false;
    Panel outer = new Panel();
    outer.setLayout(null);
    outer.setBounds(10, 10, 100, 100);
    Canvas inner = new Canvas();
    inner.setBounds(20, 20, 30, 30);
    outer.add(inner);
    window.add(outer);
    // The point 35,35 lies over the inner canvas: outer starts at 10,10 and inner at 20,20 inside
    // it, so inner covers 30,30 to 60,60 of the window.
    window.handleEvent(new Event(window, 0, Event.MOUSE_MOVE, 35, 35, 0, 0));
    // postEvent passes an event its handler leaves unhandled up the parent chain, through outer to
    // the window.
    inner.postEvent(new Event(inner, 7689, "hint"));
    assertEquals("hint", text(window.statusBar));
  }

  /** An image link draws its backdrop's crop inside a parent at the origin, and all of a larger image. */
  @Test
  public void imageLinksDrawTheirCropAndTheirNewSize() throws Exception
  {
    Frame frame = new Frame();
    frame.setLayout(null);
    Panel parent = new Panel();
    parent.setLayout(null);
    parent.setBounds(0, 0, 100, 100);
    final ImageLink link = new ImageLink();
    link.setBounds(10, 10, 10, 10);
    parent.add(link);
    frame.add(parent);
    // addNotify makes the frame displayable without showing it, so the link can paint while
    // nothing is on screen.
    frame.addNotify();
    // A green 100-pixel backdrop as large as the parent, so the link's crop at 10,10 is all green.
    link.setSource(filled(100, Color.green));
    final BufferedImage screen = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
    waitFor(new Check()
    {
      boolean done()
      {
        // Pixel 5,5 lies inside the 10 by 10 link.
        return drawn(link, screen, 5) == 0x00ff00;
      }
    });
    // The link grows to the size of its image.
    link.setImage(filled(30, Color.blue));
    waitFor(new Check()
    {
      boolean done()
      {
        // Pixel 25,25 lies outside the old 10-pixel size but inside the 30-pixel image, so blue
        // there shows that the new size is drawn.
        return drawn(link, screen, 25) == 0x0000ff;
      }
    });
  }

  /** Updates the link on the event thread, as a repaint does, and reads the pixel at x, x. */
  private static int drawn(final ImageLink link, final BufferedImage screen, int x)
  {
    try
    {
      // invokeAndWait's checked exceptions become AssertionError so the helper can run inside
      // Check.done.
      EventQueue.invokeAndWait(new Runnable()
      {
        public void run()
        {
          link.update(screen.getGraphics());
        }
      });
    }
    catch (Exception e)
    {
      throw new AssertionError(e);
    }
    return screen.getRGB(x, x) & 0xffffff;
  }
}
