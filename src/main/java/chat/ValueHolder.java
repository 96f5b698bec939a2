package chat;

/**
 * One int value that can be read and set.
 */
public interface ValueHolder
{
  int getValue();

  void setValue(int newValue);
}
