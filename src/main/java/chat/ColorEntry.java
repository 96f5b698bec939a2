/*
 * An Account that also holds a colour as a hex string, set directly.
 */
package chat;

public final class ColorEntry extends Account {
    public String hexValue;
    /**
     * Passes the id and name unchanged to the Account constructor.
     */
    public ColorEntry(int newId, String name) {
	super(newId, name);
    }
}
