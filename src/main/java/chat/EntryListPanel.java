package chat;

import java.awt.Color;
import java.awt.Panel;

public abstract class EntryListPanel extends Panel {

  protected TabBar list = new TabBar();
  protected AppContext context;
  
  private static Color highlightColor;

  static {
    highlightColor = new Color(0x99ccff);
  }
  
  /**
   * Remove specified entry from the list.
   */
  public final boolean removeEntry(RoomUser user) {
    return list.removeItem(user);
  }

  public void show() {
    super.show();
    list.requestFocus();
  }
  
  protected final void updateEntryColors(RoomUser user) {
    // style index chosen from the user's flags
    int style = 0;
    // Style 2 is checked first, so it takes precedence over style 1.
    if ((user.hasFlag(25) && user.hasFlag(18)))
      style = 2;
    else if ((user.hasFlag(24) && user.hasFlag(23)))
      style = 1;
      
    // highlighted overrides any custom color. A backgroundColor value of 0 means 0xeeeeee.
    if(user.highlighted)
      list.setItemColorsAt(user, Color.red, Color.pink, new Color(0xeeeeee), style);
    else if(user.textColor!=0)
      list.setItemColorsAt(user, new Color(user.textColor), highlightColor,
        new Color(user.backgroundColor!=0 ? user.backgroundColor : 0xeeeeee), style);
    else
      list.setItemColorsAt(user, Color.black, Color.white,
        new Color(user.backgroundColor!=0 ? user.backgroundColor : 0xeeeeee), style);
    if (user.muted)
      list.setItemEnabled(user, true);
    else
      list.setItemEnabled(user, false);
  }
  
  /**
   * Add the given user to the list, or update its entry, unless the
   * viewer's flags hide it.
   */
  public final void addEntry(RoomUser user, boolean addToList) {
    synchronized(list) {
      // Viewer flag 24 is needed to see users with flag 23. Viewer flag 52 is needed to see others
      // with flag 18.
      if ((!context.hasFlag(24) && user.hasFlag(23)) ||
          (!context.hasFlag(52) && user.hasFlag(18) && user.id != context.id))
        return;

      int index = list.indexOfItem(user);
      if (index == -1)
      {
        // With addToList false, only existing entries are updated.
        if (addToList)
          list.addItem(user);
      }
      else
        list.setItemAt(user, index);
      updateEntryColors(user);
    }
  } 
  
  public EntryListPanel() {
    list.setSize(175,2);
  }
}
