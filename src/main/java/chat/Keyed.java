/*
 * A single integer key that implementers expose for reading and replacing.
 */
package chat;

/**
 * One int key that can be read and set.
 */
public interface Keyed
{
  int getKey();

  void setKey(int key);
}
