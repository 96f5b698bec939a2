/*
 * Drives the session from login to shutdown. connect agrees a stream key, sends the login and
 * starts a ChatReader, which hands each incoming Flags message to handleMessage. handleMessage
 * fills the entry tables and updates the main window, which it creates on the welcome message. The
 * handlers for rooms, users and lines use chatWindow, so they assume the welcome message came
 * first. All outgoing traffic goes through the synchronized send, and shutDown closes the socket
 * and every private window keyed in windows.
 */
package chat;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Image;
import java.awt.MediaTracker;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.URL;
import java.util.Vector;

/**
 * The session: the logged-in user's own record, the connection to the chat server, the tables the
 * server fills (rooms, users, badges, filters, colours, ticker lines) and the windows that show
 * them. The main window is reached only through the ChatWindow interface.
 */
public class AppContext extends ChatMessage
{
  public static Image iconImage;
  public static Image lockIcon;
  public static Image arrowIcon;
  public static Image styleIcon;
  public static Image emoticonIcon;
  public static Image boldIcon;
  public static Image italicIcon;
  public static Image[] starImages = new Image[5];
  public static String[] labels = new String[3];

  public BaseApplet applet;
  public Theme theme = new Theme();
  public MediaTracker tracker;
  public XorDataInputStream input;
  private XorDataOutputStream output;
  private Socket socket;
  /**
   * True until connect runs and again after shutDown. close sends the logout only while this is
   * false.
   */
  public boolean closed = true;
  /**
   * Set when the welcome message arrives and cleared by shutDown.
   */
  public boolean ready = false;

  /**
   * The options the server grants this session, read by hasOption.
   */
  public long[] optionBits = new long[1];
  public EntryList rooms = new EntryList();
  public EntryList roomUsers = new EntryList();
  public EntryList badges = new EntryList();
  public EntryList filters = new EntryList();
  public EntryList tickerEntries = new EntryList();
  /**
   * Partners of open private windows, filed by id. The AbstractEntry constructor reads its user
   * from here.
   */
  public EntryList chatPartners = new EntryList();
  /**
   * Private chat windows, each an AbstractEntry, keyed by the partner's id.
   */
  public EntryList windows = new EntryList();
  public Vector colorEntries = new Vector();

  public String lastRoom;
  public int lastPort = -999;
  public int maxLength;
  public int maxSmileys = 10;
  public int maxSmileysLarge = 3;
  public int scrollMode = 2;
  public boolean allowed;
  public boolean logEnabled;
  public boolean notify;
  public boolean alternateLabels;
  public boolean showMentions = true;

  private ChatWindow chatWindow;
  private Flags notice;

  public AppContext(BaseApplet applet)
  {
    // The session's own record starts with id -999 and no name. The welcome message sets both.
    super(-999, null);
    this.applet = applet;
    tracker = new MediaTracker(applet);
  }

  public final boolean hasOption(int n)
  {
    return Flags.hasFlag(optionBits, n);
  }

  /**
   * Opens the connection, agrees the stream key and sends the login. A guest logs in with status
   * name "Guest" and no password; the answer arrives through the reader thread.
   */
  public final void connect(String name, String statusName, PackedText password, String room, int port) throws IOException
  {
    socket = new Socket(applet.hostName, port);
    input = new XorDataInputStream(new BufferedInputStream(socket.getInputStream()));
    output = new XorDataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
    // Each side sends generator^secret; both raise the other's value to their own secret.
    ModPowHasher hasher = new ModPowHasher();
    // Math.random is below 1, so the secret ranges from 1 to modulus - 2.
    hasher.secret = 1 + (long)(Math.random() * (hasher.modulus - 2));
    output.writeLong(hasher.modPow(hasher.generator, hasher.secret, hasher.modulus));
    output.writeInt(hasher.randomOffset);
    output.flush();
    // Reading the peer's value blocks until it arrives. Both sides end with the same shared value,
    // which becomes the byte key.
    byte[] key = ModPowHasher.toBytes(hasher.modPow(input.readLong(), hasher.secret, hasher.modulus));
    input.key = output.key = key;
    // Both streams start at the same key position, e.g. an offset of 10 with an 8-byte key starts
    // at position 2.
    input.keyPos = output.keyPos = hasher.randomOffset % key.length;
    // The old room and user tables are emptied before the new session's messages arrive.
    rooms.clear();
    roomUsers.clear();
    closed = false;
    Flags login = new Flags(Flags.LOGIN, 1);
    login.put(0, 0, name);
    login.put(0, 1, statusName);
    login.put(0, 2, room);
    login.put(0, 0, password);
    send(login);
    // The reader starts only after the login is sent, so it reads the first reply.
    new ChatReader(this).start();
  }

  /**
   * Writes one message whole. A failed write is left to the reader thread, which sees the same
   * broken connection and reports it.
   */
  public final synchronized void send(Flags message)
  {
    try
    {
      message.write(output);
      output.flush();
    }
    catch (IOException e)
    {
    }
  }

  public final void sendMessage(String text, int chatId, int extra, int color, int style)
  {
    Flags line = new Flags(Flags.LINE, 1);
    line.ownerId = id;
    line.put(0, 0, id);
    // Slot 0,1 is the chat target. handleMessage shows an incoming line with -1 there in the main
    // window, and any other line in a private window.
    line.put(0, 1, chatId);
    line.put(0, 2, extra);
    line.put(0, 3, color);
    line.put(0, 4, style);
    line.put(0, 0, text);
    send(line);
  }

  private void sendCommand(String command)
  {
    Flags flags = new Flags(66305, 1);
    flags.target = -1;
    flags.ownerId = id;
    flags.put(0, 0, id);
    flags.put(0, 0, command);
    send(flags);
  }

  /**
   * Asks the server to send the rooms and users again.
   */
  public final void requestRefresh()
  {
    sendCommand("refresh");
  }

  /**
   * Moves to the chosen room; a room with a password asks for it first.
   */
  public final void moveToRoom(ChatUser room)
  {
    if (room.password != null)
      new MoveRoomDialog(getFrame(), this, room).setVisible(true);
    else
      sendCommand("moveme=" + room.id + "=");
  }

  /**
   * The room list's second button: describe a new room.
   */
  public final void openRegisterDialog()
  {
    new RegisterDialog(getFrame(), this).setVisible(true);
  }

  public final void register(String name, String title, String password, boolean auto, int foreground, int background, int border, int highlight)
  {
    Flags room = new Flags(Flags.REGISTER, 1);
    room.ownerId = id;
    room.put(0, 0, auto ? 1 : 0);
    room.put(0, 1, foreground);
    room.put(0, 2, background);
    room.put(0, 3, border);
    room.put(0, 4, highlight);
    room.put(0, 0, name);
    room.put(0, 1, title);
    // An empty password is sent as null, so the room gets none.
    room.put(0, 0, password.length() > 0 ? new PackedText(password) : null);
    send(room);
  }

  /**
   * Opens or raises the private window for user, and adds line to it when there is one.
   */
  public final void addMessage(MessageHighlighter line, ChatMessage user)
  {
    AbstractEntry window = (AbstractEntry)windows.getByKey(user.id);
    // ListEntry is stored and cast as an AbstractEntry, whose constructor reads the partner from
    // chatPartners. That is why the partner is filed first.
    if (window == null)
    {
      chatPartners.add(user, user.id);
      window = new ListEntry(this, user.id);
      windows.add(window, user.id);
      window.resize(400, 320);
      window.show();
    }
    else
      window.toFront();
    if (line != null)
      window.addMessage(line);
  }

  /**
   * Runs the text through every word filter: plain filters censor, filters with a replacement
   * expand their word.
   */
  public final String applyFilters(String text)
  {
    if (text == null)
      return null;
    for (int i = 0; i < filters.size(); ++i)
      text = ((WordFilter)filters.get(i)).censor(text);
    return text;
  }

  public final void openUrl(URL url, String target)
  {
    applet.getAppletContext().showDocument(url, target);
  }

  /**
   * Loads an image from the applet's code base and files it with the tracker under id. When wait
   * is set the load is finished first, and a failed load gives null.
   */
  public final Image loadImage(String name, boolean wait, int id)
  {
    Image image = applet.getImage(applet.getCodeBase(), name);
    tracker.addImage(image, id);
    // Without wait the image is only queued, and it is returned at once with no error check.
    if (wait)
    {
      try
      {
        // An interrupt ends the wait early, and the error check then sees whatever state the load
        // had reached.
        tracker.waitForID(id);
      }
      catch (InterruptedException e)
      {
      }
      if (tracker.isErrorID(id))
        return null;
    }
    return image;
  }

  public final void applyFont(Font font)
  {
    theme.fontName = font.getName();
    theme.fontStyle = font.getStyle();
    theme.fontSize = font.getSize();
    // The main window refreshes only if it exists. Every open private window redraws its message
    // view with the new font.
    if (chatWindow != null)
      chatWindow.refresh();
    for (int i = 0; i < windows.size(); ++i)
      ((AbstractEntry)windows.get(i)).messageView.refresh();
  }

  private Frame getFrame()
  {
    return chatWindow != null ? chatWindow.getFrame() : null;
  }

  /**
   * Called by the reader after the connection broke: shows why and makes the join form usable.
   */
  public final void disconnect()
  {
    // notice holds the last 66561 message, and its two strings fill the dialog. One must have
    // arrived before this runs.
    shutDown();
    new ButtonDialog(null, Localizer.getString(4), new String[] { notice.getValue(0, 0), notice.getValue(0, 1) }, this).setVisible(true);
  }

  /**
   * Logs out on purpose; the reader then stops without a notice.
   */
  public final void close()
  {
    // The logout goes out only while connected. shutDown runs either way.
    if (!closed)
      send(new Flags(Flags.LOGOUT, 1));
    shutDown();
  }

  /**
   * Closes the connection and the session's windows, and makes the join form usable again.
   */
  private void shutDown()
  {
    closed = true;
    ready = false;
    try
    {
      socket.close();
    }
    catch (IOException e)
    {
    }
    // The loop ends only because each window's dispose removes its own entry from windows.
    while (windows.size() > 0)
      ((AbstractEntry)windows.get(0)).dispose();
    if (chatWindow != null)
      chatWindow.close();
    chatWindow = null;
    applet.joinPanel.resetForm();
  }

  public final void handleMessage(Flags f)
  {
    switch (f.type)
    {
      case 66561:
        // Stored for a later disconnect. Nothing is shown yet.
        notice = f;
        break;
      case Flags.REFUSED:
        shutDown();
        new ButtonDialog(null, Localizer.getString(4), f.getValue(0, 0), this).setVisible(true);
        break;
      case Flags.WELCOME:
        id = f.getInt(0, 0);
        name = f.getValue(0, 0);
        badgeId = f.getInt(0, 1);
        roomId = f.getInt(0, 2);
        textColor = f.getInt(0, 3);
        backgroundColor = f.getInt(0, 4);
        maxLength = f.getInt(0, 5);
        bits[0] = f.bits[0];
        // Two ints form one 64-bit word: slot 8 is the high half and slot 7 the low half. The mask
        // stops a negative low int from filling the high half with ones, e.g. 1 and -1 give
        // 0x1FFFFFFFF.
        optionBits[0] = (long)f.getInt(0, 8) << 32 | f.getInt(0, 7) & 0xffffffffL;
        ready = true;
        MainWindow main = new MainWindow(this);
        chatWindow = main.mainPanel;
        // Started once MainWindow has sized and shown itself; it shows the window only if hidden.
        new ConnectionWaiter(main.mainPanel, this);
        break;
      case Flags.USER:
        // Each row of the message describes one user.
        for (int row = 0; row < f.bits.length; ++row)
          updateUser(f, row);
        break;
      case Flags.USER_LEFT:
        RoomUser gone = (RoomUser)roomUsers.getByKey(f.getInt(0, 0));
        // Unknown ids are ignored.
        if (gone != null)
        {
          roomUsers.remove(gone);
          chatWindow.removeRoomUser(gone);
        }
        break;
      case Flags.ROOM:
        for (int row = 0; row < f.bits.length; ++row)
        {
          ChatUser room = (ChatUser)rooms.getByKey(f.getInt(row, 0));
          // A room is created the first time it is named and updated in place after that. Every
          // row is also passed to the main window.
          if (room == null)
            rooms.add(room = new ChatUser(f.getInt(row, 0), f.getValue(row, 0)));
          room.userCount = f.getInt(row, 1);
          room.textColor = f.getInt(row, 2);
          room.backgroundColor = f.getInt(row, 3);
          // Only whether a password exists is known. An empty PackedText marks it, and moveToRoom
          // then asks for the password.
          room.password = f.getInt(row, 4) != 0 ? new PackedText() : null;
          room.title = f.getValue(row, 1);
          room.bits[0] = f.bits[row];
          chatWindow.addRoom(room);
          if (room.id == roomId)
            chatWindow.setTitle(room.name);
        }
        break;
      case Flags.LINE:
        RoomUser sender = (RoomUser)roomUsers.getByKey(f.getInt(0, 0));
        // Lines from senders not in roomUsers are dropped.
        if (sender == null)
          break;
        String text = applyFilters(f.getValue(0, 0));
        MessageHighlighter line = new MessageHighlighter(text, sender, false, sender.badge, f.getInt(0, 3), f.getInt(0, 4));
        line.selfMessage = sender.id == id;
        // A case-insensitive substring test on the own name, e.g. the name "ab" matches "table".
        // The session's own lines never count as mentions.
        line.mentioned = !line.selfMessage && text.toLowerCase().indexOf(name.toLowerCase()) != -1;
        if (f.getInt(0, 1) == -1)
          chatWindow.showMessage(line);
        else
          addMessage(line, sender.id == id ? (ChatMessage)roomUsers.getByKey(f.getInt(0, 1)) : sender);
        break;
      case Flags.PROFILE:
        RoomUser user = (RoomUser)roomUsers.getByKey(f.getInt(0, 0));
        // Profiles of users not in roomUsers are dropped.
        if (user != null)
          new UserInfoDialog(getFrame(), this, user, f, 0);
        break;
      case 132866:
        final ChatUser room = (ChatUser)rooms.getByKey(f.getInt(0, 0));
        // The modal dialog waits on the event thread, so that the reader goes on.
        if (room != null)
          EventQueue.invokeLater(new Runnable()
          {
            public void run()
            {
              new MoveRoomDialog(getFrame(), AppContext.this, room).setVisible(true);
            }
          });
        break;
      case Flags.FILTER:
        for (int row = 0; row < f.bits.length; ++row)
        {
          WordFilter filter = new WordFilter(f.getInt(row, 0), f.getValue(row, 0));
          filter.replacement = f.getValue(row, 1);
          filter.bits[0] = f.bits[row];
          filters.add(filter);
        }
        break;
      case Flags.SMILEY:
        for (int row = 0; row < f.bits.length; ++row)
        {
          Smiley smiley = new Smiley(f.getInt(row, 0), f.getValue(row, 0));
          smiley.imageUrl = f.getValue(row, 1);
          // Smiley images load in the background under tracker id 30, without waiting.
          smiley.image = loadImage(smiley.imageUrl, false, 30);
          smiley.bits[0] = f.bits[row];
          Smiley.register(smiley);
        }
        break;
      case Flags.BADGE:
        for (int row = 0; row < f.bits.length; ++row)
        {
          Badge badge = new Badge(f.getInt(row, 0), f.getValue(row, 0));
          badge.icon = loadImage(f.getValue(row, 1), false, 30);
          badge.title = f.getValue(row, 2);
          badge.bits[0] = f.bits[row];
          badges.add(badge);
        }
        break;
      case Flags.COLOR:
        for (int row = 0; row < f.bits.length; ++row)
        {
          ColorEntry color = new ColorEntry(f.getInt(row, 0), f.getValue(row, 0));
          color.hexValue = f.getValue(row, 1);
          color.bits[0] = f.bits[row];
          colorEntries.addElement(color);
        }
        break;
      case Flags.TICKER:
        for (int row = 0; row < f.bits.length; ++row)
        {
          StyledItem item = new StyledItem(f.getInt(row, 0), f.getValue(row, 0));
          item.fontStyle = f.getInt(row, 1);
          item.fontSize = f.getInt(row, 2);
          item.textColor = new Color(f.getInt(row, 3));
          // -1 means the item has no background colour.
          item.backColor = f.getInt(row, 4) != -1 ? new Color(f.getInt(row, 4)) : null;
          item.fontName = f.getValue(row, 1);
          item.bits[0] = f.bits[row];
          tickerEntries.add(item);
        }
        break;
      case Flags.BANNER:
        for (int row = 0; row < f.bits.length; ++row)
        {
          IconEntry entry = new IconEntry(f.getInt(row, 0), null);
          entry.icon = loadImage(f.getValue(row, 0), false, 31);
          entry.caption = f.getValue(row, 1);
          entry.link = f.getValue(row, 2);
          // Banner entries go straight to the main window and are not kept in a table.
          chatWindow.addIcon(entry);
        }
        break;
    }
  }

  /**
   * Files one user row and shows it in the users list when it is in this session's room. A row
   * for this session itself that names another room is a move: the list is rebuilt for the new
   * room.
   */
  private void updateUser(Flags f, int row)
  {
    RoomUser user = (RoomUser)roomUsers.getByKey(f.getInt(row, 0));
    // A new user is created with no name, and the lines below fill it from the row.
    if (user == null)
      roomUsers.add(user = new RoomUser(f.getInt(row, 0), null));
    user.name = f.getValue(row, 0);
    user.badgeId = f.getInt(row, 1);
    user.roomId = f.getInt(row, 2);
    user.textColor = f.getInt(row, 3);
    user.reputation = f.getInt(row, 4);
    user.rank = f.getInt(row, 5);
    user.backgroundColor = f.getInt(row, 6);
    user.muted = f.getInt(row, 7) != 0;
    user.bits[0] = f.bits[row];
    // The badge is found only if badges arrived earlier; otherwise it stays null.
    user.badge = (Badge)badges.getByKey(user.badgeId);
    user.updateStatusLevel();
    // The session's own row also refreshes its own copy of name, badge and colours.
    if (user.id == id)
    {
      name = user.name;
      badgeId = user.badgeId;
      textColor = user.textColor;
      backgroundColor = user.backgroundColor;
      if (user.roomId != roomId)
      {
        roomId = user.roomId;
        chatWindow.clearUsers();
        for (int i = 0; i < roomUsers.size(); ++i)
          if (((ChatMessage)roomUsers.get(i)).roomId == roomId)
            chatWindow.addRoomUser((RoomUser)roomUsers.get(i), true);
        ChatUser room = (ChatUser)rooms.getByKey(roomId);
        if (room != null)
          chatWindow.setTitle(room.name);
        // Returns after the rebuild, because the loop already added this user.
        return;
      }
    }
    // Users outside this session's room are taken off the list, so a user who moves away
    // disappears from it.
    if (user.roomId == roomId)
      chatWindow.addRoomUser(user, true);
    else
      chatWindow.removeRoomUser(user);
  }
}
