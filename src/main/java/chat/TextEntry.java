package chat;

public final class TextEntry extends Account {
    public String label;
    /**
     * Passes the id and name unchanged to the Account constructor.
     */
    public TextEntry(int newId, String name) {
	super(newId, name);
    }
}
