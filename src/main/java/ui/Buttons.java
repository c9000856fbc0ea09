/*
 * Control strip with init, undo, style and paint buttons. A press does not act directly:
 * buttonPressed enqueues the label with jaliceFrame, and processEvent, the SyncEvent callback,
 * later maps "init", "undo" and "style" to clear, undo and style on the target. "paint" has no
 * branch there. addScrollbars switches the layout to a 3×3 grid of scrollbars whose starting
 * values come from c, and dragging a scrollbar reports through scrollbarAdjusted.
 */
package ui;

import java.applet.Applet;
import java.awt.Button;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.Scrollbar;
import java.awt.TextField;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;

public class Buttons extends Panel implements SyncEvent {
	public static Applet applet;
	JaliceTeddy target;
	TextField filename;
	public static Font font = new Font("Helvetica", Font.PLAIN, 12);
	/**
	 * Starting values for the nine scrollbars created by addScrollbars, one per index.
	 */
	public int c[] = { 0xfe, 0xeb, 0xdd, 0xd0, 0x8b, 0x61, 0xfd, 0xd7, 0xc4 };
	MyScrollbar[] scrollbars;
	
	/**
	 * Receives the label that was enqueued by buttonPressed. Labels without a branch are ignored.
	 */
	public void processEvent(Object e) {
		String s = (String)e;
		if (s.equals("init"))
			target.clear();
		else if (s.equals("undo"))
			target.undo();
		else if (s.equals("style"))
			target.style();
	}

	public Buttons(JaliceTeddy target) {
		this.target = target;
		setLayout(new FlowLayout());
		setBackground(Color.lightGray);
		add(new MyButton(this, "init"));
		add(new MyButton(this, "undo"));
		add(new MyButton(this, "style"));
		add(new MyButton(this, "paint"));
	}

	public void paint(Graphics g) {
		Rectangle r = getBounds();
		g.setColor(Color.lightGray);
		g.draw3DRect(0, 0, r.width, r.height, false);
	}

	public void buttonPressed(String label) {
		JaliceTeddy.jaliceFrame.enqueueEvent(this, label);
	}

	static class MyButton extends Button {
		final Buttons buttons;

		MyButton(final Buttons buttons, String label) {
			this.buttons = buttons;
			setFont(font);
			setLabel(label);
			addMouseListener(new MouseAdapter() {
				public void mousePressed(MouseEvent e) {
					// Plays a sound before enqueueing, and reads the label at the moment of the
					// press.
					PlaySound.play("lock.wav");
					buttons.buttonPressed(MyButton.this.getLabel());
				}
			});
		}
	}

	static class ToggleButton extends Button implements MouseListener {
		String label1;
		String label2;
		final Buttons buttons;

		ToggleButton(final Buttons buttons, String label1, String label2) {
			this.buttons = buttons;
			this.label1 = label1;
			this.label2 = label2;
			setFont(font);
			setLabel(label1);
			addMouseListener(this);
		}

		public void mouseClicked(MouseEvent e) {}
		public void mouseReleased(MouseEvent e) {}
		public void mouseEntered(MouseEvent e) {}
		public void mouseExited(MouseEvent e) {}

		/**
		 * Sends the label shown at the moment of the press, then switches to the other label, so
		 * each press alternates between the two actions.
		 */
		public void mousePressed(MouseEvent e) {
			buttons.buttonPressed(getLabel());
			if (getLabel() == label1)
				setLabel(label2);
			else
				setLabel(label1);
		}
	}
	
	public void addScrollbars() {
		setLayout(new GridLayout(3, 3));
		int i;
		scrollbars = new MyScrollbar[9];
		for (i = 0; i < 9; i++) {
			scrollbars[i] = new MyScrollbar(this, "" + i, c[i]);
			add(scrollbars[i]);
		}
	}
	
	/**
	 * Reads the current value of each of the nine scrollbars. addScrollbars must have run first,
	 * because scrollbars is null until then.
	 */
	public void scrollbarAdjusted(String label, int value) {
		int[] colors = new int[9];
		int i;
		for (i = 0; i < 9; i++)
			colors[i] = scrollbars[i].getValue();
	}

	static class MyScrollbar extends Scrollbar {
		final Buttons buttons;
		String label;

		MyScrollbar(final Buttons buttons, String label, int value) {
			// Uses a visible amount of 10 and a range of 0 to 265. AWT caps the value at maximum
			// minus visible amount, so the largest reachable value is 255.
			super(Scrollbar.HORIZONTAL, value, 10, 0, 265);
			this.buttons = buttons;
			this.label = label;
			addMouseMotionListener(new MouseMotionAdapter() {
				public void mouseDragged(MouseEvent e) {
					// Only mouse drags report here. Other adjustments, such as arrow clicks, are
					// not passed on.
					buttons.scrollbarAdjusted(label, getValue());
				}
			});
		}
	}
}
