/*
 * A Choice listing fifteen localized color names, where each item's position fixes its color:
 * selectColor maps a Color to a position and getColor maps the selected position back, so the
 * constructor's item order and both methods must agree. The public static colors and the
 * customPalette flag are read by other classes such as ToggleButton to style the interface.
 */
package chat;

import java.awt.Choice;
import java.awt.Color;

/**
 * A pull down menu for choosing a color.
 */
public final class ColorChoice extends Choice {
    /**
     * These colors are public and mutable, and selectColor and getColor read their current values,
     * so reassigning one changes which color positions 6, 7 and 11 stand for. offWhite and
     * panelGray start with the same value.
     */
    public static Color paleYellow = new Color(0xFFFFCC);
    public static Color lightGray = new Color(0xDDDDDD);
    public static Color offWhite = new Color(0xEEEEEE);
    public static Color panelGray = new Color(0xEEEEEE);
    public static Color highlight = Color.white;
    
    /**
     * Read by ToggleButton each time a button is constructed.
     */
    public static boolean customPalette = false;
    
    /**
     * Select the item for a specific color. An unsupported color
     * leaves the selection unchanged.
     */    
    public final void selectColor(Color color) {
        // Colors are matched with equals, so any Color with the same RGB and alpha selects the
        // item; a null argument throws NullPointerException.
        if (color.equals(Color.black)) {
            select(0);
        } else if (color.equals(Color.blue)) {
            select(1);
        } else if (color.equals(Color.cyan)) {
            select(2);
        } else if (color.equals(Color.darkGray)) {
            select(3);
        } else if (color.equals(Color.gray)) {
            select(4);
        } else if (color.equals(Color.green)) {
            select(5);
        } else if (color.equals(paleYellow)) {
            select(6);
        } else if (color.equals(lightGray)) {
            select(7);
        } else if (color.equals(Color.magenta)) {
            select(8);
        } else if (color.equals(Color.orange)) {
            select(9);
        } else if (color.equals(Color.pink)) {
            select(10);
        } else if (color.equals(offWhite)) {
            select(11);
        } else if (color.equals(Color.red)) {
            select(12);
        } else if (color.equals(Color.white)) {
            select(13);
        } else if (color.equals(Color.yellow)) {
            select(14);
        }
    }
    
    /**
     * Retrieve the currently selected color.
     * 
     * @return the currently selected {@link java.awt.Color color}
     */
    public final Color getColor() {
        // An index of -1, meaning nothing is selected, yields null.
        switch (getSelectedIndex()) {
        case 0:
            return Color.black;
        case 1:
            return Color.blue;
        case 2:
            return Color.cyan;
        case 3:
            return Color.darkGray;
        case 4:
            return Color.gray;
        case 5:
            return Color.green;
        case 6:
            return paleYellow;
        case 7:
            return lightGray;
        case 8:
            return Color.magenta;
        case 9:
            return Color.orange;
        case 10:
            return Color.pink;
        case 11:
            return offWhite;
        case 12:
            return Color.red;
        case 13:
            return Color.white;
        case 14:
            return Color.yellow;
        default:
            return null;
        }
    }
    
    /**
     * Create a ColorChoice interface.
     * @see java.awt.Color
     */
    public ColorChoice() {
        // Items are added in index order 0 to 14, matching the color tables in selectColor and
        // getColor.
        addItem(Localizer.getString(480));
        addItem(Localizer.getString(481));
        addItem(Localizer.getString(482));
        addItem(Localizer.getString(483));
        addItem(Localizer.getString(484));
        addItem(Localizer.getString(485));
        addItem(Localizer.getString(486));
        addItem(Localizer.getString(487));
        addItem(Localizer.getString(488));
        addItem(Localizer.getString(489));
        addItem(Localizer.getString(490));
        addItem(Localizer.getString(491));
        addItem(Localizer.getString(492));
        addItem(Localizer.getString(493));
        addItem(Localizer.getString(494));
    }
}
