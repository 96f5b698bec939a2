/*
 * Base class for client tests: each test gets a fresh ChatServer on its own thread with System.out
 * captured, and stopAll afterwards tears down every window and the server. Helpers start clients
 * through AppletHost with page-style parameters, log them in, wait for their main window, then
 * find components by class in add order and drive them. A user's actions are queued onto the AWT
 * event thread with later; test code then polls with waitFor or drains the queue with settle
 * before checking results.
 */
package chat;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.MenuItem;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;

/**
 * Starts the chat server stand-in for each test and clients through the applet host stand-in,
 * as a user starts them, and finds and drives their windows.
 */
public abstract class ChatFixture
{
  protected ChatServer server;

  /** Something to wait for. */
  protected abstract static class Check
  {
    abstract boolean done();
  }

  /** What the program printed during the test: the host prints the pages it is asked to show. */
  protected ByteArrayOutputStream printed = new ByteArrayOutputStream();
  /**
   * Kept so that stopAll can put the real stream back.
   */
  private PrintStream out = System.out;

  @Before
  public void startServer() throws Exception
  {
    System.setOut(new PrintStream(printed, true));
    // start reads the listening port back with getPort, so the value given here is not relied on.
    server = new ChatServer(0, "stubs/server.txt");
    new Thread(server).start();
  }

  /** Logs every session out, so that stopping the server reports nothing. */
  @After
  public void stopAll() throws Exception
  {
    Window[] windows = Window.getWindows();
    // Only displayable main windows still have a live session to close; disposing every window
    // comes after, in a second pass.
    for (int i = 0; i < windows.length; ++i)
      if (windows[i] instanceof MainWindow && windows[i].isDisplayable())
        ((MainWindow)windows[i]).mainPanel.session.close();
    for (int i = 0; i < windows.length; ++i)
      windows[i].dispose();
    // The server stops only after every session has logged out, and System.out is restored last,
    // so anything printed during shutdown still lands in printed.
    server.stop();
    System.setOut(out);
  }

  protected static void waitFor(Check check)
  {
    waitFor(check, 10);
  }

  protected static void waitFor(Check check, int seconds)
  {
    // Polls every 50 ms, seconds * 20 times, so the default 10 seconds is 200 polls; the check
    // after the loop lets a condition met during the last pause still pass.
    for (int i = 0; i < seconds * 20 && !check.done(); ++i)
      pause(50);
    if (!check.done())
      throw new AssertionError("timed out");
  }

  protected static void pause(long millis)
  {
    try
    {
      // An interrupt just ends this pause early, and the polling loop carries on.
      Thread.sleep(millis);
    }
    catch (InterruptedException e)
    {
    }
  }

  /** Runs on the event thread, as a click would, without waiting for it. */
  protected static void later(Runnable action)
  {
    EventQueue.invokeLater(action);
  }

  /** Waits until the event thread has handled what is queued. */
  protected static void settle() throws Exception
  {
    // invokeAndWait returns once this empty task has run, and the queue runs first in, first out,
    // so everything queued before it has been handled; calling this on the event thread itself
    // throws an Error.
    EventQueue.invokeAndWait(new Runnable()
    {
      public void run()
      {
      }
    });
  }

  protected AppletHost start(String name) throws Exception
  {
    // room is read at call time, so a test sets it before start or login to choose the room.
    return AppletHost.start(new String[] { "host=localhost", "port=" + server.getPort(), "name=" + name, "codebase=stubs/art", "room=" + room });
  }

  /** The room the next login asks for. */
  protected String room = "Lobby";

  protected static AppContext session(AppletHost host)
  {
    return ((BaseApplet)host.applet).session;
  }

  protected static TextField field(AppletHost host, int index)
  {
    return (TextField)find(host.applet, TextField.class).elementAt(index);
  }

  protected static void submit(AppletHost host)
  {
    ((ToggleButton)find(host.applet, ToggleButton.class).elementAt(0)).click();
  }

  /** Starts a client and logs in as name; returns once its main window has the rooms and its own record. */
  protected AppletHost login(final String name) throws Exception
  {
    final AppletHost host = start(name);
    // submit clicks on the test thread rather than queuing the click with later.
    submit(host);
    waitFor(new Check()
    {
      boolean done()
      {
        // All three must hold: a displayable main window for this session, the server placing the
        // name in a room, and the client's own record among its room users under its id.
        return mainWindow(host) != null && server.roomOf(name) != null
            && session(host).roomUsers.getByKey(session(host).id) != null;
      }
    });
    return host;
  }

  protected static MainWindow mainWindow(AppletHost host)
  {
    Frame[] frames = Frame.getFrames();
    // Windows are matched to the host by session identity, since several clients share one JVM.
    for (int i = 0; i < frames.length; ++i)
      if (frames[i] instanceof MainWindow && frames[i].isDisplayable()
          && ((MainWindow)frames[i]).mainPanel.session == session(host))
        return (MainWindow)frames[i];
    return null;
  }

  /** The first showing window of the given class, or null. */
  protected static Window showing(Class type)
  {
    Window[] windows = Window.getWindows();
    for (int i = 0; i < windows.length; ++i)
      if (type.isInstance(windows[i]) && windows[i].isShowing())
        return windows[i];
    return null;
  }

  protected static Window waitForWindow(final Class type)
  {
    waitFor(new Check()
    {
      boolean done()
      {
        return showing(type) != null;
      }
    });
    return showing(type);
  }

  /** Waits for a message box, closes it and waits until it is gone. */
  protected static void dismissMessage()
  {
    // The dialog's first ToggleButton is pressed, and the wait lasts until no ButtonDialog is
    // showing at all.
    press(waitForWindow(ButtonDialog.class), 0);
    waitFor(new Check()
    {
      boolean done()
      {
        return showing(ButtonDialog.class) == null;
      }
    });
  }

  /** A square image of the given size, all in one colour. */
  protected static BufferedImage filled(int size, Color color)
  {
    BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
    Graphics g = image.getGraphics();
    g.setColor(color);
    g.fillRect(0, 0, size, size);
    return image;
  }

  /** The components of the given class inside container, in the order they were added. */
  protected static Vector find(Container container, Class type)
  {
    Vector found = new Vector();
    Component[] children = container.getComponents();
    for (int i = 0; i < children.length; ++i)
    {
      // A matching container is listed before the matches inside it, so the order is depth-first
      // preorder.
      if (type.isInstance(children[i]))
        found.addElement(children[i]);
      if (children[i] instanceof Container)
      {
        Vector inner = find((Container)children[i], type);
        for (int j = 0; j < inner.size(); ++j)
          found.addElement(inner.elementAt(j));
      }
    }
    return found;
  }

  /** Types text into an input line and presses Enter. */
  protected static void enter(final TextArea area, final String text)
  {
    // Both steps go through later, and the event queue runs them in order, so the text is in place
    // before Enter is pressed.
    later(new Runnable()
    {
      public void run()
      {
        area.setText(text);
      }
    });
    key(area, KeyEvent.VK_ENTER, '\n');
  }

  /** Presses a key in a text area, as a user would. */
  protected static void key(final TextArea area, final int code, final char c)
  {
    later(new Runnable()
    {
      public void run()
      {
        // Dispatched to the area itself with no modifiers, so the key takes the route a real press
        // takes through the component.
        area.dispatchEvent(new KeyEvent(area, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code, c));
      }
    });
  }

  /** Chooses the menu item at index, as a user would. */
  protected static void menu(AppletHost host, int index)
  {
    // The item is looked up now, on the test thread; index follows MainPanel's menu order: 0
    // settings, 1 invite, 2 version.
    final MenuItem item = mainWindow(host).getMenuBar().getMenu(0).getItem(index);
    later(new Runnable()
    {
      public void run()
      {
        item.dispatchEvent(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, item.getLabel()));
      }
    });
  }

  protected static MainPanel panel(AppletHost host)
  {
    return mainWindow(host).mainPanel;
  }

  /** The last line the main window's conversation shows, or null. */
  protected static MessageHighlighter lastLine(AppletHost host)
  {
    MessageView view = (MessageView)find(mainWindow(host), ChatView.class).elementAt(0);
    // count, not the stored lines, decides which line is last, so after clearMessages this answers
    // null.
    return view.count == 0 ? null : view.getLine(view.count - 1);
  }

  /** Clicks the button of a dialog whose label is at index, as a user would. */
  protected static void press(Container window, int index)
  {
    // Buttons are counted in add order across the whole window, not by label.
    click((ToggleButton)find(window, ToggleButton.class).elementAt(index));
  }

  protected static void click(final ToggleButton button)
  {
    later(new Runnable()
    {
      public void run()
      {
        button.click();
      }
    });
  }
}
