/*
 * Package-access row state with no behaviour; only item comes from the constructor, and the rest
 * start at defaults: foreground black, accent white, background ColorChoice.offWhite, enabled and
 * actionable true.
 */
package chat;

import java.awt.Color;

/**
 * One row of a TabBar: the item it shows and how CellRenderer draws it.
 */
final class ComponentFactory
{
  PropertyHolder item;
  Color foreground = Color.black;
  Color accent = Color.white;
  Color background = ColorChoice.offWhite;
  boolean enabled = true;
  boolean actionable = true;
  int level;
  int rank;
  int style;
  int flags;
  boolean flagged;
  boolean locked;
  boolean visible;
  boolean noImage;
  boolean bold;
  boolean italic;
  boolean strikeThrough;

  ComponentFactory(PropertyHolder item)
  {
    this.item = item;
  }
}
