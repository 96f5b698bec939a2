/*
 * Chat server stand-in. The server the client talks to is not part of this project; this small
 * one takes its place. It listens on a port of this machine, agrees the stream key with each
 * client, logs users in (guests, or names and passwords from its data file) and keeps rooms and
 * users. It relays room and private lines, answers profile requests, moves users between rooms,
 * creates rooms, stores appearance and notify settings, passes invitations on, and sends each
 * client the filters, smileys, badges, colours, ticker lines and banners of its data file. It
 * speaks through the client's own Flags and xor streams, so the wire format exists once.
 *
 * Usage: java chat.ChatServer <port> [data file]
 */
package chat;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Accepts local connections and runs one Client thread for each; the thread swaps modPow values
 * with its client to key both xor streams, answers the first message as a login, then handles each
 * further message until the connection ends and leave drops the client. Logins, message handling,
 * departures and the public queries all lock the server object, so they take turns on the shared
 * client and room lists.
 */
public final class ChatServer implements Runnable
{
  private ServerSocket listener;
  private Vector clients = new Vector();
  private Vector rooms = new Vector();
  private Hashtable passwords = new Hashtable();
  private Hashtable profiles = new Hashtable();
  private Vector tables = new Vector();
  private Vector banners = new Vector();
  private long options;
  private long userFlags;
  private int firstBadge = -999;
  private int nextId = 1;

  /** A server room: its record and its password, "" for none. */
  private static final class Place
  {
    ChatUser room;
    String password;
  }

  /** One logged-in client. */
  private final class Client extends Thread
  {
    Socket socket;
    XorDataInputStream in;
    XorDataOutputStream out;
    RoomUser user;
    boolean notify;
    int invitedTo = -999;

    Client(Socket socket)
    {
      this.socket = socket;
    }

    synchronized void send(Flags f)
    {
      try
      {
        f.write(out);
        out.flush();
      }
      catch (IOException e)
      {
      }
    }

    public void run()
    {
      try
      {
        in = new XorDataInputStream(new BufferedInputStream(socket.getInputStream()));
        out = new XorDataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        ModPowHasher hasher = new ModPowHasher();
        hasher.secret = 1 + (long)(Math.random() * (hasher.modulus - 2));
        long theirs = in.readLong();
        int offset = in.readInt();
        out.writeLong(hasher.modPow(hasher.generator, hasher.secret, hasher.modulus));
        out.flush();
        byte[] key = ModPowHasher.toBytes(hasher.modPow(theirs, hasher.secret, hasher.modulus));
        in.key = out.key = key;
        in.keyPos = out.keyPos = offset % key.length;
        if (!login(new Flags(in)))
          return;
        while (true)
          handle(new Flags(in));
      }
      catch (IOException e)
      {
      }
      finally
      {
        leave(this);
      }
    }

    private boolean login(Flags f)
    {
      synchronized (ChatServer.this)
      {
        String name = f.getValue(0, 0);
        PackedText password = f.getText(0, 0);
        String reason = null;
        if (f.type != Flags.LOGIN)
          reason = "Log in first.";
        else if (find(name) != null)
          reason = "The name " + name + " is in use.";
        else if (password == null ? passwords.get(name) != null : !password.equals(passwords.get(name)))
          reason = password == null ? "The name " + name + " is registered." : "Wrong name or password.";
        if (reason != null)
        {
          Flags refused = new Flags(Flags.REFUSED, 1);
          refused.put(0, 0, reason);
          send(refused);
          return false;
        }
        Place place = (Place)rooms.elementAt(0);
        for (int i = 0; i < rooms.size(); ++i)
        {
          Place named = (Place)rooms.elementAt(i);
          if (named.room.name.equalsIgnoreCase(f.getValue(0, 2)) && named.password.length() == 0)
            place = named;
        }
        user = new RoomUser(nextId++, name);
        user.roomId = place.room.id;
        user.badgeId = firstBadge;
        user.muted = true;
        user.bits[0] = userFlags;
        for (int i = 0; i < tables.size(); ++i)
          send((Flags)tables.elementAt(i));
        Flags welcome = new Flags(Flags.WELCOME, 1);
        welcome.put(0, 0, user.id);
        welcome.put(0, 0, name);
        welcome.put(0, 1, user.badgeId);
        welcome.put(0, 2, user.roomId);
        welcome.put(0, 5, 20);
        welcome.put(0, 7, (int)options);
        welcome.put(0, 8, (int)(options >> 32));
        welcome.bits[0] = userFlags;
        send(welcome);
        clients.addElement(this);
        sendRooms(this);
        sendUsers(this);
        for (int i = 0; i < banners.size(); ++i)
          send((Flags)banners.elementAt(i));
        broadcast(userRow(user));
        broadcast(roomRow(place));
      }
      return true;
    }

    private void handle(Flags f)
    {
      synchronized (ChatServer.this)
      {
        switch (f.type)
        {
          case Flags.LINE:
            Flags line = new Flags(Flags.LINE, 1);
            line.put(0, 0, user.id);
            line.put(0, 1, f.getInt(0, 1));
            line.put(0, 2, f.getInt(0, 2));
            line.put(0, 3, f.getInt(0, 3));
            line.put(0, 4, f.getInt(0, 4));
            line.put(0, 0, f.getValue(0, 0));
            line.put(0, 1, user.name);
            for (int i = 0; i < clients.size(); ++i)
            {
              Client c = (Client)clients.elementAt(i);
              if (f.getInt(0, 1) == -1 ? c.user.roomId == user.roomId : c == this || c.user.id == f.getInt(0, 1))
                c.send(line);
            }
            break;
          case 66305:
            String command = f.getValue(0, 0);
            if ("refresh".equals(command))
            {
              sendRooms(this);
              sendUsers(this);
            }
            else if (command != null && command.startsWith("moveme="))
              move(command.substring(7));
            break;
          case 67074:
            Client other = find(f.target);
            if (other != null)
              send(profile(other.user));
            break;
          case Flags.REGISTER:
            Place place = new Place();
            place.room = new ChatUser(nextRoomId(), f.getValue(0, 0));
            place.room.title = f.getValue(0, 1);
            place.room.textColor = f.getInt(0, 1) & 0xffffff;
            place.room.backgroundColor = f.getInt(0, 2) & 0xffffff;
            place.password = f.getText(0, 0) == null ? "" : f.getText(0, 0).toString();
            rooms.addElement(place);
            broadcast(roomRow(place));
            break;
          case Flags.USER:
            user.badgeId = f.getInt(0, 1);
            user.textColor = f.getInt(0, 3) & 0xffffff;
            user.backgroundColor = f.getInt(0, 6) & 0xffffff;
            if (f.getValue(0, 0) != null)
              user.name = f.getValue(0, 0);
            broadcast(userRow(user));
            break;
          case 196865:
            notify = f.isSet(0, 1);
            break;
          case 132866:
            for (int row = 0; row < f.bits.length; ++row)
            {
              Client invited = find(f.getInt(row, 1));
              if (invited == null)
                continue;
              invited.invitedTo = f.getInt(row, 0);
              Flags invitation = new Flags(132866, 1);
              invitation.put(0, 0, f.getInt(row, 0));
              invitation.put(0, 1, user.id);
              invited.send(invitation);
            }
            break;
          case Flags.LOGOUT:
            leave(this);
            break;
        }
      }
    }

    /**
     * "room=password": the right password, none needed, or an invitation to the room moves the
     * user; anything else leaves them where they are.
     */
    private void move(String request)
    {
      int split = request.indexOf('=');
      Place to = null;
      try
      {
        to = place(Integer.parseInt(split == -1 ? request : request.substring(0, split)));
      }
      catch (NumberFormatException e)
      {
      }
      String password = split == -1 ? "" : request.substring(split + 1);
      if (to == null || to.room.id == user.roomId
          || !(to.password.length() == 0 || to.password.equals(password) || invitedTo == to.room.id))
        return;
      Place from = place(user.roomId);
      user.roomId = to.room.id;
      invitedTo = -999;
      broadcast(userRow(user));
      broadcast(roomRow(from));
      broadcast(roomRow(to));
    }
  }

  public ChatServer(int port, String dataFile) throws IOException
  {
    BufferedReader reader = new BufferedReader(new FileReader(dataFile));
    Vector filters = new Vector(), smileys = new Vector(), badges = new Vector(), colors = new Vector(), tickers = new Vector();
    String line;
    while ((line = reader.readLine()) != null)
    {
      if (line.length() == 0 || line.startsWith("#"))
        continue;
      String[] f = split(line);
      if (f[0].equals("options"))
        options = bits(f[1]);
      else if (f[0].equals("flags"))
        userFlags = bits(f[1]);
      else if (f[0].equals("user"))
        passwords.put(f[1], f[2]);
      else if (f[0].equals("profile"))
        profiles.put(f[1], f);
      else if (f[0].equals("room"))
      {
        Place place = new Place();
        place.room = new ChatUser(Integer.parseInt(f[1]), f[2]);
        place.room.title = f[3];
        place.password = f[4];
        place.room.textColor = Integer.parseInt(f[5], 16);
        place.room.backgroundColor = Integer.parseInt(f[6], 16);
        rooms.addElement(place);
      }
      else if (f[0].equals("filter"))
        filters.addElement(f);
      else if (f[0].equals("smiley"))
        smileys.addElement(f);
      else if (f[0].equals("badge"))
      {
        if (badges.isEmpty())
          firstBadge = Integer.parseInt(f[1]);
        badges.addElement(f);
      }
      else if (f[0].equals("color"))
        colors.addElement(f);
      else if (f[0].equals("ticker"))
        tickers.addElement(f);
      else if (f[0].equals("banner"))
      {
        Flags banner = new Flags(Flags.BANNER, 1);
        banner.put(0, 0, Integer.parseInt(f[1]));
        banner.put(0, 0, f[2]);
        banner.put(0, 1, f[3]);
        banner.put(0, 2, f[4]);
        banners.addElement(banner);
      }
    }
    reader.close();
    tables.addElement(table(Flags.FILTER, filters, 2));
    tables.addElement(table(Flags.SMILEY, smileys, 2));
    tables.addElement(table(Flags.BADGE, badges, 3));
    tables.addElement(table(Flags.COLOR, colors, 2));
    Flags ticker = table(Flags.TICKER, tickers, 2);
    for (int row = 0; row < tickers.size(); ++row)
    {
      String[] f = (String[])tickers.elementAt(row);
      ticker.put(row, 1, Integer.parseInt(f[5]));
      ticker.put(row, 2, Integer.parseInt(f[6]));
      ticker.put(row, 3, Integer.parseInt(f[7], 16));
      ticker.put(row, 4, f[8].equals("-") ? -1 : Integer.parseInt(f[8], 16));
    }
    tables.addElement(ticker);
    listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
  }

  /**
   * One row per data line "kind|id|texts...|flags": the id, the given number of texts (empty is
   * none) and the flag numbers.
   */
  private static Flags table(int type, Vector lines, int texts)
  {
    Flags table = new Flags(type, lines.size());
    for (int row = 0; row < lines.size(); ++row)
    {
      String[] f = (String[])lines.elementAt(row);
      table.put(row, 0, Integer.parseInt(f[1]));
      for (int i = 0; i < texts; ++i)
        table.put(row, i, f[2 + i].length() > 0 ? f[2 + i] : null);
      table.bits[row] = bits(f[2 + texts]);
    }
    return table;
  }

  private static String[] split(String line)
  {
    Vector fields = new Vector();
    int start = 0, end;
    while ((end = line.indexOf('|', start)) != -1)
    {
      fields.addElement(line.substring(start, end));
      start = end + 1;
    }
    fields.addElement(line.substring(start));
    String[] result = new String[fields.size() + 10];
    for (int i = 0; i < result.length; ++i)
      result[i] = i < fields.size() ? (String)fields.elementAt(i) : "";
    return result;
  }

  private static long bits(String numbers)
  {
    long bits = 0;
    StringTokenizer st = new StringTokenizer(numbers);
    while (st.hasMoreTokens())
      bits |= 1L << Integer.parseInt(st.nextToken());
    return bits;
  }

  public final int getPort()
  {
    return listener.getLocalPort();
  }

  public final void run()
  {
    try
    {
      while (true)
        new Client(listener.accept()).start();
    }
    catch (IOException e)
    {
    }
  }

  /**
   * Closes the listener and every connection.
   */
  public final synchronized void stop() throws IOException
  {
    listener.close();
    for (int i = 0; i < clients.size(); ++i)
      ((Client)clients.elementAt(i)).socket.close();
  }

  /**
   * The room the named user is in, or null when no such user is logged in.
   */
  public final synchronized String roomOf(String name)
  {
    Client c = find(name);
    return c == null ? null : place(c.user.roomId).room.name;
  }

  public final synchronized RoomUser userOf(String name)
  {
    Client c = find(name);
    return c == null ? null : c.user;
  }

  public final synchronized boolean notifyOf(String name)
  {
    Client c = find(name);
    return c != null && c.notify;
  }

  private synchronized void leave(Client client)
  {
    try
    {
      client.socket.close();
    }
    catch (IOException e)
    {
    }
    if (!clients.removeElement(client))
      return;
    Flags left = new Flags(Flags.USER_LEFT, 1);
    left.put(0, 0, client.user.id);
    broadcast(left);
    broadcast(roomRow(place(client.user.roomId)));
  }

  private void broadcast(Flags f)
  {
    for (int i = 0; i < clients.size(); ++i)
      ((Client)clients.elementAt(i)).send(f);
  }

  private Client find(String name)
  {
    for (int i = 0; i < clients.size(); ++i)
      if (((Client)clients.elementAt(i)).user.name.equalsIgnoreCase(name))
        return (Client)clients.elementAt(i);
    return null;
  }

  private Client find(int id)
  {
    for (int i = 0; i < clients.size(); ++i)
      if (((Client)clients.elementAt(i)).user.id == id)
        return (Client)clients.elementAt(i);
    return null;
  }

  private Place place(int id)
  {
    for (int i = 0; i < rooms.size(); ++i)
      if (((Place)rooms.elementAt(i)).room.id == id)
        return (Place)rooms.elementAt(i);
    return null;
  }

  private int nextRoomId()
  {
    int id = 1;
    for (int i = 0; i < rooms.size(); ++i)
      id = Math.max(id, ((Place)rooms.elementAt(i)).room.id + 1);
    return id;
  }

  private void sendRooms(Client client)
  {
    for (int i = 0; i < rooms.size(); ++i)
      client.send(roomRow((Place)rooms.elementAt(i)));
  }

  private void sendUsers(Client client)
  {
    for (int i = 0; i < clients.size(); ++i)
      client.send(userRow(((Client)clients.elementAt(i)).user));
  }

  private Flags roomRow(Place place)
  {
    int users = 0;
    for (int i = 0; i < clients.size(); ++i)
      if (((Client)clients.elementAt(i)).user.roomId == place.room.id)
        ++users;
    Flags row = new Flags(Flags.ROOM, 1);
    row.put(0, 0, place.room.id);
    row.put(0, 1, users);
    row.put(0, 2, place.room.textColor);
    row.put(0, 3, place.room.backgroundColor);
    row.put(0, 4, place.password.length() > 0 ? 1 : 0);
    row.put(0, 0, place.room.name);
    row.put(0, 1, place.room.title);
    return row;
  }

  private Flags userRow(RoomUser user)
  {
    Flags row = new Flags(Flags.USER, 1);
    row.put(0, 0, user.id);
    row.put(0, 1, user.badgeId);
    row.put(0, 2, user.roomId);
    row.put(0, 3, user.textColor);
    row.put(0, 4, user.reputation);
    row.put(0, 5, user.rank);
    row.put(0, 6, user.backgroundColor);
    row.put(0, 7, user.muted ? 1 : 0);
    row.put(0, 0, user.name);
    row.bits[0] = user.bits[0];
    return row;
  }

  /**
   * The profile line of the data file for this user: a number (- for none), five texts and the
   * two flag bits UserInfoDialog reads.
   */
  private Flags profile(RoomUser user)
  {
    String[] f = (String[])profiles.get(user.name);
    Flags row = new Flags(Flags.PROFILE, 1);
    row.put(0, 0, user.id);
    row.put(0, 1, -999);
    if (f != null)
    {
      row.put(0, 1, f[2].equals("-") ? -999 : Integer.parseInt(f[2]));
      for (int i = 0; i < 5; ++i)
        row.put(0, i, f[3 + i].length() > 0 ? f[3 + i] : null);
      row.put(0, 0, f[8].equals("1"));
      row.put(0, 1, f[9].equals("1"));
    }
    return row;
  }

  public static void main(String[] args) throws IOException
  {
    ChatServer server = new ChatServer(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "stubs/server.txt");
    System.out.println("Chat server stand-in listening on port " + server.getPort());
    server.run();
  }
}
