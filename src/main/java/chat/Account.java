/*
 * Supplies the shared record data to sorted lists and lookups through PropertyHolder and Keyed.
 * Only "name" can be read by key, no property can be set, and the key is the id.
 */
package chat;

/**
 * Base of every record the server describes: an id, a name and numbered flags. Flag n is bit
 * (n & 63) of bits[n >> 6]. The id is the key under which EntryList files the record.
 */
public class Account implements PropertyHolder, Keyed
{
  public int id;
  public String name;
  /**
   * Two words hold flags 0 to 127, unless setBits installs a longer array.
   */
  public long[] bits = new long[2];
  public boolean visible;
  /**
   * 1 once a property was changed or an entry picked, else 0.
   */
  public int modified;

  public Account(int id, String name)
  {
    this.id = id;
    this.name = name;
  }

  public final boolean hasFlag(int n)
  {
    return Flags.hasFlag(bits, n);
  }

  public final void setFlag(int n, boolean state)
  {
    if (state)
      bits[n >> 6] |= 1L << (n & 63);
    else
      bits[n >> 6] &= ~(1L << (n & 63));
  }

  /**
   * Copies the words, so later changes to the source do not reach this record.
   */
  public final void setBits(long[] source)
  {
    // At least two words are kept even when the source is shorter, so flags up to 127 stay
    // addressable.
    bits = new long[Math.max(source.length, 2)];
    System.arraycopy(source, 0, bits, 0, source.length);
  }

  public int getKey()
  {
    return id;
  }

  public void setKey(int newValue)
  {
    id = newValue;
  }

  public Object getProperty(String key)
  {
    if ("name".equals(key))
      return name;
    return null;
  }

  public boolean setProperty(String key, Object value)
  {
    // No property can be changed here, so this always reports false.
    return false;
  }

  public String getDisplayName()
  {
    return name;
  }

  /**
   * Integers compare by value and strings ignoring case; anything else counts as equal.
   */
  public int compareBy(PropertyHolder holder, String key)
  {
    Object mine = getProperty(key);
    Object other = holder.getProperty(key);
    if (mine instanceof Integer && other instanceof Integer)
      return ((Integer)mine).intValue() - ((Integer)other).intValue();
    if (mine instanceof String && other instanceof String)
      return ((String)mine).toLowerCase().compareTo(((String)other).toLowerCase());
    return 0;
  }
}
