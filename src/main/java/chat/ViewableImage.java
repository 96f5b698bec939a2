/*
 * Holds an image and two view flags, flag bits 1 and 2, exposed as the Boolean properties "view"
 * and "view2", and passes other reads to Account.
 */
package chat;

import java.awt.Image;

public final class ViewableImage extends Account
{
	
	public Image image;
	
	public final Object getProperty( String id )
	{
		if ( "image".equals( id ) ) return image;
		// A new Boolean is built on each read of the current flag bit.
		if ( "view".equals( id ) ) return new Boolean( hasFlag( 1 ) );
		if ( "view2".equals( id ) ) return new Boolean( hasFlag( 2 ) );
		return super.getProperty( id );
	}
	
	/* return true if ID names a value handled here; marks the object modified when
	the value changes. */
	public final boolean setProperty( String id, Object value )
	{
		if ( "view".equals( id ) )
		{
			// The value must be a Boolean. Any other type gives a ClassCastException, and null
			// gives a NullPointerException.
			boolean state = ( (Boolean)value ).booleanValue();
			// modified is set only when the flag actually changes and is never cleared here.
			if ( hasFlag( 1 ) != state ) modified = 1;
			setFlag( 1, state );
			return true;
		}
		if ( "view2".equals( id ) )
		{
			boolean state = ( (Boolean)value ).booleanValue();
			if ( hasFlag( 2 ) != state ) modified = 1;
			setFlag( 2, state );
			return true;
		}
		// Ids other than the two view flags, including "image", are not handled here and return
		// false.
		return false;
	}
	
	public final String getDisplayName()
	{
		return null;
	}
	
	public ViewableImage( int id, String name )
	{
		super( id, name );
	}
}
