package chat;

import java.awt.Image;

public final class IconEntry extends Account {
    public String caption;
    public String link;
    public Image icon;
    /**
     * The caption field here is not set; the parameter goes to super.
     */
    public IconEntry(int newId, String name) {
	super(newId, name);
    }
}
