package chat;

/**
 * The settings dialog's fourth page. It holds no controls of its own, so there is nothing to
 * refresh or apply.
 */
public final class OptionsPanel extends FormPanel
{
  public OptionsPanel(AppContext context)
  {
    super(Localizer.getString(106), context);
  }

  public final void refresh()
  {
  }

  public final void apply()
  {
  }
}
