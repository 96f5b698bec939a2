/*
 * Draws a triangular arrow button pointing right or left and limits hits to the triangle rather
 * than the whole rectangle. arrowShape rebuilds the triangle from the current size on every call,
 * and drawBorder uses it for an outline, plus a filled inset and bevel edges while active.
 */
package chat;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Polygon;

public final class ArrowButton extends ToggleButton {
    // 1 points the arrow to the right, any other value to the left
    private int direction;

    public final boolean inside(int x, int y) {
	return arrowShape().inside(x,y);
    }	

    public final void drawBorder(Graphics g) {
	setBackground(getParent().getBackground());
	// Pressed with the pointer inside gives a darker face and, below, swaps the highlight for
	// shadow so the button looks sunk.
	Color centerColor=(pressed && inside?Color.gray:ColorChoice.lightGray);
	Color shadowColor=centerColor.darker();
	Polygon p=arrowShape();
	// A second, separate polygon is pulled inward so the fill leaves the outline p untouched.
	Polygon insetP=arrowShape();
	g.setColor(active?Color.black:Color.gray);
	g.drawPolygon(p);
	if(active) {
	    if(direction==1) {
		insetP.xpoints[0]+=2;
		insetP.xpoints[1]-=1;
		insetP.xpoints[2]+=2;
		insetP.ypoints[2]+=4;
	    }
	    if(direction==1 || direction==0)
		insetP.ypoints[0]-=2;
	    if(direction==0) {
		insetP.xpoints[0]-=1;
		insetP.xpoints[1]+=1;
		insetP.xpoints[2]-=1;
		insetP.ypoints[2]+=3;
	    }
	    boolean lastEdgeLighter;
	    // A right arrow lights its vertical back edge; a left arrow lights its two slanted edges
	    // instead.
	    if(direction==1)
		lastEdgeLighter=true;
	    else
		lastEdgeLighter=false;
	    g.setColor(centerColor);
	    g.fillPolygon(insetP);
	    g.setColor(pressed && inside?shadowColor:Color.white);
	    if(lastEdgeLighter) { 
		g.drawLine(p.xpoints[2]+1, p.ypoints[2]+2, p.xpoints[2]+1, p.ypoints[0]-2);
	    } else {
		g.drawLine(p.xpoints[0]-1, p.ypoints[0]-3, p.xpoints[1]+1, p.ypoints[1]);
		g.drawLine(p.xpoints[1]+1, p.ypoints[1], p.xpoints[2]-1, p.ypoints[2]+2);
	    }
	    // Shadow edges are drawn only while not pressed in; pressed-in drawing reuses the shadow
	    // colour for the highlight edges.
	    if(!pressed || !inside) {
		g.setColor(shadowColor);
		if(lastEdgeLighter) {
		    g.drawLine(p.xpoints[0]+2, p.ypoints[0]-3, p.xpoints[1]-1, p.ypoints[1]);
		    g.drawLine(p.xpoints[1]-1, p.ypoints[1], p.xpoints[2]+2, p.ypoints[2]+3);
		    g.drawLine(p.xpoints[0], p.ypoints[0]+1, p.xpoints[1], p.ypoints[1]+1);
		} else {
		    g.drawLine(p.xpoints[2]-1, p.ypoints[2]+2, p.xpoints[2]-1, p.ypoints[0]-2);
		    g.drawLine(p.xpoints[0]+1, p.ypoints[0]+1, p.xpoints[0]+1, p.ypoints[2]+1);
		}
	    } 
	}
    }

    /**
     * Tip at mid-height, base on the opposite side; for a 16x30 size, middle=14, y={28,14,0} and a
     * right arrow gets x={0,14,0}.
     */
    private Polygon arrowShape() {
	Dimension d=size();
	int middle=(d.height-1)/2;
	int yCoords[]={d.height-2, middle, 0};
	int xCoords[];
	switch(direction) {
	case 1: xCoords=new int[]{0, d.width-2, 0}; break;
	default: xCoords=new int[]{d.width-2, 0, d.width-2}; break; 
	}
	return new Polygon(xCoords, yCoords, 3);
    }
    
    public ArrowButton(int d) {
	super(16,30);
	direction=d;
    }
}
