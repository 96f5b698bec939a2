/*
 * Builds an entry around a new ChatView and gives only its input area a localized label.
 */
package chat;

public final class ListEntry extends AbstractEntry implements Labeler {

  public final String getLabel(Object p) {
    if (p == inputArea) {
      return Localizer.getString(438);
    } else {
      return null;
    }
  }

  public ListEntry(AppContext app, int id) {
    super(app, id, new ChatView(app, false));
  }
}
