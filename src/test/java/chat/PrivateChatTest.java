/*
 * Opens private chat windows between logged-in clients and checks what they send and show, along
 * with the colour picker, the profile dialog, the emoticon grid and the replacement list. A
 * session's windows list is keyed by the partner's id, so window returns null once a window is
 * gone. open selects the partner in the users list and posts an Enter there, then waits until the
 * window shows. Buttons are pressed by index through the fixture's press, and changes to
 * components run on the event thread through later before the test polls with waitFor.
 */
package chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Event;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;

import org.junit.Test;

/**
 * Private chat windows, profiles, emoticons, text replacements, colour and style.
 */
public class PrivateChatTest extends ChatFixture
{
  /**
   * Null until this session has a window for that partner, and again once it is closed.
   */
  private static AbstractEntry window(AppletHost host, AppletHost partner)
  {
    return (AbstractEntry)session(host).windows.getByKey(session(partner).id);
  }

  private AbstractEntry waitForWindow(final AppletHost host, final AppletHost partner)
  {
    waitFor(new Check()
    {
      boolean done()
      {
        return window(host, partner) != null && window(host, partner).isShowing();
      }
    });
    return window(host, partner);
  }

  /** Selects the partner in the users list and presses Enter there, as a user would. */
  private AbstractEntry open(final AppletHost host, final AppletHost partner) throws Exception
  {
    final TabBar users = panel(host).getUsers();
    later(new Runnable()
    {
      public void run()
      {
        users.selectItem((PropertyHolder)session(host).roomUsers.getByKey(session(partner).id));
        // Posted as an old-style Event right after the selection, in the same run, so the Enter
        // acts on the partner just selected.
        users.postEvent(new Event(users, 0, Event.KEY_PRESS, 0, 0, '\n', 0));
      }
    });
    return waitForWindow(host, partner);
  }

  private static MessageHighlighter last(AbstractEntry window)
  {
    // getLine takes an index, so the last line is count - 1; an empty view gives null, which the
    // waits treat as not yet.
    return window.messageView.count == 0 ? null : window.messageView.getLine(window.messageView.count - 1);
  }

  /** Presses and releases the mouse inside a component. */
  private static void mouseClick(final java.awt.Component c)
  {
    later(new Runnable()
    {
      public void run()
      {
        // Press and release are dispatched one after the other in the same run, at (2, 2) inside
        // the component.
        c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, 0, 2, 2, 1, false));
        c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, 0, 0, 2, 2, 1, false));
      }
    });
  }

  @Test
  public void privateLinesReachThePartnerWithColourAndStyle() throws Exception
  {
    final AppletHost alice = login("alice");
    final AppletHost bob = login("bob");
    // dave is logged in only to show that a private line opens no window for him.
    AppletHost dave = login("dave");
    final AbstractEntry toBob = open(alice, bob);
    // Escape in the input area leaves a single "\n" there, read after settle.
    key(toBob.inputArea, KeyEvent.VK_ESCAPE, (char)27);
    settle();
    assertEquals("\n", toBob.inputArea.getText());

    // Clicking the window's TogglePanel gives the style 2 seen on bob's copy.
    mouseClick((TogglePanel)find(toBob, TogglePanel.class).elementAt(0));
    later(new Runnable()
    {
      public void run()
      {
        // Colour and text are set on the event thread; Enter then sends them.
        toBob.colorPalette.applyColor(new Color(0xcc0000));
        toBob.inputArea.setText("psst bob");
      }
    });
    key(toBob.inputArea, KeyEvent.VK_ENTER, '\n');
    // Bob's window for alice is opened by the incoming line itself, so it is awaited rather than
    // opened.
    final AbstractEntry fromAlice = waitForWindow(bob, alice);
    waitFor(new Check()
    {
      boolean done()
      {
        return last(fromAlice) != null && last(toBob) != null;
      }
    });
    MessageHighlighter line = last(fromAlice);
    assertEquals("psst bob", line.text);
    // The colour arrives with full alpha, 0xff above 0xcc0000.
    assertEquals(0xffcc0000, line.color);
    assertEquals(2, line.style);
    assertEquals("", toBob.inputArea.getText());
    pause(300);
    // After 300 ms dave still has no windows, so the line went to bob only.
    assertEquals(0, session(dave).windows.size());

    later(new Runnable()
    {
      public void run()
      {
        // Closing bob's window removes it from his windows list, so window(bob, alice) becomes
        // null.
        fromAlice.dispatchEvent(new WindowEvent(fromAlice, WindowEvent.WINDOW_CLOSING));
      }
    });
    waitFor(new Check()
    {
      boolean done()
      {
        return window(bob, alice) == null;
      }
    });
  }

  /** The square of the colour picker sets the two components it spans, where setHsb puts the cursor. */
  @Test
  public void colourSquarePicksWhereItsCursorGoes() throws Exception
  {
    AppContext session = new AppContext(new ClientApplet());
    final ColorPalettePanel palette = new ColorPalettePanel(session);
    final ColorPicker picker = new ColorPicker(palette, session);
    SquarePicker square = (SquarePicker)find(picker, SquarePicker.class).elementAt(0);
    // A press at (30, 60) sets saturation 0.8 and brightness 0.6 and puts the cursor at that same
    // point.
    square.mouseDown(null, 30, 60);
    float[] hsb = picker.getHsb();
    assertEquals(0.8f, hsb[1], 0.01f);
    assertEquals(0.6f, hsb[2], 0.01f);
    assertEquals(new Point(30, 60), picker.cursorPosition);
    // Button 1 passes the colour to the palette; palette.rgb split into red, green and blue and
    // run through RGBtoHSB gives the picker's brightness.
    press(picker, 1);
    settle();
    assertEquals(picker.getHsb()[2], Color.RGBtoHSB((palette.rgb >> 16) & 255, (palette.rgb >> 8) & 255, palette.rgb & 255, null)[2], 0.01f);
  }

  @Test
  public void profileShowsAndActs() throws Exception
  {
    final AppletHost alice = login("alice");
    final AppletHost bob = login("bob");
    final AbstractEntry toAlice = open(bob, alice);
    // bob moves to the room under key 2, Garden, so the profile's room link, which leads to
    // alice's room, has somewhere to take him.
    session(bob).moveToRoom((ChatUser)session(bob).rooms.getByKey(2));
    waitFor(new Check()
    {
      boolean done()
      {
        return "Garden".equals(server.roomOf("bob"));
      }
    });
    // The window's buttons: style, emoticons, send, profile.
    press(toAlice, 3);
    final UserInfoDialog info = (UserInfoDialog)waitForWindow(UserInfoDialog.class);
    // The links: the location, then the room.
    WrappingLabel link = null, roomLink = null;
    for (int i = 0; i < find(info, WrappingLabel.class).size(); ++i)
    {
      WrappingLabel label = (WrappingLabel)find(info, WrappingLabel.class).elementAt(i);
      // Labels count as links only when their foreground is that exact Color.blue object; every
      // blue label after the first overwrites roomLink, leaving the last.
      if (label.getForeground() == Color.blue && link == null)
        link = label;
      else if (label.getForeground() == Color.blue)
        roomLink = label;
    }
    final WrappingLabel clicked = link;
    later(new Runnable()
    {
      public void run()
      {
        // mouseUp follows the location link; the output collected in printed then starts with a
        // showDocument for it in a new window.
        clicked.mouseUp(null, 1, 1);
      }
    });
    settle();
    assertTrue(printed.toString().startsWith("showDocument http://example.org/alice _blank"));

    final WrappingLabel toRoom = roomLink;
    later(new Runnable()
    {
      public void run()
      {
        // The room link takes bob back to the Lobby, where alice is.
        toRoom.mouseUp(null, 1, 1);
      }
    });
    waitFor(new Check()
    {
      boolean done()
      {
        return "Lobby".equals(server.roomOf("bob"));
      }
    });
    later(new Runnable()
    {
      public void run()
      {
        // The private window is closed while the profile is still open; pressing the profile's
        // button 0 must then hide it and open a new window to alice, different from the closed
        // one.
        toAlice.dispatchEvent(new WindowEvent(toAlice, WindowEvent.WINDOW_CLOSING));
      }
    });
    press(info, 0);
    waitFor(new Check()
    {
      boolean done()
      {
        return !info.isShowing() && window(bob, alice) != toAlice && window(bob, alice) != null && window(bob, alice).isShowing();
      }
    });
  }

  @Test
  public void emoticonsAndReplacementsGoIntoTheInput() throws Exception
  {
    AppletHost alice = login("alice");
    AppletHost bob = login("bob");
    final AbstractEntry toBob = open(alice, bob);
    press(toBob, 1);
    final EmoticonDialog emoticons = (EmoticonDialog)waitForWindow(EmoticonDialog.class);
    final PictureGridPanel grid = (PictureGridPanel)find(emoticons, PictureGridPanel.class).elementAt(0);
    // The grid's model holds two emoticons.
    assertEquals(2, grid.model.size());
    later(new Runnable()
    {
      public void run()
      {
        // Selecting index 0 and pressing insert puts " :)" into the input, with a leading space.
        grid.select(0);
      }
    });
    // The dialog's buttons: the grid's two arrows, close, insert.
    press(emoticons, 3);
    waitFor(new Check()
    {
      boolean done()
      {
        return !emoticons.isShowing();
      }
    });
    assertEquals(" :)", toBob.inputArea.getText());

    // Button 0 opens the replacement list, which holds one entry; choosing it and pressing button
    // 1 appends " brb" after the emoticon.
    press(toBob, 0);
    final StyleSelectDialog replacements = (StyleSelectDialog)waitForWindow(StyleSelectDialog.class);
    final TabBar board = (TabBar)find(replacements, TabBar.class).elementAt(0);
    assertEquals(1, board.getItemCount());
    later(new Runnable()
    {
      public void run()
      {
        board.setSelectedIndex(0);
      }
    });
    press(replacements, 1);
    waitFor(new Check()
    {
      boolean done()
      {
        return !replacements.isShowing();
      }
    });
    assertEquals(" :) brb", toBob.inputArea.getText());
  }
}
