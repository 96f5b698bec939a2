package chat;

/**
 * Keeps objects in two parallel arrays, values and keys, with the keys ascending over the first
 * size slots. Automatic keys come from nextKey, which only ever grows.
 */
public final class EntryList implements Cloneable
{
  private Object[] values;
  private int[] keys;
  private int size = 0; // points to the top of the list
  private int nextKey = 0;
  
  public final boolean containsKey(int id)
  {
    return (indexOfKey(id) != -1);
  }
  
  public final synchronized int indexOf(Object o)
  {
    // Keyed objects are found by their key rather than by equals, so another instance with the
    // same key also matches.
    if (o instanceof Keyed)
      return indexOfKey(((Keyed)o).getKey());
      
    for (int i = 0; i < size; ++i)
      if (values[i].equals(o))
        return i;
    
    return -1;
  }
  
  public final synchronized int indexOfKey(int id)
  {
    for (int i = 0; i < size; ++i)
    {
      if (keys[i] == id)
      {
        return i;
      }
      
      if (keys[i] > id) // keys are kept sorted, no need to scan entire list
        return -1;
    }
    
    return -1;
  }
  
  public final synchronized Object get(int index)
  {
    if (index >= size)
      throw new ArrayIndexOutOfBoundsException(index + " >= " + size);
    
    return values[index];
  }

  public final synchronized Object getByKey(int id)
  {
    int index = indexOfKey(id);
    
    if (index == -1)
      return null;
    
    return get(index);
  }
  
  public final int add(Keyed k)
  {
    return add(k, k.getKey());
  }
  
  public final synchronized int add(Object o, int id)
  {
    // size is the insert position when every existing key is smaller than id.
    int index = size;
    
    // Determine the object's key
    if (id < 0)
    {
      // A negative id takes the next automatic key. An explicit id at or above nextKey moves
      // nextKey past it, e.g. id 7 with nextKey 3 sets nextKey to 8, so later automatic keys never
      // collide with it.
      id = nextKey;
      ++nextKey;
    }
    else if (id >= nextKey)
      nextKey = id + 1;
    
    if (o instanceof Keyed)
      ((Keyed)o).setKey(id);
    
    // Determine the object's index
    for (int i = 0; i < size; ++i)
    {
      // See if the key already exists in the list
      if (id == keys[i])
      {
        // An existing key is replaced in place, so size and order stay unchanged.
        values[i] = o;
        return id;
      }
      
      // Determine the correct update index
      if (id <= keys[i])
      {
        // The first key larger than id marks the insertion point, which keeps the keys ascending.
        index = i;
        break;
      }
    }
    
    // Update the list
    int newIndex = index;
    EntryList source = this;
    
    int newSize = source.size + 1;
    
    Object[] newValues = source.values;
    int[] newKeys = source.keys;
    
    if (newIndex >= newSize)
      throw new ArrayIndexOutOfBoundsException(newIndex + " > " + source.size);
    
    // Full arrays double in size, e.g. the eleventh entry in a default list grows capacity from 10
    // to 20; an empty array, as in a clone of an empty list, grows to one slot. Only the part
    // before the insertion point is copied here; the tail is copied, shifted, below.
    if (newSize > source.values.length)
    {
      newValues = new Object[Math.max(newSize, source.values.length << 1)];
      newKeys = new int[newValues.length];
      
      if (newIndex > 0)
      {
        System.arraycopy(source.values, 0, newValues, 0, newIndex);
        System.arraycopy(source.keys, 0, newKeys, 0, newIndex);
      }
    }
    
    // Shifts the tail one slot right to open newIndex. arraycopy handles the overlap when source
    // and target are the same array.
    System.arraycopy(source.values, newIndex, newValues, newIndex+1, source.size - newIndex);
    System.arraycopy(source.keys, newIndex, newKeys, newIndex+1, source.size - newIndex);
    
    source.values = newValues;
    source.keys = newKeys;
    source.values[newIndex] = o;
    source.keys[newIndex] = id;
    
    ++source.size;
    
    return id;
  }
  
  public final synchronized int size()
  {
    return size;
  }
  
  public final synchronized void clear()
  {
    for (int i = 0; i < size; ++i)
    {
      values[i] = null;
      keys[i] = -1;
    }
    
    // Capacity and nextKey are kept, so keys handed out before clear are not reused.
    size = 0;
  }
  
  private synchronized void removeAt(int index)
  {
    if (index >= size)
      throw new ArrayIndexOutOfBoundsException(index + " >= " + size);
    
    if (index < 0)
      throw new ArrayIndexOutOfBoundsException(index);
    
    int count = size - index - 1;
    
    if (count > 0)
    {
      System.arraycopy(this.values, index + 1, this.values, index, count);
      System.arraycopy(this.keys, index + 1, this.keys, index, count);
    }
    
    --size;
    // The freed last slot is cleared so the removed object is no longer referenced.
    values[size] = null;
    keys[size] = -1;
  }
  
  public final synchronized boolean remove(Object o)
  {
    int index = indexOf(o);
    
    if (index >= 0)
    {
      removeAt(index);
      return true;
    }
    
    return false;
  }
  
  public final synchronized boolean removeKey(int id)
  {
    int index = indexOfKey(id);
    
    if (index >= 0)
    {
      removeAt(index);
      return true;
    }
    
    return false;
  }
  
  public final synchronized Object clone()
  {
    try
    {
      EntryList b = (EntryList)super.clone();
      // The copy gets arrays trimmed to size. The stored objects are shared with this list, not
      // copied.
      b.values = new Object[size];
      b.keys = new int[size];
      
      System.arraycopy(this.values, 0, b.values, 0, size);
      System.arraycopy(this.keys, 0, b.keys, 0, size);
      
      return b;
    }
    catch (CloneNotSupportedException e)
    {
      throw new InternalError();
    }
  }
  
  public EntryList()
  {
    this(0);
  }
  
  /**
   * base is the first key handed out automatically. Initial capacity is 10.
   */
  public EntryList(int base)
  {
    values = new Object[10];
    keys = new int[10];
    
    nextKey = base;
  }
}
