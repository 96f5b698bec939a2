/*
 * Dialog titled with the client's name and holding appearance, chat, font and option forms; it
 * repacks whenever shown, so its size fits the current contents.
 */
package chat;

import java.awt.Frame;

public final class SettingsDialog extends FormDialog
{
  public final void setVisible(boolean visible)
  {
    if (visible)
      pack();
    
    super.setVisible(visible);
  }
  
  public SettingsDialog(Frame app, AppContext client)
  {
    super(app, Localizer.format(Localizer.getString(468), new String[] { client.name }), client);
    addForm(new AppearancePanel(client));
    addForm(new ChatSettingsPanel(client));
    addForm(new FontSettingsPanel(client));
    addForm(new OptionsPanel(client));
  }
}
