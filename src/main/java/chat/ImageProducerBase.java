/*
 * Base image producer that keeps one ImageFeeder per consumer in a singly linked list, with new
 * feeders added at the head. Each method that changes or walks the list is synchronized on the
 * producer. startProduction starts every feeder that is still running but whose thread is not
 * alive. removeConsumer sets running false and unlinks the feeder. Subclasses override fillRow to
 * supply pixel rows.
 */
package chat;

import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;

abstract class ImageProducerBase implements ImageProducer {
   protected int width = 10;
   protected int height = 100;
   private ImageFeeder consumers;
   /**
    * Default ARGB colour model, shared by all producers.
    */
   static final ColorModel defaultModel = ColorModel.getRGBdefault();
   private volatile boolean producing = false;

   protected ImageProducerBase() {
   }

   protected ImageProducerBase(int width) {
      this.width = width;
      this.height = 150;
   }

   /**
    * Default row is an opaque grey ramp from white at row 0 to black at the last row. Example:
    * with height 150, row 75 gives 255-75*255/149 = 255-128 = 127.
    */
   protected void fillRow(int row, int[] buffer) {
      int level = 255 - row * 255 / (this.height - 1);
      int pixel = -16777216 | level << 16 | level << 8 | level;
      int i = buffer.length;

      while(--i >= 0) {
         buffer[i] = pixel;
      }

   }

   /**
    * Consumers are matched by identity, so adding the same one twice is ignored.
    */
   public synchronized void addConsumer(ImageConsumer ic) {
      ImageFeeder feeder = this.consumers;

      while(feeder != null) {
         if (feeder.consumer == ic) {
            return;
         }

         feeder = feeder.next;
      }

      this.consumers = new ImageFeeder(ic, this.consumers, this);
   }

   public synchronized boolean isConsumer(ImageConsumer ic) {
      ImageFeeder feeder = this.consumers;

      while(true) {
         if (feeder == null) {
            return false;
         }

         if (feeder.consumer == ic) {
            break;
         }

         feeder = feeder.next;
      }

      return true;
   }

   /**
    * Clearing running before unlinking tells that feeder to stop, and the list no longer holds it.
    */
   public synchronized void removeConsumer(ImageConsumer ic) {
      ImageFeeder feeder = this.consumers;
      ImageFeeder prev = null;

      while(feeder != null) {
         if (feeder.consumer == ic) {
            feeder.running = false;
            if (prev != null) {
               prev.next = feeder.next;
            } else {
               this.consumers = feeder.next;
            }
            break;
         }

         prev = feeder;
         feeder = feeder.next;
      }

   }

   /**
    * Adds the consumer if it is new, then starts any feeder whose thread has not yet been started.
    */
   public synchronized void startProduction(ImageConsumer ic) {
      this.addConsumer(ic);
      ImageFeeder feeder = this.consumers;

      while(feeder != null) {
         if (feeder.running && !feeder.isAlive()) {
            feeder.start();
         }

         feeder = feeder.next;
      }

   }

   protected boolean isStatic() {
      return true;
   }

   /**
    * Does nothing, so consumers get no resend on request.
    */
   public void requestTopDownLeftRightResend(ImageConsumer ic) {
   }
}
