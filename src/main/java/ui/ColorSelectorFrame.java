package ui;

import java.awt.BorderLayout;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * HSB colour picker: a strip for the chosen primary component (hue, saturation or brightness) and
 * a field for the other two. Dragging in either sets the brush colour.
 */
public class ColorSelectorFrame extends Frame {
	PrimaryColorAxisCanvas strip = new PrimaryColorAxisCanvas();
	SecondaryColorAxesCanvas field = new SecondaryColorAxesCanvas();
	float[] hsb = new float[3];
	int state = 0;	// the primary component; the field shows the other two in HSB order on x, then y

	public ColorSelectorFrame() {
		super("Color");
		final Choice axis = new Choice();
		axis.add("hue");
		axis.add("saturation");
		axis.add("brightness");
		axis.addItemListener(e -> { state = axis.getSelectedIndex(); show_hsb(); });
		MouseAdapter drag = new MouseAdapter() {
			public void mousePressed(MouseEvent e) { mouseDragged(e); }
			public void mouseDragged(MouseEvent e) {
				if (e.getSource() == strip)
					hsb[state] = clamp(1 - (e.getY() - 12f) / (strip.getHeight() - 24));
				else {
					hsb[state == 0 ? 1 : 0] = clamp((float)e.getX() / field.getWidth());
					hsb[state == 2 ? 1 : 2] = clamp(1 - (float)e.getY() / field.getHeight());
				}
				show_hsb();
				BrushPanel.color = Color.getHSBColor(hsb[0], hsb[1], hsb[2]);
				BrushPanel.static_repaint();
			}
		};
		strip.addMouseListener(drag);
		strip.addMouseMotionListener(drag);
		field.addMouseListener(drag);
		field.addMouseMotionListener(drag);
		strip.setPreferredSize(new Dimension(40, 256));
		field.setPreferredSize(new Dimension(256, 256));
		add(axis, BorderLayout.NORTH);
		add(field, BorderLayout.CENTER);
		add(strip, BorderLayout.EAST);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) { setVisible(false); }
		});
		setResizable(false);
		setColor(BrushPanel.color);
		pack();
	}

	static float clamp(float v) { return Math.max(0, Math.min(1, v)); }

	/** Moves the markers to the colour; the brush is left alone. */
	public void setColor(Color c) {
		Color.RGBtoHSB(c.getRed(), c.getGreen(), c.getBlue(), hsb);
		show_hsb();
	}

	void show_hsb() {
		float x = hsb[state == 0 ? 1 : 0], y = hsb[state == 2 ? 1 : 2];
		strip.setState(state);
		field.setState(state);
		strip.setValue(hsb[state]);
		strip.setSecondaryValues(x, y);
		field.setPrimaryValue(hsb[state]);
		field.setValueX(x);
		field.setValueY(y);
	}
}
