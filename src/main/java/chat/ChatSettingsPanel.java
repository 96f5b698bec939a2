/*
 * Keeps four controls in step with AppContext fields: a five-entry scroll mode choice and check
 * boxes for allowed, logging and notify. Only a change to notify is also sent through
 * options.send; the other values are just stored on options.
 */
package chat;

import java.awt.Checkbox;
import java.awt.Choice;

/**
 * Settings panel for one AppContext; refresh copies the client's options into the controls and
 * apply writes them back.
 */
public final class ChatSettingsPanel extends FormPanel
{
  private AppContext options;
  private Choice modeChoice;
  private Checkbox allowBox;
  private Checkbox logBox;
  private Checkbox notifyBox;

  public final void apply()
  {
    // Once refresh has disabled the box, allowed stays true whatever the box shows.
    this.options.allowed = this.allowBox.getState() || this.allowBox.isEnabled() == false;
    // The index follows the order the items were added, from 0 for string 403 to 4 for string 407.
    this.options.scrollMode = this.modeChoice.getSelectedIndex();
    this.options.logEnabled = this.logBox.getState();
    // A message goes out only on a change, so repeated applies with the same state send nothing.
    if (this.options.notify != this.notifyBox.getState())
    {
      this.options.notify = this.notifyBox.getState();
      Flags message;
      (message = new Flags(196865, 1)).put(0, 0, this.options.id);
      message.put(0, 1, this.options.notify);
      this.options.send(message);
    }
  }

  public final void refresh()
  {
    // Bit 61 or 62 forces allowed on: the box is checked and disabled so it cannot be cleared.
    if (Flags.hasFlag(this.options.bits, 61) || Flags.hasFlag(this.options.bits, 62))
    {
      this.allowBox.disable();
      this.allowBox.setState(true);
    }
    else
    {
      this.allowBox.setState(this.options.allowed);
    }
    this.logBox.setState(this.options.logEnabled);
    this.modeChoice.select(this.options.scrollMode);
    this.notifyBox.setState(this.options.notify);
  }

  /**
   * Returns the text for a control, picked from the current state for the allow and notify boxes;
   * any other target gives null.
   */
  public final String getLabel(Object target)
  {
    if (target == this.modeChoice)
    {
      return Localizer.getString(395);
    }
    if (target == this.allowBox)
    {
      if (this.allowBox.isEnabled())
      {
        return Localizer.getString(396);
      }
      return Localizer.getString(397);
    }
    if (target == this.notifyBox)
    {
      if (this.notifyBox.getState())
      {
        return Localizer.getString(398);
      }
      return Localizer.getString(399);
    }
    return null;
  }

  public ChatSettingsPanel(AppContext user)
  {
    super(Localizer.getString(105), user);
    this.modeChoice = new Choice();
    this.allowBox = new Checkbox(Localizer.getString(400));
    this.logBox = new Checkbox(Localizer.getString(401));
    this.notifyBox = new Checkbox(Localizer.getString(402));
    this.options = user;
    this.modeChoice.addItem(Localizer.getString(403));
    this.modeChoice.addItem(Localizer.getString(404));
    this.modeChoice.addItem(Localizer.getString(405));
    this.modeChoice.addItem(Localizer.getString(406));
    this.modeChoice.addItem(Localizer.getString(407));
    this.addLabeled(Localizer.getString(408), this.modeChoice);
    // The check boxes carry their own text, so their row labels are empty.
    this.addLabeled("", this.allowBox);
    this.addLabeled("", this.logBox);
    this.addLabeled("", this.notifyBox);
  }
}
