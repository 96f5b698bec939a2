/*
 * Draws a MessageView's lines through an offscreen buffer and turns mouse input into link clicks,
 * line clicks, a hand cursor over links, and drag scrolling. It shares state with its owner: it
 * reads offset, scrollTop, count and layoutValid, sets selected, and drives scrollBar and
 * scrollBy. invalidate marks the owner's layout stale, and the next paint calls relayout before
 * drawing. Mouse hits are resolved by owner.getLineAt, which also sets the line's pointerIndex
 * that the link checks here depend on.
 */
package chat;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.net.URL;

public final class MessageCanvas extends ScrollableCanvas
{
  /**
   * Pointer y from the previous press or drag, used to turn drag motion into a scroll amount.
   */
  private int lastY;
  
  /**
   * cursorEnabled turns off for good once setting a cursor throws; cursorIsHand avoids setting the
   * hand cursor again on every move.
   */
  private boolean cursorEnabled, cursorIsHand;

  /**
   * Process input, and drag the message view widget around.
   */
  public final boolean handleEvent(Event evt) {
    switch (evt.id) {
    case Event.MOUSE_DOWN:
      requestFocus();
      lastY = evt.y;
      MessageHighlighter line = owner.getLineAt(evt);
      if (line != null && line.pointerIndex != -1) {
        // linkRanges holds three ints per link; the first two are its start and end character
        // indexes, and the end is inclusive here.
        for (int i=0; i<line.linkCount; i++)
        {
          if (line.pointerIndex >= line.linkRanges[3*i] && line.pointerIndex <= line.linkRanges[3*i+1])
          {
            String link = (line.text.substring(line.linkRanges[3*i], line.linkRanges[3*i+1]));
            String lower = link.toLowerCase();
            int at = link.indexOf('@');
            int dot = link.indexOf("://");
            // Text containing '@' after its first character and no "://" is treated as mail: "a@b"
            // becomes "mailto:a@b", while text already containing "mailto:" is left unchanged.
            if (at > 0 && dot == -1 || lower.indexOf("mailto:") != -1)
              if (lower.indexOf("mailto:") == -1)
                link = "mailto:" + link;
            try
            {
              // A malformed URL throws here and the exception is swallowed, so no event is posted;
              // the break means only the first matching link range is handled.
              postEvent(new Event(owner, evt.when, Event.ACTION_EVENT, evt.x, evt.y, evt.key, evt.modifiers, new URL(link)));
            }
            catch (Exception e) { }
            break;
          }
        }
      }
      
      // The pressed line, or null, is stored whether or not a link was hit; MOUSE_UP compares
      // against it.
      owner.selected = line;
      return true;
      
    case Event.MOUSE_UP:
      line = owner.getLineAt(evt);
      // A line action is posted only when the release lands on the pressed line; a drag in between
      // clears selected, so drags never post one.
      if (line != null && line == owner.selected) {
        postEvent(new Event(this, evt.when, Event.ACTION_EVENT, evt.x, evt.y, evt.key, evt.modifiers, line));
        owner.selected = null;
      }
      return true;
      
    case Event.MOUSE_MOVE:
      if(!cursorEnabled)
        break;
        
      boolean overLink = false;
      line = owner.getLineAt(evt);
      if (line != null && line.pointerIndex != -1) {
        for (int i=0; i<line.linkCount; i++)
        {
          if (line.pointerIndex >= line.linkRanges[3*i] && line.pointerIndex <= line.linkRanges[3*i+1])
          {
            overLink = true;
            break;
          }
        }
      }
      try
      {
        if (overLink)
        {
          if (!cursorIsHand)
          {
            cursorIsHand = true;
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
          }
        }
        else
        {
          // The default cursor is set on every move off a link, while the hand cursor is set only
          // when switching to it.
          cursorIsHand = false;
          setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
      }
      catch (Throwable t) { cursorEnabled = false; }
      break;
      
    case Event.MOUSE_DRAG:
      owner.selected = null;
      // The desired offset moves opposite to the pointer, and the scrollbar's value is read back
      // before scrolling. Example: offset 100 with the pointer moved down 30 sets the value to 70;
      // if the scrollbar keeps 70, delta is 30 and scrollBy(30) brings offset to 70.
      int delta = owner.offset - (evt.y - lastY);
      owner.scrollBar.setValue(delta);
      delta = owner.offset - owner.scrollBar.getValue();
      if (delta != 0)
        owner.scrollBy(delta);
      lastY = evt.y;
      return true;
    }
    return super.handleEvent(evt);
  }

  private Image offscreen = null;
  private Graphics offscreenGraphics = null; 
  private int bufferHeight = 0, bufferWidth = 0;
  
  public final boolean imageUpdate(Image image, int infoflags, int x, int y, 
                                   int width, int height) {
    
    // Returning false stops further updates for this image; returning true keeps them coming until
    // all bits have arrived.
    if ((infoflags & ERROR) != 0)
      return false;
    if ((infoflags & ALLBITS) != 0) {
      doLayout();
      // Once an image has fully loaded, layout is redone and only the strip from x 6 to 30 is
      // repainted, over the full height.
      repaint(6, 0, 24, size().height);
      return false;
    }
    return true;
  }

  private MessageView owner = null;

  MessageCanvas(MessageView owner) {
    super();
    this.owner = owner;
    
    lastY = 0;
    cursorEnabled = true;
    cursorIsHand = false;
  }
  
  /**
   * Marks the owner's layout stale so the next paint re-wraps every line first.
   */
  public final synchronized void invalidate() {
    super.invalidate();
    owner.layoutValid = false;
  }
  
  public final void paint(Graphics graphics) {
    if (!owner.layoutValid) {
      owner.relayout();
      owner.layoutValid = true;
    }
    paintMessages(graphics, 0, size().height);
  }

  public final void paintMessages(Graphics graphics, int y0, int viewHeight) {
    // The buffer is rebuilt only when there is none yet or the canvas size has changed; the old
    // image is flushed and its Graphics disposed first.
    if (offscreen == null 
          || size().height != bufferHeight
          || size().width != bufferWidth) {

      bufferHeight = size().height;
      bufferWidth = size().width;
      if (offscreen != null) {
        // dispose offscreen image 
        try {
          offscreen.flush();
        } catch(SecurityException e) { }
        offscreenGraphics.dispose();
      }
      offscreen = createImage(bufferWidth, bufferHeight);
      offscreenGraphics = offscreen.getGraphics();
    }
    
    if (owner.hasFrame) {
      if(owner.image==null)
        owner.image = owner.context.theme.backgroundImage();
      if(owner.image!=null) {
        Dimension d = size();
      
        Insets i = owner.insets();
        int scWidth = d.width - i.right - i.left + 30,
            scHeight = d.height - i.bottom - i.top + 30;
        int width = owner.image.getWidth(null),
            height = owner.image.getHeight(null);
        // A tiled theme scales the image to scWidth while keeping its aspect ratio: a 200x100
        // image with scWidth 400 becomes 400x200.
        if(owner.context.theme.isTiled()) {
          height = (scWidth*height)/width;
          width = scWidth;
        }
        int offset = owner.scrollTop;
        // This reduces scrollTop modulo the image height, so the background scrolls with the text.
        // The two draws cover the tile's lower part at the top and the next tile's upper part
        // below it.
        while(offset >= height)
          offset -= height;
        offscreenGraphics.clearRect(0, -offset, width, height-offset);
        offscreenGraphics.drawImage(owner.image, 0, -offset, width, 
                                                       height, null);
        offscreenGraphics.drawImage(owner.image, 0, height-offset, width,
                                                       height, null);
        // Copies the top-left tile area to every grid cell needed to cover scWidth by scHeight,
        // skipping the origin cell that holds the source.
        for(int x = 0; x <= scWidth/width; x++)
          for(int y = 0; y <= scHeight/height; y++) {
            if(x+y==0)
              continue;
            offscreenGraphics.copyArea(0,0, width,height, x*width,y*height);
          }
      }
    }
    
    // Lines start at -offset; lines ending above the top are skipped, and the loop stops once y
    // reaches viewHeight.
    int y = -owner.offset;
    for (int j = 0; j < owner.count; j++) {
      MessageHighlighter line = owner.getLine(j);
      if (y + line.height >= 0)
        owner.paintLine(line, y, offscreenGraphics);
      y += line.height;
      if (y >= viewHeight)
        break;
    }
    
    graphics.drawImage(offscreen, 0, 0, null);
  }

  // this method is overridden to eliminate flicker
  public final void update(Graphics g) {
    paint(g);
  }
}
