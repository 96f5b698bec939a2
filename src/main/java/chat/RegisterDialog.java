/*
 * Collects a basename, an optional alias, an optional password with confirmation and an auto
 * checkbox, plus four color choices when option 3 is set, and hands them to AppContext.register.
 * The constructor builds every row in one GridBagLayout panel, then sets the password and auto
 * checkboxes from options 27, 28, 29 and 38. handleEvent applies the same rules again whenever the
 * password checkbox is toggled. Typing in the name or alias field updates the two preview labels.
 * OK validates the input: on failure it shows an error dialog and stays open, on success it
 * registers and disposes.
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
import java.awt.TextField;

/**
 * A view for registering new accounts.
 */
public final class RegisterDialog extends BaseDialog
{
   private ToggleButton okButton = new ToggleButton( 80, 20 );
   private ToggleButton cancelButton = new ToggleButton( 80, 20 );
   private TextField passwordField;
   private TextField confirmField;
   private TextField nameField;
   private TextField altField;
   private Checkbox passwordCheck;
   private Checkbox autoCheck;
   /**
    * Source of the theme colors, the option tests and the register call; kept for use by
    * handleEvent.
    */
   private AppContext settings;

   private ColorPalettePanel fgPicker;
   private ColorPalettePanel bgPicker;
   private ColorPalettePanel borderPicker;
   private ColorPalettePanel highlightPicker;
   /**
    * Preview labels whose titles follow the name and alias fields; they are placed in the dialog
    * only when option 3 is set.
    */
   private TwoLineLabel fgPreview;
   private TwoLineLabel bgPreview;

   // --------------------------------------------------------------------------
   public final boolean handleEvent( Event evt )
   {
      switch( evt.id )
      {
         case Event.KEY_PRESS:
            // Enter or the configured confirm key acts as OK. Escape acts as Cancel.
            if( evt.key == '\n' || evt.key == DisplayState.confirmKey )
            {
               okButton.click();
               // Returning true consumes the key, so BaseDialog never sees it.
               return true;
            }
            else if( evt.key == Event.ESCAPE )
            {
               cancelButton.click();
               return true;
            }
            // Other keys fall out of the switch to BaseDialog.handleEvent.
            break;

         // Reading on release sees the text after the key has been applied to the field, so the
         // preview title matches what was typed.
         case Event.KEY_RELEASE:
            if( evt.target == nameField )
            {
               fgPreview.setTitle( nameField.getText() );
            }
            if( evt.target == altField )
            {
               bgPreview.setTitle( altField.getText() );
            }
            break;

         case Event.ACTION_EVENT:

            if( evt.target == okButton )
            {
               // Both fields are trimmed, so a name made only of spaces counts as empty.
               String newName = nameField.getText().trim();
               String altName = altField.getText().trim();
               String password = "";
               String confirmation = "";
               boolean autoRegister = false;

               // Empty basename doesn't work. No way.
               if( newName.length() == 0 )
               {
                  // The error appears in a separate dialog, and the early return leaves this one
                  // open with its input intact.
                  ButtonDialog dlg = new ButtonDialog( null, Localizer.getString( 1 ), Localizer.getString( 555 ) + Localizer.getString( 10 ), settings );
                  dlg.setVisible( true );
                  return true;
               }

               // empty aliases are OK
               if( altName.length() == 0 )
                  altName = null;

               // A checked box that has been disabled does not count; the option rules can leave
               // autoCheck checked yet disabled.
               if( autoCheck.isEnabled() && autoCheck.getState() )
                  autoRegister = true;

               if( passwordCheck.getState() )
               {
                  // The password is not trimmed, so surrounding spaces are part of it and must
                  // also appear in the confirmation.
                  password = passwordField.getText();
                  confirmation = confirmField.getText();
                  if( password.length() == 0 )
                  {
                     ButtonDialog dlg = new ButtonDialog( null, Localizer.getString( 1 ), Localizer.getString( 496 ) + Localizer.getString( 10 ), settings );
                     dlg.setVisible( true );
                     return true;
                  }
                  if( !password.equals( confirmation ) )
                  {
                     ButtonDialog dlg = new ButtonDialog( null, Localizer.getString( 1 ), Localizer.getString( 497 ) + Localizer.getString( 10 ), settings );
                     dlg.setVisible( true );
                     return true;
                  }

                  // dispose runs only after register returns, so a failed check above never closes
                  // the dialog.
                  settings.register( newName, altName, password, autoRegister, fgPicker.rgb, bgPicker.rgb, borderPicker.rgb, highlightPicker.rgb );
                  dispose();
               }
               else
               {
                  // With the password box unchecked, the fields are ignored and an empty string is
                  // passed instead.
                  settings.register( newName, altName, "", autoRegister, fgPicker.rgb, bgPicker.rgb, borderPicker.rgb, highlightPicker.rgb );
                  dispose();
               }

            }
            else if( evt.target == cancelButton )
            {
               dispose();
            }
            else if( evt.target == passwordCheck )
            {
               // Starting from checked and enabled on every toggle keeps an earlier disable or
               // uncheck from persisting; the same two rules as the constructor then narrow it.
               autoCheck.setState( true );
               autoCheck.enable();
               // Auto stays enabled only if options 29 and 38 are both set when a password is
               // used, or options 27 and 28 when it is not. Example: password checked, 29 set and
               // 38 unset disables auto but leaves it checked, and the OK branch then ignores it.
               if( ( passwordCheck.getState() && ( !settings.hasOption( 29 ) || !settings.hasOption( 38 ) ) ) || ( !passwordCheck.getState() && ( !settings.hasOption( 27 ) || !settings.hasOption( 28 ) ) ) )
               {
                  autoCheck.disable();
               }
               // Option 38 with a password, or 28 without, leaves auto unchecked.
               if( ( passwordCheck.getState() && settings.hasOption( 38 ) ) || ( !passwordCheck.getState() && settings.hasOption( 28 ) ) )
               {
                  autoCheck.setState( false );
               }
               if( !passwordCheck.getState() )
               {
                  passwordField.disable();
                  confirmField.disable();
               }
               else
               {
                  passwordField.enable();
                  confirmField.enable();
               }
            }

            // Every action event is consumed here, including those from targets not matched above.
            return true;
      }
      return super.handleEvent( evt );
   }

   // --------------------------------------------------------------------------
   public RegisterDialog( Frame theParent, AppContext settings )
   {
      super( theParent, Localizer.getString( 498 ), true );
      setBackground( settings.theme.background );
      setForeground( settings.theme.foreground );

      this.settings = settings;

      // One layout instance serves both the dialog and fieldPanel. setConstraints stores a copy
      // per component, so later changes to gbc do not affect components already added.
      GridBagLayout gbl = new GridBagLayout();
      GridBagConstraints gbc = new GridBagConstraints();
      Container fieldPanel = new Panel();

      setResizable( false );
      setLayout( gbl );
      fieldPanel.setLayout( gbl );

      gbc.insets = new Insets( 2, 2, 2, 2 );
      // Labels sit on the east side of their cells and fields on the west, so each label sits
      // against its field.
      gbc.anchor = GridBagConstraints.EAST;

      // ---------------------------------------------------------------------------
      nameField = new TextField( 20 );
      fgPreview = new TwoLineLabel();
      bgPreview = new TwoLineLabel();

      // The pickers get the same preview labels whose titles handleEvent sets; highlightPicker
      // gets none.
      fgPicker = new ColorPalettePanel( this.settings, fgPreview );
      bgPicker = new ColorPalettePanel( this.settings, bgPreview );
      borderPicker = new ColorPalettePanel( this.settings, fgPreview, bgPreview );
      highlightPicker = new ColorPalettePanel( this.settings );

      // The text starts black on a room's default background. Their rgb goes to register even
      // when option 3 hides the pickers.
      fgPicker.applyColor( Color.black );
      bgPicker.applyColor( new Color( 0xEEEEEE ) );

      // Option 3 turns on custom colors in all four pickers before they are laid out.
      if( this.settings.hasOption( 3 ) )
      {
         fgPicker.showCustom = true;
         fgPicker.loadColors( 0 );
         bgPicker.showCustom = true;
         bgPicker.loadColors( 0 );
         borderPicker.showCustom = true;
         borderPicker.loadColors( 0 );
         highlightPicker.showCustom = true;
         highlightPicker.loadColors( 0 );
      }

      LinkLabel basenameLabel = new LinkLabel( Localizer.getString( 27 ), ( byte ) 0 );
      basenameLabel.setFont( Fonts.dialogBold );
      gbc.gridwidth = 1;
      gbl.setConstraints( basenameLabel, gbc );
      fieldPanel.add( basenameLabel );

      // REMAINDER is 0, so REMAINDER - 1 equals RELATIVE (-1). The field becomes next to last in
      // its row, leaving the final cell for fgPicker; without option 3 the field ends the row
      // itself.
      gbc.gridwidth = this.settings.hasOption( 3 ) ? GridBagConstraints.REMAINDER - 1 : GridBagConstraints.REMAINDER;
      gbc.anchor = GridBagConstraints.WEST;
      BoardView nameBoard = new BoardView( nameField );
      gbl.setConstraints( nameBoard, gbc );
      fieldPanel.add( nameBoard );

      if( this.settings.hasOption( 3 ) )
      {
         gbc.gridwidth = GridBagConstraints.REMAINDER;
         gbl.setConstraints( fgPicker, gbc );
         fieldPanel.add( fgPicker );
      }

      // ---------------------------------------------------------------------------
      altField = new TextField( 25 );
      LinkLabel altLabel = new LinkLabel( Localizer.getString( 499 ), ( byte ) 0 );
      altLabel.setFont( Fonts.dialogBold );

      gbc.anchor = GridBagConstraints.EAST;
      gbc.gridwidth = 1;
      gbl.setConstraints( altLabel, gbc );
      fieldPanel.add( altLabel );

      gbc.anchor = GridBagConstraints.WEST;
      // Same split as the name row, with bgPicker taking the last cell.
      gbc.gridwidth = this.settings.hasOption( 3 ) ? GridBagConstraints.REMAINDER - 1 : GridBagConstraints.REMAINDER;
      BoardView altBoard = new BoardView( altField );
      gbl.setConstraints( altBoard, gbc );
      fieldPanel.add( altBoard );

      if( this.settings.hasOption( 3 ) )
      {
         gbc.gridwidth = GridBagConstraints.REMAINDER;
         gbl.setConstraints( bgPicker, gbc );
         fieldPanel.add( bgPicker );
      }

      // ---------------------------------------------------------------------------
      passwordField = new TextField( 15 );
      LinkLabel passwordLabel = new LinkLabel( Localizer.getString( 6 ), ( byte ) 0 );
      passwordLabel.setFont( Fonts.dialogBold );
      // Each typed character shows as an asterisk; confirmField does the same.
      passwordField.setEchoCharacter( '*' );
      gbc.anchor = GridBagConstraints.EAST;
      gbc.gridwidth = 1;
      gbl.setConstraints( passwordLabel, gbc );
      fieldPanel.add( passwordLabel );

      gbc.anchor = GridBagConstraints.WEST;
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      BoardView passwordBoard = new BoardView( passwordField );
      gbl.setConstraints( passwordBoard, gbc );
      fieldPanel.add( passwordBoard );

      // ---------------------------------------------------------------------------

      confirmField = new TextField( 15 );
      LinkLabel confirmLabel = new LinkLabel( Localizer.getString( 455 ), ( byte ) 0 );
      confirmField.setEchoCharacter( '*' );
      confirmLabel.setFont( Fonts.dialogBold );
      gbc.anchor = GridBagConstraints.EAST;
      gbc.gridwidth = 1;
      gbl.setConstraints( confirmLabel, gbc );
      fieldPanel.add( confirmLabel );

      gbc.anchor = GridBagConstraints.WEST;
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      BoardView confirmBoard = new BoardView( confirmField );
      gbl.setConstraints( confirmBoard, gbc );
      fieldPanel.add( confirmBoard );

      if( this.settings.hasOption( 3 ) )
      {
         fgPreview.setBackground( ColorChoice.offWhite );
         bgPreview.setBackground( ColorChoice.offWhite );

         LinkLabel borderPickerLabel = new LinkLabel( Localizer.getString( 573 ), ( byte ) 0 );
         borderPickerLabel.setFont( Fonts.dialogBold );
         gbc.anchor = GridBagConstraints.EAST;
         gbc.gridwidth = 1;
         gbl.setConstraints( borderPickerLabel, gbc );
         fieldPanel.add( borderPickerLabel );

         gbc.anchor = GridBagConstraints.WEST;
         // gridwidth is still 1 here, so the border label, border picker, highlight label and
         // highlight picker share one row, and the highlight picker closes it with REMAINDER.
         gbl.setConstraints( borderPicker, gbc );
         fieldPanel.add( borderPicker );

         LinkLabel highlightPickerLabel = new LinkLabel( Localizer.getString( 79 ), ( byte ) 0 );
         highlightPickerLabel.setFont( Fonts.dialogBold );
         gbc.anchor = GridBagConstraints.EAST;
         gbc.gridwidth = 1;
         gbl.setConstraints( highlightPickerLabel, gbc );
         fieldPanel.add( highlightPickerLabel );

         gbc.anchor = GridBagConstraints.WEST;
         gbc.gridwidth = GridBagConstraints.REMAINDER;
         gbl.setConstraints( highlightPicker, gbc );
         fieldPanel.add( highlightPicker );

         Container previewPanel = new BorderedPanel( 2, 2, 2, 2, ( byte ) 0 );
         previewPanel.add( "North", fgPreview );
         previewPanel.add( "Center", bgPreview );

         // Only the preview panel stretches across its cell; fill goes back to NONE so later rows
         // keep their natural width.
         gbc.fill = GridBagConstraints.HORIZONTAL;
         gbl.setConstraints( previewPanel, gbc );
         fieldPanel.add( previewPanel );
         gbc.fill = GridBagConstraints.NONE;
      }

      // ---------------------------------------------------------------------------
      passwordCheck = new Checkbox( Localizer.getString( 500 ) );
      // Both checkboxes start checked; the option tests below can only uncheck or disable them.
      passwordCheck.setState( true );
      gbc.anchor = GridBagConstraints.WEST;
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      gbl.setConstraints( passwordCheck, gbc );
      fieldPanel.add( passwordCheck );

      autoCheck = new Checkbox( Localizer.getString( 501 ) );
      autoCheck.setState( true );
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      gbl.setConstraints( autoCheck, gbc );
      fieldPanel.add( autoCheck );

      // With neither option 29 nor 38, no password can be used, so the box is unchecked and
      // locked, and both password fields are disabled.
      if( !settings.hasOption( 29 ) && !settings.hasOption( 38 ) )
      {
         passwordCheck.setState( false );
         passwordCheck.disable();
         passwordField.disable();
         confirmField.disable();
      }
      // With neither option 27 nor 28, the box is locked in its current state, so the password
      // cannot be turned off. With all four options absent it ends up unchecked and disabled.
      if( !settings.hasOption( 27 ) && !settings.hasOption( 28 ) )
      {
         passwordCheck.disable();
      }
      // Same rule as in handleEvent; both places must change together.
      if( ( passwordCheck.getState() && ( !settings.hasOption( 29 ) || !settings.hasOption( 38 ) ) ) || ( !passwordCheck.getState() && ( !settings.hasOption( 27 ) || !settings.hasOption( 28 ) ) ) )
      {
         autoCheck.disable();
      }
      if( ( passwordCheck.getState() && settings.hasOption( 38 ) ) || ( !passwordCheck.getState() && settings.hasOption( 28 ) ) )
      {
         autoCheck.setState( false );
      }


      // gbc.gridwidth is still REMAINDER from the auto row, so fieldPanel fills the first row of
      // the dialog.
      gbl.setConstraints( fieldPanel, gbc );
      add( fieldPanel );

      // Cancel takes the spare width as a RELATIVE cell anchored east, which pushes it against the
      // OK cell that ends the row.
      gbc.weightx = 1;
      gbc.anchor = GridBagConstraints.EAST;
      gbc.gridwidth = GridBagConstraints.RELATIVE;
      cancelButton.setText( Localizer.getString( 3 ) );
      cancelButton.fitToText();
      gbl.setConstraints( cancelButton, gbc );
      add( cancelButton );

      gbc.weightx = 0;
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      okButton.setText( Localizer.getString( 2 ) );
      okButton.fitToText();

      ButtonPanel okButtonPanel = new ButtonPanel( okButton );

      gbl.setConstraints( okButtonPanel, gbc );
      add( okButtonPanel );

      pack();
      // Focus goes to the name field after pack, so typing starts there.
      nameField.requestFocus();
   }
}
