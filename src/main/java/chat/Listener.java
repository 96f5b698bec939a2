package chat;

/**
 * Callback that receives a source object and an accompanying data object.
 */
public interface Listener {
    void accept(Object o, Object data);
}
