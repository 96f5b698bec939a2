/*
 * Asks the user to confirm a move to another room and, on OK, sends a "moveme" request through the
 * session. The constructor lays out a message, an optional masked password field and Cancel and OK
 * buttons. handleEvent routes keys to those buttons and turns their clicks into either a send or a
 * dismissal. Either button sets confirmed, which decides whether a window-close event is honoured.
 */
package chat;

import java.awt.Component;
import java.awt.Event;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.TextField;

/**
 * Modal dialog asking to confirm a move to room. With option 56 there is no password field
 * and "=1" is sent instead.
 */
public final class MoveRoomDialog extends BaseDialog {

    private ToggleButton okButton       = new ToggleButton(80, 20);
    private ToggleButton cancelButton   = new ToggleButton(80, 20);
    private TextField    passwordField  = new TextField(15);
    private ChatUser     room;
    private AppContext   session;
    /**
     * Stays false until OK or Cancel runs, so a close from the window frame is refused before
     * then.
     */
    private boolean      confirmed = false;


    public final boolean handleEvent(Event event) {
        switch (event.id) {
            case Event.WINDOW_DESTROY:
                // An unconfirmed close returns false without reaching BaseDialog's handler, so the
                // dialog stays open.
                if (confirmed) {
                    return super.handleEvent(event);
                } else {
                    return false;
                }
            // Enter or the configured confirm key acts as OK, and Escape acts as
            // Cancel.
            case Event.KEY_PRESS:
                if (event.key == 10 || event.key == DisplayState.confirmKey) {
                    okButton.click();
                    return true;
                } else if (event.key == Event.ESCAPE) {
                    cancelButton.click();
                    return true;
                }
                break;
            case Event.ACTION_EVENT:
                if (event.target == okButton) {
                    Flags flags;

                    // Builds the request packet with the session id put first. For room id 12 and
                    // password "abc" the text entry is "moveme=12=abc".
                    flags = new Flags(66305, 1);
                    flags.target = -1;
                    flags.ownerId = session.id;
                    flags.put(0, 0, session.id);
                    if (!session.hasOption(56)) {
                        flags.put(0, 0, new StringBuffer().append("moveme=").append(String.valueOf(room.id)).append("=").append(passwordField.getText()).toString());
                    } else {
                        flags.put(0, 0, new StringBuffer().append("moveme=").append(String.valueOf(room.id)).append("=1").toString());
                    }
                    session.send(flags);
                    // Set before dispose, so any later window-close event passes through to
                    // BaseDialog.
                    confirmed = true;
                    dispose();
                } else if (event.target == cancelButton) {
                    confirmed = true;
                    dispose();
                    // On cancel, a refresh is requested when roomId is -999 or the session
                    // is not ready.
                    if (session.roomId == -999 || !session.ready) {
                        session.requestRefresh();
                    }
                }
                // Every action event is consumed here, even one from another target.
                return true;
            default:
                break;
        }
        return super.handleEvent(event);
    }

    public MoveRoomDialog(Frame owner, AppContext session, ChatUser room) {
        // The title string depends on option 56, matching the label text and password choice
        // below.
        super(owner, session.hasOption(56) ? Localizer.getString(540) : Localizer.getString(541), true);

        this.setBackground(session.theme.panelBackground);
        this.setForeground(session.theme.panelForeground);
        this.setResizable(false);
        this.session = session;
        Spacer space = new Spacer();
        GridBagConstraints constraints = new GridBagConstraints();
        GridBagLayout layout = new GridBagLayout();
        Component panel;
        WrappingLabel label;

        if (this.session.hasOption(56)) {
            label = new WrappingLabel(Localizer.format(Localizer.getString(543), new String[] {room.name}));
        } else {
            label = new WrappingLabel(Localizer.format(Localizer.getString(542), new String[] {room.name}));
        }

        this.room = room;
        okButton.setText(Localizer.getString(2));
        okButton.fitToText();
        this.setLayout(layout);

        // The first two rows span the full width: the message label, then a spacer whose weightx
        // 1.0 takes up spare width.
        constraints.insets = new Insets(1, 5, 1, 5);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        label.setFont(Fonts.sansPlain);
        layout.setConstraints(label, constraints);
        this.add(label);

        constraints.weightx = 1.0;
        layout.setConstraints(space, constraints);
        this.add(space);

        // The password field is wrapped in BoardView and centred in its own row. Echo character
        // '*' masks what is typed.
        if (!this.session.hasOption(56)) {

            constraints.insets = new Insets(6, 6, 6, 6);
            constraints.anchor = GridBagConstraints.CENTER;
            constraints.fill = GridBagConstraints.NONE;
            passwordField.setEchoCharacter('*');
            panel = new BoardView(passwordField);
            layout.setConstraints(panel, constraints);
            this.add(panel);
        }

        // Cancel takes RELATIVE width, anchored east, so it sits just before OK, which ends the
        // row inside a ButtonPanel.
        constraints.insets = new Insets(2, 5, 4, 5);
        constraints.anchor = GridBagConstraints.EAST;
        constraints.gridwidth = GridBagConstraints.RELATIVE;
        constraints.fill = GridBagConstraints.NONE;
        constraints.weightx = 1.0;
        constraints.weighty = 0.0;
        cancelButton.setText(Localizer.getString(3));
        cancelButton.fitToText();
        layout.setConstraints(cancelButton, constraints);
        this.add(cancelButton);
        constraints.weightx = 0.0;

        constraints.gridwidth = GridBagConstraints.REMAINDER;
        panel = new ButtonPanel(okButton);
        layout.setConstraints(panel, constraints);
        this.add(panel);
        // pack sizes the dialog before focus is requested for the password field.
        this.pack();
        passwordField.requestFocus();
    }
}
