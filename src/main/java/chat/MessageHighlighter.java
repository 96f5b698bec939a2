/*
 * Scans a chat line once for link-like words, then merges them with per-rule text highlights into
 * one list of (start, end, color) triples sorted by start offset. findLinks fills linkRanges when
 * the object is built. applyHighlights combines those triples with matches from highlightRules
 * into mergedRanges, and can be run again after the rules change. Both arrays hold at most 25
 * triples (75 ints). The public fields carry layout and drawing state for whatever renders the
 * line.
 */
package chat;

import java.awt.Image;
import java.util.Hashtable;
import java.util.Vector;

public final class MessageHighlighter {

  public int     height;
  public int     rowCount;
  public int     linkCount;
  public int     pointerIndex;
  public int     senderId;
  public int     selectionEnd2;
  protected Image badge;
  protected Image sourceImage;
  public String  text;
  public String  sender;
  public Image   thumbnail;
  public int[]   rowOffsets;
  public int[]   linkRanges;
  public int[]   mergedRanges;
  public int     mergedCount;
  public boolean underlined;
  public boolean sticky;
  public boolean dirty;
  public boolean visible;
  public boolean muted;
  public Vector  highlightRules;
  public int     textColor = 0;
  public int     color = 0;
  public int     weight = 0;
  public int     pos;
  public boolean hidden;
  public int     style;
  public boolean wrapped;
  // How the view draws the line; set by the session that builds it.
  public Image   avatar;
  public Image   icon;
  public int     background;
  public int     showIcon;
  public boolean selfMessage;
  public boolean mentioned;
  public boolean hasBackground;
  public boolean largeSmileys;
  public boolean useImage;
  public boolean showAllSmileys;

  private void findLinks() {

    int         markerPos;
    int         searchFrom;
    int         wordStart;
    int         wordEnd;
    int         c;
    char        ch;

    linkCount = 0;
    searchFrom = 0;
    while (linkCount < 25) {
      // Takes whichever of "://" or "@" comes first from searchFrom; a missing "@" becomes
      // Integer.MAX_VALUE so it never wins.
      if ((markerPos = text.indexOf("://", searchFrom)) == -1) {
        markerPos = text.indexOf("@", searchFrom);
      } else {
        if ((wordStart = text.indexOf("@", searchFrom)) == -1) {
          wordStart = Integer.MAX_VALUE;
        }
        if (wordStart < markerPos) {
          markerPos = wordStart;
        }
      }
      if (markerPos == -1) {
        break;
      }
      // The word runs between the spaces (code 32) around the marker, or to the text's ends when
      // there is no space.
      wordStart = text.lastIndexOf(32, markerPos - 1);
      wordEnd = text.indexOf(32, markerPos + 1);
      if (wordStart == -1) {
        wordStart = 0;
      } else {
        wordStart ++;
      }
      if (wordEnd == -1) {
        wordEnd = text.length();
      }
      // Trims trailing punctuation so a link that ends a sentence leaves out the full stop or
      // quote.
      while (wordEnd > wordStart) {
        ch = text.charAt(wordEnd - 1);
        if (".:,!;>\"'?".indexOf(ch) != -1) {
          wordEnd --;
          continue;
        }
        break;
      }
      // start in the low 16 bits, end in the high 16 bits
      c = wordStart += (wordEnd << 16);
      wordStart = c & 65535;
      wordEnd = c >>> 16;
      // Keeps the word only if text precedes the marker, more than three characters follow it, and
      // a '.' lies after it; either way the search resumes past the word.
      if (wordStart < markerPos && wordEnd > markerPos + 3) {
        if (text.lastIndexOf('.', wordEnd) > markerPos) {
          linkRanges[linkCount * 3]     = wordStart;
          linkRanges[linkCount * 3 + 1] = wordEnd;
          linkRanges[linkCount * 3 + 2] = 255;
          linkCount ++;
        }
      }
      searchFrom = wordEnd + 1;
    }
  }

  /**
   * With rules, each non-overlapping match of a rule's "name" is stored with that rule's Integer
   * "color". Link triples follow with color 0, stopping at 25 triples. An insertion sort then
   * orders everything by start.
   */
  public final void applyHighlights() {

    Hashtable rule;
    int[]     ranges;
    int       r;
    int       l;
    String    needle;
    int       searchIndex;
    int       index;
    int       a;
    int       b;
    int       c;

    if (highlightRules == null) {
      mergedRanges = linkRanges;
      mergedCount  = linkCount;
      return;
    }
    mergedCount = 0;
    // An earlier call without rules may have left mergedRanges aliasing the link triples.
    if (mergedRanges == linkRanges) {
      mergedRanges = new int[75];
    }
    for (l = 0; l < highlightRules.size(); l ++) {

      rule = (Hashtable)highlightRules.elementAt(l);

      needle = (String)rule.get("name");
      // Skips a missing or empty name, since an empty needle would match without moving
      // searchIndex forward.
      if (needle != null) {
        if (needle.length() != 0) {

          searchIndex = 0;
          do {

            index = text.indexOf(needle, searchIndex);
            if (index == -1) {
              break;
            }
            if (mergedCount == 25) {
              break;
            }

            ranges = mergedRanges;
            // Resumes after the match, so in "aaaa" the needle "aa" matches at 0 and 2 only.
            searchIndex = index + needle.length();
            ranges[mergedCount * 3] = index;
            ranges[mergedCount * 3 + 1] = searchIndex;
            ranges[mergedCount * 3 + 2] = ((Integer)rule.get("color")).intValue();
            mergedCount ++;
          } while (index != -1);
        }
      }
    }

    // Links are copied only when some rule matched, and the copies lose their 255 marker.
    if ((l = mergedCount) > 0) {
      for (a = 0; a < linkCount && mergedCount < 25; a ++) {
        mergedRanges[(a + l) * 3] = linkRanges[a * 3];
        mergedRanges[(a + l) * 3 + 1] = linkRanges[a * 3 + 1];
        mergedRanges[(mergedCount * 3 + 2)] = 0;
        mergedCount ++;
      }
    } else {
      // Here mergedRanges aliases linkRanges, so the sort below reorders the link triples in
      // place.
      mergedRanges = linkRanges;
      mergedCount  = linkCount;
    }

    for (l = 0; l < mergedCount; l ++) {
      a = mergedRanges[l * 3];
      b = mergedRanges[l * 3 + 1];
      c = mergedRanges[l * 3 + 2];

      // Shifts only strictly greater starts, so triples with equal starts keep their order.
      for (r = l; r > 0 && mergedRanges[3 * (r - 1)] > a; r--) {
        mergedRanges[r * 3]     = mergedRanges[3 * (r - 1)];
        mergedRanges[r * 3 + 1] = mergedRanges[3 * (r - 1) + 1];
        mergedRanges[r * 3 + 2] = mergedRanges[3 * (r - 1) + 2];
      }

      mergedRanges[r * 3]     = a;
      mergedRanges[r * 3 + 1] = b;
      mergedRanges[r * 3 + 2] = c;
    }
  }

  /**
   * Takes the sender's name, id and textColor from the message.
   */
  public MessageHighlighter(String msg, ChatMessage user, Badge badge) {
    this(msg, user.name, badge, user.id);
    textColor = user.textColor;
  }

  public MessageHighlighter(String text, String sender, Badge badge, int senderId) {
      this(text, sender, false, badge, senderId, 0, 0);
  }

  /**
   * text must be non-null. Links are found only here, and applyHighlights must follow findLinks
   * because it reads linkRanges. highlightRules is still null at this point, so mergedRanges ends
   * up aliasing linkRanges until rules are set and applyHighlights runs again.
   */
  private MessageHighlighter(String text, String sender, boolean sticky, Badge badge, int senderId, int color, int style) {

      linkCount = 0;
      pointerIndex    = -1;
      selectionEnd2   = -1;

      rowOffsets      = new int[31];
      linkRanges      = new int[75];
      mergedRanges    = new int[75];

      rowOffsets[0]   = 0;
      this.text = text;

      this.sender     = sender;
      if (badge != null) {
          this.badge = badge.icon;
      }
      this.sticky        = sticky;
      this.senderId      = senderId;
      pos             = 0;
      hidden          = false;
      this.color     = color;
      this.style     = style;
      muted = false;
      findLinks();
      applyHighlights();
  }


  public MessageHighlighter(String text, ChatMessage user, boolean sticky, Badge badge, int color, int style) {
    this(text, user.name, sticky, badge, user.id, color, style);
    textColor = user.textColor;
  }
}
