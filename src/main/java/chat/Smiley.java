/*
 * Emoticon account with an image, kept in a static registry keyed by name. register adds or
 * removes entries, and the three scan methods run over all registered smileys. The scans count a
 * match only when whitespace or an end of the text lies on both sides of it.
 */
package chat;

import java.awt.FontMetrics;
import java.awt.Image;
import java.util.Enumeration;
import java.util.Hashtable;

public final class Smiley extends Account
{
  public String imageUrl;
  public Image image;
  /**
   * Maps each name to its Smiley; register stores only smileys with a name and an image URL.
   */
  private static Hashtable registry = new Hashtable();

  // A position outside the text or holding whitespace counts as a word boundary.
  private static boolean isWordBoundary(String text, int pos)
  {
    // Character.isSpace accepts only space, tab, newline, form feed and carriage return.
    if (pos >= 0 && pos < text.length() && Character.isSpace(text.charAt(pos)) == false)
    {
      return false;
    }
    return true;
  }

  public final Object getProperty(String code)
  {
    if ("image".equals(code))
    {
      return this.image;
    }
    else
    {
      return super.getProperty(code);
    }
  }

  public final String getDisplayName()
  {
    return null;
  }

  public static int measureSmileys(String text, FontMetrics data)
  {
    Enumeration smileys = all();
    int widthTotal = 0;
    while (smileys.hasMoreElements())
    {
      Smiley smiley = (Smiley)smileys.nextElement();
      int countForSmiley = 0;
      int p;
      // Each search resumes one character past the last hit, so overlapping matches are found; for
      // ":) :)" and ":)" the hits at 0 and 3 are both bounded, which adds twice the name's width.
      for (p = text.indexOf(smiley.name, 0); p != -1; p = text.indexOf(smiley.name, p))
      {
        if (isWordBoundary(text, p - 1) && isWordBoundary(text, p + (smiley.name).length()))
        {
          ++countForSmiley;
        }
        ++p;
      }
      widthTotal += countForSmiley * data.stringWidth(smiley.name);
    }
    return widthTotal;
  }

  public static int countSmileys(String text)
  {
    Enumeration smileys = all();
    int countTotal = 0;
    while (smileys.hasMoreElements())
    {
      Smiley smiley = (Smiley)smileys.nextElement();
      int countForSmiley = 0;
      int p;
      for (p = text.indexOf(smiley.name, 0); p != -1; p = text.indexOf(smiley.name, p))
      {
        if (isWordBoundary(text, p - 1) && isWordBoundary(text, p + (smiley.name).length()))
        {
          ++countForSmiley;
        }
        ++p;
      }
      countTotal += countForSmiley;
    }
    return countTotal;
  }

  /**
   * Returns the lowest position at or after start where any smiley matches with boundaries, or -1;
   * the search for a smiley stops once its hits pass the best position found so far.
   */
  public static int findSmileyIndex(String text, int start)
  {
    Enumeration smileys = all();
    int earliest = text.length();
    while (smileys.hasMoreElements())
    {
      Smiley smiley = (Smiley)smileys.nextElement();
      for (int p = text.indexOf(smiley.name, start); p != -1 && p < earliest;)
      {
        if (isWordBoundary(text, p - 1) && isWordBoundary(text, p + (smiley.name).length()))
        {
          earliest = p;
          break;
        }
        p = text.indexOf(smiley.name, p + 1);
      }
    }
    // earliest starts at text.length(), so an unchanged value means nothing matched.
    if (earliest != text.length())
    {
      return earliest;
    }
    return -1;
  }

  public static synchronized void register(Smiley smiley)
  {
    String key = smiley.name;
    // Flag 63 marks a removal: first by name, and if nothing is stored under that name, by
    // removing the first entry with the same id.
    if (smiley.hasFlag(63))
    {
      if (registry.remove(key) == null)
      {
        Enumeration smileys = all();
        while (smileys.hasMoreElements())
        {
          Account entry;
          if ((entry = (Smiley)smileys.nextElement()) != null && entry.id == smiley.id)
          {
            registry.remove(entry.name);
            break;
          }
        }
      }
    }
    else if (key != null && smiley.imageUrl != null)
    {
      // A new entry replaces any smiley already stored under the same name.
      registry.put(key, smiley);
    }
  }

  public static synchronized Smiley lookup(String name)
  {
    return (Smiley)registry.get(name);
  }

  public static synchronized Enumeration all()
  {
    return registry.elements();
  }

  public Smiley(int id, String name)
  {
    super(id, name);
  }
}
