/*
 * Implemented by MainPanel, which answers from its session and its users list.
 */
package chat;

/**
 * What the user picker needs of a room: its id and the list of users already in it.
 */
public interface ChatState
{
  public abstract int getRoomId();

  public abstract TabBar getUsers();
}
