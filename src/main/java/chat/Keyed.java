package chat;

/**
 * One int value that can be read and set.
 */
public interface Keyed
{
  int getValue();

  void setValue(int newValue);
}
