/*
 * Each test logs users in through the fixture, opens a window from the main menu, finds its
 * widgets by type and position with find, and works them through later, press or direct calls. It
 * then polls with waitFor until the result shows on the server, in a session or on screen.
 * Positions such as the last toggle button or the third checkbox depend on each window's layout,
 * so adding or reordering widgets there breaks these tests. The last two tests need no login: each
 * puts one component in a Frame and reads its pixels, one from an image it paints into, the other
 * from the screen with a Robot.
 */
package chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.TextField;
import java.awt.event.ItemEvent;
import java.awt.image.BufferedImage;
import java.util.Vector;

import org.junit.Test;

/**
 * The settings dialog and inviting users, both opened from the main window's menu, and the colour
 * pop-up's preview and the icon grid of the settings.
 */
public class SettingsTest extends ChatFixture
{
  /**
   * Flips the box, then dispatches the ITEM_STATE_CHANGED event by hand, because in AWT setState
   * alone fires no item listeners. The event reports SELECTED or DESELECTED from the new state, so
   * listeners see the box as a click would leave it.
   */
  private static void tick(final Checkbox box)
  {
    later(new Runnable()
    {
      public void run()
      {
        box.setState(!box.getState());
        box.dispatchEvent(new ItemEvent(box, ItemEvent.ITEM_STATE_CHANGED, box, box.getState() ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
      }
    });
  }

  /**
   * Renaming alice and choosing a font size and a text colour must reach the server, bob's user
   * list and alice's own theme. Before that, an empty name is applied from another page to check
   * that the dialog refuses it and goes back to the name's page.
   */
  @Test
  public void settingsGoToTheServerAndTheViews() throws Exception
  {
    final AppletHost alice = login("alice");
    final AppletHost bob = login("bob");
    menu(alice, 0);
    final SettingsDialog dialog = (SettingsDialog)waitForWindow(SettingsDialog.class);
    // The first text field of the dialog is the name field, expected to start with the session's
    // name.
    TextField name = (TextField)find(dialog, TextField.class).elementAt(0);
    assertEquals("alice", name.getText());

    // The name is refused while another page is showing: the dialog turns back to its page.
    name.setText("");
    final Choice page = (Choice)find(dialog, Choice.class).elementAt(0);
    // Choice.select fires no listeners, so the item event is dispatched as well; that makes the
    // dialog switch to its third page, the fonts page.
    later(new Runnable()
    {
      public void run()
      {
        page.select(2);
        page.dispatchEvent(new ItemEvent(page, ItemEvent.ITEM_STATE_CHANGED, page.getItem(2), ItemEvent.SELECTED));
      }
    });
    settle();
    assertTrue(((FontSettingsPanel)find(dialog, FontSettingsPanel.class).elementAt(0)).isVisible());
    // The last toggle button applies the settings and closes the dialog, as the later wait for
    // !dialog.isShowing confirms.
    press(dialog, find(dialog, ToggleButton.class).size() - 1);
    // The refusal comes as a ButtonDialog, and the emptied field is put back to alice.
    ButtonDialog refused = (ButtonDialog)waitForWindow(ButtonDialog.class);
    assertEquals("alice", name.getText());
    assertTrue(((AppearancePanel)find(dialog, AppearancePanel.class).elementAt(0)).isVisible());
    assertEquals(0, page.getSelectedIndex());
    // Its first button closes the message so the dialog can be used again.
    press(refused, 0);

    name.setText("alicia");
    ((Checkbox)find(dialog, Checkbox.class).elementAt(2)).setState(true);
    // The third checkbox, the fourth choice and the first colour choice are picked by position;
    // index 12 of the colour choice is expected to give Color.red below.
    Choice size = (Choice)find(dialog, Choice.class).elementAt(3);
    size.select("16");
    ((ColorChoice)find(dialog, ColorChoice.class).elementAt(0)).select(12);
    press(dialog, find(dialog, ToggleButton.class).size() - 1);
    waitFor(new Check()
    {
      boolean done()
      {
        // Only all four together mean the change is complete: the dialog has closed, the server
        // knows alicia, reports notify on for her, and bob's entry for alice's id carries the new
        // name.
        return !dialog.isShowing() && server.userOf("alicia") != null && server.notifyOf("alicia")
            && "alicia".equals(((Account)session(bob).roomUsers.getByKey(session(alice).id)).name);
      }
    });
    // The 16 comes from the size choice and the red from the colour choice.
    assertEquals(16, session(alice).theme.fontSize);
    assertEquals(Color.red, session(alice).theme.textColor);
  }

  /** The fourth page sets whether mentions are marked and how the fonts page labels the link colour. */
  @Test
  public void optionsPageSetsMentionsAndLabels() throws Exception
  {
    AppletHost alice = login("alice");
    menu(alice, 0);
    final SettingsDialog dialog = (SettingsDialog)waitForWindow(SettingsDialog.class);
    // The checkboxes are searched only inside the OptionsPanel, so their indices do not depend on
    // other pages. The first starts on and controls showMentions; the second starts off and
    // controls alternateLabels.
    Vector boxes = find((Container)find(dialog, OptionsPanel.class).elementAt(0), Checkbox.class);
    assertTrue(((Checkbox)boxes.elementAt(0)).getState());
    assertFalse(((Checkbox)boxes.elementAt(1)).getState());
    ((Checkbox)boxes.elementAt(0)).setState(false);
    ((Checkbox)boxes.elementAt(1)).setState(true);
    press(dialog, find(dialog, ToggleButton.class).size() - 1);
    waitFor(new Check()
    {
      boolean done()
      {
        return !dialog.isShowing();
      }
    });
    assertFalse(session(alice).showMentions);
    assertTrue(session(alice).alternateLabels);
    menu(alice, 0);
    // The fonts page now shows its body sample on the link colour.
    SettingsDialog again = (SettingsDialog)waitForWindow(SettingsDialog.class);
    // A new dialog is opened, so the fonts page is built from the changed session.
    Container fonts = (Container)find(again, FontSettingsPanel.class).elementAt(0);
    assertEquals(session(alice).theme.linkColor, ((TwoLineLabel)find(fonts, TwoLineLabel.class).elementAt(1)).getBackground());
  }

  /** Without flag 31 a changed name longer than allowed is cut and refused on its own page. */
  @Test
  public void aTooLongNameIsRefused() throws Exception
  {
    // The page is built on a bare session, with no login or server, so apply is tested on its own.
    AppContext session = new AppContext(new ClientApplet());
    session.name = "al";
    // With maxLength 5, the test expects alexandra to be cut to the four letters alex while apply
    // still throws.
    session.maxLength = 5;
    AppearancePanel page = new AppearancePanel(session);
    page.refresh();
    TextField name = (TextField)find(page, TextField.class).elementAt(0);
    name.setText("alexandra");
    try
    {
      page.apply();
      // Reaching this line means apply accepted the name, which fails the test.
      throw new AssertionError("accepted");
    }
    catch (ChatException e)
    {
      assertNotNull(e.getMessage());
    }
    assertEquals("alex", name.getText());
  }

  @Test
  public void invitedUsersAreAskedToMove() throws Exception
  {
    AppletHost alice = login("alice");
    // Setting room only before bob's login puts bob in Garden, while alice stays in the room she
    // logged into.
    room = "Garden";
    AppletHost bob = login("bob");
    menu(alice, 1);
    final UserPickerDialog picker = (UserPickerDialog)waitForWindow(UserPickerDialog.class);
    final TabBar list = (TabBar)find(picker, TabBar.class).elementAt(0);
    // The list starts empty; ticking the first checkbox must fill it with one entry.
    assertEquals(0, list.getItemCount());
    tick((Checkbox)find(picker, Checkbox.class).elementAt(0));
    waitFor(new Check()
    {
      boolean done()
      {
        return list.getItemCount() == 1;
      }
    });

    // With nobody chosen, the second button only brings a message, dismissed here, and the picker
    // stays open.
    press(picker, 1);
    dismissMessage();
    assertTrue(picker.isShowing());

    later(new Runnable()
    {
      public void run()
      {
        // The tab's own handler is called with the first item, choosing it without a real click.
        list.getTab(0).onEvent(new java.awt.Event(list, 6301, null), list.getItem(0));
      }
    });
    press(picker, 1);
    MoveRoomDialog ask = (MoveRoomDialog)waitForWindow(MoveRoomDialog.class);
    // While the question is open, the room's lines still arrive.
    session(bob).sendMessage("still here", -1, -1, 0, 0);
    waitFor(new Check()
    {
      boolean done()
      {
        return lastLine(bob) != null;
      }
    });
    // The second button is the answer that the test expects to move bob; the server must then
    // report him in the Lobby.
    press(ask, 1);
    waitFor(new Check()
    {
      boolean done()
      {
        return "Lobby".equals(server.roomOf("bob"));
      }
    });
  }

  /** The colour pop-up's preview draws itself again when it is repainted, as after a new colour. */
  @Test
  public void colourPreviewRepaints() throws Exception
  {
    final BeveledPanel preview = new BeveledPanel();
    Frame frame = new Frame();
    frame.add(preview);
    frame.pack();
    frame.setVisible(true);
    waitFor(new Check()
    {
      boolean done()
      {
        return preview.isShowing();
      }
    });
    // The colour is set after the panel is showing, so only a fresh update can paint red.
    preview.setBackground(Color.red);
    final BufferedImage image = new BufferedImage(25, 25, BufferedImage.TYPE_INT_RGB);
    // update is called on the event thread into an off-screen image, so the check reads exactly
    // what the panel draws, not the screen.
    EventQueue.invokeAndWait(new Runnable()
    {
      public void run()
      {
        preview.update(image.getGraphics());
      }
    });
    // The mask drops the alpha byte, so only the RGB bits are compared.
    assertEquals(0xff0000, image.getRGB(12, 12) & 0xffffff);
  }

  /** Choosing an icon on another page of the icon grid wipes the page shown before. */
  @Test
  public void iconGridWipesThePageItLeaves() throws Exception
  {
    final IconGridPanel grid = new IconGridPanel();
    for (int i = 1; i <= 3; ++i)
    {
      // Three red 24-pixel badges; with two cells a page, they fill one page and half of the next.
      Badge badge = new Badge(i, "badge" + i);
      badge.icon = filled(24, Color.red);
      grid.model.add(badge);
    }
    // A canvas 100 by 60 holds a page of two cells side by side.
    Panel holder = new Panel();
    holder.setLayout(null);
    holder.add(grid);
    // The preferred widths of both arrow buttons are added to 100 so that the canvas itself gets
    // the 100 pixels the comment above counts on.
    grid.setBounds(0, 0, 100 + grid.prevButton.preferredSize().width + grid.nextButton.preferredSize().width, 60);
    Frame frame = new Frame();
    frame.setBackground(Color.white);
    frame.add("Center", holder);
    frame.setBounds(400, 300, 300, 200);
    frame.setVisible(true);
    final IconCanvas canvas = (IconCanvas)find(grid, IconCanvas.class).elementAt(0);
    // A Robot reads the real screen, so the frame must be showing and uncovered for these checks
    // to pass.
    final Robot robot = new Robot();
    // The middle of the second cell, where the first page draws the second icon.
    final Rectangle cell = canvas.cellBounds(1);
    final Check secondCell = new Check()
    {
      boolean done()
      {
        Point at = canvas.getLocationOnScreen();
        // The point 18,17 from the cell's corner is where the test expects the icon's red; the
        // mask drops alpha before comparing.
        return (robot.getPixelColor(at.x + cell.x + 18, at.y + cell.y + 17).getRGB() & 0xffffff) == 0xff0000;
      }
    };
    waitFor(new Check()
    {
      boolean done()
      {
        // The three conditions are polled together because showing, paging into two cells and
        // painting finish at different times.
        return canvas.isShowing() && grid.getPageSize() == 2 && secondCell.done();
      }
    });
    later(new Runnable()
    {
      public void run()
      {
        // Index 2 is the third badge, which lies on the second page.
        grid.select(2);
      }
    });
    // The second page holds only the third icon, in the first cell.
    waitFor(new Check()
    {
      boolean done()
      {
        return !secondCell.done();
      }
    });
  }
}
