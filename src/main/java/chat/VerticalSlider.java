/*
 * Shows a vertical track image with a triangular pointer and a level line at the current value,
 * and turns clicks and drags into a new value from 0 to 1 for one HSB component of a ColorPicker.
 * The model's mode picks the component: 0 hue, 1 saturation, 2 brightness, matching the argument
 * order of setHsb. The mouse handlers only pass the new number to the model; value itself is read
 * when painting. Drawing goes through an offscreen image rebuilt when the canvas size changes.
 */
package chat;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Polygon;
import java.awt.Rectangle;

final class VerticalSlider extends Canvas
{
   // slider values
   private ColorPicker model;
   public float value;
   int steps = 100;                // number of steps the value is rounded to
   boolean inverted = false;       // does zero appear at the top?
   /**
    * Fixed at (8, 5, 15, 150) whatever the canvas size; the pointer and level line are placed from
    * it.
    */
   private Rectangle bounds;       // outer track position
   private Dimension lastSize;
   private Graphics offGraphics = null;
   private Image offImage;

   public Image trackImage;  // image to put in slider track

   // Value that corresponds to a given y position, rounded to the slider steps
   private float valueAt( int y )
   {
      int trackHeight = size().height - 1;
      int clamped = Math.min( Math.max( y, 0 ), trackHeight );
      // The check keeps a canvas one pixel high from dividing 0 by 0. Example: height 160 and y 40
      // give 40/159, which rounds to 25 steps, or 75 when not inverted, so v is 0.75.
      double fraction = clamped != 0 ? ( double ) clamped / trackHeight : 0.0;
      int step = ( int ) Math.round( fraction * steps );
      if( !inverted )
         step = steps - step;
      float v = ( float ) step / steps;
      repaint();
      return v;
   }

   public VerticalSlider( ColorPicker model )
   {
      this.model = model;
   }

   /**
    * Paints through update to eliminate flicker
    */
   public final synchronized void paint(Graphics theGraphics)
   {
      update(theGraphics);
   }

   /**
    * Override update to eliminate flicker
    */
   public final synchronized void update( Graphics theGraphics )
   {
      Dimension theSize = size();


      // lastSize is null only while offGraphics is, so the short-circuit keeps it from being read
      // before it is set.
      if( offGraphics == null || theSize.width != lastSize.width || theSize.height != lastSize.height )
      {

         lastSize = theSize;

         if( offImage != null )
            try
            {
               // Releases the old image's resources before a new one replaces it.
               offImage.flush();
            }
            catch( SecurityException e )
            {
               // can't do anything about this - just wait
               // for garbage collection
            }

         offImage = createImage( theSize.width, theSize.height );
         offGraphics = offImage.getGraphics();
         bounds = new Rectangle( 8, 5, 15, 150 );
      }

      // clear the background
      offGraphics.setColor( getBackground() );
      offGraphics.fillRect( 0, 0, theSize.width, theSize.height );


      // The background image of the slider
      offGraphics.setColor( Color.black );
      offGraphics.drawImage( trackImage, 8, 5, this );

      float v = value;
      // vertical position of the level line
      int h;

      // Example: value 0.75, not inverted, gives h = 5 + (int)(150 * 0.25) = 42.
      if( inverted )
         h = bounds.y + ( int ) ( bounds.height * v );
      else
         h = bounds.y + ( int ) ( bounds.height * ( 1. - v ) );

      Polygon thePolygon;

      // bounds.x / 2 is 4, which cancels the -4, so the tip sits on the level line.
      int tipY = h - 4 + bounds.x / 2;
      thePolygon = new Polygon();
      thePolygon.addPoint( 0, tipY - 8 );
      thePolygon.addPoint( 8, tipY );
      thePolygon.addPoint( 0, tipY + 8 );


      offGraphics.setColor( Color.black );
      offGraphics.fillPolygon( thePolygon );

      offGraphics.setColor( Color.pink );
      offGraphics.drawPolygon( thePolygon );

      // draw level line
      offGraphics.drawLine( bounds.x, h, bounds.x + bounds.width - 1, h );


      theGraphics.drawImage( offImage, 0, 0, this );
   }

   // --------------------------------------------------------------------------
   public final boolean mouseDown( Event e, int x, int y )
   {
      float[] theHsb;

      float v = valueAt( y );
      theHsb = model.getHsb();
      switch( model.mode )
      {
         case 0: model.setHsb( v, theHsb[ 1 ], theHsb[ 2 ] ); break;
         case 1: model.setHsb( theHsb[ 0 ], v, theHsb[ 2 ] ); break;
         case 2: model.setHsb( theHsb[ 0 ], theHsb[ 1 ], v ); break;
         default: break;

      }

      // Returning false leaves the event unconsumed, so it can pass on to the container.
      return false;
   }

   // --------------------------------------------------------------------------
   public final boolean mouseDrag( Event theEvent, int x, int y )
   {
      float[] theHsb;
      // constrain to the bounds of our track area

      int trackHeight = size().height;
      // Clamping here keeps y between 0 and height - 1 before valueAt maps it.
      if( y >= trackHeight )
         y = trackHeight - 1;
      if( y < 0 )
         y = 0;
      float v = valueAt( y );
      theHsb = model.getHsb();
      switch( model.mode )
      {
         case 0: model.setHsb( v, theHsb[ 1 ], theHsb[ 2 ] ); break;
         case 1: model.setHsb( theHsb[ 0 ], v, theHsb[ 2 ] ); break;
         case 2: model.setHsb( theHsb[ 0 ], theHsb[ 1 ], v ); break;
         default: break;

      }

      return false;
   }

   // --------------------------------------------------------------------------
   public final Dimension preferredSize( )
   {
      // 160 leaves room for the 150-pixel track starting at y 5.
      return new Dimension( 25, 160 );
   }

   // --------------------------------------------------------------------------
   public final Dimension minimumSize( )
   {
      return new Dimension( 20, 20 );
   }

}
