/*
 * Builds an AWT colour chooser that edits one Color through HSB controls or palette grids and
 * hands the result to the owning ColorPalettePanel. A square field and a vertical slider are
 * driven by a pair of gradient producers: the field shows two HSB components and the slider picks
 * the third, chosen by mode. Every change flows through setHsb, which moves the field cursor and
 * slider, rewrites the read-only number fields, updates the preview and stores the new color.
 * refreshColor and setMode feed setHsb from the stored color, and the updating flag keeps these
 * calls from re-entering one another.
 */
package chat;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.Point;
import java.awt.TextField;
import java.awt.Toolkit;

/**
 * Color picker panel with hue, saturation and brightness modes and color palettes.
 */
public final class ColorPicker extends Panel {
    /**
     * Image source for the square field; setHsb writes the fixed component (hue, saturation or
     * brightness, per mode) straight into it and calls signalReady so the image regenerates.
     */
    public GradientImageProducer gradient;
    private GradientImageProducer sliderGradient;    // color model of the slider
    Color color; 					  // selected color
    /**
     * Created once in the constructor from the producers; later changes reach the screen through
     * setParams and signalReady on the producers, not by replacing these images.
     */
    private transient Image gradientImage;
    private transient Image sliderImage;
    private boolean modeChanging = false;
	private TextField hueField;
	private TextField saturationField;
	private TextField brightnessField;
	private boolean updating = false; // guards against re-entrant updates
    /**
     * Set by setHsb in the 0..150 pixel space of the square field; for example, saturation 0.4 and
     * brightness 1 in hue mode give (90, 0).
     */
    public Point cursorPosition = new Point(); 			// position of target in color field

    private SquarePicker squarePicker;
    private VerticalSlider slider;
    private BeveledPanel colorPreview;
	private Checkbox hueCheck;
	private Checkbox saturationCheck;
	private Checkbox brightnessCheck;
	private Checkbox paletteCheck;
	private Checkbox customCheck;
	private Panel cardPanel;
	private CardLayout cards;
	/**
	 * 0 hue, 1 saturation, 2 brightness; it decides which HSB component the slider controls and
	 * which two the square field spans. setMode changes it together with the producers and slider
	 * settings.
	 */
	public int mode = 0;
	
	private ColorPalettePanel colorPalette;
	private AppContext context;
	private ToggleButton cancelButton;
	private ToggleButton okButton;
    
	/**
	 * Starts from the palette panel's background colour, builds the cards and controls, then calls
	 * setMode(0) to bring every control in line with that colour. One GridBagLayout object serves
	 * this panel, outerPanel and base; that works because GridBagLayout keeps constraints per
	 * component.
	 */
	public ColorPicker(ColorPalettePanel parent, AppContext appContext) {
		colorPalette = parent;
		context = appContext;
		cards = new CardLayout(0, 0);
		
		color = colorPalette.getBackground();
		cancelButton = new ToggleButton(80, 20);
		okButton = new ToggleButton(80, 20);
		colorPreview = new BeveledPanel();
		this.setBackground(context.theme.background);
		
		GridBagConstraints constraints = new GridBagConstraints();
		GridBagLayout layout = new GridBagLayout();
		this.setLayout(layout);
		BorderedPanel base = new BorderedPanel();
		BorderedPanel outerPanel = new BorderedPanel();
		
		outerPanel.setLayout(layout);
		outerPanel.setBackground(context.theme.background);
		outerPanel.setForeground(context.theme.background);
		base.setLayout(layout);
		base.setBackground(context.theme.panelBackground);
		base.setForeground(context.theme.panelForeground);
		
		cardPanel = new Panel();
		cardPanel.setLayout(cards);
		
		squarePicker = new SquarePicker(this);
		squarePicker.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
		slider = new VerticalSlider(this);
		slider.setSize(new Dimension(150, 165));
		squarePicker.setSize(new Dimension(150, 150));
		// Hue-mode slider settings: inverted over 359 steps, matching the 0..359 hue field;
		// setMode applies the same values for mode 0.
		slider.inverted = true;
		slider.steps = 359;
		Panel cardA1 = new Panel();
		cardA1.add(squarePicker);
		cardA1.add(slider);

// create the color gradient
		if (gradient == null) {
			// gradient has no initializer, so it is null on a fresh object and this block runs
			// once; mode is still 0, so only case 0 fires, and the other cases use the same type
			// pairing as setMode.
			float[] hsb = getHsb();

			switch (mode) {
				case 0:
					gradient = new GradientImageProducer(0, 150, hsb[0], 1, 1);
					sliderGradient = new GradientImageProducer(3, 16, 0, 1, 1);
					break;
				case 1:
					gradient = new GradientImageProducer(1, 150, 1, hsb[1], 1);
					sliderGradient = new GradientImageProducer(4, 16, 1, 0, 1);
					break;
				case 2:
					gradient = new GradientImageProducer(2, 150, 1, 1, hsb[2]);
					sliderGradient = new GradientImageProducer(5, 16, 1, 1, 0);
					break;
			}
			gradientImage = Toolkit.getDefaultToolkit().createImage(gradient);
			sliderImage = Toolkit.getDefaultToolkit().createImage(sliderGradient);
			
			squarePicker.image = gradientImage;
			slider.trackImage = sliderImage;
		} // end gradient == null
		
		// a3 exists only when colorPalette.colors is non-null. CardLayout.show with a missing name
		// leaves the current card shown.
		cardPanel.add("a1", cardA1);
		cardPanel.add("a2", new ColorPalette(this));
		if (colorPalette.colors != null) {
			cardPanel.add("a3", new ColorPalette(this, 1, colorPalette.colors));
		}

		base.add(cardPanel);

		Panel textBox = new Panel();
		textBox.setLayout(new BorderLayout(2, 1));

		String[] modes = {"H", "S", "b", "d", "c"};
		CheckboxGroup boxgroup = new CheckboxGroup();
		hueCheck = new Checkbox(modes[0], boxgroup, true);
		saturationCheck = new Checkbox(modes[1], boxgroup, false);
		brightnessCheck = new Checkbox(modes[2], boxgroup, false);
		paletteCheck = new Checkbox(modes[3], boxgroup, false);
		customCheck = new Checkbox(modes[4], boxgroup, false);
		// Initial field text is truncated, while setHsb rounds; a hue of 0.5 shows 179 here and
		// becomes 180 after setMode's refresh.
		float[] hsb = getHsb();

		hueField = new TextField(String.valueOf((int)(hsb[0] * 359)), 1);
		saturationField = new TextField(String.valueOf((int)(hsb[1] * 100)), 1);
		brightnessField = new TextField(String.valueOf((int)(hsb[2] * 100)), 1);

		hueField.setForeground(Color.black);
		hueField.setBackground(Color.white);
		saturationField.setForeground(Color.black);
		saturationField.setBackground(Color.white);
		brightnessField.setForeground(Color.black);
		brightnessField.setBackground(Color.white);

		// Read-only, so their text is only ever the integers written here or in setHsb, which is
		// what lets setHsb parse it with Integer.parseInt.
		hueField.setEditable(false);
		saturationField.setEditable(false);
		brightnessField.setEditable(false);

		Panel settings = new Panel(new GridLayout(4, 2));

		settings.add(hueCheck);
		settings.add(hueField);
		settings.add(saturationCheck);
		settings.add(saturationField);

		settings.add(brightnessCheck);
		settings.add(brightnessField);
		settings.add(paletteCheck);
		settings.add(customCheck);

		textBox.setBackground(context.theme.panelBackground);
		textBox.setForeground(context.theme.panelForeground);

		textBox.add(settings, "Center");
		Panel comp = new Panel();
		comp.setBackground(context.theme.panelBackground);
		comp.setForeground(context.theme.panelForeground);
		comp.add(colorPreview);
		textBox.add(comp, "South");

		colorPreview.setBackground(color);
		base.add(textBox);

		constraints.weightx = 0;
		constraints.weighty = 0;
		constraints.insets = new Insets(2, 2, 2, 2);
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.weightx = 1;
		constraints.weighty = 1;

		layout.setConstraints(base, constraints);
		outerPanel.add(base);
		
		// Button row: cancel is anchored east with weight 1 and takes the spare width, so both
		// buttons sit at the right; OK follows with no weight.
		constraints.insets = new Insets(2, 5, 2, 5);
		constraints.anchor = GridBagConstraints.EAST;
		constraints.gridwidth = GridBagConstraints.RELATIVE;
		constraints.weightx = 1;
		
		constraints.fill = GridBagConstraints.NONE;

		cancelButton.setText(Localizer.getString(95));
		cancelButton.fitToText();
		layout.setConstraints(cancelButton, constraints);
		outerPanel.add(cancelButton);

		constraints.gridwidth = 1;
		constraints.weightx = 0;
		okButton.setText(Localizer.getString(2));
		okButton.fitToText();
		new ButtonPanel(okButton);
		layout.setConstraints(okButton, constraints);
		outerPanel.add(okButton);

		constraints.insets = new Insets(1, 1, 1, 1);
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.weightx = 1; 
		constraints.weighty = 1;
		layout.setConstraints(outerPanel, constraints);

		this.add(outerPanel);

		// Must come after every control exists, because setMode reconfigures gradient and slider
		// and ends in setHsb, which reads and writes the text fields.
		setMode(0);

		setSize(new Dimension(300, 220));
		// customCheck is shown only with showCustom. A colorPalette without anyColor hides all mode
		// boxes and offers only the a3 palette.
		if (!colorPalette.showCustom) {
			customCheck.setVisible(false);
		}
		if (!colorPalette.anyColor) {
			hueCheck.setVisible(false);
			saturationCheck.setVisible(false);
			brightnessCheck.setVisible(false);
			customCheck.setVisible(false);
			paletteCheck.setVisible(false);
			cards.show(cardPanel, "a3");
		}
		repaint();
	}
	
	/**
	 * Initial value for edited color.
	 */
	public final void setColor(Color c) {
		// A null colour is edited as white and marks the preview flagged. Nothing is redrawn here;
		// a swatch click follows this with refreshColor.
		color = c != null ? c : Color.white;
		if (c == null) colorPreview.flagged = true;
	}
	


	/**
	 * Fixed size, the same as the setSize call in the constructor; preferredSize returns it too.
	 */
	public final Dimension minimumSize() {
		return new Dimension(300, 220);
	}

	public final Dimension preferredSize() {
		return minimumSize();
	}
	
	/**
	 * paletteCheck and customCheck switch cards without changing mode. OK applies color and then
	 * dismisses; cancel only dismisses.
	 */
	public final boolean handleEvent(Event e) {
		// Checkbox selections arrive as ACTION_EVENTs; H, S and b show the a1 card and change
		// mode. Each handled target returns true, and anything unmatched goes to the superclass.
		switch (e.id) {
			case Event.ACTION_EVENT:
				if (e.target == hueCheck) {
					cards.show(cardPanel, "a1");
					setMode(0);
					return true;
				}
				if (e.target == saturationCheck) {
					cards.show(cardPanel, "a1");
					setMode(1);
					return true;
				}
				if (e.target == brightnessCheck) {
					cards.show(cardPanel, "a1");
					setMode(2);
					return true;
				}
				if (e.target == paletteCheck) {
					cards.show(cardPanel, "a2");
					return true;
				}
				if (e.target == customCheck) {
					cards.show(cardPanel, "a3");
					setColor(color);
					return true;
				}
				if (e.target == okButton) {
					colorPalette.applyColor(color);
					colorPalette.dismiss();
					return true;
				}
				
				if (e.target == cancelButton) {
					colorPalette.dismiss();
					return true;
				}
				
		}
		return super.handleEvent(e);
	}

	/**
	 * Updates UI with new color values.
	 */
	public final void setHsb(float h, float s, float b) {
		if (updating) return;
		updating = true;
		
		int xx = 0, yy = 0;
		
		// Each case writes the fixed component into the field gradient, regenerating only if it
		// changed, and maps the other two to cursor pixels. Example in hue mode: s = 0.2, b = 0.6
		// gives xx = 120, yy = 60, so saturation grows to the left and brightness toward the top.
		switch (mode) {
			case 0: // hue
// set new hue
				if (h != gradient.hue) {
					gradient.hue = h;
					gradient.signalReady();
				}
				xx = 150 - (int) (s * 150);
				yy = 150 - (int) (b * 150);
				break;
			case 1: // saturation
				if (s != gradient.saturation) {
					gradient.saturation = s;
					gradient.signalReady();
				}
				xx = (int) (h * 150);
				yy = 150 - (int) (b * 150);
				break;
			case 2: // brightness
				if (b != gradient.brightness) {
					gradient.brightness = b;
					gradient.signalReady();
				}
				xx = (int) (h * 150);
				yy = 150 - (int) (s * 150);
				break;
		}

		cursorPosition.setLocation(xx, yy);
		squarePicker.repaint();
		// set slider values; the slider gradient changes only when the hue does
		if (mode != 0 && h != sliderGradient.hue) {
			sliderGradient.hue = h;
			sliderGradient.signalReady();
		}
		float d = 0;
		switch (mode) {
			case 0: // hue
				d = h;
				break;
			case 1: // saturation
				d = s;
				break;
			case 2: // brightness
				d = b;
				break;
		}
		// The slider shows whichever component mode names, as a value in 0..1.
		slider.value = d;
		slider.repaint();
		
		// Display scale is 0..359 for hue and 0..100 for the others, rounded; h = 0.25 gives
		// 89.75, shown as 90. A field is rewritten only when its number differs.
		int hi = Math.round(h * 359);
		int si = Math.round(s * 100);
		int bi = Math.round(b * 100);
		
		if (Integer.parseInt(hueField.getText()) != hi) {
			hueField.setText(new Integer(hi).toString());
		}
		if (Integer.parseInt(saturationField.getText()) != si) {
			saturationField.setText(new Integer(si).toString());
		}
		if (Integer.parseInt(brightnessField.getText()) != bi) {
			brightnessField.setText(new Integer(bi).toString());
		}
		
		// color becomes the RGB form of the given HSB, which getHsb reads back on the next
		// refresh; updating is cleared last so later calls run again.
		Color c = new Color(ColorMath.hsbToRgb(h, s, b));
		colorPreview.setBackground(c);
		this.color = c;
		updating = false;
	}
	
	/**
	 * Gets the current color in HSB mode
	 * @return Array of hue, saturation and brightness values 0..1
	 */
	public final float[] getHsb() {
		// Converts the stored RGB color on every call into a fresh array, so callers may keep or
		// change the result.
		Color c = color;
		float[] hsb = new float[3];
		Color.RGBtoHSB(c.getRed(), c.getGreen(), c.getBlue(), hsb);
		return hsb;
	}
	
	/**
	 * Sets the panel mode (selected button in hue vs brightness vs saturation).
	 * Updates the gradient models.
	 * @param newMode 0 for hue, 1 for saturation, 2 for brightness
	 */
	private void setMode(int newMode) {
		if (mode == newMode && modeChanging) {
			modeChanging = true;
			return;
		}
		// updating stays true while the producers and slider are reconfigured, so no setHsb runs
		// against a half-set mode. It is cleared before refreshColor, which would otherwise return
		// without doing anything.
		updating = true;
		mode = newMode;
		float[] hsb = getHsb();

		// In modes 1 and 2 the field starts from the current hue, and the slider gradient takes
		// that hue too.
		switch (mode) {
			case 0: // hue slider
				gradient.setParams(0, hsb[0], 1, 1);
				slider.inverted = true;
				slider.steps = 359;
				sliderGradient.setParams(3, 0, 1, 1);
				break;
			case 1:
				slider.inverted = false;
				slider.steps = 100;
				gradient.setParams(1, hsb[0], hsb[1], 1);
				sliderGradient.setParams(4, hsb[0], 1, 1);
				break;
			case 2:
				slider.inverted = false;
				slider.steps = 100;
				gradient.setParams(2, hsb[0], 1, hsb[2]);
				sliderGradient.setParams(5, hsb[0], 1, 1);
				break;
		}
		updating = false;
		// The producers regenerate once, after all their parameters are set.
		gradient.signalReady();
		sliderGradient.signalReady();
		refreshColor();
	}

	/**
	 * Refreshes the UI according to new color and mode.  
	 */
	public final void refreshColor() {
		// Skipped during setMode's setup; otherwise it rederives HSB from color and pushes it
		// through setHsb, which is how a colour given to setColor reaches the controls.
		if (updating) return;
		float[] hsb = getHsb();
		setHsb(hsb[0], hsb[1], hsb[2]);
	}
	
}
