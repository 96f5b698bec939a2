/*
 * Base for one page of a form. It lays out rows with a GridBagLayout through a single constraints
 * object that every add method edits before registering its component. Subclasses supply refresh
 * and apply, and getLabel returns null unless overridden. The constructor adds the name as a bold
 * title row, and the first layout appends a filler that takes the leftover height so the rows stay
 * packed at the top.
 */
package chat;

import java.awt.Canvas;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextComponent;

public abstract class FormPanel extends Panel implements Labeler
{
	
	/**
	 * Shown as the title row and used by FormDialog as the page name in its FormGrid.
	 */
	private String name;
	
	private GridBagLayout layout = new GridBagLayout();
	/**
	 * Shared by all add methods, so a setting that one call leaves behind carries into the next
	 * component unless it is set again.
	 */
	private GridBagConstraints constraints = new GridBagConstraints();
	private boolean laidOut = false;
	
	public abstract void refresh();
	public abstract void apply();
	
	public String getLabel( Object component )
	{
		return null;
	}
	
	public void layout()
	{
		if ( ! laidOut )
		{
			// A weight this small is still above zero, so when every other row has weighty 0 the
			// filler row gets all the extra height and the real rows stay at the top.
			constraints.weighty = 0.00001 ;
			constraints.gridheight = GridBagConstraints.REMAINDER;
			Canvas dummy = new Canvas();
			layout.setConstraints( dummy, constraints );
			add( dummy );
			// The flag keeps a filler from being added again on later layouts.
			laidOut = true;
		}
		super.layout();
	}
	
	public final void addFull( Component component )
	{
		addComponent( component, GridBagConstraints.HORIZONTAL, 0.0F, 0.0F );
	}
	
	public final void addComponent( Component component, int fillMode, float weightx, float weighty )
	{
		// The weights are reset to 0 after adding, so the next rows do not inherit this
		// component's stretch.
		constraints.weightx = weightx;
		constraints.weighty = weighty;
		constraints.anchor = GridBagConstraints.CENTER;
		constraints.fill = fillMode;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		layout.setConstraints( component, constraints );
		add( component );
		constraints.weightx = 0.0;
		constraints.weighty = 0.0;
	}
	
	public final void addLabeled( String label, Component component )
	{
		LinkLabel topLabel;
		
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.fill = GridBagConstraints.NONE;
		// With a null label, the component starts its row alone and still ends it.
		if ( label != null )
		{
			topLabel = new LinkLabel( label, (byte)0 );
			topLabel.setFont( Fonts.sansBold );
			constraints.gridwidth = 1; // a single relative step
			layout.setConstraints( topLabel, constraints );
			add( topLabel );
		}
		// Only plain and link labels stretch across their cell. Text components are wrapped in a
		// BoardView, and that wrapper is what gets placed. Choices are set to black on white.
		if ( component instanceof Label )
		{
			constraints.fill = GridBagConstraints.HORIZONTAL;
		}
		else if ( component instanceof LinkLabel )
		{
			constraints.fill = GridBagConstraints.HORIZONTAL;
		}
		else if ( component instanceof TextComponent )
		{
			component.setFont( Fonts.sansPlain );
			component = new BoardView( component );
		}
		else if ( component instanceof Choice )
		{
			component.setForeground( Color.black );
			component.setBackground( Color.white );
		}
		constraints.gridwidth = GridBagConstraints.REMAINDER; // next one is last in series
		layout.setConstraints( component, constraints );
		add( component );
	}
	
	public final void addRow( String label, Component component[] )
	{
		LinkLabel topLabel;
		
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.fill = GridBagConstraints.NONE;
		if ( label != null )
		{
			topLabel = new LinkLabel( label, (byte)0 );
			topLabel.setFont( Fonts.dialogBold );
			constraints.gridwidth = 1; // a single relative step
			layout.setConstraints( topLabel, constraints );
			add( topLabel );
		}
		for ( int index = 0 ; index < component.length ; index ++ )
		{
			if ( component[index] instanceof TextComponent )
			{
				component[index].setFont( Fonts.dialogPlain );
				component[index] = new BoardView( component[index] );
			}
			else if ( component[index] instanceof Choice )
			{
				component[index].setForeground( Color.black );
				component[index].setBackground( Color.white );
			}
			component[index].setSize( component[index].preferredSize() );
			// fill is not reset inside the loop, so once a label sets HORIZONTAL, every later
			// component in the same row fills too.
			if ( component[index] instanceof Label ) constraints.fill = GridBagConstraints.HORIZONTAL;
			if ( component[index] instanceof LinkLabel ) constraints.fill = GridBagConstraints.HORIZONTAL;
			// For three components the widths are 1, 1 and REMAINDER, so the last one closes the
			// row.
			constraints.gridwidth = index == component.length - 1 ? GridBagConstraints.REMAINDER : 1;
			layout.setConstraints( component[index], constraints );
			add( component[index] );
		}
	}
	
	public final void addTextRow( String label, String text )
	{
		LinkLabel topLabel;
		WrappingLabel hintLabel;
		
		topLabel = new LinkLabel( label, (byte)0 );
		topLabel.setFont( Fonts.dialogBold );
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.fill = GridBagConstraints.NONE;
		// The label is next-to-last and the text takes the rest of the row.
		constraints.gridwidth = GridBagConstraints.RELATIVE;
		layout.setConstraints( topLabel, constraints );
		add( topLabel );
		hintLabel = new WrappingLabel( text );
		hintLabel.setFont( Fonts.dialogPlain );
		constraints.gridwidth = GridBagConstraints.REMAINDER; // next one is last in series
		constraints.fill = GridBagConstraints.HORIZONTAL;
		layout.setConstraints( hintLabel, constraints );
		add( hintLabel );
	}
	
	public final void addWideRow( String text, Font font, boolean grow )
	{
		Spacer spring;
		
		WrappingLabel topLabel = new WrappingLabel( text );
		spring = new Spacer();
		Insets margins = constraints.insets;
		// weightx is left at 1.0 afterwards, so later rows from addLabeled, addRow or addTextRow,
		// which never set it, share the extra width until addComponent resets it.
		constraints.weightx = 1.0;
		constraints.fill = GridBagConstraints.HORIZONTAL ;
		constraints.gridwidth = GridBagConstraints.REMAINDER; // next one is last in series
		constraints.insets = new Insets( 0, 2, 0, 2 );
		topLabel.setFont( font );
		layout.setConstraints( topLabel, constraints );
		add( topLabel );
		// With grow, a Spacer gets its own full-width row under the text, using the same
		// constraints.
		if ( grow )
		{
			layout.setConstraints( spring, constraints );
			add( spring );
		}
		// Only the insets are restored; the other constraint changes stay in effect.
		constraints.insets = margins;
	}
	
	public final String getName()
	{
		return name;
	}
	
	/* create a panel with the given name. */
	public FormPanel( String name, AppContext context )
	{
		this.name = name;
		// The layout is set before addWideRow, because that method registers its constraints with
		// this layout.
		setLayout( layout );
		// These margins become the default for every row added afterwards.
		constraints.insets = new Insets( 1, 2, 1, 2 ); // up, left, etc
		addWideRow( name, Fonts.sansBold, true );
		setBackground( context.theme.background );
		setForeground( context.theme.foreground );
	}
}
