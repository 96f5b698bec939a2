/*
 * Paints a small square cell with a gray outline whose corners are cut off and a raised inner
 * bevel based on its background color. When flagged, a red diagonal crosses it. Drawing goes to an
 * offscreen image made on the first visible paint, which is then copied to the screen in one call.
 * update skips the usual clear, so repaints do not flicker.
 */
package chat;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;

// ============================================================
//
// class BeveledPanel
// draws a panel with thin borders, and a space, with a drawn flag if
// applicable
// ============================================================
final class BeveledPanel extends Panel
{

   /**
    * Made once, at the size seen on the first visible paint, and reused afterwards.
    */
   private Image buffer;
   private Graphics bufferGraphics;
   /**
    * Read on each paint; the red stroke shows only when this is set and the background is exactly
    * white.
    */
   boolean flagged;

   // --------------------------------------------------------------------------
   public BeveledPanel()
   {
      setSize( new Dimension( 25, 25 ) );
   }

   // --------------------------------------------------------------------------
   public final void paint( Graphics theGraphics )
   {

      // createImage needs the component to be displayed, so nothing is drawn until the panel is on
      // screen.
      if( !isShowing() )
         return;

      if( buffer == null )
      {
         buffer = createImage( size().width, size().height );
         bufferGraphics = buffer.getGraphics();
      }

      Dimension size = size();
      int curx = size.width - 1;
      int cury = size.height - 1;
      Color bk = getBackground();
      Color brighter = bk.brighter();
      Color darkest = bk.darker().darker();

      // match border with parents background color
      Component parent = getParent();
      bufferGraphics.setColor( parent.getBackground() );
      // The two outermost rings take the parent's background, so the cut corners blend into the
      // surrounding container.
      bufferGraphics.drawRect( 0, 0, curx, cury );
      bufferGraphics.drawRect( 1, 1, curx - 2, cury - 2 );

      // set the background
      bufferGraphics.setColor( getBackground() );
      bufferGraphics.fillRect( 2, 2, curx - 4, cury - 4 );

      // For the default 25x25 size, curx drops from 24 to 23, so the gray ring spans columns 0 to
      // 23.
      --curx;
      --cury;

      // Then drawn outer ring
      bufferGraphics.setColor( Color.gray );
      // Eight segments form an outline whose corners are cut by short diagonals instead of meeting
      // at right angles.
      bufferGraphics.drawLine( 3, 0, curx - 2, 0 );
      bufferGraphics.drawLine( curx - 1, 1, curx, 2 );
      bufferGraphics.drawLine( curx, 3, curx, cury - 2 );
      bufferGraphics.drawLine( curx - 1, cury - 1, curx - 2, cury );
      bufferGraphics.drawLine( curx - 3, cury, 2, cury );
      bufferGraphics.drawLine( 1, cury - 1, 0, cury - 2 );
      bufferGraphics.drawLine( 0, cury - 3, 0, 2 );
      bufferGraphics.drawLine( 1, 1, 2, 0 );
      // Drawn inner ring
      bufferGraphics.setColor( bk );
      bufferGraphics.drawLine( 1, cury - 2, 1, 2 );
      bufferGraphics.drawLine( 2, 1, curx - 2, 1 );
      // Lighter lines along the top and left and darker ones along the bottom and right give the
      // raised look.
      bufferGraphics.setColor( brighter );
      bufferGraphics.drawLine( 2, cury - 3, 2, 2 );
      bufferGraphics.drawLine( 3, 2, curx - 2, 2 );
      bufferGraphics.setColor( darkest );
      bufferGraphics.drawLine( 2, cury - 1, curx - 2, cury - 1 );
      bufferGraphics.drawLine( curx - 1, cury - 2, curx - 1, 2 );
      bufferGraphics.drawLine( 2, cury - 2, curx - 2, cury - 2 );
      bufferGraphics.drawLine( curx - 2, cury - 3, curx - 2, 3 );

      if( flagged && bk.equals( Color.white ) )
      {
         bufferGraphics.setColor( Color.red );
         // Two adjacent lines from the bottom-left corner to the top-right corner make a red
         // stroke two pixels thick.
         bufferGraphics.drawLine( 1, size().height, size().width, 1 );
         bufferGraphics.drawLine( 1, size().height - 1, size().width, 0 );
      }

      theGraphics.drawImage( buffer, 0, 0, this );

   }

   // --------------------------------------------------------------------------
   public final Dimension minimumSize()
   {
      return new Dimension( 25, 25 );
   }

   // --------------------------------------------------------------------------
   public final Dimension preferredSize()
   {
      return minimumSize();
   }

   // --------------------------------------------------------------------------
   public final void update( Graphics theGraphics )
   {
      paint( theGraphics );
   }



}
