/*
 * Model checks with no ChatFixture, server or windows: each test builds its own objects and
 * asserts on their fields, so the tests share no state. Only the image-source test involves other
 * threads, and it waits on them through ChatFixture.waitFor. The two stream tests write with an
 * XorDataOutputStream and read back with an XorDataInputStream holding the same key bytes, so any
 * drift between the two sides' place in the key shows up as wrong values.
 */
package chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

/**
 * The rules the client rests on: flag bits, sort orders, keyed lists, filters, formatting, the
 * message format and the drawn image sources.
 */
public class ModelTest
{
  @Test
  public void selectSetsFlag125AndMarksTheChange()
  {
    RoomUser user = new RoomUser(7, "bob");
    // Flag 3 is set before the SelectableOption is made and flag 4 after, so holding 3 but not 4
    // shows the bits were copied at construction.
    user.setFlag(3, true);
    SelectableOption option = new SelectableOption(user);
    user.setFlag(4, true);
    assertTrue(option.hasFlag(3));
    assertFalse("bits are copied", option.hasFlag(4));

    assertTrue(option.setProperty("select", Boolean.TRUE));
    assertTrue(option.hasFlag(125));
    // Flag 125 lands in bits[1] as bit 61, since 125 = 64 + 61; modified counts the change and
    // falls back to 0 when select is cleared.
    assertEquals(1L << 61, option.bits[1]);
    assertEquals(1, option.modified);
    assertEquals(Boolean.TRUE, option.getProperty("select"));
    option.setProperty("select", Boolean.FALSE);
    assertFalse(option.hasFlag(125));
    assertEquals(0, option.modified);
    // setProperty reports false for a property it does not take, such as "room".
    assertFalse(option.setProperty("room", Boolean.TRUE));
  }

  @Test
  public void roomUsersSortByRankThenStatusThenName()
  {
    // user gives each a flag and a recomputed status level; yan also gets rank 2.
    RoomUser admin = user("zed", 62), plain = user("Amy", -1), late = user("bob", 119), ranked = user("yan", 41);
    ranked.rank = 2;
    // Under "name2", admin with flag 62 comes before plain and late with flag 119 after both, so
    // status decides before the name.
    assertTrue(admin.compareBy(plain, "name2") < 0);
    assertTrue(plain.compareBy(late, "name2") < 0);
    assertTrue(late.compareBy(admin, "name2") > 0);
    assertTrue(ranked.compareBy(plain, "name") < 0);
    assertTrue(plain.compareBy(late, "name") < 0);
    // amy before Bob shows names compare without regard to case: by raw character codes 'B' (66)
    // would precede 'a' (97).
    assertTrue(user("amy", -1).compareBy(user("Bob", -1), "name") < 0);
  }

  private static RoomUser user(String name, int flag)
  {
    // The name's length serves as the id, so ids repeat, all four in the ordering test get 3, and
    // order can only come from rank, status and name; -1 skips the flag, and updateStatusLevel
    // runs after setFlag so the level reflects it.
    RoomUser user = new RoomUser(name.length(), name);
    if (flag >= 0)
      user.setFlag(flag, true);
    user.updateStatusLevel();
    return user;
  }

  @Test
  public void entryListsKeepKeysInOrder()
  {
    EntryList list = new EntryList();
    Account nine = new Account(9, "nine"), two = new Account(2, "two");
    // Entries are kept in key order, so two, key 2, sits at index 0 though added after nine, key
    // 9.
    list.add(nine);
    list.add(two);
    assertSame(two, list.get(0));
    assertSame(nine, list.getByKey(9));
    assertNull(list.getByKey(5));
    Account other = new Account(9, "other");
    // A second entry under key 9 replaces the first and the size stays 2.
    list.add(other);
    assertEquals(2, list.size());
    assertSame(other, list.getByKey(9));
    // With key -1 the list assigns the key itself and add returns it, 10 here.
    assertEquals(10, list.add("auto", -1));
    // removeKey reports whether the key was present: true the first time, false after.
    assertTrue(list.removeKey(2));
    assertFalse(list.removeKey(2));
    // With key 2 gone, key 10 sits at index 1 behind key 9.
    assertEquals(1, list.indexOfKey(10));
    // A clone of an empty list has no slots at all, and still takes entries.
    EntryList copy = (EntryList)new EntryList(5).clone();
    // The clone of new EntryList(5) gives its first automatic entry key 5.
    assertEquals(5, copy.add("first", -1));
    assertEquals("first", copy.get(0));
  }

  @Test
  public void wordFiltersCensorWholeWordsAndKeepCase()
  {
    // "darn" becomes four asterisks while "darning" is left alone, so only whole words match.
    WordFilter darn = new WordFilter(1, "darn");
    assertEquals("oh ****, darning", darn.censor("oh darn, darning"));
    WordFilter brb = new WordFilter(2, "brb");
    // A set replacement takes the matched word's case: first letter capitalised for "Brb", all
    // capitals for "BRB".
    brb.replacement = "be right back";
    assertEquals("Be right back and BE RIGHT BACK", brb.censor("Brb and BRB"));
  }

  /** Rules set on a line whose links were found first: the links stay and 25 ranges fit. */
  @Test
  public void highlightRulesKeepTheLinksAndTheirLimit()
  {
    Vector rules = new Vector();
    rules.addElement(rule("and"));
    MessageHighlighter line = new MessageHighlighter("see http://example.org/x and http://example.org/y", "bob", null, 0);
    line.highlightRules = rules;
    line.applyHighlights();
    // The first link starts at 4, after "see ", and the second at 29; "and" starts at 25, where
    // the merged range at index 3 begins, so mergedCount 3 counts the two links and the one rule
    // match.
    assertEquals(3, line.mergedCount);
    assertEquals(4, line.linkRanges[0]);
    assertEquals(255, line.linkRanges[2]);
    assertEquals(29, line.linkRanges[3]);
    assertEquals(25, line.mergedRanges[3]);

    rules.setElementAt(rule("a"), 0);
    // The "a" words alone outnumber the limit, yet mergedCount stops at 25 with the link still
    // among the ranges.
    line = new MessageHighlighter("a a a a a a a a a a a a a a a a a a a a a a a a a a see http://example.org/x", "bob", null, 0);
    line.highlightRules = rules;
    line.applyHighlights();
    assertEquals(25, line.mergedCount);
  }

  private static Hashtable rule(String name)
  {
    Hashtable rule = new Hashtable();
    rule.put("name", name);
    rule.put("color", new Integer(0xcc0000));
    return rule;
  }

  @Test
  public void localizerFormatsParameters()
  {
    // %1 and %2 take the first and second parameters, and %% gives a single percent sign.
    assertEquals("a is 5%", Localizer.format("%1 is %2%%", new String[] { "a", "5" }));
    // %3 with only one parameter yields nothing, leaving "b".
    assertEquals("b", Localizer.format("%3b", new String[] { "a" }));
    // A % followed by a character that is neither a digit nor % makes format return null.
    assertNull(Localizer.format("100%x", new String[0]));
    assertEquals("X", Localizer.getString(4));
  }

  @Test
  public void messagesTravelThroughKeyedStreams() throws Exception
  {
    // Both streams get the same key bytes from toBytes, set on each before use.
    byte[] key = ModPowHasher.toBytes(123456789L);
    Flags sent = new Flags(Flags.LOGIN, 1);
    sent.target = 5;
    // The first two arguments of put and of the getters address a field; (0, 0) holds both a
    // string and a PackedText, which getValue and getText read back separately.
    sent.put(0, 1, 77);
    sent.put(0, 0, "alice");
    sent.put(0, 0, new PackedText("secret"));
    sent.put(0, 3, true);
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    XorDataOutputStream out = new XorDataOutputStream(bytes);
    out.key = key;
    sent.write(out);
    XorDataInputStream in = new XorDataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    in.key = key;
    // Flags(in) reads the message back in the order write put it out.
    Flags read = new Flags(in);
    assertEquals(Flags.LOGIN, read.type);
    assertEquals(5, read.target);
    assertEquals(77, read.getInt(0, 1));
    assertEquals("alice", read.getValue(0, 0));
    // getValue at (0, 1) is null though 77 was put there, so int values are kept apart from
    // strings.
    assertNull(read.getValue(0, 1));
    assertTrue(read.getText(0, 0).equals("secret"));
    assertTrue(read.isSet(0, 3));
    assertFalse(read.isSet(0, 2));
    try
    {
      // An unknown type makes the constructor throw IllegalArgumentException; reaching the next
      // statement means the check failed.
      new Flags(0x123456, 1);
      throw new AssertionError("unknown type accepted");
    }
    catch (IllegalArgumentException e)
    {
    }
  }

  /** A source that can send its image again does so when asked again after its feed has ended. */
  @Test
  public void imageSourcesSendAgainWhenAskedAgain() throws Exception
  {
    // An anonymous subclass with no overrides runs ImageProducerBase's own production, built with
    // argument 4.
    ImageProducerBase source = new ImageProducerBase(4)
    {
    };
    // The thread of each finished image.
    final Vector finished = new Vector();
    ImageConsumer consumer = new ImageConsumer()
    {
      public void setDimensions(int width, int height)
      {
      }

      public void setProperties(Hashtable properties)
      {
      }

      public void setColorModel(ColorModel model)
      {
      }

      public void setHints(int hints)
      {
      }

      public void setPixels(int x, int y, int w, int h, ColorModel model, byte[] pixels, int off, int scansize)
      {
      }

      public void setPixels(int x, int y, int w, int h, ColorModel model, int[] pixels, int off, int scansize)
      {
      }

      public void imageComplete(int status)
      {
        // Only STATICIMAGEDONE is recorded, together with the thread delivering it, so the test
        // can wait for that thread to end.
        if (status == STATICIMAGEDONE)
          finished.addElement(Thread.currentThread());
      }
    };
    source.startProduction(consumer);
    ChatFixture.waitFor(new ChatFixture.Check()
    {
      boolean done()
      {
        return finished.size() == 1;
      }
    });
    ((Thread)finished.elementAt(0)).join(10000);
    // After the first feed's thread has been joined, for up to 10 s, this second request comes
    // once the feed has ended, which is the case under test.
    source.startProduction(consumer);
    ChatFixture.waitFor(new ChatFixture.Check()
    {
      boolean done()
      {
        return finished.size() == 2;
      }
    });
  }

  /** A line ended by a lone carriage return and skipped bytes keep the key in step with the writer. */
  @Test
  public void keyedStreamsStayInStepOverLinesAndSkips() throws Exception
  {
    byte[] key = ModPowHasher.toBytes(123456789L);
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    XorDataOutputStream out = new XorDataOutputStream(bytes);
    out.key = key;
    // readLine must end "one" at the lone \r and "two" at \n; if it used the key differently from
    // the writer, the ints that follow would read back wrong.
    out.writeBytes("one\rtwo\n");
    out.writeInt(1234);
    out.writeInt(5678);
    XorDataInputStream in = new XorDataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    in.key = key;
    assertEquals("one", in.readLine());
    assertEquals("two", in.readLine());
    // skipBytes passes over the 4 bytes of 1234 while keeping the key in step, so 5678 decodes.
    assertEquals(4, in.skipBytes(4));
    assertEquals(5678, in.readInt());
  }
}
