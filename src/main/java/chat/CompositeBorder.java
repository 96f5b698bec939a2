package chat;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

/*
 * The CompositeBorder class allows multiple borders to be combined into a single composite border.
 * The component should then be painted using the composite border.
 */
public final class CompositeBorder extends AbstractBorder
{
	
	/**
	 * Either border may be null. A null border paints nothing and adds no insets.
	 */
	private BorderPainter outerBorder, innerBorder;
	
	/* paint the outer border in the given area and the inner border inside the
	outer border's insets. */
	public final void paintBorder( Component component, Graphics context, int left, int top, int width, int height )
	{
		Insets insets;
		
		// Without an outer border, the inner border paints in the full area.
		int interiorLeft = left;
		int interiorTop = top;
		int interiorWidth = width;
		int interiorHeight = height;
		if ( outerBorder != null )
		{
			outerBorder.paintBorder( component, context, left, top, width, height );
			insets = outerBorder.getBorderInsets( component );
			interiorLeft = left + insets.left;
			interiorTop = top + insets.top;
			// Inner area after removing the outer insets. Width 100 with left 2 and right 3 gives
			// 95, starting at left + 2.
			interiorWidth = width - insets.right - insets.left;
			interiorHeight = height - insets.bottom - insets.top;
		}
		if ( innerBorder != null ) innerBorder.paintBorder( component, context, interiorLeft, interiorTop, interiorWidth, interiorHeight );
	}
	
	/* return a set of Insets describing the thickness of the border on each side. */
	public final Insets getBorderInsets( Component component )
	{
		// Result is the sum of both borders. An outer top of 2 plus an inner top of 1 gives 3. A
		// fresh Insets is built on every call.
		Insets insets = new Insets( 0, 0, 0, 0 );
		if ( outerBorder != null )
		{
			Insets widths = outerBorder.getBorderInsets( component );
			insets.top += widths.top;
			insets.left += widths.left;
			insets.right += widths.right;
			insets.bottom += widths.bottom;
		}
		if ( innerBorder != null )
		{
			Insets widths = innerBorder.getBorderInsets( component );
			insets.top += widths.top;
			insets.left += widths.left;
			insets.right += widths.right;
			insets.bottom += widths.bottom;
		}
		return insets;
	}
	
	/* create a composite border with no borders. */
	public CompositeBorder()
	{
		super();
		outerBorder = null;
		innerBorder = null;
	}
	
	/* create a composite border with the specified outer and inner borders. */
	public CompositeBorder( BorderPainter outer, BorderPainter inner )
	{
		super();
		outerBorder = outer;
		innerBorder = inner;
	}
}
