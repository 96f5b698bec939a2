package chat;

import java.awt.Image;

public class ChatMessage extends Account {
	/**
	 * Ids start at -999 rather than 0, so an unset id differs from id 0.
	 */
	public int badgeId = -999;
	public int roomId = -999;
	public boolean highlighted = false;
	public boolean muted = false;
	public String tooltip;
	public Image icon;
	public int textColor = 0;
	public int timestamp;
	public int userId;
	public int backgroundColor = 0;

	public ChatMessage(int id, String name) {
		super(id, name);
		timestamp = 0;
		visible = true;
	}
}
