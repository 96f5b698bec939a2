/*
 * Keeps up to 75 message lines in a ring buffer and shows them on a MessageCanvas, with a
 * PortableScrollbar beside it. head is the slot of the oldest line and count is the number of
 * lines stored. addLine evicts the oldest line when the buffer is full, lays out the new line, and
 * follows the bottom when the view was already there, scrolling in steps set by
 * context.scrollMode. offset, the pixel scroll position, and scrollTop, the background image
 * scroll, change only together through scrollBy and are synced back from the scrollbar. relayout
 * re-wraps all lines, and getLineAt maps a pointer to a line and a character index.
 */
package chat;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Panel;

/**
 * Scrolling view over a ring buffer of message lines: a canvas on the left and a vertical
 * scrollbar on the right. Subclasses wrap and paint each line. Each line's height field holds
 * its height in pixels.
 */
public abstract class MessageView extends Panel  {
  /**
   * Background image, loaded from the theme by the canvas on first paint.
   */
  public Image image = null;
  private MessageHighlighter lines[]; // associated message text
  protected int offset = 0;           // scroll offset from top (pixels)
  protected int scrollTop = 0;        // offset counted for scrolling image
  /**
   * Both addLine and relayout start this sum at -1, so it holds the sum of line heights minus one.
   */
  private int totalHeight = 0;        // total height of single spaced lines

  // QUEUE OF MESSAGE LINES.
  int count = 0; 
  private int head = 0;
  public abstract void layoutLine(MessageHighlighter line, int width,
                                  FontMetrics fontMetrics);
  public abstract void paintLine(MessageHighlighter line, int y,
                                 Graphics graphics);
  public final synchronized MessageHighlighter getLine(int line) { 
    return lines[(line + head) % lines.length];
  }
  public final int getScrollBarWidth() { return scrollBar.size().width; }

  public final synchronized void addLine(MessageHighlighter line) {
    try {
    int removed = 0;

    int height = -1;
    // Recomputes the height sum from the stored lines and resyncs totalHeight before adjusting it.
    for(int i = 0; i < count; i++)
      height += getLine(i).height;
    if(height != totalHeight)
      totalHeight = height;

    // When the buffer is full, the oldest line's height is dropped. If offset is below that
    // height, the view first scrolls down by the difference, either at once or in steps of 4, and
    // offset resets to 0. Otherwise offset shrinks by the removed height, so the same text stays
    // in view. Example: removed 40 and offset 100 gives offset 60; removed 40 and offset 10
    // scrolls 30 as seven steps of 4 plus 2.
    if (count == lines.length) {
      removed = getLine(0).height;
      totalHeight -= removed;
      int diff = removed - offset;
      if (diff > 0) {
        if (context.scrollMode == 4)
          scrollBy(-diff);
        else {
          for(int i = 0; i < diff/4; i++)
            scrollBy(-4);
          if(diff%4!=0)
            scrollBy(-(diff%4));
        }
        offset = 0;
        removed = 0;
      }
      offset -= removed;
      this.head++;
    } else
      count++;
    // After head++ the new line lands in the evicted line's slot: count 75 with head going from 0
    // to 1 writes slot (74+1)%75 = 0.
    lines[(count-1+this.head)%lines.length] = line;

    // The wrap width of the canvas width minus 42 matches the width relayout uses.
    layoutLine(line, canvas.size().width - 6 - 36, 
               getFontMetrics(context.theme.getFont()));
    Dimension d = canvas.size();
    // line.height is read only after layoutLine, the same order relayout uses.
    totalHeight += line.height;
    // The view follows new text only when it is showing and the offset was at the scrollbar
    // maximum, less any height dropped from the top. more is how far the content now runs past the
    // bottom of the view. When more is less than the new line's height, the line is painted
    // straight onto the canvas.
    if (isShowing() && offset == scrollBar.getMaximum() - removed) {
      int more = totalHeight - offset - d.height - 1;
      if(more < line.height) {
        Graphics g = canvas.getGraphics();
        if(g!=null) {
          paintLine(line, totalHeight - line.height - offset + 1, g);
          g.dispose();
        }
      }
      if(more > 0) {
        if(context.scrollMode==4)
          scrollBy(-more);
        else {
          // The division is done in doubles. With scrollMode 2 and more 90 the step is ceil(90/9)
          // = 10, giving 9 steps with a 5 ms sleep between them; scrollMode 3 gives 3 steps of 30.
          int step = (int)Math.ceil(more/Math.pow(3,4-context.scrollMode));
          int num = more/step;
          for(int i = 0; i < num; i++) {
            if(i!=0) 
              Thread.sleep(5);
            scrollBy(-step);
          }
          if(more%step != 0)
            scrollBy(-(more%step));
        }
      }
      // offset is read back from the scrollbar after setValues, so it follows whatever value the
      // scrollbar keeps.
      scrollBar.setValues(totalHeight, d.height, 0, totalHeight - 1);
      offset = scrollBar.getValue();
    } else
      scrollBar.setValues(offset, d.height, 0, totalHeight - 1);
    } catch(Exception e) {}
  }

  protected boolean hasFrame = false;
  
  private Color borderColor = Color.black;

  protected MessageHighlighter selected = null;  // line that was last pressed
  protected AppContext context;
  
  /**
   * Allocate storage for the wrapping text lines.
   */
  public MessageView(AppContext context, boolean hasFrame) {
    this.context = context;
    // The capacity is fixed at 75 lines; addLine evicts from the top beyond that.
    lines = new MessageHighlighter[75];
    this.hasFrame = hasFrame;
    GridBagLayout layout = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    this.setLayout(layout);
    
    c.insets = new Insets(1,1,1,0);
    c.weightx = 1.0;
    c.weighty = 1.0;
    c.fill = GridBagConstraints.BOTH;
    canvas.setBackground(Color.white);

    layout.setConstraints(canvas, c);
    add(canvas);

    c.insets = new Insets(1,0,1,1);   
    c.weightx = 0.0;
    c.fill = GridBagConstraints.VERTICAL;
    scrollBar = new PortableScrollbar();
    // The UP and DOWN keys move by this line increment, 10 pixels.
    scrollBar.setLineIncrement(10);
    layout.setConstraints(scrollBar, c);
    add(scrollBar);
  }
  
  protected boolean layoutValid = false;
  protected PortableScrollbar scrollBar;
  protected MessageCanvas canvas = new MessageCanvas(this);
  
  /**
   * Scroll the view on navigation keys and scrollbar events.
   */
  public boolean handleEvent(Event evt) {
    switch (evt.id) {
    // Keys only move the scrollbar, then fall through to the shared code that scrolls by the
    // change. Every KEY_ACTION is consumed, even keys that change nothing.
    case Event.KEY_ACTION:
      switch (evt.key) {
      case Event.HOME:
        scrollBar.setValue(0);
        break;
      case Event.END:
        scrollBar.setValue(scrollBar.getMaximum());
        break;
      case Event.PGUP:
        scrollBar.setValue(offset - scrollBar.getPageIncrement());
        break;
      case Event.PGDN:
        scrollBar.setValue(offset + scrollBar.getPageIncrement());
        break;
      case Event.UP:
        scrollBar.setValue(offset - scrollBar.getLineIncrement());
        break;
      case Event.DOWN:
        scrollBar.setValue(offset + scrollBar.getLineIncrement());
        break;
      }
      // fall..
    case Event.SCROLL_LINE_UP:
    case Event.SCROLL_LINE_DOWN:
    case Event.SCROLL_PAGE_UP:
    case Event.SCROLL_PAGE_DOWN:
    case Event.SCROLL_ABSOLUTE:
      // scrollBy(delta) subtracts delta from offset, which leaves offset equal to the scrollbar
      // value.
      int delta = offset - scrollBar.getValue();

      if (delta != 0)
        scrollBy(delta);

      return true;
    }

    return super.handleEvent(evt);
  }

  // SUPPORT FOR POINTING/CLICKING ON LINE.

  /**
   * Find offset in line where event occurred, if any.
   */
  public final MessageHighlighter getLineAt(Event evt) {
    try {
    // Points left of x 36 miss the text. y becomes a content coordinate and is reduced by each
    // line's height until it falls inside a line.
    if (evt.x < 6 + 30)
      return null; // event was left of the text
    int y = evt.y + offset, x = evt.x - 6 - 30;
    for (int i = 0; i < this.count; i++) {
      MessageHighlighter line = getLine(i);
      if (y < line.height) {
        line.pointerIndex = -1;
        FontMetrics fm = getFontMetrics(context.theme.getFont());
        int fontHeight = fm.getHeight();
        int textY = y - (3 + fm.getAscent());
        int lineno = textY / fontHeight;
        // Points above the first text baseline or below the last row return the line with
        // pointerIndex -1.
        if (textY <= 0 || lineno >= line.rowCount)
          return line; // event was above or below line
        else {
          // rowOffsets[row] and rowOffsets[row + 1] bound the characters of a wrapped row;
          // line.rowCount is the row count.
          int idx = line.rowOffsets[lineno];
          while (idx < line.rowOffsets[lineno+1] && line.text.charAt(idx) == ' ')
            idx++;
          String text = line.text.substring(idx, line.rowOffsets[lineno + 1]);
          // The binary search keeps the prefix width at min below x and ends with mid equal to
          // min. Example: "abc" with widths 0, 7, 14, 21 and x 10 ends at mid 1, so 'b', spanning
          // 7 to 14, is chosen.
          int min = 0, max = text.length(), mid = (min + max) / 2;
          // A point right of the row's end returns the line with pointerIndex still -1.
          if (x > fm.stringWidth(text.substring(0, max)))
            return line;
          while (max > min + 1) {
            if (fm.stringWidth(text.substring(0, mid)) < x)
              min = mid;
            else
              max = mid;
            mid = (min + max) / 2;
          }
          line.pointerIndex = idx + mid;
          return line;
        }
      }
      y -= line.height;
    }
    return null; // event was after end of last line
    } catch(Exception e) {
      return null;
    }
  }

  /**
   * Paint border around the view.
   */
  public void paint(Graphics g) {
    Dimension d = size();
    // The border is drawn only for borderStyle 0.
    if (this.context.theme.borderStyle == 0) {
      g.setColor(borderColor);
      g.drawRect(0, 0, d.width - 1, d.height - 1);
    }
  }

  public final synchronized void relayout() {
    int height = canvas.size().height;
    // Whether the view was at the bottom is read before re-wrapping, so a bottom view stays pinned
    // to the new end.
    boolean atBottom = scrollBar.getValue() >= scrollBar.getMaximum();
    if (height < 0)
      height = 0;
    this.totalHeight = -1;
    if (this.count == 0) {
      this.offset = 0;
      scrollBar.setValues(0, height, 0, 0);
      return;
    }
    int width = canvas.size().width - 6 - 36;
    FontMetrics metrics = getFontMetrics(context.theme.getFont());
    for (int i = 0; i < this.count; i++) {
      MessageHighlighter line = getLine(i);
      layoutLine(line, width, metrics);
      this.totalHeight += line.height;
    }
    scrollBar.setValues(atBottom ? this.totalHeight : this.offset, height, 0,
                        this.totalHeight);
    this.offset = scrollBar.getValue();
  }

  public final void refresh() {
    // Clearing layoutValid makes the canvas's next paint run relayout.
    layoutValid = false;
    repaint();
    canvas.repaint();
  }

  public void resize(int width, int height) {
    // Only the canvas is resized, to the given width minus the scrollbar's current width.
    canvas.resize(width - scrollBar.size().width, height);
  }

  public void resize(Dimension d) {
    resize(d.width, d.height);
  }
  
  /**
   * Scroll the view by the given number of pixels and repaint it.
   */
  public final synchronized void scrollBy(int amount) {
    Dimension d = canvas.size();
    // A positive amount reveals earlier text: offset and scrollTop both drop, and the canvas
    // repaints at once instead of waiting for repaint.
    offset -= amount;
    scrollTop -= amount;
    Graphics g = canvas.getGraphics();
    canvas.paintMessages(g, 0, d.height);
    g.dispose();
  }

  /**
   * Scrolls chat view to end, remaining responsive.
   */ 
  public final synchronized void scrollToEnd() {
    int scrollAmt = scrollBar.getMaximum();
    int amount = scrollAmt - offset;
    scrollBar.setValue(scrollAmt);
    if(amount > 0) {
      if(context.scrollMode==4)
        scrollBy(-amount);
      else {
        // The step grows more slowly than the distance and has no sleep: 300 pixels gives
        // ceil(300/ln 300/3) = 18, so 16 steps plus 12. For 1 pixel, ln 1 is 0, the step becomes
        // Integer.MAX_VALUE, and the single pixel is scrolled as the remainder.
        int step = (int)Math.ceil(amount/Math.log(amount)/3.0);
        int num = amount/step;
        for(int i = 0; i < num; i++) {
          scrollBy(-step);
        }
        if(amount%step>0)
          scrollBy(-(amount%step));
      }
    }
    // offset is set to the scrollbar maximum whether or not any scrolling happened.
    offset = scrollAmt;
  }
  
}
