/*
 * Shows a user's profile in a dialog that the constructor builds, packs and makes visible itself.
 * Values come from the user object and from one row of a packet. Each value present adds a bold
 * header and a value row to a bordered panel, and a fallback line appears when none is present.
 * Below the panel sit an optional message button and a close button. handleEvent maps those
 * buttons, a room link and URL links to dispose, moveToRoom, addMessage or openUrl.
 */
package chat;

import java.awt.Dimension;
import java.awt.Event;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.net.MalformedURLException;
import java.net.URL;

public final class UserInfoDialog extends BaseDialog {

  private LinkLabel      valueLabel;
  private ToggleButton   closeButton = new ToggleButton(70, 20);
  private ToggleButton   messageButton = new ToggleButton(115, 20);
  private WrappingLabel  roomLink;
  private ChatMessage    user;
  private AppContext     client;

  public final boolean handleEvent(Event event) {
    switch (event.id) {
      case Event.KEY_PRESS:
        // Enter and Escape both go through the close button, so the keyboard closes the
        // dialog the same way a click does.
        if (event.key == Event.ENTER || event.key == Event.ESCAPE) {
          closeButton.click();
          return true;
        }
        break;
      case Event.ACTION_EVENT:
        if (event.target == closeButton) {
          dispose();
          return true;
        } else if (event.target == roomLink) {
          client.moveToRoom((ChatUser)client.rooms.getByKey(user.roomId));
          return true;
        } else if (event.arg instanceof URL) {
          client.openUrl((URL)event.arg, "_blank");
          return true;
        } else if (event.target == messageButton) {
          // The dialog closes before the user is handed to addMessage.
          dispose();
          client.addMessage(null, user);
          return true;
        }
        break;
      default:
        break;
    }
    return super.handleEvent(event);
  }

  public UserInfoDialog(Frame owner, AppContext ui, ChatMessage user, Flags packet, int index) {
    super(owner, false);

    this.setBackground(ui.theme.background);
    this.user = user;
    client = ui;

    BorderedPanel panel = new BorderedPanel();
    panel.setBackground(ui.theme.panelBackground);
    panel.setForeground(ui.theme.panelForeground);
    Spacer space = new Spacer();
    String  nick;
    String  room;
    String  bio;
    String  location;
    String  country;
    String  roomName;
    String  pc;
    Badge   badge;
    GridBagConstraints constraints;
    GridBagLayout      layout;

    constraints = new GridBagConstraints();
    layout = new GridBagLayout();
    // Nick and room pass through applyFilters; room2, bio and location are shown as received.
    nick = ui.applyFilters(user.name);
    room = ui.applyFilters(packet.getValue(index, 0));
    String room2 = packet.getValue(index, 2);
    // When packet field 2 is null, room2 falls back to room, so both rows show the same text. When
    // both are null, neither row appears.
    if (room2 == null) {
      room2 = room;
    }
    bio = packet.getValue(index, 1);
    location = packet.getValue(index, 3);
    roomName = null;
    // roomId is used as the key into rooms. The room row appears only when that account
    // exists.
    Account roomAccount = (Room)ui.rooms.getByKey(user.roomId);
    if (roomAccount != null) {
      roomName = ui.applyFilters(roomAccount.name);
    }
    pc = null;
    int pcl;
    // -999 from getInt means no value, so that row is skipped.
    if ((pcl = packet.getInt(index, 1)) != -999) {
      pc = String.valueOf(pcl);
    }
    country = null;
    // Field 1 is checked first, so at most one of strings 367 and 368 is shown.
    if (packet.isSet(index, 1)) {
      country = Localizer.getString(367);
    } else if (packet.isSet(index, 0)) {
      country = Localizer.getString(368);
    }
    badge = (Badge)ui.badges.getByKey(user.badgeId);

    this.setResizable(false);
    this.setTitle(Localizer.format(Localizer.getString(369), new String[] {  nick }));
    this.setLayout(layout);
    // One GridBagLayout serves both the dialog and the panel. It keeps constraints per component,
    // so each setConstraints call applies to the container that component is added to.
    panel.setLayout(layout);

    constraints.insets = new Insets(3, 5, 3, 5);
    constraints.anchor = GridBagConstraints.NORTHWEST;
    // With a badge, its icon takes one cell and the nick fills the rest of the row. Without a
    // badge, the nick fills the row alone.
    constraints.gridwidth = 1;
    if (badge != null) {
      ImageLink img = new ImageLink();
      img.setImage(badge.icon);
      layout.setConstraints(img, constraints);
      panel.add(img);
    }
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    LinkLabel label = new LinkLabel(nick, (byte)0);
    label.setFont(Fonts.dialogPlain);
    layout.setConstraints(label, constraints);
    panel.add(label);

    constraints.weightx = 1.0;
    // fill 2 is HORIZONTAL. The spacer row with weightx 1.0 stretches the panel's width, then fill
    // and weight are reset so later labels keep their natural size.
    constraints.fill = 2;
    layout.setConstraints(space, constraints);
    panel.add(space);
    constraints.fill = 0;
    constraints.weightx = 0.0;
    boolean hasItem = false;
    if (room2 != null) {
      valueLabel = new LinkLabel(room2, (byte)0);
      LinkLabel header;

      header = new LinkLabel(Localizer.getString(370), (byte)0);

      header.setFont(Fonts.dialogBold);
      // Each row is a bold header spanning three columns, then the value taking the rest of the
      // row; the blocks below repeat this pattern.
      constraints.gridwidth = 3;
      layout.setConstraints(header, constraints);
      panel.add(header);
      constraints.gridwidth = GridBagConstraints.REMAINDER;
      layout.setConstraints(valueLabel, constraints);
      panel.add(valueLabel);
      hasItem = true;
    }
    if (room != null) {
        valueLabel = new LinkLabel(room, (byte)0);
        LinkLabel header;

        header = new LinkLabel(Localizer.getString(371), (byte)0);

        header.setFont(Fonts.dialogBold);
        constraints.gridwidth = 3;
        layout.setConstraints(header, constraints);
        panel.add(header);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        layout.setConstraints(valueLabel, constraints);
        panel.add(valueLabel);
        hasItem = true;
    }
    if (pc != null) {
      LinkLabel listItem;
      listItem = new LinkLabel(pc, (byte)0);
      LinkLabel header;

      header = new LinkLabel(Localizer.getString(375), (byte)0);

      header.setFont(Fonts.dialogBold);
      constraints.gridwidth = 3;
      layout.setConstraints(header, constraints);
      panel.add(header);
      constraints.gridwidth = GridBagConstraints.REMAINDER;
      layout.setConstraints(listItem, constraints);
      panel.add(listItem);
      hasItem = true;
    }
    if (country != null) {
      LinkLabel listItem;
      listItem = new LinkLabel(country, (byte)0);
      LinkLabel header;

      header = new LinkLabel(Localizer.getString(376), (byte)0);

      header.setFont(Fonts.dialogBold);
      constraints.gridwidth = 3;
      layout.setConstraints(header, constraints);
      panel.add(header);
      constraints.gridwidth = GridBagConstraints.REMAINDER;
      layout.setConstraints(listItem, constraints);
      panel.add(listItem);
      hasItem = true;
    }
    if (location != null) {
      WrappingLabel listItem;
      listItem = new WrappingLabel(location);
      LinkLabel header;

      header = new LinkLabel(Localizer.getString(377), (byte)0);

      header.setFont(Fonts.dialogBold);
      constraints.gridwidth = 3;
      layout.setConstraints(header, constraints);
      panel.add(header);
      constraints.gridwidth = GridBagConstraints.REMAINDER;
      layout.setConstraints(listItem, constraints);
      // A location that parses as a URL becomes a link. Otherwise the exception is ignored and it
      // stays plain text.
      try {
        listItem.setUrl(new URL(location));
      } catch (MalformedURLException e) {}
      panel.add(listItem);
      hasItem = true;
    }
    if (bio != null) {
      WrappingLabel listItem;
      listItem = new WrappingLabel(bio);
      LinkLabel header;

      header = new LinkLabel(Localizer.getString(378), (byte)0);

      header.setFont(Fonts.dialogBold);
      constraints.gridwidth = 3;
      layout.setConstraints(header, constraints);
      panel.add(header);
      constraints.gridwidth = GridBagConstraints.REMAINDER;
      layout.setConstraints(listItem, constraints);
      panel.add(listItem);
      hasItem = true;
    }
    if (roomName != null) {
      roomLink = new WrappingLabel(roomName);
      LinkLabel header;

      header = new LinkLabel(Localizer.getString(84), (byte)0);
      try {
        // "file:room" only marks the label as a link; its clicks are handled by the roomLink
        // branch of handleEvent.
        roomLink.setUrl(new URL("file:room"));
      } catch (MalformedURLException e) {
        e.printStackTrace();
      }
      header.setFont(Fonts.dialogBold);
      constraints.gridwidth = 3;
      layout.setConstraints(header, constraints);
      panel.add(header);
      constraints.gridwidth = GridBagConstraints.REMAINDER;
      layout.setConstraints(roomLink, constraints);
      panel.add(roomLink);
      hasItem = true;
    }
    // With no rows, a single bold line from string 389 fills the panel.
    if (!hasItem) {
      LinkLabel item;
      item = new LinkLabel(Localizer.getString(389), (byte)0);
      item.setFont(Fonts.dialogBold);
      constraints.gridwidth = GridBagConstraints.REMAINDER;
      layout.setConstraints(item, constraints);
      panel.add(item);
    }
    constraints.weightx = 1.0;
    constraints.fill = 1;
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    // The panel fills both ways and is the second-to-last row (RELATIVE gridheight), leaving the
    // final row to the buttons.
    constraints.gridheight = GridBagConstraints.RELATIVE;
    layout.setConstraints(panel, constraints);
    this.add(panel);

    constraints.fill = 0;
    constraints.anchor = GridBagConstraints.EAST;
    // Option 43 adds the message button, sized to its text width plus 20 by 20 px. It takes
    // RELATIVE width so the close button ends the row.
    if (ui.hasOption(43)) {
      Dimension size;

      constraints.weightx = 1.0;
      FontMetrics fm;
      constraints.gridwidth = GridBagConstraints.RELATIVE;
      messageButton.setText(Localizer.getString(390));
      fm   = messageButton.getFontMetrics(messageButton.getFont());
      size = new Dimension(fm.stringWidth(Localizer.getString(390)) + 20, 20);
      messageButton.resize(size.width, size.height);
      layout.setConstraints(messageButton, constraints);
      this.add(messageButton);
      constraints.weightx = 0.0;
    }

    constraints.gridwidth = GridBagConstraints.REMAINDER;
    closeButton.setText(Localizer.getString(2));
    FontMetrics metric = closeButton.getFontMetrics(closeButton.getFont());
    // Text 40 px wide gives a 60 x 20 button.
    Dimension size = new Dimension(metric.stringWidth(Localizer.getString(2)) + 20, 20);
    closeButton.resize(size.width, size.height);
    ButtonPanel buttonPanel = new ButtonPanel(closeButton);
    layout.setConstraints(buttonPanel, constraints);
    this.add(buttonPanel);

    // pack fixes the natural size, then setVisible shows the dialog from within the constructor.
    this.pack();
    this.setVisible(true);

    Dimension size2 = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension size3 = this.size();
    // A dialog wider than the screen minus 50 is narrowed: on an 800 px screen a 780 px dialog
    // becomes 750 px wide. Height is kept.
    if (size2.width < size3.width + 50) {
      this.resize(size2.width - 50, size3.height);
    }
  }
}
