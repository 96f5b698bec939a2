/*
 * A settings page that mirrors two AppContext flags: refresh copies them into the check boxes and
 * apply copies them back, so edits reach the context only when apply runs.
 */
package chat;

import java.awt.Checkbox;

/**
 * The settings dialog's fourth page: whether lines that name the reader are marked as such, and
 * whether the fonts page uses its alternate labels.
 */
public final class OptionsPanel extends FormPanel
{
  private AppContext options;
  private Checkbox mentionsBox;
  private Checkbox labelsBox;

  public OptionsPanel(AppContext context)
  {
    super(Localizer.getString(106), context);
    this.options = context;
    this.mentionsBox = new Checkbox(Localizer.getString(409));
    this.labelsBox = new Checkbox(Localizer.getString(410));
    // The empty label leaves the label column blank, so each check box's own text describes it.
    this.addLabeled("", this.mentionsBox);
    this.addLabeled("", this.labelsBox);
  }

  public final void refresh()
  {
    this.mentionsBox.setState(this.options.showMentions);
    this.labelsBox.setState(this.options.alternateLabels);
  }

  public final void apply()
  {
    this.options.showMentions = this.mentionsBox.getState();
    this.options.alternateLabels = this.labelsBox.getState();
  }
}
