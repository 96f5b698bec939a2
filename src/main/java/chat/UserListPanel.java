package chat;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

public final class UserListPanel extends ChatPanel implements Labeler
{
  /**
   * Only the move button gets a label here. Its text depends on whether the button is active and
   * on the selected entry, with a separate text when nothing is selected.
   */
  public final String getLabel(Object object)
  {
    if (object == moveButton)
    {
      Room room = (Room)list.getSelectedItem();
      
      if (moveButton.isActive() && room != null)
        return (Localizer.format(Localizer.getString(476), new String[] { room.name, room.title }));
      
      if (room == null)
        return (Localizer.getString(477));
      
      return (Localizer.format(Localizer.getString(478), new String[] { room.name }));
    }
    
    return null;
  }
  
  public UserListPanel(AppContext ctx)
  {
    this.context = ctx;
    list.resize(141, 140);
    
    GridBagLayout grid = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    
    this.setLayout(grid);
    
    c.insets = new Insets(2, 2, 2, 2);
    c.fill = c.HORIZONTAL;
    c.weightx = 0.5;
    
    // The new room button exists only when one of options 29, 38, 27 or 28 is set. It sits next
    // to last in the row and the move button fills the rest.
    if (ctx.hasOption(29) || ctx.hasOption(38) || ctx.hasOption(27) || ctx.hasOption(28))
    {
      c.gridwidth = c.RELATIVE;
      grid.setConstraints(newRoomButton, c);
      newRoomButton.setLabels(Localizer.getString(479), null);
      add(newRoomButton);
    }
    
    c.gridwidth = c.REMAINDER;
    grid.setConstraints(moveButton, c);
    add(moveButton);
        
    c.insets = new Insets(0, 0, 0, 0);
    c.fill = c.BOTH;
    c.weightx = 1.0;
    c.weighty = 1.0;
    // The list view takes all remaining rows and all extra space in both directions.
    c.gridheight = c.REMAINDER;
    
    BoardView lv = new BoardView(list);
    
    grid.setConstraints(lv, c);
    add(lv);
    
    CellRenderer r = new CellRenderer(Localizer.getString(27), "name");
    CellRenderer p = new CellRenderer(null, "lock");
    CellRenderer u = new CellRenderer(ctx.loadImage("usersIcon.gif", false, 20), "users");
    CellRenderer a = new CellRenderer(null, "arrow");
    
    p.setHeaderWidth(0);
    a.setHeaderWidth(1);
    p.setColumnWidth(10);
    a.setColumnWidth(11);
    r.setPixelSize(120);
    
    u.sortable = true;
    r.sortable = true;
    
    // Columns are rebuilt from empty in this order, with the users column selected.
    list.clear();
    list.addTab(a);
    list.addTab(p);
    list.addTab(r);
    list.addTab(u);
    list.activate();
    list.setSelectedTab(u);
  }
}
