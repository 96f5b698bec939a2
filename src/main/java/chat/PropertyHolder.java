package chat;

/**
 * A named object whose properties are read and written by string key, and which can be ordered
 * against another holder by a sort key.
 */
public interface PropertyHolder
{
  public Object get(String key);
  
  public boolean set(String key, Object value);
  
  public String getName();
  
  public int compare(PropertyHolder holder, String sortKey);
}
