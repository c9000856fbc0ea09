/*
 * Brush selector strip. It draws the current brush as a circle of size radius next to a palette
 * image. Clicking a palette cell picks a colour, dragging from the left area resizes the brush,
 * and a double-click opens a ColorSelectorFrame. Releasing the mouse above the panel asks
 * JaliceTeddy for a dunk at that point. radius and color are static so other code can read the
 * current brush, and the static brushPanel points to the last panel constructed, for
 * static_repaint. Painting is double buffered through an offscreen image sized to the palette
 * image.
 */
package ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

public class BrushPanel extends Panel implements MouseListener, MouseMotionListener {
	public static int radius = 10;
	public static Color color = Color.white;
	public boolean visible = false;
	Image image;
	static BrushPanel brushPanel;
	Image buffered_image;
	ColorSelectorFrame colorSelector;
	
	/**
	 * Holds 28 entries, with the darker row first and the lighter row second. The index is row *
	 * 14 + column, which matches the cell arithmetic in mousePressed.
	 */
	public static Color[] color_table = new Color[] {
			Color.black,             	new Color(128, 128, 128), 	new Color(128,0,0),        	new Color(128,128,0),       new Color(0,128,0),        	new Color(0,128,128), 		new Color(0,0,128),  		new Color(128,0,128),      new Color(128,128,64),	new Color(0,64,64),			new Color(0,128,255),		new Color(0,64,128),		new Color(64,0,255),		new Color(128,64,0),
			Color.white, 				new Color(192, 192, 192), 	new Color(255, 0, 0),    	new Color(255, 255, 0),   	new Color(0, 255, 0),   	new Color(0, 255, 255), 	new Color(0, 0, 255),   	new Color(255, 0, 255), 	new Color(255, 255, 128), new Color(0, 255, 128), new Color(128, 255, 255), new Color(128, 128, 255), new Color(255, 0, 128), new Color(255, 128, 64),
	};
	
	public BrushPanel() {
		brushPanel = this;
		
		image = loadImage("images/colors.gif");
		
		addMouseListener(this);
		addMouseMotionListener(this);
	}
	
	public void paint(Graphics g) {
		// Created lazily because AWT's createImage needs a displayable component. It is sized once
		// from the palette image, which loadImage has already waited for.
		if (buffered_image == null)
			buffered_image = createImage(image.getWidth(null), image.getHeight(null));
		Graphics bg = buffered_image.getGraphics();
		paint_main(bg);
		bg.dispose(); 
		g.drawImage(buffered_image, 0, 0, null);
		super.paint(g);
	}
	
	public void paint_main(Graphics g) {
		g.setColor(Color.white);
		g.fillRect(0, 0, 26 * 2, 26 * 2);
		// The colour is compared by reference. A white brush is drawn as a black outline because a
		// filled white circle would not show on the white background.
		if (color == Color.white) {
			g.setColor(Color.black);
			g.drawOval(24 - radius, 26 - radius, radius * 2, radius * 2);
		} else {
			g.setColor(color);
			g.fillOval(24 - radius, 26 - radius, radius * 2, radius * 2);
		}

		g.drawImage(image, 0, 0, null);
		
		// last palette entry
		g.setColor(color_table[27]);
		g.fillRect(377, 29, 19, 19);
		super.paint(g);
	}
	
	/**
	 * Calls paint directly and skips the default background clear, which avoids flicker between
	 * clearing and drawing the buffer.
	 */
	public void update(Graphics g) {
		paint(g);
	}
	
	/**
	 * The MediaTracker blocks until the image has loaded, so the width and height are known when
	 * paint sizes the buffer. An interruption is ignored, and the image is returned anyway.
	 */
	protected Image loadImage(String pathname) {
		Image image = getToolkit().getImage(pathname);
		if (image != null) {
			MediaTracker mt = new MediaTracker(this);
			try {
				mt.addImage(image, 0);
				mt.waitForAll();
			}
			catch (InterruptedException ie) {
			}
		}
		
		return image;
	}

	public void mouseClicked(MouseEvent event) {
		if (event.getClickCount() == 2) {
			// The frame is created once and placed 8 pixels to the right of the main frame. Later
			// double-clicks only show it again.
			if (colorSelector == null) {
				colorSelector = new ColorSelectorFrame();
				Rectangle modelRect = JaliceTeddy.jaliceFrame.getBounds();
				colorSelector.setLocation(modelRect.x + modelRect.width + 8, modelRect.y);
			}
			colorSelector.setVisible(true);
		}
	}
	public void mouseEntered(MouseEvent event) {
	}
	public void mouseExited(MouseEvent event) {
	}
	
	private boolean changing_radius;
	private int prev_x;
	/**
	 * A press left of x=50 starts resize mode. Presses elsewhere may select a palette cell, where
	 * each cell is 25 pixels square and the cells start at x=50.
	 */
	public void mousePressed(MouseEvent event) {
		int x = event.getX();
		if (x < 50)
			changing_radius = true;
		else
			changing_radius = false;
		prev_x = x;

		int y = event.getY();
		// Only the 14-by-2 cells pick a colour; below or right of them nothing is in the table.
		if (x >= 50 && x < 50 + 14 * 25 && y < 2 * 25) {
			System.out.println("" + ((y/ 25) * 14 + (x - 50) / 25)); 
			// For example, a press at (130,30) gives row 30/25=1 and column (130-50)/25=3, so
			// index 17 selects yellow (255,255,0).
			set_color(color_table[(y/ 25) * 14 + (x - 50) / 25]);
		}
	}
	public void mouseDragged(MouseEvent event) {
		int x = event.getX();
		if (changing_radius) {
			// The horizontal drag distance since the last event changes the radius, which is
			// clamped to 1..30. For example, radius 10 dragged from x=20 to x=35 becomes 25.
			// prev_x is updated in both modes.
			radius += x - prev_x;	// In pixel.
			if (radius < 1)
				radius = 1;
			else if (radius > 30)
				radius = 30;
		}
		prev_x = x;
		
		repaint();
	}
	public void mouseMoved(MouseEvent event) {
	}
	public void mouseReleased(MouseEvent event) {
		// Released above the panel: request a dunk at that point.
		Point p = event.getPoint();
		if (p.y < 0) {
			// The point is stored in the coordinate space of the frame's awtComponent for
			// JaliceTeddy to handle.
			JaliceTeddy.jaliceTeddy.dunk_requested = brushCoordsToPanelCoords(p);
		}
	}
	
	public static void static_repaint() {
		brushPanel.repaint();
	}
	
	public Dimension getPreferredSize() {
		return new Dimension(400, 26 * 2);
	}
	
	/**
	 * Adds this panel's offset within its parent and the parent's location, then subtracts the
	 * render component's location. The result is meaningful only when those locations share one
	 * container's coordinates.
	 */
	public Point brushCoordsToPanelCoords(Point p) {
		Point panelPosition = getParent().getLocation();
		Point brushPosition = getLocation();
		Point jalicePanelPosition = JaliceTeddy.jaliceFrame.awtComponent.getLocation();
		return new Point(p.x + brushPosition.x + panelPosition.x - jalicePanelPosition.x,
		                 p.y + brushPosition.y + panelPosition.y - jalicePanelPosition.y);
	}
	/**
	 * Updates the shared static colour and keeps an already opened selector frame in step with it.
	 */
	public void set_color(Color color) {
		BrushPanel.color = color;
		repaint();
		if (colorSelector != null)
			colorSelector.setColor(color);
	}
}
