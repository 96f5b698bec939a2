/*
 * Renders a check-mark column whose state is a Boolean property, named by key, on each item.
 * Events with id 6301 toggle an item in multiple mode or check it exclusively in single mode;
 * selected tracks the single checked item.
 */
package chat;

import java.awt.Color;
import java.awt.Event;
import java.awt.Graphics;

public final class ItemButton extends CellRenderer {
    private boolean multiple=false;

    public final void setMultipleSelection(boolean s) {
	// Leaving multiple mode keeps the first checked item and unchecks the rest; entering it just
	// forgets selected.
	if(s!=multiple) {
	    multiple=s;
	    if(multiple) {
		selected=null;
	    } else {
		selected=null;
		for(int i=0;i<owner.getItemCount();i++) {
		    PropertyHolder v=owner.getItem(i);
		    if(isItemSelected(v)) {
			if(selected==null) selected=v;
			else setItemSelected(v, false);
		    }
		}
	    }
	}
    }

    private void setItemSelected(PropertyHolder v, boolean s) {
	String p=key;
	// Nothing changes or repaints unless setProperty returns true.
	if(v.setProperty(p, new Boolean(s))) {
	    if(!multiple && s) {
		if(selected!=null) {
		    selected.setProperty(p, new Boolean(false));
		    owner.repaintItem(selected);
		}
		selected=v;
	    }
	    owner.repaintItem(v);
	    // The owner's current item is selected again so it sees the changed state.
	    if(owner.getSelectedItem()==v)
		owner.selectItem(v);// reselect the item
	}
    }

    private PropertyHolder selected;
    private boolean isItemSelected(PropertyHolder v) {
        Boolean b;
	// A missing property counts as unchecked.
	if((b=(Boolean)v.getProperty(key))==null) return false;
	else return b.booleanValue();
    }

    public final boolean onEvent(Event evt, PropertyHolder target) {
	if(evt.id==6301) {
	    if(multiple) {
		setItemSelected(target, !isItemSelected(target));
	    } else {
		// In single mode clicking the checked item again does nothing, so it cannot be unchecked
		// by clicking.
		if(selected!=target) 
		    setItemSelected(target, true);
	    }
	}
	// Every event is reported as handled, whatever its id.
	return true;
    }

    public final void paintValue(Graphics g, int offsetX, int width, int height, boolean armed, boolean selected) {
	if(value==null) {
	    // draw check mark
	    int baseY=height/2+3;
	    // With width and height 22, baseX=10 and baseY=14, giving a short stroke down to (6,10)
	    // and a long one up to (16,8).
	    int baseX=width/2-1;
	    g.setColor(Color.red);
	    g.drawLine(offsetX+baseX,baseY,offsetX+baseX-4,baseY-4);
	    g.drawLine(offsetX+baseX,baseY-1,offsetX+baseX-3,baseY-4);
	    g.drawLine(offsetX+baseX,baseY,offsetX+baseX+6,baseY-6);
	    g.drawLine(offsetX+baseX,baseY-1,offsetX+baseX+6,baseY-7);
	} else super.paintValue(g, offsetX, width, height, armed, selected);
    }	  

    /**
     * The unused byte only tells this constructor apart from the public one.
     */
    private ItemButton(String p, byte dummy) {
	super(null, p);
	setPixelSize(22);
    }

    public ItemButton(String p) {
	this(p, (byte)0);
    }
}
