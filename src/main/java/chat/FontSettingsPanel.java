/*
 * Lets the user edit the theme's font family, size, style and five colours, and previews them in
 * three stacked sample labels. refresh copies the shared theme into the choosers and samples, and
 * action rebuilds the samples from the current selections on every change without touching the
 * theme. Only apply writes the selections back to the theme and hands the new font to the context.
 * getLabel supplies the hint text that HelpDialog finds by walking up from the control under the
 * mouse.
 */
package chat;

import java.awt.Choice;
import java.awt.Color;
import java.awt.Container;
import java.awt.Event;
import java.awt.Font;

/*
 * The FormPanel to accept and edit font settings.
 */
public final class FontSettingsPanel extends FormPanel
{
	
	private FontChoice familyChooser;
	private ColorChoice textColorChooser = new ColorChoice();
	private ColorChoice backgroundColorChooser = new ColorChoice();
	private ColorChoice linkColorChooser = new ColorChoice();
	private ColorChoice headerColorChooser = new ColorChoice();
	private ColorChoice footerColorChooser = new ColorChoice();
	private Choice sizeChoice = new Choice();
	private Choice styleChoice = new Choice();
	/**
	 * Preview labels, stacked North, Center and South in the sample panel built by the
	 * constructor; they are restyled by both refresh and action.
	 */
	private TwoLineLabel headerSample = new TwoLineLabel();
	private TwoLineLabel bodySample = new TwoLineLabel();
	private TwoLineLabel footerSample = new TwoLineLabel();
	
	private AppContext context;
	
	/* apply the modifications entered by the user. */
	public final void apply()
	{
		// The style index is used directly as the Font style, so the style items must stay in the
		// order PLAIN (0), BOLD (1), ITALIC (2), BOLD|ITALIC (3). The size comes from parsing the
		// selected item text, so "14" gives 14.
		Font font = new Font( familyChooser.getSelectedItem(), styleChoice.getSelectedIndex(), Integer.parseInt( sizeChoice.getSelectedItem() ) );
		context.theme.textColor = textColorChooser.getColor();
		context.theme.linkColor = linkColorChooser.getColor();
		context.theme.backgroundColor = backgroundColorChooser.getColor();
		context.theme.footerColor = footerColorChooser.getColor();
		context.theme.headerColor = headerColorChooser.getColor();
		context.applyFont( font );
	}
	
	/* refresh the user interface with the current settings. */
	public final void refresh()
	{
		// The header sample uses the theme font unchanged, while body and footer add BOLD to the
		// saved style, so a saved ITALIC (2) previews as BOLD|ITALIC (3).
		Font sampleFont = context.theme.getFont();
		
		String savedFamily = context.theme.fontName;
		int savedSize = context.theme.fontSize;
		int savedStyle = context.theme.fontStyle;
		Font exampleFont = new Font( savedFamily, savedStyle | Font.BOLD, savedSize );
		
		familyChooser.select( savedFamily );
		// Selection is by text, so a saved size that is not in the 9 to 24 list leaves the size
		// choice where it was.
		sizeChoice.select( String.valueOf( savedSize ) );
		// Selection is by index, so a saved style outside 0 to 3 makes Choice throw
		// IllegalArgumentException.
		styleChoice.select( savedStyle );
		textColorChooser.selectColor( context.theme.textColor );
		headerColorChooser.selectColor( context.theme.headerColor );
		footerColorChooser.selectColor( context.theme.footerColor );
		backgroundColorChooser.selectColor( context.theme.backgroundColor );
		linkColorChooser.selectColor( context.theme.linkColor );
		headerSample.setFonts( sampleFont, sampleFont );
		headerSample.setBackground( context.theme.backgroundColor );
		headerSample.setColors( context.theme.textColor, Color.black );
		bodySample.setFonts( exampleFont, exampleFont );
		// With alternateLabels the link colour becomes the body background behind text-colour
		// text. Otherwise it is the body text colour on the normal background. action, getLabel and
		// the constructor make the same split.
		if ( context.alternateLabels )
		{
			bodySample.setBackground( context.theme.linkColor );
			bodySample.setColors( context.theme.textColor, Color.black );
		}
		else
		{
			bodySample.setBackground( context.theme.backgroundColor );
			bodySample.setColors( context.theme.linkColor, Color.black );
		}
		footerSample.setFonts( exampleFont, exampleFont );
		footerSample.setBackground( context.theme.footerColor );
		footerSample.setColors( context.theme.headerColor, Color.black );
	}
	
	/* implementation of the Labeler interface. */
	public final String getLabel( Object component )
	{
		// Only the choosers and the header sample get hints. Every other component yields null, so
		// HelpDialog goes on to this panel's parents.
		if ( component == familyChooser ) return Localizer.getString( 325 );
		if ( component == sizeChoice ) return Localizer.getString( 326 );
		if ( component == styleChoice ) return Localizer.getString( 327 );
		if ( component == textColorChooser ) return Localizer.getString( 328 );
		if ( component == backgroundColorChooser ) return Localizer.getString( 329 );
		if ( component == linkColorChooser )
		{
			if ( context.alternateLabels ) return Localizer.getString( 330 );
			return Localizer.getString( 331 );
		}
		if ( component == headerColorChooser ) return Localizer.getString( 332 );
		if ( component == footerColorChooser ) return Localizer.getString( 333 );
		if ( component == headerSample ) return Localizer.getString( 334 );
		return null;
	}
	
	/* update the samples whenever a selection changes. */
	public final boolean action( Event event, Object argument )
	{
		// Runs for every action event that reaches the panel and reads only the choosers, so the
		// preview follows unsaved selections. The header gets the plain selected style and the
		// others get it with BOLD added, as in refresh.
		int pointSize = Integer.parseInt( sizeChoice.getSelectedItem() );
		int style = styleChoice.getSelectedIndex();
		
		String family = familyChooser.getSelectedItem();
		Font exampleFont = new Font( family, style | Font.BOLD, pointSize );
		
		headerSample.setFonts( new Font( family, style, pointSize ), new Font( family, style, pointSize ) );
		headerSample.setBackground( backgroundColorChooser.getColor() );
		headerSample.setColors( textColorChooser.getColor(), Color.black );
		
		bodySample.setFonts( exampleFont, exampleFont );
		if ( context.alternateLabels )
		{
			bodySample.setBackground( linkColorChooser.getColor() );
			bodySample.setColors( textColorChooser.getColor(), Color.black );
		}
		else
		{
			bodySample.setBackground( backgroundColorChooser.getColor() );
			bodySample.setColors( linkColorChooser.getColor(), Color.black );
		}
		
		footerSample.setFonts( exampleFont, exampleFont );
		footerSample.setBackground( footerColorChooser.getColor() );
		footerSample.setColors( headerColorChooser.getColor(), Color.black );
		// Returning true stops the event here, so it is not passed on to the enclosing containers.
		return true;
	}
	
	/* create a form that accepts and edits font and colour settings. */
	public FontSettingsPanel( AppContext context )
	{
		// The superclass constructor already adds the localized title as the first row.
		super( Localizer.getString( 335 ), context );
		Container samplePanel;
		
		this.context = context;
		familyChooser = new FontChoice();
		
		headerSample.setTitle( Localizer.getString( 336 ) );
		bodySample.setTitle( Localizer.getString( 337 ) );
		footerSample.setTitle( Localizer.getString( 338 ) );
		
		samplePanel = new BorderedPanel( 2, 2, 2, 2, (byte)0 );
		samplePanel.add( "North", headerSample );
		samplePanel.add( "Center", bodySample );
		samplePanel.add( "South", footerSample );
		
		// apply parses the selected item as an integer, so every entry here must stay a plain
		// number.
		sizeChoice.addItem( "9" );
		sizeChoice.addItem( "10" );
		sizeChoice.addItem( "12" );
		sizeChoice.addItem( "14" );
		sizeChoice.addItem( "16" );
		sizeChoice.addItem( "18" );
		sizeChoice.addItem( "20" );
		sizeChoice.addItem( "22" );
		sizeChoice.addItem( "24" );
		
		// items in the order of the Font style values
		styleChoice.addItem( Localizer.getString( 217 ) );
		styleChoice.addItem( Localizer.getString( 218 ) );
		styleChoice.addItem( Localizer.getString( 219 ) );
		styleChoice.addItem( Localizer.getString( 220 ) );
		
		// Each call adds a bold label cell followed by the control, which ends that grid row.
		addLabeled( Localizer.getString( 339 ), familyChooser );
		addLabeled( Localizer.getString( 340 ), sizeChoice );
		addLabeled( Localizer.getString( 341 ), styleChoice );
		
		addLabeled( Localizer.getString( 342 ), textColorChooser );
		// The link colour row's label depends on alternateLabels, matching the split in getLabel,
		// refresh and action.
		if ( context.alternateLabels ) addLabeled( Localizer.getString( 343 ), linkColorChooser );
		else addLabeled( Localizer.getString( 344 ), linkColorChooser );
		addLabeled( Localizer.getString( 345 ), headerColorChooser );
		addLabeled( Localizer.getString( 346 ), footerColorChooser );
		addLabeled( Localizer.getString( 347 ), backgroundColorChooser );
		
		// Added last, the sample panel spans the full width below all chooser rows.
		addFull( samplePanel );
	}
	
}
