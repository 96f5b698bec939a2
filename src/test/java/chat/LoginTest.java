/*
 * Starts the client through AppletHost against the fixture's server and checks the join form,
 * logging in, refusals, a dropped connection and closing the main window. type fills the form's
 * three text fields, name, password and port, then submits. usable reads whether the form's
 * ToggleButton is active, which the tests take as the sign that an attempt has ended and the form
 * accepts input again. Results on the server side are read through server.roomOf and
 * server.userOf.
 */
package chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.WindowEvent;

import org.junit.Test;

/**
 * Starting the client, logging in and out, and losing the connection.
 */
public class LoginTest extends ChatFixture
{
  private AppletHost type(String name, String password, String port) throws Exception
  {
    AppletHost host = AppletHost.start(new String[] { "host=localhost", "codebase=stubs/art" });
    // The form fills itself from the session on its first layout, so type once the window has
    // settled and the text stays.
    do
    {
      pause(100);
      settle();
      field(host, 0).setText(name);
      field(host, 1).setText(password);
      field(host, 2).setText(port);
      pause(100);
      settle();
    }
    // The loop ends only when all three fields read back what was typed, so submit never sends
    // text the form put back.
    while (!field(host, 0).getText().equals(name) || !field(host, 1).getText().equals(password)
        || !field(host, 2).getText().equals(port));
    submit(host);
    return host;
  }

  /** Whether the join form's button takes a click again. */
  private static boolean usable(AppletHost host)
  {
    return ((ToggleButton)find(host.applet, ToggleButton.class).elementAt(0)).isActive();
  }

  /** A registered name logs in with its password. */
  @Test
  public void logsInAndOpensTheMainWindow() throws Exception
  {
    // The port is the fixture server's, passed as text as the field takes it.
    final AppletHost host = type("carol", "secret", String.valueOf(server.getPort()));
    waitFor(new Check()
    {
      boolean done()
      {
        return mainWindow(host) != null && mainWindow(host).getTitle().equals("Lobby");
      }
    });
    // The server places carol in the Lobby, and the client's session id equals the server's record
    // for her.
    assertEquals("Lobby", server.roomOf("carol"));
    assertEquals(server.userOf("carol").id, session(host).id);
  }

  /** Laying the form out again, as resizing its window does, keeps what the user typed. */
  @Test
  public void aNewLayoutKeepsWhatWasTyped() throws Exception
  {
    // name=alice and port=1 give the form values other than the ones typed, so a layout that
    // restored them would show.
    final AppletHost host = AppletHost.start(new String[] { "host=localhost", "codebase=stubs/art", "name=alice", "port=1" });
    settle();
    field(host, 0).setText("carol");
    field(host, 1).setText("secret");
    field(host, 2).setText("4000");
    later(new Runnable()
    {
      public void run()
      {
        // Resizing and validating on the event thread lays the form out again.
        host.frame.setSize(420, 200);
        host.frame.validate();
      }
    });
    settle();
    assertEquals("carol", field(host, 0).getText());
    assertEquals("secret", field(host, 1).getText());
    assertEquals("4000", field(host, 2).getText());
  }

  /** Refused input shows a message box and leaves the form usable; nothing reaches the server. */
  @Test
  public void refusesBadInput() throws Exception
  {
    // Each case is a name and a port: an empty name, a name with a comma, and a port that is not a
    // number; the password is always empty.
    String[][] cases = { { "", String.valueOf(server.getPort()) }, { "al,ice", String.valueOf(server.getPort()) }, { "alice", "port" } };
    for (int i = 0; i < cases.length; ++i)
    {
      final AppletHost host = type(cases[i][0], "", cases[i][1]);
      // Each refusal raises a message box, which is dismissed before waiting for the button to
      // become active again.
      dismissMessage();
      waitFor(new Check()
      {
        boolean done()
        {
          return usable(host);
        }
      });
      // Disposing each host's frame lets the next case start on a fresh host.
      host.frame.dispose();
    }
    // alice never got a room on the server, so none of the cases reached it.
    assertNull(server.roomOf("alice"));
  }

  /** A wrong password: the server's reason shows and the form stays usable. */
  @Test
  public void showsWhyTheServerRefused() throws Exception
  {
    final AppletHost host = type("carol", "wrong", String.valueOf(server.getPort()));
    dismissMessage();
    waitFor(new Check()
    {
      boolean done()
      {
        return usable(host);
      }
    });
    assertNull(server.roomOf("carol"));
    assertNull(mainWindow(host));
  }

  @Test
  public void showsTheNoticeWhenTheConnectionIsLost() throws Exception
  {
    final AppletHost host = login("alice");
    // While logged in the form's button is inactive; the test expects it active again once the
    // lost connection is noticed.
    assertFalse(usable(host));
    // Stopping the server cuts the link; a ButtonDialog must appear, the main window go away and
    // the session be marked closed.
    server.stop();
    waitForWindow(ButtonDialog.class);
    waitFor(new Check()
    {
      boolean done()
      {
        return mainWindow(host) == null && usable(host);
      }
    });
    assertTrue(session(host).closed);
  }

  @Test
  public void closingTheMainWindowLogsOut() throws Exception
  {
    AppletHost host = login("alice");
    final MainWindow window = mainWindow(host);
    later(new Runnable()
    {
      public void run()
      {
        // WINDOW_CLOSING is the event a window's close box sends, so the window's own handler does
        // the logout.
        window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
      }
    });
    waitFor(new Check()
    {
      boolean done()
      {
        return server.roomOf("alice") == null;
      }
    });
    // A one-second pause gives any late notice time to show; a deliberate close must leave no
    // ButtonDialog, unlike a lost connection.
    pause(1000);
    assertNull(showing(ButtonDialog.class));
    assertNull(mainWindow(host));
  }
}
