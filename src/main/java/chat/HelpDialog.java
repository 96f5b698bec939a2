package chat;

import java.awt.Component;
import java.awt.Container;
import java.awt.Event;
import java.awt.Frame;

/* modeless dialog box which shows a hint for the component under the mouse; a
hint string may also be passed in the arg of an event with id 7689. */

public class HelpDialog extends BaseDialog
{
	
	BorderedPanel contentPanel;
	ImageLink iconLabel;
	WrappingLabel hintField;
	
	private String lastHint;
	
	/**
	 * Shows the help of the first Labeler, walking up from the component under the mouse. Mouse
	 * events return false so they still reach other handlers.
	 */
	public boolean handleEvent( Event event )
	{
		switch ( event.id )
		{
			case Event.MOUSE_ENTER:
			case Event.MOUSE_MOVE:
			if ( contentPanel != null )
			{
				Component component;
				
				// on newer runtimes, find the innermost component under the mouse
				if ( DisplayState.version >= 0x10108 )
				{
					int x2 = event.x;
					int y2 = event.y;
					component = ( focusedComponent = getComponentAt( x2, y2 ) );
					// Descends through nested containers, converting the point into each child's
					// coordinates. It stops when getComponentAt returns the container itself,
					// meaning no child is under the point.
					while ( component instanceof Container && component != null )
					{
						x2 -= component.getBounds().x;
						y2 -= component.getBounds().y;
						Container parent = (Container)component;
						component = component.getComponentAt( x2, y2 );
						if ( parent == component ) break;
					}
				}
				else component = ( focusedComponent = (Component)event.target );
				String hint = "";
				Component oldComponent = component;
				while ( component != null )
				{
					if ( component instanceof Labeler )
					{
						// The Labeler receives the innermost component, so a form can give help
						// per field.
						String string = ( (Labeler)component ).getLabel( oldComponent );
						if ( string != null )
						{
							hint = string;
							break;
						}
					}
					component = component.getParent();
				}
				// Text is set only on change, not on every mouse move.
				if ( ! hint.equals( lastHint ) )
				{
					lastHint = hint;
					hintField.setText( hint );
				}
				return false;
			}
			else return false;
			
			// hint string sent by the focused component
			case 7689:
			// Only the focused component may set the hint. A null arg shows as empty text. The
			// event is consumed either way.
			if ( contentPanel != null && focusedComponent == event.target )
			{
				if ( event.arg == null ) event.arg = "";
				if ( lastHint == null || ! lastHint.equals( event.arg ) )
				{
					lastHint = (String)event.arg;
					hintField.setText( (String)event.arg );
				}
			}
			return true;
			
			default:
			return super.handleEvent( event );
		}
	}
	
	public HelpDialog( Frame parent, String title )
	{
		super( parent, title, false );
	}
}
