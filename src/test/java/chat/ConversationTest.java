/*
 * Drives clients logged in through ChatFixture to check how room lines arrive and how the users
 * list follows the room. Most tests log several users in, with the fixture's room field set before
 * a login to choose where it lands. They then act on the AWT event thread and poll with waitFor
 * until the other client shows the effect. The painting test builds a ChatView alone, lays out and
 * paints one MessageHighlighter into an image, and finds colours by scanning pixel columns with
 * columns. The list tests build MainPanel.UsersPanel with no server and feed it RoomUser entries.
 */
package chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.event.MouseEvent;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

/**
 * The room conversation and the users in the room.
 */
public class ConversationTest extends ChatFixture
{
  @Test
  public void linesReachTheRoomOnly() throws Exception
  {
    final AppletHost alice = login("alice");
    final AppletHost bob = login("bob");
    // Setting room before dave's login puts dave somewhere other than alice and bob, so dave is
    // the client that must not receive the line.
    room = "Garden";
    AppletHost dave = login("dave");

    // A line of only spaces goes first; bob's view ending with a single line shows it was never
    // sent.
    enter(panel(alice).inputField, "   ");
    // Bold is ticked in the formatting bar and a colour picked in its swatch.
    final TogglePanel bar = (TogglePanel)find(mainWindow(alice), TogglePanel.class).elementAt(0);
    // The press may be lost before the bar is ready, so it is retried every 50 ms until fontStyle
    // turns non-zero, for at most 100 tries, about five seconds, and the colour is applied on each
    // try.
    for (int i = 0; i < 100 && bar.fontStyle == 0; ++i)
    {
      pause(50);
      // invokeAndWait returns only after the event and the colour change have run on the event
      // thread, so the next test of fontStyle sees their result.
      EventQueue.invokeAndWait(new Runnable()
      {
        public void run()
        {
          bar.dispatchEvent(new MouseEvent(bar, MouseEvent.MOUSE_PRESSED, 0, 0, 10, 10, 1, false));
          bar.colorPalette.applyColor(new Color(0xcc0000));
        }
      });
    }
    enter(panel(alice).inputField, "darn it bob :) see http://example.org/x");
    waitFor(new Check()
    {
      boolean done()
      {
        return lastLine(bob) != null && lastLine(alice) != null;
      }
    });
    MessageHighlighter line = lastLine(bob);
    // The filtered word becomes four asterisks, one per letter of "darn", while the smiley and the
    // link stay as typed.
    assertEquals("**** it bob :) see http://example.org/x", line.text);
    assertEquals("alice", line.sender);
    // Bob's copy is marked mentioned because the text contains his name, and selfMessage is set
    // only on the sender's own copy, checked on alice's side below.
    assertTrue(line.mentioned);
    assertFalse(line.selfMessage);
    assertEquals(1, line.linkCount);
    // The colour comes back with full alpha, 0xff above the chosen 0xcc0000, and style 2 follows
    // from the bold press.
    assertEquals(0xffcc0000, line.color);
    assertEquals(2, line.style);
    // In "**** it bob :)" the four asterisks, a space, "it", a space, "bob" and a space take
    // indexes 0 to 11, so the smiley starts at 12.
    assertEquals(12, Smiley.findSmileyIndex(line.text, 0));
    assertTrue(lastLine(alice).selfMessage);
    // Sending empties the input field.
    assertEquals("", panel(alice).inputField.getText());

    // Half a second lets any stray delivery reach dave before the check that none did.
    pause(500);
    assertNull(lastLine(dave));
    // Exactly one line in bob's view, so neither the blank entry nor a second copy got there.
    assertEquals(1, ((MessageView)find(mainWindow(bob), ChatView.class).elementAt(0)).count);
  }

  /** A line wraps into rows with its empty lines kept. */
  @Test
  public void linesKeepTheirEmptyLines() throws Exception
  {
    final AppletHost alice = login("alice");
    final AppletHost bob = login("bob");
    enter(panel(alice).inputField, "first\n\nsecond");
    waitFor(new Check()
    {
      boolean done()
      {
        return lastLine(bob) != null;
      }
    });
    MessageHighlighter line = lastLine(bob);
    assertEquals("first\n\nsecond", line.text);
    // Three rows: "first", the empty line kept as a row of its own, and "second".
    assertEquals(3, line.rowCount);
  }

  /**
   * On a row with a smiley, a coloured range is drawn, and the text after a range that follows
   * a drawn smiley starts where that range ends.
   */
  @Test
  public void rangesBesideSmileysAreDrawnInPlace() throws Exception
  {
    AppContext app = new AppContext(new ClientApplet());
    // Bit 58 of optionBits[0] is set on the context before the ChatView is made from it.
    app.optionBits[0] |= 1L << 58;
    ChatView view = new ChatView(app, false);
    Smiley heart = new Smiley(90, "<3");
    heart.imageUrl = "heart.gif";
    // The heart's image is blue, so its drawn place in the row shows as blue pixels that columns
    // can find.
    heart.image = filled(16, Color.blue);
    Smiley.register(heart);

    // With a single rule, "bb" is the last rule and so is drawn red; any red column proves the
    // range on a row with a smiley was drawn.
    BufferedImage row = paint(view, "<3 bb cc", new String[] { "bb" });
    assertTrue(columns(row, 0xff0000, 0)[0] != -1);

    // Here "<3" gets the first rule, in 0x000080, and "bb" the red last one.
    row = paint(view, "a <3 bb cc", new String[] { "<3", "bb" });
    // The tail is the green right of the smiley's image.
    int tail = columns(row, 0x00ff00, columns(row, 0x0000ff, 0)[1] + 1)[0];
    // The last red column must lie left of the first green one after the smiley, so the text after
    // the range starts where the red ends rather than on top of it.
    assertTrue(columns(row, 0xff0000, 0)[1] < tail);
    heart.setFlag(63, true);
    Smiley.register(heart);
  }

  /** Paints text as a line in green, with the last rule's matches in red. */
  private static BufferedImage paint(ChatView view, String text, String[] names)
  {
    MessageHighlighter line = new MessageHighlighter(text, "bob", null, 0);
    line.color = 0x00ff00;
    line.highlightRules = new Vector();
    for (int i = 0; i < names.length; ++i)
    {
      Hashtable rule = new Hashtable();
      rule.put("name", names[i]);
      // Every rule but the last gets 0x000080, so red marks only the last rule's matches.
      rule.put("color", new Integer(i == names.length - 1 ? 0xff0000 : 0x000080));
      line.highlightRules.addElement(rule);
    }
    // Highlights are applied before layoutLine, so the row is laid out with its ranges.
    line.applyHighlights();
    // Lays the line out at width 400 with the theme font's metrics; line.height, read next, sizes
    // the image.
    view.layoutLine(line, 400, view.getFontMetrics(view.context.theme.getFont()));
    // 450 pixels wide, more than the 400 layout width, so nothing drawn on the row is cut off at
    // the right.
    BufferedImage image = new BufferedImage(450, line.height, BufferedImage.TYPE_INT_RGB);
    Graphics g = image.getGraphics();
    // The clip covers the whole image, and paintLine gets y 0 so the row starts at the top.
    g.setClip(0, 0, image.getWidth(), image.getHeight());
    view.paintLine(line, 0, g);
    return image;
  }

  /** The first and last column from x on holding the colour, or -1 and 0 when none does. */
  private static int[] columns(BufferedImage image, int rgb, int x)
  {
    // found starts as {-1, 0}; found[0] is set at the first match only, and found[1] moves to each
    // later matching column, so a colour in columns 5 to 9 gives {5, 9}. Only the RGB bits are
    // compared, as the mask drops the alpha byte that getRGB returns.
    int[] found = { -1, 0 };
    for (; x < image.getWidth(); ++x)
      for (int y = 0; y < image.getHeight(); ++y)
        if ((image.getRGB(x, y) & 0xffffff) == rgb)
        {
          if (found[0] == -1)
            found[0] = x;
          found[1] = x;
        }
    return found;
  }

  @Test
  public void usersListFollowsJoinsMovesAndLeaves() throws Exception
  {
    final AppletHost alice = login("alice");
    final TabBar users = panel(alice).getUsers();
    AppletHost bob = login("bob");
    waitFor(new Check()
    {
      boolean done()
      {
        return users.getItemCount() == 2;
      }
    });
    // dave logs into Garden, so alice's list stays at two.
    room = "Garden";
    login("dave");
    pause(300);
    assertEquals(2, users.getItemCount());

    // Bob moves to the room under key 2 and alice's list drops to one, then back to key 1 and it
    // returns to two.
    session(bob).moveToRoom((ChatUser)session(bob).rooms.getByKey(2));
    waitFor(new Check()
    {
      boolean done()
      {
        return users.getItemCount() == 1;
      }
    });
    session(bob).moveToRoom((ChatUser)session(bob).rooms.getByKey(1));
    waitFor(new Check()
    {
      boolean done()
      {
        return users.getItemCount() == 2;
      }
    });
    // Closing bob's session takes him off alice's list, leaving alice as its only entry.
    session(bob).close();
    waitFor(new Check()
    {
      boolean done()
      {
        return users.getItemCount() == 1;
      }
    });
    assertEquals("alice", ((Account)users.getItem(0)).name);
  }

  /** EntryListPanel hides flag 23 and 18 users from viewers without 24 and 52, and colours the rest. */
  @Test
  public void usersListAppliesVisibilityAndColours() throws Exception
  {
    AppContext viewer = new AppContext(new ClientApplet());
    viewer.id = 1;
    MainPanel.UsersPanel panel = new MainPanel.UsersPanel(viewer);
    RoomUser hidden = new RoomUser(2, "hidden"), secret = new RoomUser(3, "secret"), red = new RoomUser(4, "red");
    hidden.setFlag(23, true);
    secret.setFlag(18, true);
    red.textColor = 0xff0000;
    red.muted = true;
    panel.addEntry(hidden, true);
    panel.addEntry(secret, true);
    panel.addEntry(red, true);
    // A viewer without flags 24 and 52 lists only red of the three entries.
    assertEquals(1, panel.list.getItemCount());
    Vector rows = TabBar.itemsOf(panel.list);
    ComponentFactory row = (ComponentFactory)rows.elementAt(0);
    assertEquals(new Color(0xff0000), row.foreground);
    // The row gets background 0xeeeeee and stays enabled although red is muted.
    assertEquals(new Color(0xeeeeee), row.background);
    assertTrue(row.enabled);

    // Once the viewer holds both flags, adding the other two again lists all three.
    viewer.setFlag(24, true);
    viewer.setFlag(52, true);
    panel.addEntry(hidden, true);
    panel.addEntry(secret, true);
    assertEquals(3, panel.list.getItemCount());
    // With highlighted set, red is added again with false as the second argument, and its row's
    // foreground becomes Color.red.
    red.highlighted = true;
    panel.addEntry(red, false);
    assertEquals(Color.red, ((ComponentFactory)rows.elementAt(panel.list.indexOfItem(red))).foreground);
  }

  @Test
  public void usersSortByStatus() throws Exception
  {
    AppContext viewer = new AppContext(new ClientApplet());
    MainPanel.UsersPanel panel = new MainPanel.UsersPanel(viewer);
    RoomUser amy = new RoomUser(2, "amy"), zed = new RoomUser(3, "zed");
    // zed, with flag 62 and a recomputed status level, is placed ahead of amy although his name
    // sorts later.
    zed.setFlag(62, true);
    zed.updateStatusLevel();
    amy.updateStatusLevel();
    panel.addEntry(amy, true);
    panel.addEntry(zed, true);
    assertSame(zed, panel.list.getItem(0));
  }

  /** A user who leaves from above the selected one leaves the selection where it was. */
  @Test
  public void selectionStaysWhenAUserAboveLeaves() throws Exception
  {
    AppletHost alice = login("alice");
    final AppletHost bob = login("bob");
    final TabBar users = panel(alice).getUsers();
    // The selected entry is alice's own record for bob, looked up by bob's id, so assertSame at
    // the end compares the very same object.
    final PropertyHolder selected = (PropertyHolder)session(alice).roomUsers.getByKey(session(bob).id);
    later(new Runnable()
    {
      public void run()
      {
        users.selectItem(selected);
      }
    });
    // aaron sorts above bob by name, so his joining and leaving shift the rows above the
    // selection.
    AppletHost aaron = login("aaron");
    waitFor(new Check()
    {
      boolean done()
      {
        return users.getItemCount() == 3;
      }
    });
    session(aaron).close();
    waitFor(new Check()
    {
      boolean done()
      {
        return users.getItemCount() == 2;
      }
    });
    assertSame(selected, users.getSelectedItem());
  }
}
