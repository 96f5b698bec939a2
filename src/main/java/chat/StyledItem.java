package chat;

import java.awt.Color;

/**
 * A list entry with a secondary label, two colors and sort keys.
 */
public final class StyledItem extends Account
{
   public String label;
   public Color textColor;
   public Color backColor;
   public int sortKey;
   public int sortOrder;

   // --------------------------------------------------------------------------------
   public StyledItem( int id, String name )
   {
      // Only id and name are set; label, colors and sort keys stay null or 0 until assigned.
      super( id, name );
   }
}
