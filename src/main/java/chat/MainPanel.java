/*
 * Builds the main window's layout once in its constructor, then serves the session as its
 * ChatWindow, forwarding lines, rooms and users to the conversation view and the two lists. Input
 * flows one way: Enter in the input line, or the send button, becomes a send through the session,
 * using colour and style from the formatting bar when option 14 is on. The menu bar is installed
 * on the window, and handleEvent opens a dialog for each of its items. The ticker's thread starts
 * once, the first time the panel gets a peer.
 */
package chat;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Event;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.image.MemoryImageSource;
import java.net.URL;

/**
 * The main window's content: the banner, the room conversation with its input line, the room
 * list, the users in the room and the news ticker. Its menu opens the settings, the user picker
 * and the version notice.
 */
public final class MainPanel extends Panel implements ChatWindow, ChatState
{
  MainWindow window;
  AppContext session;
  /**
   * One row and no scroll bars give a single input line; Enter is handled in handleEvent.
   */
  TextArea inputField = new TextArea("", 1, 10, TextArea.SCROLLBARS_NONE);
  private TogglePanel format;
  private ToggleButton sendButton = new ToggleButton(Localizer.getString(13));
  private ChatView view;
  private UserListPanel rooms;
  private UsersPanel users;
  private ScrollingBanner banner = new ScrollingBanner();
  private ScrollingTicker ticker;
  private MenuItem settingsItem = new MenuItem(Localizer.format(Localizer.getString(468), new String[] { "" }));
  private MenuItem inviteItem = new MenuItem(Localizer.getString(652));
  private MenuItem versionItem = new MenuItem(Localizer.getString(0));

  /**
   * The users in the session's room, with the visibility and colour rules of EntryListPanel.
   * Choosing one opens a private chat with that user.
   */
  static final class UsersPanel extends EntryListPanel
  {
    /**
     * Here list is the TabBar inherited from EntryListPanel, framed in a BoardView.
     */
    UsersPanel(AppContext context)
    {
      this.context = context;
      setLayout(new BorderLayout());
      add("Center", new BoardView(list));
      CellRenderer icon = new CellRenderer(null, "icon");
      CellRenderer name = new CellRenderer(Localizer.getString(5), "name");
      // The icon column is fixed at 28 wide and gets no header width; only the name column can
      // sort.
      icon.setColumnWidth(28);
      icon.setHeaderWidth(0);
      name.sortable = true;
      list.addTab(icon);
      list.addTab(name);
      list.activate();
      list.setSelectedTab(name);
    }

    public final boolean handleEvent(Event event)
    {
      // Only an action on the list with a row selected counts; other events, including an action
      // with nothing selected, go to EntryListPanel.
      if (event.id == Event.ACTION_EVENT && event.target == list && list.getSelectedItem() != null)
      {
        // The list's items must be ChatMessage objects for this cast to hold.
        context.addMessage(null, (ChatMessage)list.getSelectedItem());
        return true;
      }
      return super.handleEvent(event);
    }
  }

  public MainPanel(AppContext session, MainWindow window)
  {
    this.session = session;
    this.window = window;
    view = new ChatView(session, true);
    rooms = new UserListPanel(session);
    users = new UsersPanel(session);
    ticker = new ScrollingTicker(session);
    ticker.hoverEnabled = true;
    setLayout(new BorderLayout(4, 4));

    Panel bannerPanel = new Panel();
    bannerPanel.add(banner);
    bannerPanel.setVisible(false);
    add("North", bannerPanel);
    add("Center", new BoardView(view));

    Panel lists = new Panel();
    // Two rows of equal height, rooms above users, with a 4-pixel gap.
    lists.setLayout(new GridLayout(2, 1, 0, 4));
    lists.add(rooms);
    lists.add(users);
    add("East", lists);

    Panel bottom = new Panel();
    bottom.setLayout(new BorderLayout(4, 4));
    bottom.add("Center", new BoardView(inputField));
    bottom.add("East", new ButtonPanel(sendButton));
    // The formatting bar exists only with option 14, as in the private window.
    if (session.hasOption(14))
    {
      // handleEvent reads format only under the same option 14 test, so the field is never read
      // while it is null.
      format = new TogglePanel(0, 0, session, inputField);
      // The bar draws its check boxes only over an image, and there is none for them.
      format.setImage(createImage(new MemoryImageSource(1, 1, new int[1], 0, 1)));
      format.resize(60, 25);
      bottom.add("West", format);
    }
    Panel tickerPanel = new Panel();
    tickerPanel.setLayout(new BorderLayout());
    tickerPanel.add("Center", ticker);
    ticker.resize(400, 20);
    bottom.add("South", tickerPanel);
    add("South", bottom);

    MenuBar bar = new MenuBar();
    Menu menu = new Menu(Localizer.getString(1));
    menu.add(settingsItem);
    menu.add(inviteItem);
    menu.add(versionItem);
    bar.add(menu);
    // The menu bar belongs to the window; handleEvent tells its items apart by identity.
    window.setMenuBar(bar);
  }

  /**
   * The ticker draws into an image of its own, which it can make only once it is displayable.
   * It runs until the program ends, so it must not keep the program alive.
   */
  public void addNotify()
  {
    super.addNotify();
    // addNotify can run again if the panel is removed and re-added, and starting a Thread twice
    // throws IllegalThreadStateException, hence the flag.
    if (!tickerStarted)
    {
      tickerStarted = true;
      // setDaemon must come before start, or it throws IllegalThreadStateException.
      ticker.thread.setDaemon(true);
      ticker.thread.start();
    }
  }

  private boolean tickerStarted;

  public boolean handleEvent(Event event)
  {
    // Enter, or the platform's extra confirm key, in the input line is handed to the send button's
    // click, so typing and clicking share one path.
    if (event.id == Event.KEY_PRESS && event.target == inputField
        && (event.key == Event.ENTER || event.key == DisplayState.confirmKey))
    {
      sendButton.click();
      return true;
    }
    if (event.id == Event.ACTION_EVENT)
    {
      if (event.target == sendButton)
      {
        // The line is cleared either way; empty text sends nothing.
        String text = inputField.getText().trim();
        // Trimming means "  hi  " sends "hi", and a line of only spaces sends nothing.
        inputField.setText("");
        if (text.length() > 0)
        {
          if (session.hasOption(14))
            session.sendMessage(text, -1, -1, format.colorPalette.rgb, format.fontStyle);
          else
            session.sendMessage(text, -1, -1, 0, 0);
        }
        return true;
      }
      if (event.target == settingsItem)
      {
        new SettingsDialog(window, session).setVisible(true);
        return true;
      }
      if (event.target == inviteItem)
      {
        new UserPickerDialog(window, session, this).setVisible(true);
        return true;
      }
      if (event.target == versionItem)
      {
        new ButtonDialog(window, Localizer.getString(0), VersionInfo.getVersionString(), session).setVisible(true);
        return true;
      }
      // Any other action whose argument is a URL opens it in a new browser window.
      if (event.arg instanceof URL)
      {
        session.openUrl((URL)event.arg, "_blank");
        return true;
      }
    }
    return super.handleEvent(event);
  }

  public final void showMessage(MessageHighlighter line)
  {
    view.addLine(line);
  }

  public final void clearMessages()
  {
    // Resets the line count rather than removing lines, then redraws.
    view.count = 0;
    view.refresh();
  }

  public final Frame getFrame()
  {
    return window;
  }

  public final Container getContainer()
  {
    return this;
  }

  public final void refresh()
  {
    view.refresh();
  }

  public final boolean hasRoom(ChatUser room)
  {
    return rooms.list.indexOfItem(room) != -1;
  }

  public final void addRoom(ChatUser room)
  {
    rooms.addOrUpdateItem(room);
  }

  public final void removeRoom(ChatUser room)
  {
    rooms.removeItem(room);
  }

  public final void addRoomUser(RoomUser user, boolean addToList)
  {
    users.addEntry(user, addToList);
  }

  public final boolean removeRoomUser(RoomUser user)
  {
    return users.removeEntry(user);
  }

  public final void clearUsers()
  {
    users.list.clear();
  }

  public final void repaintAll()
  {
    rooms.list.repaintAll();
    users.list.repaintAll();
    view.refresh();
  }

  public final void setLocked(boolean locked)
  {
    // Locking only stops editing of the input line; the send button stays active.
    inputField.setEditable(!locked);
  }

  public final void setAutoScroll(boolean autoscroll)
  {
    // Turning auto-scroll off does nothing; turning it on jumps to the end once.
    if (autoscroll)
      view.scrollToEnd();
  }

  /**
   * The room conversation keeps no limit of its own.
   */
  public final void setLimit(int limit)
  {
  }

  public final void close()
  {
    // The banner is told to stop before the window goes; the ticker's thread is a daemon and is
    // not stopped here.
    banner.stopped = true;
    window.dispose();
  }

  public final String getTitle()
  {
    return window.getTitle();
  }

  public final void setTitle(String title)
  {
    window.setTitle(title);
  }

  public final void addIcon(IconEntry icon)
  {
    banner.addEntry(icon);
    banner.startScrolling();
  }

  public final ScrollingBanner getBanner()
  {
    return banner;
  }

  public final int getRoomId()
  {
    // The room id comes from the session, so it follows room changes with no update here.
    return session.roomId;
  }

  public final TabBar getUsers()
  {
    return users.list;
  }
}
