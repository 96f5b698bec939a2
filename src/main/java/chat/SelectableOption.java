/*
 * A RoomUser whose selection state can be read and written by property name; the state is stored
 * as flag 125 in the inherited bit set.
 */
package chat;

public final class SelectableOption extends RoomUser implements PropertyHolder
{
   public boolean selected;

   /**
    * Accepts only "name" and "select" and returns false for any other name.
    */
   public final boolean setProperty( String name, Object value )
   {
      if( "name".equals( name ) )
      {
         super.name = ( String ) value;
         return true;
      }
      else if( "select".equals( name ) )
      {
         // value must be a Boolean. Example: selecting an unselected option sets modified to 1,
         // and selecting it again leaves modified unchanged.
         boolean b = ((Boolean) value).booleanValue();
         // modified changes only when the new value differs from the flag. This check runs
         // before the bit is written.
         if(hasFlag(125) != b)
            modified = (b ? 1 : 0);

         // flag 125 lives in the second word of the bit set
         long bitAt = (long) 1 << 61;
         // The cast to long matters: an int 1 << 61 would shift by only 29 and set the wrong bit.
         if(b) bits[1] |= bitAt; else bits[1] &= ~bitAt;
         
         return true;
      }
      else
         return false;
   }

   public final Object getProperty( String name )
   {
      if( "select".equals( name ) )
         return new Boolean( hasFlag(125) );
      else
         return super.getProperty( name );
   }

   public final String getDisplayName()
   {
      return Localizer.format( Localizer.getString( 73 ), new String[] { name } );
   }

   public SelectableOption( int id, String name )
   {
      super( id, name );
   }

   public SelectableOption( RoomUser prototype )
   {
      this( prototype.id, prototype.name );
      badgeId = prototype.badgeId;
      badge = prototype.badge;
      roomId = prototype.roomId;
      textColor = prototype.textColor;
      backgroundColor = prototype.backgroundColor;
      userId = prototype.userId;
      timestamp = prototype.timestamp;
      rating = prototype.rating;
      reputation = prototype.reputation;      
      setBits(prototype.bits);
      updateStatusLevel();
   }
}
