/*
 * Contract for a chat window: implementations display and clear messages, track rooms and the
 * users in them, and control visibility, locking, auto-scrolling, a limit, the title, icons and a
 * scrolling banner.
 */
package chat;

import java.awt.Container;
import java.awt.Frame;

public interface ChatWindow {

    public abstract void showMessage(MessageHighlighter msg);

    public abstract void clearMessages();

    /**
     * Both the top-level AWT Frame and a Container are exposed, so callers can reach the AWT
     * objects behind the window.
     */
    public abstract Frame getFrame();

    public abstract Container getContainer();

    public abstract boolean isVisible();

    public abstract void refresh();

    public abstract boolean hasRoom(ChatUser room);

    public abstract boolean removeRoomUser(RoomUser user);

    public abstract void addRoom(ChatUser room);

    public abstract void setVisible(boolean visible);

    public abstract void clearUsers();

    public abstract void repaintAll();

    public abstract void setLocked(boolean locked);

    public abstract void removeRoom(ChatUser room);

    public abstract void setAutoScroll(boolean autoscroll);

    public abstract void addRoomUser(RoomUser user, boolean addToList);

    public abstract void close();

    public abstract String getTitle();

    public abstract void addIcon(IconEntry icon);

    public abstract void setLimit(int limit);

    public abstract ScrollingBanner getBanner();

    public abstract void setTitle(String title);

}
