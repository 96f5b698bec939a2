/*
 * Objects exposing named properties, a display name and comparison by sort key.
 */
package chat;

public interface PropertyHolder
{
  public Object getProperty(String key);
  
  public boolean setProperty(String key, Object value);
  
  public String getDisplayName();
  
  public int compareBy(PropertyHolder holder, String sortKey);
}
