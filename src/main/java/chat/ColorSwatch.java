/*
 * Shows one palette colour as a fixed 20x20 cell whose border marks its state: normal, blue while
 * the pointer is over it, red when selected. Releasing the mouse on it clears the palette's
 * selection, selects this cell and, when the palette has a picker, copies the colour there and
 * refreshes it.
 */
package chat;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
 * Represents one cell in color table.
 */
final class ColorSwatch extends Panel implements MouseListener {
	private boolean selected;
	private BorderPainter decoration;
	private final ColorPalette owner;
	private Color color;

	public ColorSwatch(ColorPalette owner, Color color) {
		this.owner = owner;
		this.color = color;
		setDecoration(owner.normalBorder);
		setBackground(color);
		addMouseListener(this);
	}
	
	/**
	 * Insets follow the current border, so switching borders can change the layout space.
	 */
	public final Insets getInsets() {
		if (decoration != null) return decoration.getBorderInsets(this);
		
		return super.getInsets();
	}
	
	/**
	 * Setting the same border again does nothing; switching between two borders with equal insets
	 * only repaints.
	 */
	private void setDecoration(BorderPainter b) {
		BorderPainter old = decoration;
		decoration = b;
		if (b != old) {
			// relayout unless both borders have the same insets
			if (b != null && old != null) {
				if (!b.getBorderInsets(this).equals(old.getBorderInsets(this))) invalidate();
			} else {
				invalidate();
			}
			repaint();
		}
	}

	public final Dimension getPreferredSize() {
		return new Dimension(20, 20);
	}


	public final Dimension getMaximumSize() {
		return getPreferredSize();
	}

	public final Dimension getMinimumSize() {
		return getPreferredSize();
	}

	/**
	 * Only the border is drawn here; the colour itself is the panel background set in the
	 * constructor.
	 */
	public final void paint(Graphics g) {
		if (decoration != null) {
			decoration.paintBorder(this, g, 0, 0, this.size().width, this.size().height);
		}
	}

	public final void setSelected(boolean selected) {
		this.selected = selected;
		if (this.selected) {
			setDecoration(this.owner.redBorder);
		} else {
			setDecoration(this.owner.normalBorder);
		}
	}

	public final void mousePressed(MouseEvent e) {
	}

	public final void mouseClicked(MouseEvent e) {
	}

	/**
	 * Clearing before selecting leaves this cell red even if clearSelection reset it. setColor
	 * alone does not redraw the picker, hence refreshColor.
	 */
	public final void mouseReleased(MouseEvent e) {
		owner.clearSelection();
		setSelected(true);
		owner.selectedCell = this;
		if (owner.owner != null) {
			owner.owner.setColor(color);
			owner.owner.refreshColor();
		}
	}

	public final void mouseEntered(MouseEvent e) {
		setDecoration(owner.blueBorder);
	}

	public final void mouseExited(MouseEvent e) {
		setDecoration(selected ? owner.redBorder : owner.normalBorder);
	}
}
