/*
 * Contract for painting a component's border and reporting the insets it takes.
 */
package chat;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

public interface BorderPainter
{
	public abstract void paintBorder(Component aComponent, Graphics g, int x, int y, 
																							int width, int height);
	public abstract Insets getBorderInsets(Component aComponent);
}
