/*
 * Builds a modal message dialog with wrapped text labels stacked above a row of buttons, and
 * reports the chosen button's label to an optional Listener. Every constructor chains to the
 * five-argument one, and all but that one pass a single button labelled Localizer.getString(2) and
 * no listener. The first entry in labels becomes the default button, which Enter or
 * DisplayState.confirmKey triggers. Pressing any button, or closing the window, disposes the
 * dialog before the listener is called, with the label or null.
 */
package chat;

import java.awt.Color;
import java.awt.Event;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Panel;

public final class ButtonDialog extends BaseDialog {
  private Listener listener;
  /**
   * Set to the button for labels[0] in the constructor; key presses in handleEvent are routed to
   * it.
   */
  private ToggleButton defaultButton;

  /**
   * Shows the message and then t.toString() as a second label, with no parent frame; a null t
   * throws NullPointerException here.
   */
  public ButtonDialog(String message, Throwable t, AppContext context) {
    this(null, Localizer.getString(4), new String[] {Localizer.getString(2)}, 
      new String[] {message, t.toString()}, null, context);
  }
  
  public ButtonDialog(Frame parent, String title, String message, 
      AppContext context) {
    this(parent, title, new String[] {Localizer.getString(2)}, 
      new String[] {message}, null, context);
  }

  public ButtonDialog(Frame parent, String title, String message, 
      AppContext context, Color foreground, Color background) {
    this(parent, title, new String[] {Localizer.getString(2)}, 
      new String[] {message}, null, context);
    // These run after the chained constructor has applied the theme colors, so they override them,
    // and a null color keeps the theme's color.
    if(background!=null)setBackground(background);
    if(foreground!=null)setForeground(foreground);
  }

  public ButtonDialog(Frame parent, String title, String messages[],
                      AppContext context) {
    this(parent, title, new String[] {Localizer.getString(2)}, messages, null, 
      context);
  }

  public ButtonDialog(Frame parent, String title, String labels[], 
                      String messages[], Listener listener, AppContext context){
    super(parent, title, true);
    // A null context falls back to Theme.defaultTheme.
    Theme t = context == null ? Theme.defaultTheme : context.theme;
    setBackground(t.background);
    setForeground(t.foreground);
    this.listener = listener;
    GridBagConstraints c = new GridBagConstraints();
    GridBagLayout layout = new GridBagLayout();
    
    setResizable(false);
    setLayout(layout);
    c.insets = new Insets(5, 5, 5, 5);
    c.anchor = GridBagConstraints.NORTHWEST;
    c.gridwidth = GridBagConstraints.REMAINDER;
    c.weightx = 1.0;
    
    // The first message uses Fonts.sansPlain and any later ones Fonts.dialogPlain; gridwidth
    // REMAINDER puts each label on its own row.
    for (int i = 0; i < messages.length; i++) { 
      WrappingLabel label = new WrappingLabel(messages[i]);
      if (i == 0)
        label.setFont(Fonts.sansPlain); 
      else
        label.setFont(Fonts.dialogPlain);
      // This is only a starting size; setVisible packs the dialog to its preferred size before
      // showing.
      label.resize(300, 20);
      layout.setConstraints(label, c);
      add(label);
    }
   
    FontMetrics fm = getFontMetrics(Fonts.sansBold);
    
    c.anchor = GridBagConstraints.EAST;
    c.gridheight = GridBagConstraints.REMAINDER;
    c.gridwidth = 1;
    c.weightx = 0.0;
  
    Panel buttonPanel = new Panel();
    // The panel reuses the dialog's GridBagLayout instance, so the constraints set below are
    // recorded in that one layout.
    buttonPanel.setLayout(layout);
    // Iterating backwards adds labels[0] last, so the default button closes the row with gridwidth
    // REMAINDER and sits rightmost under the EAST anchor.
    for (int i = labels.length - 1; i >= 0; i--) {
      // Width is the label's sansBold width plus 20, but never under 60: a 30-pixel label gets 60,
      // a 70-pixel label gets 90.
      int w = fm.stringWidth(labels[i]) + 20;
      if (w < 60)
        w = 60;
      ToggleButton button = new ToggleButton(labels[i], w, 20);
      if (i == 0) {
        defaultButton = button;
        ButtonPanel panel = new ButtonPanel(button);
        c.gridwidth = GridBagConstraints.REMAINDER;
        layout.setConstraints(panel, c);
        buttonPanel.add(panel);
      } else {
        layout.setConstraints(button, c);
        buttonPanel.add(button);
      }
    }
    
    // c still carries the REMAINDER gridwidth from the default button, so the button panel spans
    // the full row under the messages.
    layout.setConstraints(buttonPanel, c);
    add(buttonPanel);
  }

  /**
   * Resize to contents and center before showing.
   */
  public final void setVisible(boolean visible) {
    if (visible) {
      pack();
      centerOnScreen();
    }
    super.setVisible(visible);
  }

  /**
   * Report the pressed button's label, or null when closed, to the listener.
   */
  public final boolean handleEvent(Event evt) {
    switch (evt.id) {
    case Event.KEY_PRESS:
      if (evt.key == Event.ENTER || evt.key == DisplayState.confirmKey) {
        defaultButton.click();
        return true;
      }
      break;
    case Event.ACTION_EVENT:
      if (evt.target instanceof ToggleButton) {
        // The label is read before dispose, and the listener is called only after the dialog is
        // gone.
        String label = ((ToggleButton) evt.target).text;
        dispose();
        if (listener != null)
          listener.accept(this, label);
        return true;
      }
      break;
    // Closing the window reports null, which no button reports as its label.
    case Event.WINDOW_DESTROY:
      dispose();
      if (listener != null)
        listener.accept(this, null);
      return true;
    }
    return super.handleEvent(evt);
  }
}
