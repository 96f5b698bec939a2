/*
 * Settings page for the user's name, text colour, background colour and badge. refresh copies the
 * AppContext values into a name field, two colour pickers and a badge grid filtered to what the
 * user may show. apply checks the name and, only when some value differs from what refresh showed,
 * sends one USER message with id, badge, both colours and name. apply compares against colorValue,
 * which refresh sets, so refresh must run first.
 */
package chat;

import java.awt.Color;
import java.awt.Component;
import java.awt.TextField;

public final class AppearancePanel extends FormPanel
{
  private TextField nameField;
  private IconGridPanel iconGrid;
  private ColorPalettePanel foregroundPicker;
  private ColorPalettePanel backgroundPicker;
  private AppContext options;
  /**
   * The background colour that refresh put in the picker; apply counts the background as changed
   * only when the picker differs from it.
   */
  private int colorValue;

  public final void refresh()
  {
    this.nameField.setText(this.options.name);
    this.foregroundPicker.applyColor(new Color(this.options.textColor));
    // Zero means no background is stored, so the picker shows offWhite and colorValue keeps that
    // shown value rather than zero.
    if (this.options.backgroundColor != 0)
    {
      this.colorValue = this.options.backgroundColor;
    }
    else
    {
      this.colorValue = ColorChoice.offWhite.getRGB();
    }
    this.backgroundPicker.applyColor(new Color(this.colorValue));
    this.iconGrid.model.clear();
    try
    {
      synchronized (this.options.badges)
      {
        for (int i = 0; i < this.options.badges.size(); ++i)
        {
          Badge badge;
          // A titled badge shows only when its title matches the name, ignoring case; an untitled
          // one shows unless it has flag 36 and the user lacks it.
          if ((badge = (Badge)this.options.badges.get(i)).title != null && badge.title.length() > 0 ? badge.title.equalsIgnoreCase(this.options.name) : !badge.hasFlag(36) || this.options.hasFlag(36))
          {
            this.iconGrid.model.add(badge);
          }
        }
      }
    }
    catch (Throwable localThrowable)
    {
      throw localThrowable;
    }
    this.iconGrid.select(this.iconGrid.model.indexOfKey(this.options.badgeId));
  }

  public final void apply()
  {
    String name;
    // An empty or blank name puts the stored name back in the field and aborts with a
    // ChatException.
    if ((name = this.nameField.getText().trim()).length() == 0)
    {
      this.nameField.setText(this.options.name);
      throw new ChatException(Localizer.getString(22) + Localizer.getString(10));
    }
    // A maxLength of 0 means no limit was stored, so 35 is used.
    int maxLength = this.options.maxLength == 0 ? 35 : this.options.maxLength;
    // The limit holds only for users without flag 31 and only for a new name; with limit 35, a
    // 40-character name is cut to its first 34 characters in the field and rejected.
    if (this.options.hasFlag(31) == false && name.equals(this.options.name) == false && name.length() > maxLength)
    {
      this.nameField.setText(name.substring(0, maxLength - 1));
      throw new ChatException(Localizer.format(Localizer.getString(554), new String[]
      {
        String.valueOf(maxLength)
      }));
    }
    name = this.nameField.getText().trim();
    int avatar;
    // textColor is ORed with 0xff000000 to set full alpha, so it is compared with the picker as an
    // opaque ARGB value.
    if ((avatar = this.iconGrid.getSelectedItem().id) != this.options.badgeId || name.equals(this.options.name) == false || this.foregroundPicker.rgb != (this.options.textColor | 0xff000000) || this.backgroundPicker.rgb != this.colorValue)
    {
      Flags message;
      (message = new Flags(Flags.USER, 1)).fromId = -1;
      message.target = -1;
      message.put(0, 0, this.options.id);
      message.put(0, 1, avatar);
      message.put(0, 3, this.foregroundPicker.rgb);
      message.put(0, 6, this.backgroundPicker.rgb);
      message.put(0, 0, name);
      this.options.send(message);
    }
  }

  public AppearancePanel(AppContext user)
  {
    super(Localizer.getString(413), user);
    this.nameField = new TextField(25);
    this.iconGrid = new IconGridPanel();
    this.options = user;
    this.foregroundPicker = new ColorPalettePanel(user);
    this.backgroundPicker = new ColorPalettePanel(user);
    this.foregroundPicker.showCustom = true;
    this.foregroundPicker.anyColor = user.hasFlag(4);
    this.foregroundPicker.loadColors(3);
    this.backgroundPicker.showCustom = true;
    this.backgroundPicker.loadColors(3);
    this.backgroundPicker.anyColor = user.hasFlag(4);
    // The name-and-colours row is left out only for a user without flag 31 on platform 1 with new
    // fonts below version 65800; the pickers exist either way, and apply still reads them.
    if (user.hasFlag(31) || !DisplayState.hasNewFonts || DisplayState.version >= 65800 || DisplayState.platform != 1)
    {
      // When a picker is not permitted, an empty LinkLabel takes its cell, so the row still has
      // three components.
      Component[] row = new Component[]
      {
        this.nameField, user.hasFlag(20) ? this.foregroundPicker : new LinkLabel("", (byte)0), user.hasFlag(32) ? this.backgroundPicker : new LinkLabel("", (byte)0)
      };
      this.addRow(Localizer.getString(5), row);
    }
    this.nameField.enable(user.hasFlag(31));
    this.nameField.setEditable(user.hasFlag(31));
    if (user.hasFlag(30))
    {
      this.addComponent(this.iconGrid, 1, 1.0F, 1.0F);
    }
  }
}
