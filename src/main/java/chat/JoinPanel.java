/*
 * A login form that collects a name, password, room and port, filling them in from the shared
 * session and passing them to `session.connect` once they pass its checks. Pressing Enter in a
 * field or the submit button leads to `startJoin`, which runs `run()` on a new thread. `run()`
 * first deactivates the button and checks the input. Each rejected case shows a dialog and calls
 * `resetForm` to re-activate the button. The session's `name`, `lastRoom` and `lastPort` are read
 * to fill the form, and the room and port are written back before each connect.
 */
package chat;

import java.awt.Color;
import java.awt.Component;
import java.awt.Event;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.TextField;

public final class JoinPanel extends Panel implements Runnable {

   /**
    * Kept as a field, unlike the password and port labels, so `repaint` can match its colour to
    * the panel.
    */
   private Component nameLabel;
   private ToggleButton submitButton = new ToggleButton(70, 20);

   private TextField nameField = new TextField(12);

   private TextField
      passwordField = new TextField(12),
      roomField = new TextField(12),
      portField = new TextField(10);

   private AppContext session;
   /**
    * Set by the first `layout` pass, so `fillForm` runs a second time only then.
    */
   private boolean filled;

   /**
    * When the session has a name, focus goes to the password field, otherwise to the empty name
    * field. The password is always cleared. A `lastPort` of -999 leaves the port field blank
    * instead of showing the number.
    */
   private void fillForm() {
      String s;
      if ((s = this.session.name) != null) {
         this.nameField.setText(s);
         this.passwordField.requestFocus();
      } else {
         this.nameField.setText("");
         this.nameField.requestFocus();
      }
      if (this.session.lastRoom != null)
         this.roomField.setText(this.session.lastRoom);
      else
         this.roomField.setText("");
      this.passwordField.setText("");
      if (this.session.lastPort == -999)
         this.portField.setText("");
      else
         this.portField.setText(String.valueOf(this.session.lastPort));
   }

   /**
    * Each call starts a fresh thread on this panel, so the checks, dialogs and connect run off the
    * calling event thread.
    */
   private void startJoin() {
      new Thread(this).start();
   }

   /**
    * Enter in any text field is forwarded to `submitButton.click()`. An event from the button
    * itself starts the join.
    */
   public final boolean action(Event event, Object arg) {
      if (event.target instanceof TextField) {
         this.submitButton.click();
         return true;
      } else if (event.target == this.submitButton) {
         this.startJoin();
         return true;
      } else
         return super.action(event, arg);
   }

   /**
    * Re-activates the button that `run` deactivates. Every failed path in `run` calls this, so the
    * user can submit again.
    */
   public final void resetForm() {
      this.submitButton.activate();
      System.gc();
   }

   /**
    * Fills the form again on the first layout pass, once the fields can take the focus. Later
    * passes keep what the user typed.
    */
   public final void layout() {
      super.layout();
      if (!this.filled) {
         this.filled = true;
         this.fillForm();
      }
   }

   /**
    * The checks run in a fixed order: a forbidden character, then the port, then an empty name,
    * then the name length. So "a,b" with an empty port reports the character first. Only the name
    * is trimmed. The room and password are used as typed.
    */
   public final void run() {
      this.submitButton.deactivate();
      String name = this.nameField.getText().trim();
      String room = this.roomField.getText();
      String pass = this.passwordField.getText();
      if (name.indexOf(',') != -1 || name.indexOf('"') != -1) {
         this.nameField.requestFocus();
         this.nameField.selectAll();
         new ButtonDialog(null, Localizer.getString(4), Localizer.getString(20) + Localizer.getString(10), this.session).setVisible(true);
         this.resetForm();
      } else {
         int port;
         String statusName;
         PackedText statusPassword;
         try {
            // An empty port field also throws here, so a blank port is rejected like non-digits.
            port = Integer.parseInt(this.portField.getText());
         } catch (NumberFormatException e) {
            this.portField.requestFocus();
            this.portField.selectAll();
            new ButtonDialog(null, Localizer.getString(4), Localizer.getString(21) + Localizer.getString(10), this.session).setVisible(true);
            this.resetForm();
            return;
         }
         if (name.length() == 0) {
            this.nameField.requestFocus();
            this.nameField.selectAll();
            new ButtonDialog(null, Localizer.getString(1), Localizer.getString(22) + Localizer.getString(10), this.session).setVisible(true);
            this.resetForm();
         } else if (name.length() > 100) {
            this.nameField.setText(name.substring(0, 100));
            this.nameField.requestFocus();
            this.nameField.selectAll();
            new ButtonDialog(null, Localizer.getString(1), Localizer.format(Localizer.getString(23) + Localizer.getString(10), new String[]{"100"}), this.session).setVisible(true);
            this.resetForm();
         } else {
            System.gc();
            // With no password, the status name becomes "Guest" and no `PackedText` is built. The
            // typed name is still passed as the first argument.
            if (pass.length() > 0) {
               statusPassword = new PackedText(pass);
               statusName = name;
            } else {
               statusPassword = null;
               statusName = "Guest";
            }
            // Stored before connecting, so the next `fillForm` shows them even if `connect`
            // throws.
            this.session.lastRoom = room;
            this.session.lastPort = port;
            try {
               // If this returns normally, the button stays deactivated until someone calls
               // `resetForm`.
               this.session.connect(name, statusName, statusPassword, room, port);
            } catch (Exception e) {
               this.resetForm();
            }

         }
      }
   }

   /**
    * Only the name label follows later changes to the panel's foreground. The other labels take it
    * once, in the constructor.
    */
   public final void repaint(int x, int y, int width, int height) {
      this.nameLabel.setForeground(this.getForeground());
      super.repaint(x, y, width, height);
   }

   public JoinPanel(AppContext session, boolean showName, boolean showPassword) {
      this(session, showName, false, false, showPassword, null);
   }

   /**
    * Each visible row is a bold label placed with gridwidth RELATIVE, then a field wrapped in a
    * `BoardView` with gridwidth REMAINDER to end the row. Anchor 17 (WEST) aligns these rows left,
    * and 13 (EAST) puts the button row on the right.
    */
   private JoinPanel(AppContext session, boolean showName, boolean reservedFlag, boolean spareFlag, boolean showPassword, String caption) {
      this.session = session;
      Component passwordLabel = new LinkLabel(Localizer.getString(7), (byte)0);
      LinkLabel portLabel = new LinkLabel(Localizer.getString(8), (byte)0);
      this.nameLabel = new LinkLabel(Localizer.getString(5), (byte)0);
      GridBagConstraints constraints = new GridBagConstraints();
      GridBagLayout layout = new GridBagLayout();
      this.setLayout(layout);
      this.nameField.setFont(Fonts.dialogPlain);
      this.nameLabel.setFont(Fonts.dialogBold);
      this.passwordField.setEchoCharacter('*');
      passwordLabel.setFont(Fonts.dialogBold);
      portLabel.setFont(Fonts.dialogBold);
      constraints.insets = new Insets(2, 2, 2, 2);
      constraints.anchor = 17;
      if (showName) {
         constraints.gridwidth = -1;
         layout.setConstraints(this.nameLabel, constraints);
         this.add(this.nameLabel);
         constraints.gridwidth = 0;
         BoardView nameBox = new BoardView(this.nameField);
         layout.setConstraints(nameBox, constraints);
         this.add(nameBox);
      }

      // The password and port rows appear together, both controlled by `showPassword`.
      if (showPassword) {
         constraints.gridwidth = -1;
         layout.setConstraints(passwordLabel, constraints);
         this.add(passwordLabel);
         constraints.gridwidth = 0;
         BoardView passwordBox = new BoardView(this.passwordField);
         layout.setConstraints(passwordBox, constraints);
         this.add(passwordBox);
         constraints.gridwidth = -1;
         layout.setConstraints(portLabel, constraints);
         this.add(portLabel);
         constraints.gridwidth = 0;
         BoardView portBox = new BoardView(this.portField);
         layout.setConstraints(portBox, constraints);
         this.add(portBox);
      }

      constraints.anchor = 13;
      constraints.gridwidth = 0;
      this.submitButton.setText(Localizer.getString(26));
      this.submitButton.fitToText();
      this.submitButton.setForeground(Color.black);
      this.nameLabel.setForeground(this.getForeground());
      passwordLabel.setForeground(this.getForeground());
      portLabel.setForeground(this.getForeground());
      ButtonPanel buttonPanel = new ButtonPanel(this.submitButton);
      layout.setConstraints(buttonPanel, constraints);
      this.add(buttonPanel);
      // Filled here and again on the first layout pass, where `layout()` sets the focus once the
      // panel is shown.
      this.fillForm();
      // with no visible fields, join right away
      if (!showName && !showPassword)
         this.startJoin();

   }
}
