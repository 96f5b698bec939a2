/*
 * Account subtype that adds an icon image and a title.
 */
package chat;

import java.awt.Image;

public final class Badge extends Account {

    public Image icon;
    public String title;

    public Badge(int i, String s) {
        super(i, s);
    }
}
