/*
 * Modal dialog that lists the filters with flag 36, as Replacement copies, on a one-column board.
 * On Insert it appends a space and the selected item's name to the caller's text area. The list is
 * built once, from settings.filters, while the dialog is constructed. The close button disposes
 * the dialog, and a shared check box decides whether Insert also closes it.
 */
package chat;

import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Container;
import java.awt.Event;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.TextArea;

public final class StyleSelectDialog extends BaseDialog
{
  private TabBar board;
  private TextArea textArea;
  private CellRenderer replaceProperty;
  private ToggleButton closeButton;
  private ToggleButton insertButton;
  /**
   * Static and separate from EmoticonDialog's, so all style dialogs share this check box and its
   * state; it is created once, with the first dialog's text colour, and starts checked.
   */
  private static Checkbox closeAfterBox;
  private AppContext settings;

  public final boolean handleEvent(Event keyEvent)
  {
    switch (keyEvent.id)
    {
      case Event.ACTION_EVENT:
        if (keyEvent.target == closeButton)
        {
          this.dispose();
          return true;
        }
        if (keyEvent.target == insertButton)
        {
          try
          {
            // Board items are Replacements, so the cast to WordFilter holds; any exception from
            // the append or the dispose is ignored, and the event is still reported as handled.
            textArea.append(" " + ((WordFilter)board.getSelectedItem()).name);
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
      case Event.KEY_PRESS:
        // Escape goes through the close button.
        if (keyEvent.key == Event.ESCAPE)
        {
          closeButton.click();
          return true;
        }
        break;
    }
    // Other events, including a window close request, go to BaseDialog.
    return super.handleEvent(keyEvent);
  }

  private void loadEntries()
  {
    // Clearing first stops repeated loads from duplicating items.
    this.board.clear();
    for (int i = 0; i < this.settings.filters.size(); ++i)
    {
      WordFilter filter;
      if ((filter = (WordFilter)this.settings.filters.get(i)).hasFlag(36))
      {
        Replacement opt;
        // Each item is a new Replacement, so the board never holds the filter objects from
        // settings.
        this.board.addItem(opt = new Replacement(filter));
        // The filter's color value is used as its item color.
        this.board.setItemColors(opt, new Color(filter.color), Color.white, ColorChoice.offWhite);
      }
    }
  }

  public StyleSelectDialog(Frame parent, AppContext settings, TextArea entrySource)
  {
    super(parent, Localizer.getString(528), true);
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
    // One constraints object is reused; setConstraints stores a copy, so later changes leave
    // components already set as they were.
    GridBagConstraints layoutKey = new GridBagConstraints();
    GridBagLayout layoutMgr = new GridBagLayout();
    LinkLabel headerLabel = new LinkLabel(Localizer.getString(528), (byte)0);
    this.settings = settings;
    this.textArea = entrySource;
    this.setResizable(false);
    this.setLayout(layoutMgr);
    entryPanel.setLayout(layoutMgr);
    entryPanel.setBackground(settings.theme.panelBackground);
    entryPanel.setForeground(settings.theme.textColor);
    layoutKey.insets = new Insets(1, 5, 1, 5);
    layoutKey.gridwidth = 0;
    layoutKey.anchor = 17;
    headerLabel.setFont(Fonts.sansPlain);
    layoutMgr.setConstraints(headerLabel, layoutKey);
    entryPanel.add(headerLabel);
    layoutKey.fill = 2;
    layoutKey.weightx = 1.0;
    layoutMgr.setConstraints(divider, layoutKey);
    entryPanel.add(divider);
    layoutKey.gridwidth = 3;
    layoutKey.fill = 0;
    layoutKey.weightx = 0.0;
    // The column is titled with string 98 and reads the "replace" property, which
    // Replacement.getProperty supplies.
    this.replaceProperty = new CellRenderer(Localizer.getString(98), "replace");
    this.board = new TabBar();
    this.board.addTab(this.replaceProperty);
    this.board.activate();
    this.replaceProperty.sortable = false;
    Container boardPanel = new Panel();
    GridBagConstraints boardLayoutKey = new GridBagConstraints();
    GridBagLayout boardLayoutMgr = new GridBagLayout();
    boardPanel.setLayout(boardLayoutMgr);
    // Inside boardPanel the view fills both ways (fill 1 is BOTH) with full weight, so it takes
    // all the panel's space; gridheight 0 is REMAINDER.
    boardLayoutKey.insets = new Insets(4, 4, 4, 4);
    boardLayoutKey.gridwidth = -1;
    boardLayoutKey.gridheight = 0;
    boardLayoutKey.weighty = 1.0;
    boardLayoutKey.weightx = 1.0;
    boardLayoutKey.fill = 1;
    // The board is sized and filled before the BoardView wraps it.
    this.board.setSize(250, 220);
    this.loadEntries();
    BoardView boardView = new BoardView(this.board);
    boardLayoutMgr.setConstraints(boardView, boardLayoutKey);
    boardPanel.add(boardView);
    layoutKey.weightx = 1.0;
    layoutKey.weighty = 1.0;
    // boardPanel is centred (anchor 10) and stretches with full weight inside entryPanel.
    layoutKey.anchor = 10;
    layoutKey.fill = 1;
    layoutKey.gridwidth = 0;
    layoutMgr.setConstraints(boardPanel, layoutKey);
    entryPanel.add(boardPanel);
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
    // Anchor 13 is EAST; the close button gets RELATIVE width (-1) and the insert button
    // REMAINDER, which ends the bottom row.
    layoutKey.anchor = 13;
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
}
