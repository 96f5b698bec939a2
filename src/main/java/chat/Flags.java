/*
 * Holds a message as parallel per-row arrays, sized from the type's shape, and moves it to and
 * from a binary stream. A message is either built empty from a type and row count and then filled
 * through the put methods, or read whole from a DataInput. write emits the header and rows in the
 * same order that the reading constructor takes them. Every column is reached by row and column
 * index, with no range checks beyond Java's own.
 */
package chat;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * One message of the chat protocol: a type, three header ids and rows of columns. CharMap gives
 * each type's row shape 0xAABBCC: AA ints, BB strings (null allowed) and CC packed texts; every
 * row also carries 64 boolean bits. On the wire a message is its type, row count and header, then
 * per row the bits, the ints, and each string and text behind a present flag.
 */
public final class Flags
{
  public static final int LOGIN = 0x010101;     // name, status name, room; password text
  public static final int WELCOME = 0x010702;   // your own record: id, badge, room, colours, limits, options
  public static final int REFUSED = 0x010705;   // login refused: reason
  public static final int USER = 0x010706;      // user rows: id, badge, room, colour, reputation, rank, background, present; name
  public static final int USER_LEFT = 0x010201; // user id
  public static final int ROOM = 0x010704;      // room rows: id, users, text colour, background, locked; name, title
  public static final int LINE = 0x010304;      // sender, chat id, extra, colour, style; text, sender name
  public static final int PROFILE = 0x010601;   // user id, number; five profile texts
  public static final int REGISTER = 0x010707;  // auto, four colours; name, title; password text
  public static final int LOGOUT = 0x010305;
  public static final int FILTER = 0x010703;    // id; word, replacement
  public static final int SMILEY = 0x010112;    // id; code, image
  public static final int BADGE = 0x010111;     // id; name, image, title
  public static final int TICKER = 0x010306;    // id, style, size, colour, background; text, font
  public static final int BANNER = 0x010110;    // id; image, caption, link
  public static final int COLOR = 0x010114;     // id; name, hex value

  public int type;
  public int fromId;
  public int target;
  public int ownerId;
  public long[] bits;
  private int[][] ints;
  private String[][] strings;
  private PackedText[][] texts;

  /**
   * CharMap.lookup answers -1 for types it does not know; the shape splits by byte, so 0x020301
   * gives two ints, three strings and one text per row.
   */
  public Flags(int type, int rows)
  {
    int shape = CharMap.lookup(type);
    if (shape == -1)
      throw new IllegalArgumentException("Unknown message type " + Integer.toHexString(type));
    this.type = type;
    // The length of bits is the message's row count, which both write and the reading loop use; a
    // negative count fails here with NegativeArraySizeException.
    bits = new long[rows];
    ints = new int[rows][shape >> 16];
    strings = new String[rows][(shape >> 8) & 255];
    texts = new PackedText[rows][shape & 255];
  }

  public Flags(DataInput in) throws IOException
  {
    // Arguments are evaluated left to right, so the type is read before the row count, the order
    // write uses.
    this(in.readInt(), in.readInt());
    fromId = in.readInt();
    target = in.readInt();
    ownerId = in.readInt();
    for (int row = 0; row < bits.length; ++row)
    {
      bits[row] = in.readLong();
      for (int i = 0; i < ints[row].length; ++i)
        ints[row][i] = in.readInt();
      for (int i = 0; i < strings[row].length; ++i)
        strings[row][i] = in.readBoolean() ? in.readUTF() : null;
      for (int i = 0; i < texts[row].length; ++i)
        texts[row][i] = in.readBoolean() ? new PackedText(in) : null;
    }
  }

  public final void write(DataOutput out) throws IOException
  {
    out.writeInt(type);
    out.writeInt(bits.length);
    out.writeInt(fromId);
    out.writeInt(target);
    out.writeInt(ownerId);
    for (int row = 0; row < bits.length; ++row)
    {
      out.writeLong(bits[row]);
      for (int i = 0; i < ints[row].length; ++i)
        out.writeInt(ints[row][i]);
      for (int i = 0; i < strings[row].length; ++i)
      {
        // A flag before each string lets null survive the trip; writeUTF throws if a string's
        // modified UTF-8 form exceeds 65535 bytes.
        out.writeBoolean(strings[row][i] != null);
        if (strings[row][i] != null)
          out.writeUTF(strings[row][i]);
      }
      for (int i = 0; i < texts[row].length; ++i)
      {
        PackedText text = texts[row][i];
        out.writeBoolean(text != null);
        if (text != null)
        {
          // A text with null data and one with empty data both go out as length 0 followed by no
          // bytes.
          out.writeInt(text.data == null ? 0 : text.data.length);
          if (text.data != null)
            out.write(text.data);
        }
      }
    }
  }

  public static boolean hasFlag(long[] bits, int n)
  {
    // Bit n lives in word n >> 6 at position n & 63, so n = 70 is bit 6 of word 1; a word past the
    // end of bits reads as false rather than throwing.
    return (n >> 6) < bits.length && (bits[n >> 6] & (1L << (n & 63))) != 0;
  }

  public final void put(int row, int column, int value)
  {
    ints[row][column] = value;
  }

  public final void put(int row, int bit, boolean value)
  {
    // Java masks a long shift count to its low six bits, so bit 64 acts as bit 0; only 0 to 63
    // name distinct flags.
    if (value)
      bits[row] |= 1L << bit;
    else
      bits[row] &= ~(1L << bit);
  }

  public final void put(int row, int column, String value)
  {
    strings[row][column] = value;
  }

  public final void put(int row, int column, PackedText value)
  {
    texts[row][column] = value;
  }

  public final int getInt(int row, int column)
  {
    return ints[row][column];
  }

  public final String getValue(int row, int column)
  {
    return strings[row][column];
  }

  public final PackedText getText(int row, int column)
  {
    return texts[row][column];
  }

  public final boolean isSet(int row, int bit)
  {
    // Unlike hasFlag, this indexes by row and takes bit as a position within that row's single
    // long.
    return (bits[row] & (1L << bit)) != 0;
  }
}
