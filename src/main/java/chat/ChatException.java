/*
 * Unchecked exception with an optional message; AppearancePanel.apply throws it to reject a name.
 */
package chat;

public final class ChatException extends RuntimeException
{
  public ChatException()
  {
  }

  public ChatException(String message)
  {
    super(message);
  }
}
