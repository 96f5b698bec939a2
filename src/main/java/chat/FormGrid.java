/*
 * Keeps a Choice and a CardLayout panel in step: addForm appends to both under the same index, and
 * showForm or a pick from the Choice moves both to that index.
 */
package chat;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Choice;
import java.awt.Event;
import java.awt.Image;
import java.awt.Panel;

/**
 * Shows one FormPanel page at a time; a choice above the pages picks which, by the order they
 * were added.
 */
public final class FormGrid extends Panel
{
  private Choice pageChoice = new Choice();
  private Panel pages = new Panel();
  private CardLayout cards = new CardLayout();

  public FormGrid(AppContext context)
  {
    setLayout(new BorderLayout(0, 4));
    pages.setLayout(cards);
    pageChoice.setBackground(Color.white);
    add("North", pageChoice);
    add("Center", pages);
  }

  /**
   * Pages are filed under their index, since their names need not differ.
   */
  public final void addForm(String name, FormPanel form, Image icon, String hint)
  {
    // The key is the item count before the add, so the first page is filed under "0", matching the
    // index getSelectedIndex later reports.
    pages.add(String.valueOf(pageChoice.getItemCount()), form);
    pageChoice.addItem(name);
  }

  public final void showForm(int index)
  {
    // Selecting here keeps the Choice in step when a page is shown from code rather than picked by
    // the user.
    pageChoice.select(index);
    cards.show(pages, String.valueOf(index));
  }

  public final boolean action(Event event, Object arg)
  {
    if (event.target == pageChoice)
    {
      showForm(pageChoice.getSelectedIndex());
      return true;
    }
    return super.action(event, arg);
  }
}
