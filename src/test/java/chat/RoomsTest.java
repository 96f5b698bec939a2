/*
 * Checks the room list in the main window against the fixture's server: user counts and the lock
 * mark, moving by choosing a room, the password dialog for a locked room, resizing a column from
 * the header and creating a room through RegisterDialog. rooms finds the window's UserListPanel,
 * and room looks a room up by name in its TabBar, returning null when it is absent, so waits can
 * poll until a room appears. choose selects on the event thread and settles before clicking the
 * move button, so the click acts on the new selection.
 */
package chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.MouseEvent;

import org.junit.Test;

/**
 * The room list: counts and locks, moving between rooms, passwords and new rooms.
 */
public class RoomsTest extends ChatFixture
{
  private static UserListPanel rooms(AppletHost host)
  {
    return (UserListPanel)find(mainWindow(host), UserListPanel.class).elementAt(0);
  }

  private static ChatUser room(AppletHost host, String name)
  {
    TabBar list = rooms(host).list;
    for (int i = 0; i < list.getItemCount(); ++i)
      if (((Account)list.getItem(i)).name.equals(name))
        return (ChatUser)list.getItem(i);
    return null;
  }

  /** Chooses a room in the list and presses the list's first button, as a user would. */
  private void choose(final AppletHost host, final String name) throws Exception
  {
    later(new Runnable()
    {
      public void run()
      {
        rooms(host).list.selectItem(room(host, name));
      }
    });
    settle();
    click(rooms(host).moveButton);
  }

  /** The list is ordered by its users column. */
  @Test
  public void choosingARoomMovesThere() throws Exception
  {
    // Both users log into Garden, so its users count reaches 2 and it moves to the top of the
    // list.
    room = "Garden";
    final AppletHost alice = login("alice");
    final AppletHost bob = login("bob");
    waitFor(new Check()
    {
      boolean done()
      {
        return room(bob, "Garden") != null && room(bob, "Garden").getProperty("users").equals(new Integer(2))
            && rooms(bob).list.getItem(0) == room(bob, "Garden");
      }
    });
    // Vault carries the lock mark "*" and Garden none.
    assertEquals("*", room(bob, "Vault").getProperty("lock"));
    assertNull(room(bob, "Garden").getProperty("lock"));

    // After alice moves, each room counts one user: bob still in Garden, alice in Lobby.
    choose(alice, "Lobby");
    waitFor(new Check()
    {
      boolean done()
      {
        return new Integer(1).equals(room(bob, "Garden").getProperty("users"))
            && new Integer(1).equals(room(bob, "Lobby").getProperty("users"));
      }
    });
    assertEquals("Lobby", server.roomOf("alice"));
    assertEquals("Lobby", mainWindow(alice).getTitle());
  }

  /** The list's button has its label while no room is chosen. */
  @Test
  public void theButtonHasALabelWithNoRoomChosen() throws Exception
  {
    UserListPanel rooms = rooms(login("alice"));
    // The button is activated while nothing in the list is selected.
    rooms.moveButton.activate();
    assertEquals("X", rooms.getLabel(rooms.moveButton));
  }

  /** Dragging a column's border in the header resizes the column. */
  @Test
  public void draggingAColumnBorderResizesIt() throws Exception
  {
    final TabBar list = rooms(login("alice")).list;
    final CellRenderer names = list.getTab(2);
    final int width = names.columnWidth;
    // The right border of column 2 lies at the sum of the widths of columns 0, 1 and 2, counted
    // from the list's left edge.
    final int border = list.getTab(0).columnWidth + list.getTab(1).columnWidth + width;
    EventQueue.invokeAndWait(new Runnable()
    {
      public void run()
      {
        // Pressing on that border and dragging 30 pixels left must narrow the column by exactly
        // 30; invokeAndWait has both events handled before the width is read.
        list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_PRESSED, 0, 0, border, 5, 1, false));
        list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_DRAGGED, 0, 0, border - 30, 5, 1, false));
      }
    });
    assertEquals(width - 30, names.columnWidth);
  }

  @Test
  public void aLockedRoomAsksForItsPassword() throws Exception
  {
    AppletHost alice = login("alice");
    choose(alice, "Vault");
    MoveRoomDialog dialog = (MoveRoomDialog)waitForWindow(MoveRoomDialog.class);
    ((TextField)find(dialog, TextField.class).elementAt(0)).setText("wrong");
    press(dialog, 1);
    pause(500);
    // After the wrong password alice is still in the Lobby half a second later; "key" then takes
    // her to the Vault.
    assertEquals("Lobby", server.roomOf("alice"));

    choose(alice, "Vault");
    dialog = (MoveRoomDialog)waitForWindow(MoveRoomDialog.class);
    ((TextField)find(dialog, TextField.class).elementAt(0)).setText("key");
    press(dialog, 1);
    waitFor(new Check()
    {
      boolean done()
      {
        return "Vault".equals(server.roomOf("alice"));
      }
    });
  }

  /** Cancelling while in no room asks the server for the rooms and users again. */
  @Test
  public void cancellingOutsideARoomRefreshes() throws Exception
  {
    final AppletHost alice = login("alice");
    final AppContext session = session(alice);
    // Setting roomId to -999 and clearing the users list puts the client outside any room;
    // cancelling the dialog with button 0 must bring roomId back to 1 and list alice again.
    session.roomId = -999;
    panel(alice).clearUsers();
    choose(alice, "Vault");
    press(waitForWindow(MoveRoomDialog.class), 0);
    waitFor(new Check()
    {
      boolean done()
      {
        return session.roomId == 1 && panel(alice).getUsers().getItemCount() == 1;
      }
    });
  }

  @Test
  public void aNewRoomAppearsInEveryList() throws Exception
  {
    final AppletHost alice = login("alice");
    final AppletHost bob = login("bob");
    click(rooms(alice).newRoomButton);
    RegisterDialog dialog = (RegisterDialog)waitForWindow(RegisterDialog.class);
    TextField name = (TextField)find(dialog, TextField.class).elementAt(0);
    TextField title = (TextField)find(dialog, TextField.class).elementAt(1);
    TextField password = (TextField)find(dialog, TextField.class).elementAt(2);

    // The empty form is refused with a message and the dialog stays open.
    press(dialog, 1);
    dismissMessage();
    assertSame(dialog, showing(RegisterDialog.class));

    // The text colour box opens its pop-up over the modal dialog; a colour picked there is the room's.
    final ColorPalettePanel box = (ColorPalettePanel)find(dialog, ColorPalettePanel.class).elementAt(0);
    later(new Runnable()
    {
      public void run()
      {
        box.dispatchEvent(new MouseEvent(box, MouseEvent.MOUSE_PRESSED, 0, 0, 2, 2, 1, false));
      }
    });
    // The pop-up is taken to be any showing window that holds a ColorPicker; the one-slot array
    // lets the anonymous Check hand it back.
    final Window[] popup = new Window[1];
    waitFor(new Check()
    {
      boolean done()
      {
        Window[] windows = Window.getWindows();
        for (int i = 0; i < windows.length; ++i)
          if (windows[i].isShowing() && find(windows[i], ColorPicker.class).size() > 0)
            popup[0] = windows[i];
        return popup[0] != null;
      }
    });
    assertSame(dialog, popup[0].getOwner());
    ((SquarePicker)find(popup[0], SquarePicker.class).elementAt(0)).mouseDown(null, 30, 60);
    // A point on the square is picked and button 1 of the pop-up passes the colour to box.
    press(popup[0], 1);

    name.setText("Attic");
    title.setText("Up the stairs");
    // A name, a title and the password "one" are still refused, and the dialog stays open.
    password.setText("one");
    press(dialog, 1);
    dismissMessage();
    assertSame(dialog, showing(RegisterDialog.class));

    // With the password cleared and the checkbox off, the room is created and appears in both
    // users' lists.
    password.setText("");
    ((java.awt.Checkbox)find(dialog, java.awt.Checkbox.class).elementAt(0)).setState(false);
    press(dialog, 1);
    waitFor(new Check()
    {
      boolean done()
      {
        return room(alice, "Attic") != null && room(bob, "Attic") != null;
      }
    });
    assertEquals("Up the stairs", room(bob, "Attic").title);
    // Without a background picked, the room's is light.
    assertEquals(0xeeeeee, room(bob, "Attic").backgroundColor & 0xffffff);
    // The room's text colour equals the box's, and box.rgb differs from opaque black, so the
    // picked colour is the one used.
    assertEquals(box.rgb & 0xffffff, room(bob, "Attic").textColor & 0xffffff);
    assertTrue(box.rgb != 0xff000000);
    // The dialog closes once the room is created.
    assertNull(showing(RegisterDialog.class));
  }
}
