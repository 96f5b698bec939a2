package chat;

import java.awt.Image;

public final class IconEntry extends Account {
    public String name;
    public String description;
    public Image icon;
    /**
     * The name field here is not set; the parameter goes to super.
     */
    public IconEntry(int newId, String name) {
	super(newId, name);
    }
}
