package chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.awt.TextField;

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
    click(rooms(host).sendButton);
  }

  @Test
  public void choosingARoomMovesThere() throws Exception
  {
    final AppletHost alice = login("alice");
    final AppletHost bob = login("bob");
    waitFor(new Check()
    {
      boolean done()
      {
        return room(bob, "Lobby") != null && room(bob, "Lobby").getProperty("users").equals(new Integer(2));
      }
    });
    assertEquals("*", room(bob, "Vault").getProperty("lock"));
    assertNull(room(bob, "Garden").getProperty("lock"));

    choose(alice, "Garden");
    waitFor(new Check()
    {
      boolean done()
      {
        return new Integer(1).equals(room(bob, "Garden").getProperty("users"))
            && new Integer(1).equals(room(bob, "Lobby").getProperty("users"));
      }
    });
    assertEquals("Garden", server.roomOf("alice"));
    assertEquals("Garden", mainWindow(alice).getTitle());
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
    session.messageColor = -999;
    panel(alice).clearUsers();
    choose(alice, "Vault");
    press(waitForWindow(MoveRoomDialog.class), 0);
    waitFor(new Check()
    {
      boolean done()
      {
        return session.messageColor == 1 && panel(alice).getUsers().getItemCount() == 1;
      }
    });
  }

  @Test
  public void aNewRoomAppearsInEveryList() throws Exception
  {
    final AppletHost alice = login("alice");
    final AppletHost bob = login("bob");
    click(rooms(alice).closeButton);
    RegisterDialog dialog = (RegisterDialog)waitForWindow(RegisterDialog.class);
    TextField name = (TextField)find(dialog, TextField.class).elementAt(0);
    TextField title = (TextField)find(dialog, TextField.class).elementAt(1);
    TextField password = (TextField)find(dialog, TextField.class).elementAt(2);

    press(dialog, 1);
    dismissMessage();
    assertSame(dialog, showing(RegisterDialog.class));

    name.setText("Attic");
    title.setText("Up the stairs");
    password.setText("one");
    press(dialog, 1);
    dismissMessage();
    assertSame(dialog, showing(RegisterDialog.class));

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
    assertNull(showing(RegisterDialog.class));
  }
}
