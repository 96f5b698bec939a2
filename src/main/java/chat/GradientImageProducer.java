/*
 * Fills image rows with HSB colour gradients, and the mode picks which of hue, saturation and
 * brightness follow x or y. fillRow calls computeComponents for each pixel, or once per row when
 * the colour depends only on y, and converts the result to RGB. At row 0, fillRow blocks until
 * ready is set by signalReady or addConsumer, then clears it. Each frame therefore waits for one
 * such signal.
 */
package chat;

import java.awt.image.ImageConsumer;

final class GradientImageProducer extends ImageProducerBase {
   /**
    * Base HSB values. The mode decides which of them are used as given and which are offset or
    * replaced by x or y fractions.
    */
   float hue = 0.0F;
   float saturation = 0.0F;
   float brightness = 0.0F;
   /**
    * Scratch array reused for every computeComponents call, so no array is allocated per pixel.
    */
   private float[] hsbBuffer = new float[3];
   /**
    * Starts true, so the first frame is produced without waiting for a signal.
    */
   private boolean ready = true;
   private int mode;
   /**
    * -1 means no row is cached, which forces the next row to be recomputed.
    */
   private int cachedRow;
   private int cachedRgb;

   /**
    * The base constructor used here fixes the height at 150 rows.
    */
   protected GradientImageProducer(int mode, int width, float h, float s, float b) {
      super(width);
      this.setParams(mode, h, s, b);
   }

   /**
    * Resets the row cache so that colours from earlier parameters are never reused in modes 3 and
    * up.
    */
   public final void setParams(int mode, float h, float s, float b) {
      this.mode = mode;
      this.cachedRow = -1;
      this.cachedRgb = 0;
      this.hue = h;
      this.saturation = s;
      this.brightness = b;
   }

   protected final boolean isStatic() {
      return false;
   }

   /**
    * Wakes a fillRow call that is blocked at row 0, letting the next frame be produced.
    */
   public final synchronized void signalReady() {
      this.ready = true;
      this.notifyAll();
   }

   public final synchronized void addConsumer(ImageConsumer ic) {
      this.ready = true;
      super.addConsumer(ic);
   }

   /**
    * Writes hue, saturation and brightness for pixel (x, y) into comp. Example: mode 1, width 100,
    * height 150, x=50, y=75 gives hue 0.5, the stored saturation, and brightness 1-0.5=0.5. Modes
    * 3 to 5 read only y, which is what lets fillRow cache them per row.
    */
   public final void computeComponents(int x, int y, float[] comp) {
      float fraction;
      switch(this.mode) {
      case 0:
         fraction = (float)x / (float)this.width;
         float fractionY = (float)y / (float)this.height;
         comp[0] = this.hue;
         comp[1] = this.saturation - fraction;
         comp[2] = this.brightness - fractionY;
         break;
      case 1:
         fraction = (float)y / (float)this.height;
         comp[0] = (float)x * (1.0F / (float)this.width);
         comp[1] = this.saturation;
         comp[2] = 1.0F - fraction;
         break;
      case 2:
         fraction = (float)y / (float)this.height;
         comp[0] = (float)x * (1.0F / (float)this.width);
         comp[1] = 1.0F - fraction;
         comp[2] = this.brightness;
         break;
      case 3:
         comp[0] = (float)y * (1.0F / (float)this.height);
         comp[1] = this.saturation;
         comp[2] = this.brightness;
         break;
      case 4:
         fraction = (float)y / (float)this.height;
         comp[0] = this.hue;
         comp[1] = this.saturation - fraction;
         comp[2] = this.brightness;
         break;
      case 5:
         fraction = (float)y / (float)this.height;
         comp[0] = this.hue;
         comp[1] = this.saturation;
         comp[2] = this.brightness - fraction;
      }

   }

   protected final void fillRow(int row, int[] buffer) {
      int x;
      // This wait happens only at the start of a frame. Clearing ready makes the next frame block
      // again, and an interrupt ends the wait as if a signal had arrived.
      if (row == 0) {
         synchronized(this) {
            try {
               while(!this.ready ) {
                  this.wait();
               }
            } catch (InterruptedException e) {
            }

            this.ready = false;
         }
      }

      for(x = 0; x < buffer.length; ++x) {
         // modes 3 and up depend only on the row, so the colour is reused along it
         if (this.mode < 3 || row != this.cachedRow) {
            this.computeComponents(x, row,this.hsbBuffer);
            this.cachedRow = row;
            this.cachedRgb = ColorMath.hsbToRgb(this.hsbBuffer[0], this.hsbBuffer[1], this.hsbBuffer[2]);
         }

         buffer[x] = this.cachedRgb;
      }

   }
}
