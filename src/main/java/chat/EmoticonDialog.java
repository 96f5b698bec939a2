/*
 * Modal dialog that shows every registered Smiley in a picture grid. On Insert it appends a space
 * and the selected smiley's name to the caller's text area. The grid is filled once, while the
 * dialog is built, from a snapshot of the Smiley registry. The close button disposes the dialog,
 * and a shared check box decides whether Insert also closes it.
 */
package chat;

import java.awt.Checkbox;
import java.awt.Event;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.TextArea;
import java.util.Enumeration;

public final class EmoticonDialog extends BaseDialog
{
  private PictureGridPanel smileyGrid;
  private EntryList smileys;
  private ToggleButton closeButton;
  private ToggleButton insertButton;
  /**
   * Static, so every EmoticonDialog shares one check box and its state; it is created once, with
   * the first dialog's text colour, and starts checked.
   */
  private static Checkbox closeAfterBox;
  private TextArea textArea;

  public final boolean handleEvent(Event keyEvent)
  {
    switch (keyEvent.id)
    {
      // Escape goes through the close button.
      case Event.KEY_PRESS:
        if (keyEvent.key == Event.ESCAPE)
        {
          closeButton.click();
          return true;
        }
        break;
      case Event.ACTION_EVENT:
        if (keyEvent.target == closeButton)
        {
          this.dispose();
          return true;
        }
        if (keyEvent.target == insertButton)
        {
          // Any exception from the append or the dispose is ignored, and the event is reported as
          // handled either way.
          try
          {
            textArea.append(" " + smileyGrid.getSelectedItem().name);
            if (closeAfterBox.getState())
            {
              this.dispose();
            }
          }
          catch (Exception exc)
          {}
          return true;
        }
        break;
      // A window close request is handled like Escape.
      case Event.WINDOW_DESTROY:
        closeButton.click();
        return true;
    }
    // All other events go to BaseDialog.
    return super.handleEvent(keyEvent);
  }

  public EmoticonDialog(Frame parent, AppContext settings, TextArea entrySource)
  {
    super(parent, Localizer.getString(531), true);
    super.focusedComponent = new ToggleButton(80, 20);
    this.closeButton = new ToggleButton(80, 20);
    this.insertButton = new ToggleButton(80, 20);
    if (closeAfterBox == null)
    {
      closeAfterBox = new Checkbox(Localizer.getString(529));
      closeAfterBox.setForeground(settings.theme.textColor);
      closeAfterBox.setState(true);
    }
    this.setBackground(settings.theme.background);
    BorderedPanel entryPanel = new BorderedPanel();
    Spacer divider = new Spacer();
    // One constraints object is reused for every component; setConstraints stores a copy, so later
    // changes to layoutKey leave components already set unchanged.
    GridBagConstraints layoutKey = new GridBagConstraints();
    // One manager lays out both the dialog and entryPanel, because GridBagLayout keeps its
    // constraints per component.
    GridBagLayout layoutMgr = new GridBagLayout();
    LinkLabel headerLabel = new LinkLabel(Localizer.getString(531), (byte)0);
    this.textArea = entrySource;
    this.setResizable(false);
    this.setLayout(layoutMgr);
    entryPanel.setLayout(layoutMgr);
    entryPanel.setBackground(settings.theme.panelBackground);
    entryPanel.setForeground(settings.theme.textColor);
    layoutKey.insets = new Insets(1, 5, 1, 5);
    // gridwidth 0 is REMAINDER, which ends the row; anchor 17 is WEST.
    layoutKey.gridwidth = 0;
    layoutKey.anchor = 17;
    headerLabel.setFont(Fonts.sansPlain);
    layoutMgr.setConstraints(headerLabel, layoutKey);
    entryPanel.add(headerLabel);
    // fill 2 is HORIZONTAL, so the divider stretches across the panel.
    layoutKey.fill = 2;
    layoutKey.weightx = 1.0;
    layoutMgr.setConstraints(divider, layoutKey);
    entryPanel.add(divider);
    layoutKey.gridwidth = 3;
    layoutKey.fill = 0;
    layoutKey.weightx = 0.0;
    this.smileys = new EntryList(1000);
    this.smileyGrid = new PictureGridPanel(settings);
    this.smileyGrid.setSize(350, 200);
    // The grid is emptied before loading, so it holds only the smileys from this load.
    this.smileyGrid.model.clear();
    this.loadEmoticons();
    layoutKey.weightx = 1.0;
    layoutKey.weighty = 1.0;
    // Anchor 10 (CENTER), fill 1 (BOTH) and full weights let the grid take the spare space.
    layoutKey.anchor = 10;
    layoutKey.fill = 1;
    layoutKey.gridwidth = 0;
    layoutMgr.setConstraints(this.smileyGrid, layoutKey);
    entryPanel.add(this.smileyGrid);
    layoutKey.weightx = 0.0;
    layoutKey.weighty = 0.0;
    layoutKey.insets = new Insets(5, 5, 5, 5);
    layoutKey.gridwidth = 0;
    layoutKey.fill = 1;
    layoutKey.weightx = 1.0;
    layoutKey.weighty = 1.0;
    layoutMgr.setConstraints(entryPanel, layoutKey);
    this.add(entryPanel);
    layoutKey.insets = new Insets(2, 5, 2, 5);
    layoutKey.gridwidth = -2;
    layoutKey.weightx = 1.0;
    layoutKey.fill = 0;
    layoutMgr.setConstraints(closeAfterBox, layoutKey);
    this.add(closeAfterBox);
    layoutKey.insets = new Insets(2, 5, 2, 5);
    layoutKey.anchor = 13;
    // Anchor 13 is EAST; the close button gets RELATIVE width (-1) and the insert button
    // REMAINDER, which ends the bottom row.
    layoutKey.gridwidth = -1;
    layoutKey.weightx = 1.0;
    layoutKey.fill = 0;
    this.closeButton.setText(Localizer.getString(95));
    this.closeButton.fitToText();
    layoutMgr.setConstraints(this.closeButton, layoutKey);
    this.add(this.closeButton);
    layoutKey.gridwidth = 0;
    layoutKey.weightx = 0.0;
    this.insertButton.setText(Localizer.getString(530));
    this.insertButton.fitToText();
    layoutMgr.setConstraints(this.insertButton, layoutKey);
    this.add(this.insertButton);
    // pack fits the non-resizable dialog to its components' preferred sizes.
    this.pack();
  }

  /**
   * The registry is copied into smileys first, and the grid is filled from that list rather than
   * the live registry.
   */
  private void loadEmoticons()
  {
    // Clearing first stops repeated loads from duplicating entries.
    this.smileys.clear();
    Enumeration items = Smiley.all();
    while (items.hasMoreElements())
    {
      this.smileys.add((Smiley)items.nextElement());
    }
    for (int i = 0; i < this.smileys.size(); ++i)
    {
      this.smileyGrid.model.add((Smiley)this.smileys.get(i));
    }
  }
}
