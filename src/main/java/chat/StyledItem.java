package chat;

import java.awt.Color;

/**
 * A list entry with a font name, style and size, and two colors.
 */
public final class StyledItem extends Account
{
   public String fontName;
   public Color textColor;
   public Color backColor;
   public int fontStyle;
   public int fontSize;

   // --------------------------------------------------------------------------------
   public StyledItem( int id, String name )
   {
      // Only id and name are set; font name, style, size and colors stay null or 0 until assigned.
      super( id, name );
   }
}
