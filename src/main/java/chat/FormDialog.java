/*
 * Hosts one or more FormPanel pages above a hint area and a row with Cancel and OK buttons. Pages
 * are added to a FormGrid, or to the centre of the main panel when gridMode is off. Showing the
 * dialog refreshes every page. OK applies the pages in order and stops at the first ChatException,
 * showing that page and an error box, and otherwise disposes the dialog. Cancel disposes without
 * applying, and the window close box asks first through a ButtonDialog whose answer arrives in
 * accept.
 */
package chat;

import java.awt.BorderLayout;
import java.awt.Event;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Panel;
import java.util.Vector;

public abstract class FormDialog extends HelpDialog implements Listener
{
	
	public Panel mainPanel;
	public boolean gridMode = true;
	private ToggleButton okButton = new ToggleButton( 80, 20 );
	private ToggleButton cancelButton = new ToggleButton( 80, 20 );
	private Frame ownerFrame;
	private AppContext context;
	
	/**
	 * Pages in the order they were added; refresh and apply walk this order, and a page's index
	 * here is passed to showForm to bring it forward.
	 */
	private Vector forms = new Vector();
	
	public final void addForm( FormPanel form )
	{
		form.setBackground( mainPanel.getBackground() );
		if ( gridMode ) ( (FormGrid)mainPanel ).addForm( form.getName(), form, null, null );
		else mainPanel.add( "Center", form );
		forms.addElement( form );
	}
	
	public void setVisible( boolean visible )
	{
		// Forms are refreshed only on a hidden-to-visible change, so calling this on an already
		// visible dialog does not wipe the user's edits.
		if ( visible && ! isVisible() )
		{
			pack();
			for ( int index = 0 ; index < forms.size() ; index ++ ) ( (FormPanel)forms.elementAt( index ) ).refresh();
		}
		super.setVisible( visible );
	}
	
	public boolean action( Event event, Object arg )
	{
		if ( event.target == okButton )
		{
			for ( int index = 0 ; index < forms.size() ; index ++ )
			{
				FormPanel form = (FormPanel)forms.elementAt( index );
				
				try
				{
					// Pages before the failing one have already been applied when an exception
					// stops the loop; the dialog stays open on the failing page.
					form.apply();
				}
				catch ( ChatException error )
				{
					if ( gridMode ) ( (FormGrid)mainPanel ).showForm( index );
					ButtonDialog dialog = new ButtonDialog( ownerFrame, Localizer.getString( 4 ), new String[] { Localizer.getString( 2 ) }, new String[] { error.getMessage() }, null, context );
					dialog.setVisible( true );
					return true;
				}
			}
			try
			{
				dispose();
			}
			catch ( StackOverflowError soError )
			{
				// ignored, the dialog is closed either way
			}
			return true;
		}
		if ( event.target == cancelButton )
		{
			dispose();
			return true;
		}
		return super.action( event, arg );
	}
	
	public boolean handleEvent( Event event )
	{
		if ( event.id == Event.WINDOW_DESTROY )
		{
			// The answer comes back through accept, which disposes only when the result equals
			// "OK"; any other answer leaves the dialog open.
			ButtonDialog dialog = new ButtonDialog( ownerFrame, "Warning", new String[] { Localizer.getString( 2 ), Localizer.getString( 3 ) }, new String[] { Localizer.getString( 462 ) }, this, context );
			dialog.setVisible( true );
			return true;
		}
		return super.handleEvent( event );
	}
	
	public final void accept( Object component, Object result )
	{
		if ( "OK".equals( result ) ) dispose();
	}
	
	/* create a form dialog with a given text and icon. */
	private FormDialog( Frame owner, String text, int type, Image icon, boolean mode, AppContext context )
	{
		super( owner, text );
		
		GridBagLayout layout;
		GridBagConstraints constraints;
		
		this.context = context;
		gridMode = true;
		// getParent is either the given owner or the frame BaseDialog made when none was given;
		// error and warning boxes are parented on it.
		ownerFrame = (Frame)getParent();
		
		setBackground( this.context.theme.background );
		mainPanel = new FormGrid( this.context );
		
		layout = new GridBagLayout();
		constraints = new GridBagConstraints();
		this.setLayout( layout );
		
		// The main panel ends its row and takes all the extra height, since weighty is reset to 0
		// for the rows that follow.
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.insets = new Insets( 3, 4, 3, 4 ); //up left down right
		constraints.weighty = 1.0;
		constraints.weightx = 1.0;
		constraints.fill = GridBagConstraints.BOTH ;
		layout.setConstraints( mainPanel, constraints );
		this.add( mainPanel );
		constraints.weighty = 0.0;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		
		int cornerRadius = this.context.theme.cornerRadius;
		
		// contentPanel is inherited from HelpDialog, whose mouse hint handling runs only when it
		// is non-null. The hint field is sized to two text lines plus a descent, so a font height
		// of 15 and descent of 3 give 33 pixels.
		if ( contentPanel == null )
		{
			contentPanel = new BorderedPanel( 5, 7, 5, 7, cornerRadius );
			hintField = new WrappingLabel();
			iconLabel = new ImageLink();
			contentPanel.setLayout( new BorderLayout( 10, 3 ) );
			contentPanel.add( "West", iconLabel );
			contentPanel.add( "Center", hintField );
			contentPanel.setFont( Fonts.dialogPlain );
			hintField.autoSize = false;
			FontMetrics metrics = getFontMetrics( Fonts.dialogPlain );
			hintField.resize( 50, metrics.getHeight() * 2 + metrics.getDescent() );
		}
		
		contentPanel.setBackground( this.context.theme.panelBackground );
		contentPanel.setForeground( this.context.theme.panelForeground );
		layout.setConstraints( contentPanel, constraints );
		this.add( contentPanel );
		iconLabel.setImage( icon );
		
		// Cancel ends its row with RELATIVE and takes weightx 1.0 and the EAST anchor, so the
		// spare width goes to its cell and both buttons sit against the right edge.
		constraints.anchor = GridBagConstraints.EAST;
		constraints.gridwidth = GridBagConstraints.RELATIVE;
		constraints.weightx = 1.0; // so that remainder goes to this button
		constraints.fill = GridBagConstraints.NONE;
		cancelButton.setText( Localizer.getString( 3 ) );
		cancelButton.fitToText();
		layout.setConstraints( cancelButton, constraints );
		this.add( cancelButton );
		
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.weightx = 0.0;
		okButton.setText( Localizer.getString( 459 ) );
		okButton.fitToText();
		layout.setConstraints( okButton, constraints );
		this.add( okButton );
		okButton.setLabels( Localizer.getString( 460 ), "" );
		cancelButton.setLabels( Localizer.getString( 461 ), "" );
	}
	
	private FormDialog( Frame owner, String text, Image icon, AppContext context )
	{
		this( owner, text, 1, icon, true, context );
	}
	
	public FormDialog( Frame parent, String title, AppContext context )
	{
		// The theme logo is used as the icon beside the hint text.
		this( parent, title, context.theme.logo, context );
	}
}
