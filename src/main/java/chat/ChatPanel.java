package chat;

import java.awt.Color;
import java.awt.Event;
import java.awt.Panel;

/**
 * User list with move and new room buttons.
 */
public class ChatPanel extends Panel 
{
  protected ToggleButton moveButton = new ToggleButton(Localizer.getString(451)),
                         newRoomButton = new ToggleButton(Localizer.getString(452));
  protected TabBar list = new TabBar();
  protected AppContext context;

  public boolean handleEvent(Event event) {
    Object selected;
    switch (event.id) {
    case Event.ACTION_EVENT:
      if (event.target == moveButton || event.target == list) {
        selected = list.getSelectedItem();
        // The selected item must be a ChatUser.
        context.moveToRoom((ChatUser)selected);
        return true;
      }
      if (event.target == newRoomButton)
        context.openRegisterDialog();
      break;
    case Event.LIST_DESELECT:
      moveButton.deactivate();
      return true;
    case Event.LIST_SELECT:
      selected = event.arg;
      // The move button is active only for a ChatUser without arrowEnabled.
      if (selected instanceof ChatUser) {
        if (((ChatUser) selected).arrowEnabled)
          moveButton.deactivate();
        else
          moveButton.activate();
      }
      return true;
    }
    return super.handleEvent(event);
  }
  
  public void show() {
    super.show();
    list.requestFocus();
  }

    
  /**
   * Remove specified entry from the list.
   */
  public final boolean removeItem(ChatUser item) {
    return list.removeItem(item);
  } 
  
  /**
   * Add the given user to the list, or update its entry.
   */
  public final void addOrUpdateItem(ChatUser item) {
    // Locks the list so lookup and add or replace are not interleaved with other holders of the
    // list lock.
    synchronized(list) { 
      int index = list.indexOfItem(item);
      if (index == -1)
        list.addItem(item);
      else
        list.setItemAt(item, index);
      // Reselects the index so a replaced entry stays selected.
      if (list.getSelectedIndex() == index)
      list.setSelectedIndex(index);
      // The item must be a Room.
      list.setItemColors(item, new Color(((Room)item).textColor),
        Color.white, new Color(item.backgroundColor));
    }
  }
}
