package chat;

/**
 * One method, mapping any object to its display text.
 */
public interface Labeler { 
  /**
   * Return the display text for the given object.
   */
  public abstract String getLabel(Object obj);
}
