package chat;

import java.awt.Image;

public class ChatMessage extends Account {
	/**
	 * Colors start at -999 rather than 0, so an unset color differs from black.
	 */
	public int nameColor = -999;
	public int messageColor = -999;
	public boolean highlighted = false;
	public boolean muted = false;
	public String tooltip;
	public Image icon;
	public int order = 0;
	public int timestamp;
	public int userId;
	public int flags = 0;

	public ChatMessage(int id, String name) {
		super(id, name);
		timestamp = 0;
		visible = true;
	}
}
