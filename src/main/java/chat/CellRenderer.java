package chat;

import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.ImageObserver;

/**
 * A base class for custom renderers of tab cells.
 */
public class CellRenderer implements ImageObserver {
	public boolean sortable = false;
	int headerWidth = 50;
	int columnWidth = 50;
	String key;
	String tooltip;
	Object value;
	TabBar owner;
	
	/**
	 * Returning false stops further notifications for this image. On ERROR this returns without
	 * repainting; otherwise the owner tab repaints on every partial delivery until ALLBITS
	 * arrives. owner must be non-null here.
	 */
	public boolean imageUpdate(Image img, int infoflags, int x, int y,
							   int w, int h) {

		// stop on errors, otherwise repaint with whatever has arrived so far
		if ((infoflags & ImageObserver.ERROR) != 0) {
			return false; //stop fetching
		}

		owner.repaintTab(this);

		if ((infoflags & ImageObserver.ALLBITS) == 0) { // have not yet been fetched
			return true;  // will continue fetching
		}
		return false;
	}
	
	/**
	 * Sets the cell size, header width and column width equal.
	 */
	public final void setPixelSize(int n) {
		// Only this setter enforces a 15 pixel minimum; setPixelSize(10) gives 15x15.
		// setHeaderWidth and setColumnWidth take any value.
		if (n < 15) n = 15;
		headerWidth = columnWidth = n;
		
		if (owner != null) {
			owner.repaint();
			owner.repaintAll();
		}
	}
	/**
	 * Sets the header width, in pixels. 
	 */
	public final void setHeaderWidth(int n) {
		headerWidth = n;
		if (owner != null) owner.repaint();
	}
	
	/**
	 * Sets the column width, in pixels. 
	 */
	public final void setColumnWidth(int n) {
		columnWidth = n;
		if (owner != null) owner.repaintAll();
	}
	/** Renders self into the graphics object. The origin is
	 * already set to top left position of the cell.*/
	public void paintValue(Graphics g, int x, int width, int height, boolean armed, boolean selected) {
		if (value instanceof Image) {
			Image i = (Image)value;
			int h = i.getHeight(owner);
			int w = i.getWidth(owner);
			if (h <= 0 || w <= 0) {
				// When the size is not yet known, drawing a 1x1 image at -1,-1 still hands the
				// image to the observer so it loads, without drawing visibly inside the cell.
				g.drawImage(i, -1, -1, 1, 1, owner);
			} else {
				g.drawImage(i, x + (width - w) / 2, (height - h) / 2, owner);
			}
			
		} else if (value != null){ // can append own stuff
			g.setColor(armed ? Color.white : owner.getForeground());
			// text starts 7 pixels in from the left
			TabBar.drawText(g, value.toString(), x + 7, width - 12, height);
		}
	}
	
	/**
	 * Dispatches events to the cell. The default implementation ignores them.
	 * @param e The event to be dispatched.
	 * @param param Additional parameter.
	 * @return Always false.
	 */
	public boolean onEvent(Event e, PropertyHolder param) {
		return false;
	}
	
	
	/**
	 * Paints by the type of val: a true Boolean as a check mark, an Image centered, a Color as a
	 * bordered box, anything else as styled text. This cell is the ImageObserver, so late-loading
	 * images repaint its tab through imageUpdate.
	 */
	final void paintCell(Graphics g, ComponentFactory factory, Object val, int x, int y, int w, int h, boolean isSelected) {
		if (val instanceof Boolean) {
			if ((Boolean)val) {
				int endy = y + h / 2 + 3;
				int endx = x + w / 2 - 1;
				if (factory.enabled) {
					g.setColor(Color.red);
				} else {
					g.setColor(TabBar.getAccentColor());
				}
				g.drawLine(endx, endy, endx - 4, endy - 4);
				g.drawLine(endx, endy - 1, endx - 3, endy - 4);
				g.drawLine(endx, endy, endx + 6, endy - 6);
				g.drawLine(endx, endy - 1, endx + 6, endy - 7);
			}
		} else if (val instanceof Image) {
			Image i = (Image)val;
			int ih = i.getHeight(this);
			int iw = i.getWidth(this);
			if (ih == 0 || iw == 0) {
				g.drawImage(i, -1, -1, 1, 1, this);
			} else {
				g.drawImage(i, x + (w - iw) / 2, y + (h - ih) / 2 - 1, this);
			}
		} else if (val instanceof Color) {
			Color c = (Color) val;

			// A drawRect of size 17 covers 18 pixels, so base 18 is what gets centered. For w =
			// 30, x moves right by 6.
			int size = 17;
			int base = size + 1;
			x += (w - base) / 2;
			y += (h - base) / 2 - 1;
			g.setColor(new Color(0xeeeeee));
			g.drawRect(x, y, size, size);
			g.drawRect(x + 1, y + 1, size - 2, size - 2);
			g.setColor(c);
			g.fillRect(x + 2, y + 2, size - 4, size - 4);
			// border; x and y now point to the bottom right corner
			x = x + size - 1;
			y = y + size - 1;
			g.setColor(Color.gray);
			g.drawLine(x - size + 4, y - size + 1, x - 2, y - size + 1);
			g.drawLine(x - 1, y - size + 2, x, y - size + 3);
			g.drawLine(x, y - size + 4, x, y - 2);
			g.drawLine(x - 1, y - 1, x - 2, y);
			g.drawLine(x - 3, y, x - size + 3, y);
			g.drawLine(x - size + 2, y - 1, x - size + 1, y - 2);
			g.drawLine(x - size + 1, y - 3, x - size + 1, y - size + 3);
			g.drawLine(x - size + 2, y - size + 2, x - size + 3, y - size + 1);
			g.setColor(c);
			g.drawLine(x - size + 2, y - 2, x - size + 2, y - size + 3);
			g.drawLine(x - size + 3, y - size + 2, x - 2, y - size + 2);
			
			g.drawLine(x - size + 3, y - 3, x - size + 3, y - size + 3);
			g.drawLine(x - size + 4, y - size + 3, x - 2, y - size + 3);
			
			g.drawLine(x - size + 3, y - 1, x - 2, y - 1);
			g.drawLine(x - 1, y - 2, x - 1, y - size + 3);
			
			g.drawLine(x - size + 3, y - 2, x - 2, y - 2);
			g.drawLine(x - 2, y - 3, x - 2, y - size + 4);
		} else if (val != null) {
			int iconX = x + 5;
			int vCenter = (y + h / 2);
			// Only star levels 1 to 4 index starImages. A height of 0 means the image is not
			// loaded yet, so nothing is drawn.
			if (factory.level > 0 && factory.level < 5 && AppContext.starImages[factory.level] != null &&
				AppContext.starImages[factory.level].getHeight(this) != 0)
			{
				g.drawImage(AppContext.starImages[factory.level],
						iconX - 11, y + h - 2 - AppContext.starImages[factory.level].getHeight(this), this);
			}
			if (factory.flags != 0) {
				Image i = null;
				try {
					// An sImage replaces the text: val becomes "" so only the image shows. Any
					// exception in this block is ignored, and the text still paints.
					if (!factory.noImage && (i = (Image)factory.item.getProperty("sImage")) != null) {
						int h2 = i.getHeight(this);
						int w2 = i.getWidth(this);
						if (h2 == 0 || w2 == 0) {
							g.drawImage(i, -1, -1, 1, 1, this);
						} else {
							g.drawImage(i, x, vCenter - h2 / 2, this);
						}
						val = "";
					}
					if ((i = (Image)factory.item.getProperty("stars")) != null) {
						g.drawImage(i, iconX - 2, y + (h - i.getHeight(this)) / 2, this);
					}
					// The text moves 14 pixels right whenever flags is non-zero, even if no image
					// was drawn.
					x += 14;
				} catch (Exception e) {
				}
			}
			String text = val.toString();
			
			g.setFont(owner.getFont());
			Font uf;
			if (factory.bold && !factory.italic) {
				uf = new Font(g.getFont().getFamily(), Font.BOLD, g.getFont().getSize());
			} else if (factory.bold && factory.italic) {
				uf = new Font(g.getFont().getFamily(), Font.BOLD + Font.ITALIC, g.getFont().getSize());
			} else if (factory.italic) {
				uf = new Font(g.getFont().getFamily(), Font.ITALIC, g.getFont().getSize());
			} else {
				uf = new Font(g.getFont().getFamily(), Font.PLAIN, g.getFont().getSize());
			}
			g.setFont(uf);
			// decide the color
			if (isSelected) {
				g.setColor(factory.enabled ? factory.accent : Color.lightGray);
			} else {
				g.setColor(factory.enabled ? factory.foreground : Color.gray);
			} 
			
			TabBar.drawClippedText(g, text, x + 5, y, w - 8, h, 0, factory.strikeThrough, factory.flags);
			
			if (owner.isCompact()) {
				Image i = null;
				try {
					// iconX was taken before the 14 pixel shift. The flag is scaled to 15x9 with
					// its left edge at the cell's x + w - 17. For h = 25 its top is y + 8.
					if ((i = (Image)factory.item.getProperty("flag")) != null) {
						int h2 = i.getHeight(this);
						int w2 = i.getWidth(this);
						if (h2 == 0 || w2 == 0) {
							g.drawImage(i, -1, -1, 1, 1, this);
						} else {
							// flag goes to the right end of the cell
							g.drawImage(i, iconX + w - 15 - 7, y + (h - 9) / 2, 15, 9, this);
						}
					}
				} catch (Exception e) {
				}
			}
			
		}
	}

	public CellRenderer(Object value, String key) {
		this.key = key;
		this.value = value;
	}
}
