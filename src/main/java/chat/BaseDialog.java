package chat;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Toolkit;

public class BaseDialog extends Dialog
{
	
	public Component focusedComponent = null;
	
	private Frame parentFrame = null;
	
	/**
	 * Routes through show(boolean) so both entry points behave the same.
	 */
	public void setVisible( boolean state )
	{
		show( state );
	}
	
	/* also dispose the frame we created when no owner was given */
	public void dispose()
	{
		// On runtimes whose Dialog has no dispose, the dialog is hidden instead.
		try
		{
			super.dispose();
		}
		catch ( NoSuchMethodError error )
		{
			super.hide();
		}
		// The frame is disposed only when this class created it. It is forgotten first, because
		// disposing it disposes this dialog again.
		Frame frame = parentFrame;
		parentFrame = null;
		if ( frame != null ) frame.dispose();
	}
	
	public boolean handleEvent( Event event )
	{
		switch ( event.id )
		{
			case Event.WINDOW_DESTROY:
			dispose();
			return true;
			
			default:
			return super.handleEvent( event );
		}
	}
	
	public Insets insets()
	{
		Insets insets = super.insets();
		// Adds 3 pixels of padding on every side.
		return new Insets( insets.top + 3, insets.left + 3, insets.bottom + 3, insets.right + 3 );
	}
	
	/* centre the dialog, but not too far down ! */
	public final void centerOnScreen()
	{
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dialog = size();
		int y = ( screen.height - dialog.height ) / 2;
		// The top edge is clamped to 100. On a 1024-high screen with a 400-high dialog, 312
		// becomes 100.
		if ( y > 100 ) y = 100;
		move( ( screen.width - dialog.width ) / 2, y );
	}
	
	public BaseDialog( Frame owner, boolean modal )
	{
		super( owner == null ? new Frame() : owner, modal );
		// After super, getParent returns the substituted Frame, which is remembered for dispose.
		if ( owner == null ) parentFrame = (Frame)getParent();
		setFont( Fonts.dialogPlain );
		setBackground( ColorChoice.lightGray );
	}
	
	public BaseDialog( Frame owner, String title, boolean modal )
	{
		this( owner, modal );
		setTitle( title );
	}
}
