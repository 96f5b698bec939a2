/*
 * A room record: an Account plus title, counts, optional password, list position, and text and
 * background colours.
 */
package chat;

public class Room extends Account
{
  public String title;
  public int userCount = 0;
  public PackedText password;
  public int unreadCount = 0;
  public int messageCount = 0;
  public int position = 0;
  /**
   * Default 15658734 is 0xEEEEEE as RGB.
   */
  public int backgroundColor = 15658734;
  public int textColor = 0;

  public Room(int id, String label)
  {
    super(id, label);
  }
}
