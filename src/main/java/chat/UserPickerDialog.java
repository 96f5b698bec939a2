/*
 * Modal dialog that lists other users in a three-column table (a checkbox, an icon and a name) and
 * sends one record naming the listed targets. refreshUsers rebuilds the list from client.roomUsers
 * under that collection's lock. Only users in the client's room are listed unless the checkbox is
 * set, some users are filtered out by flags, and each row is given colours and a style. It finally
 * drops users already in the chat state's user list. On OK, the items with flag 125 are counted
 * and a Flags record is filled with one row per such item. That record is sent through the client
 * and the dialog closes; with no such item, a notice dialog opens instead. dispose empties the
 * list and the cache.
 */
package chat;

import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Container;
import java.awt.Event;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Panel;

/**
 * A dialog box which allows for selection of a user or users from the
 * visible users in a room.
 */
public final class UserPickerDialog extends BaseDialog
{
    private ToggleButton okButton;
    private ToggleButton cancelButton;
    private AppContext client;
    /**
     * Kept so that the notice dialog shown on OK has the same parent frame.
     */
    private Frame parentFrame2;
    private ChatState chatState;
    private TabBar userList;
    private Checkbox showAllBox;
    /**
     * Options keyed by user id; findUser reads it so that a refresh reuses the same option object
     * for a user instead of making a new one.
     */
    private EntryList cache;

    public final boolean handleEvent(Event event)
    {
        switch (event.id) {
        case Event.KEY_PRESS:
            // Enter or the configured return key triggers OK, and Escape triggers cancel.
            if (event.key == '\n' || event.key == DisplayState.confirmKey) {
                okButton.click();
                return true;
            } else if (event.key == Event.ESCAPE) {
                cancelButton.click();
                return true;
            }
            break;
        case Event.ACTION_EVENT:
            if (event.target == okButton) {
                // An empty list makes OK do nothing, and the dialog stays open.
                if (userList.getItemCount() == 0)
                    return true;

                Account target;
                // A first pass counts the eligible items so the record can be sized exactly. The
                // second pass must use the same test so that useTargetCount ends equal to that
                // size. Example: 5 items with 3 eligible give rows 0, 1 and 2.
                int sendableTargetCount = 0;
                int itemCount = userList.getItemCount();
                for (int i = 0; i < itemCount; ++i) {
                    target = (Account) userList.getItem(i);
                    if (target != null && target.hasFlag(125))
                        ++sendableTargetCount;
                }

                // With no eligible item, only the notice is shown and the picker stays open.
                if (sendableTargetCount == 0) {
                    new ButtonDialog(parentFrame2,
                                     Localizer.getString(1),
                                     Localizer.getString(653),
                                     client).setVisible(true);
                    return true;
                }

                int roomId = chatState.getRoomId();
                // Each filled entry pairs the current room id (column 0) with a target id
                // (column 1).
                Flags newEvent =
                        new Flags(132866,
                                      sendableTargetCount);
                // The record carries -1 for sender and target, and the client's own id as owner.
                newEvent.fromId = -1;
                newEvent.target = -1;
                newEvent.ownerId = client.id;
                int useTargetCount = 0;
                for (int i = 0; i < itemCount; ++i) {
                    target = (Account) userList.getItem(i);
                    if (target == null || !target.hasFlag(125))
                        continue;

                    newEvent.put(useTargetCount, 0, roomId);
                    newEvent.put(useTargetCount, 1, target.id);
                    ++useTargetCount;
                }

                // The dialog closes only after the record has been handed to send.
                client.send(newEvent);

                dispose();

            } else if (event.target == cancelButton)
                dispose();

            else if (event.target == showAllBox)
                refreshUsers(showAllBox.getState());

            // Every ACTION_EVENT is consumed here, including those from other targets.
            return true;
        }

        return super.handleEvent(event);

    } /* handleEvent */

    /**
     * The list and cache are emptied before the window is released.
     */
    public final void dispose()
    {
        userList.clear();
        cache.clear();
        super.dispose();
    }

    /**
     * Toggling the checkbox both adds and removes rows. Users outside the client's room are
     * removed when show-all is off. Entries with id -999 and the client's own entry are never
     * touched.
     */
    private void refreshUsers(boolean showAll)
    {
        RoomUser user;

        // The roomUsers lock is held for the whole pass, with the userList lock taken inside it,
        // so the lock order is roomUsers then userList.
        synchronized (client.roomUsers) {
            for (int i = 0;
                 i < client.roomUsers.size();
                 ++i) {
                user = (RoomUser) client.roomUsers.get(i);
                if (user.id != -999 && user.id != client.id) {

                    SelectableOption option = (SelectableOption) findUser(user.id);
                    if (option == null)
                        option = new SelectableOption(user);

                    /*
                     * Unless all users are shown, only users with
                     * the client's roomId are listed.
                     */
                    if (showAll
                        || user.roomId == client.roomId) {

                        // The option is cached before the flag checks, so a user skipped by them
                        // can still be found by findUser later.
                        cache.add(option);
                        synchronized (userList) {
                            int idx;
                            Color foregroundColor;
                            Color highlightColor;
                            Color backgroundColor;

                            // A continue here skips both the insert and the removal, so an
                            // existing row for this user is left as it was.
                            if ((!client.hasFlag(24))
                                && option.hasFlag(23)) {

                                continue;
                            }

                            if ((!client.hasFlag(52))
                                && option.hasFlag(18)
                                && (option.id != client.id)) {

                                continue;
                            }

                            // Adds a new row, or replaces the row at its current index, so one
                            // user never appears twice.
                            if ((idx = userList.indexOfItem(option)) == -1)
                                userList.addItem(option);

                            else
                                userList.setItemAt(option, idx);

                            // The style passed on is 2 for flags 25 and 18, otherwise 1 for flags
                            // 24 and 23, otherwise 0; the first match wins.
                            int boldItalic = 0;

                            if (option.hasFlag(25)
                                && option.hasFlag(18))
                                boldItalic = 2;

                            else if (option.hasFlag(24)
                                     && option.hasFlag(23))
                                boldItalic = 1;


                            // Colour precedence is highlighted, then textColor, then the
                            // default. A backgroundColor value of 0 means 0xeeeeee.
                            if (option.highlighted) {
                                foregroundColor = Color.red;
                                highlightColor = Color.pink;
                                backgroundColor = new Color(0xeeeeee);

                            } else if (option.textColor != 0) {
                                foregroundColor = new Color(option.textColor);
                                highlightColor = new Color(0x99ccff);
                                backgroundColor =
                                        new Color(option.backgroundColor == 0
                                                  ? 0xeeeeee
                                                  : option.backgroundColor);

                            } else {
                                foregroundColor = Color.black;
                                highlightColor = Color.white;
                                backgroundColor =
                                        new Color(option.backgroundColor == 0
                                                  ? 0xeeeeee
                                                  : option.backgroundColor);
                            }

                            userList.setItemColorsAt(option,
                                                     foregroundColor,
                                                     highlightColor,
                                                     backgroundColor,
                                                     boldItalic);

                            // The enabled state is set directly from muted.
                            if (option.muted)
                                userList.setItemEnabled(option, true);
                            else
                                userList.setItemEnabled(option, false);
                        }

                    } else
                        removeFromList(option);
                }
            }
        }

        // After a rebuild, users already in the chat state's list are taken out again; only users
        // found in the cache are taken out.
        TabBar targetUsers = chatState.getUsers();
        int itemCount = targetUsers.getItemCount();
        for (int i = 0; i < itemCount; ++i) {
            Account account;

            account = (Account) targetUsers.getItem(i);
            if (account != null) {
                SelectableOption option;

                // Users with no cached option have no row to remove.
                option = (SelectableOption) findUser(account.id);
                if (option != null)
                    removeFromList(option);
            }
        }

    } /* refreshUsers(boolean showAll) */

    private boolean removeFromList(SelectableOption option)
    {
        // refreshUsers ignores the returned boolean.
        return userList.removeItem(option);
    } /* removeFromList(SelectableOption) */

    private Account findUser(int id)
    {
        return (Account) cache.getByKey(id);

    } /* findUser(int id) */

    public UserPickerDialog(Frame parentFrame,
                            AppContext client,
                            ChatState chatState)
    {
        super(parentFrame, Localizer.getString(652), true);
        parentFrame2 = parentFrame;

        okButton = new ToggleButton(80, 20);
        cancelButton = new ToggleButton(80, 20);

        // Created before refreshUsers runs at the end of the constructor, which fills it.
        cache = new EntryList(1000);

        this.chatState = chatState;
        setBackground(client.theme.background);
        setForeground(client.theme.foreground);

        this.client = client;

        showAllBox = new Checkbox(Localizer.getString(274));
        userList = new TabBar();
        userList.setSize(250, 250);

        // One GridBagLayout serves both the dialog and the inner panel; constraints are stored per
        // component, so sharing it works.
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints con = new GridBagConstraints();
        Container borderContainer = new Panel();
        BoardView listView;

        setResizable(false);
        setLayout(layout);
        borderContainer.setLayout(layout);

        con.weightx = 1.0;
        con.insets = new Insets(0, 0, 0, 0);
        // REMAINDER ends the row, so the checkbox sits alone on the first row.
        con.gridwidth = GridBagConstraints.REMAINDER;
        layout.setConstraints(showAllBox, con);
        add(showAllBox);

        con.insets = new Insets(2, 2, 2, 2);

        con.anchor = GridBagConstraints.WEST;
        con.gridwidth = GridBagConstraints.REMAINDER;

        listView = new BoardView(userList);
        layout.setConstraints(listView, con);
        borderContainer.add(listView);

        layout.setConstraints(borderContainer, con);
        add(borderContainer);

        con.weightx = 1.0;
        con.anchor = GridBagConstraints.EAST;
        // RELATIVE makes cancel the next-to-last cell, and the OK panel with REMAINDER ends that
        // row.
        con.gridwidth = GridBagConstraints.RELATIVE;

        cancelButton.setText(Localizer.getString(3));
        cancelButton.fitToText();
        layout.setConstraints(cancelButton, con);
        add(cancelButton);

        // Only the cancel cell has weight, so extra width goes to it, and its EAST anchor pushes
        // both buttons to the right.
        con.weightx = 0.0;
        con.gridwidth = GridBagConstraints.REMAINDER;

        okButton.setText(Localizer.getString(2));
        okButton.fitToText();

        ButtonPanel okButtonPanel = new ButtonPanel(okButton);
        layout.setConstraints(okButtonPanel, con);
        add(okButtonPanel);

        CellRenderer iconTab = new CellRenderer(null, "icon");
        CellRenderer userTab =
                new CellRenderer(Localizer.getString(5), "name");
        ItemButton checkBox = new ItemButton("select");

        iconTab.setColumnWidth(28);
        iconTab.setHeaderWidth(0);

        userTab.sortable = true;

        userList.activate();
        // The order of the addTab calls sets the column order: checkbox, icon, then name.
        userList.addTab(checkBox);

        checkBox.setMultipleSelection(true);

        userList.addTab(iconTab);
        userList.addTab(userTab);
        userList.setSelectedTab(userTab);
        userList.setRowHeight(26);

        // The earlier true is overridden here by client flag 21.
        checkBox.setMultipleSelection(this.client.hasFlag(21));

        pack();
        // Runs after pack; the checkbox starts unset, so at first only users in the client's room
        // are listed.
        refreshUsers(showAllBox.getState());

    } /* UserPickerDialog(frame, chatClient) */
}
