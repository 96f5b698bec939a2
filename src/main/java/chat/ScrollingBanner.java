/*
 * Shows a list of image entries one at a time, sliding from each one to the next on its own
 * thread. After each change it posts an event carrying the formatted caption. `addEntry` registers
 * each icon with a `MediaTracker`. `startScrolling` resets to the first entry and starts the
 * thread. `run` advances `step` one frame every 20 ms. Past 24 it swaps `image` for `nextImage`,
 * pauses `delaySeconds` and moves `index` on. `paint` reads `image`, `nextImage`, `step` and
 * `effect` to draw each frame. A mouse-up inside the banner posts the current entry's link as a
 * `URL`.
 */
package chat;

import java.awt.Cursor;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.net.MalformedURLException;
import java.net.URL;

public final class ScrollingBanner extends ImageLink implements Labeler, Runnable {

   private Thread thread;
   private EntryList entries;
   private IconEntry entry;
   /**
    * Cycles 0 to 7 and back to 0, once per change. `paint` maps it to a slide direction.
    */
   private int effect;
   private int index;
   /**
    * Frame counter of the current slide. At 0 the current image is drawn whole.
    */
   private int step;
   private Image nextImage;
   private MediaTracker tracker;
   public boolean stopped;
   /**
    * Pause after each completed slide, 7 by default.
    */
   public int delaySeconds;

   /**
    * Does nothing with no entries or while the thread is alive. A thread that has ended is
    * replaced.
    */
   public final void startScrolling() {
      if (this.entries.size() == 0)
         return;
      if (this.thread == null || !this.thread.isAlive())
         this.thread = new Thread(this, "ScrollingBanner");

      if (this.thread.isAlive())
         return;

      try {
         // Any failure here is ignored so scrolling still starts.
         this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
      } catch (Throwable t) {
      }

      // The first entry's icon becomes both `image` and `nextImage`. `Image.getWidth`/`getHeight`
      // report -1 while the size is still unknown.
      if (this.entries.size() > 0) {
         this.index = 0;
         this.step = 0;
         this.entry = (IconEntry)this.entries.get(0);
         this.image = this.nextImage = this.entry.icon;
         this.fitSize(this.image.getWidth(this), this.image.getHeight(this));

         try {
            this.thread.start();
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   }

   /**
    * Null when `index` is outside the list. Otherwise it formats string 473 with the caption and
    * link. It is synchronized like `addEntry` and `removeAt`.
    */
   public final synchronized String getLabel(Object source) {
      int current;
      IconEntry currentEntry;
      return (currentEntry = (current = this.index) > -1 && current < this.entries.size()?(IconEntry)this.entries.get(current):null) != null?Localizer.format(Localizer.getString(473), new String[]{currentEntry.caption, currentEntry.link}):null;
   }

   /**
    * With 3 entries, index 2 wraps to 0. A slide takes 25 frames (step 0 to 24) at about 20 ms
    * each, then `delaySeconds` passes before the next slide starts.
    */
   public final void run() {
      while(!this.stopped) {
         if (this.entries.size() > 0) {
            if (!this.getParent().isVisible()) {
               this.getParent().setVisible(true);
            }

            // Any exception here, such as an interrupted sleep, skips the rest of the pass, and
            // the loop goes on.
            try {
               if (this.step > 24) {
                  this.step = 0;
                  if (this.effect == 7) {
                     this.effect = 0;
                  } else {
                     ++this.effect;
                  }

                  int nextIndex;
                  IconEntry nextEntry;
                  if (this.index < this.entries.size() - 1) {
                     nextIndex = this.index + 1;
                  } else {
                     nextIndex = 0;
                  }

                  // The incoming image becomes the current one. `checkID(id, true)` starts loading
                  // the next icon during the sleep. `index` changes only after the sleep, so
                  // `getLabel` keeps reporting the old entry until then.
                  this.image = this.nextImage;
                  nextEntry = (IconEntry)this.entries.get(nextIndex);
                  this.nextImage = nextEntry.icon;
                  this.tracker.checkID(nextEntry.id, true);
                  Thread.sleep(this.delaySeconds * 1000);
                  this.entry = nextEntry;
                  this.index = nextIndex;
                  this.postEvent(new Event(this, 7689, this.getLabel(null)));
                  continue;
               }

               if (this.step == 0) {
                  // removeAt may have shrunk the list below the index; the banner starts over.
                  if (this.index >= this.entries.size())
                     this.index = 0;
                  // Blocks until the current entry's image has loaded before its first frame is
                  // drawn.
                  this.tracker.waitForID(((IconEntry)this.entries.get(this.index)).id);
               }

               Thread.sleep(20L);
               // Draws through `getGraphics` directly, without `repaint`, and disposes of each
               // context after use.
               Graphics g = this.getGraphics();
               this.paint(g);
               g.dispose();
               ++this.step;
            } catch (Exception e) {
            }
         } else {
            try {
               // Shrinks the banner to 1×1 when no entries remain.
               this.fitSize(1, 1);
               if (this.thread == null)
                  break;
               if (this.thread.isAlive()) {
                  this.thread.interrupt();
                  synchronized(this.thread) {
                     this.thread.wait();
                  }
               } else {
                  this.thread.stop();
               }
               break;
            } catch (InterruptedException e) {
               this.thread = null;
            }
         }
      }
   }

   /**
    * The tracker is created on the first add. Each icon is registered under its entry's id, which
    * `checkID` and `waitForID` in `run` use to find it.
    */
   public final synchronized void addEntry(IconEntry entry) {
      if (this.entries.size() == 0 && this.tracker == null)
         this.tracker = new MediaTracker(this);

      this.entries.add(entry);
      this.tracker.addImage(entry.icon, entry.id);
      this.fitSize(entry.icon.getWidth(this), entry.icon.getHeight(this));
   }

   public final synchronized void removeAt(int i) {
      this.entries.removeKey(i);
   }

   /**
    * `dx` is `width*step/24`. With width 240 and step 6, `dx` is 60. For effect 0 the current
    * image sits at x -60 and the next one at 180. Effects 0 and 5 slide left, 1 and 4 right, 2 and
    * 7 up, and 3 and 6 (the default case) down. A single entry has no incoming image.
    */
   public final void paint(Graphics g) {
      if (this.image != null && g != null) {
         if (this.step == 0) {
            g.drawImage(this.image, 0, 0, this);
         } else {
            int x = 0, y = 0;
            int width = this.size().width;
            int height = this.size().height;
            int dx = width * this.step / 24;
            int dy = height * this.step / 24;
            int nextX = 0;
            int nextY = 0;
            if (this.entries.size() > 1) {
               // the effect picks the slide direction of the transition
               switch(this.effect) {
               case 0:
               case 5:
                  x = -dx;
                  nextX = x + width;
                  nextY = y;
                  break;
               case 1:
               case 4:
                  x = dx;
                  nextX = x - width;
                  nextY = y;
                  break;
               case 2:
               case 7:
                  y = -dy;
                  nextY = y + height;
                  nextX = x;
                  break;
               default:
                  y = dy;
                  nextY = y - height;
                  nextX = x;
               }

               g.drawImage(this.nextImage, nextX, nextY, this);
            }

            // Only even effects draw the outgoing image. Odd effects draw only the incoming one.
            if (this.effect % 2 == 0) {
               g.drawImage(this.image, x, y, this);
            }
         }
      }
   }

   public final boolean handleEvent(Event e) {
      URL url;
      switch(e.id) {
      // A link that parses as a URL is posted as an action event. Other mouse-ups are
      // consumed silently.
      case Event.MOUSE_UP:
         if (this.inside(e.x, e.y) && this.entry.link != null) {
            try {
               url = new URL(this.entry.link);
               this.postEvent(new Event(this, Event.ACTION_EVENT, url));
            } catch (MalformedURLException ex) {
            }
         }

         return true;
      default:
         return super.handleEvent(e);
      }
   }

   /**
    * The thread is created but not started. `startScrolling` reuses it while it has not run.
    */
   public ScrollingBanner() {
      this.thread = new Thread(this, "ScrollingBanner");
      this.entries = new EntryList();
      this.effect = 0;
      this.index = 0;
      this.step = 0;
      this.stopped = false;
      this.delaySeconds = 7;
   }
}
