/*
 * WordFilter copy that exposes its replacement text and name as the "replace" and "name"
 * properties, with a localized display name.
 */
package chat;

public final class Replacement extends WordFilter implements PropertyHolder
{
  public final boolean setProperty(String name, Object newValue)
  {
    // Unknown keys return false, so the caller sees that nothing was set; a value that is not a
    // String fails the cast with ClassCastException.
    if ("replace".equals(name))
    {
      this.replacement = (String)newValue;
      return true;
    }
    if ("name".equals(name))
    {
      this.name = (String)newValue;
      return true;
    }
    return false;
  }

  public final Object getProperty(String code)
  {
    if ("replace".equals(code))
    {
      return this.replacement;
    }
    if ("name".equals(code))
    {
      return this.name;
    }
    else
    {
      // Any other key falls through to WordFilter.
      return super.getProperty(code);
    }
  }

  public final String getDisplayName()
  {
    return Localizer.getString(437);
  }

  /**
   * Copies id, name, color and replacement; other fields keep their defaults.
   */
  public Replacement(WordFilter filter)
  {
    this(filter.id, filter.name);
    this.color = filter.color;
    this.replacement = filter.replacement;
  }

  private Replacement(int id, String label)
  {
    super(id, label);
  }
}
