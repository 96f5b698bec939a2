/*
 * Synchronized FIFO of objects in a circular array. head is the next item to take and tail the
 * next free slot; one slot always stays empty, so head == tail means empty.
 */
package chat;

public final class ObjectQueue
{
  private int head;
  private int tail;
  private int size;
  private Object[] elements;

  public final synchronized boolean isEmpty()
  {
    if (this.head == this.tail)
    {
      return true;
    }
    return false;
  }

  public final synchronized Object dequeue()
  {
    if (this.head == this.tail)
    {
      // Dequeuing from an empty queue throws instead of returning null.
      throw new ArrayIndexOutOfBoundsException("Queue is empty");
    }
    Object item = this.elements[this.head];
    // The slot is nulled so the queue keeps no reference to an item once it is taken.
    this.elements[this.head] = null;
    this.head = (this.head + 1) % this.elements.length;
    --this.size;
    return item;
  }

  public final synchronized void enqueue(Object element)
  {
    // Ring buffer is full: grow it and unwrap the contents to start at index 0.
    if ((this.tail + 1) % this.elements.length == this.head)
    {
      // With 11 slots the queue holds at most 10 items; the eleventh enqueue grows the array to 2
      // * 10 + 1 = 21 slots, with the items in slots 0 to 9 and tail at 10.
      Object[] buffers = new Object[2 * (this.elements.length - 1) + 1];
      System.arraycopy(this.elements, this.head, buffers, 0, this.elements.length - this.head);
      if (this.head != 0)
      {
        System.arraycopy(this.elements, 0, buffers, this.elements.length - this.head, this.head - 1);
      }
      this.head = 0;
      this.tail = this.size;
      this.elements = buffers;
    }
    this.elements[this.tail] = element;
    this.tail = (this.tail + 1) % this.elements.length;
    ++this.size;
  }

  public final synchronized void clear()
  {
    for (int i = 0; i < this.elements.length; ++i)
    {
      this.elements[i] = null;
    }
    this.tail = 0;
    this.head = 0;
    this.size = 0;
  }

  public ObjectQueue(byte marker)
  {
    this();
  }

  private ObjectQueue()
  {
    this.head = 0;
    this.tail = 0;
    this.size = 0;
    this.elements = new Object[11];
  }
}
