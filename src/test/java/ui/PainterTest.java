package ui;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.concurrent.CountDownLatch;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Painting jobs as the tool strip, brush strip and view of the running program drive them. */
public class PainterTest {
	static JaliceFrame f;
	static final Color RED = new Color(255, 0, 0), GREEN = new Color(0, 255, 0);
	Model m;

	@BeforeClass
	public static void start() {
		JaliceTeddy.animation = false;
		JaliceFrame.main(new String[0]);
		f = JaliceTeddy.jaliceFrame;
	}
	@Before
	public void model() throws Exception {
		sync();
		JaliceTeddy.jaliceTeddy.clear();
		palette(14);	// new models take the brush colour: white
		ExtrusionTest.draw(ExtrusionTest.circle(256, 256, 120));
		m = (Model)JaliceTeddy.models.elementAt(0);
	}

	/** Waits until the frame's loop has run everything queued so far, then a tick and a render. */
	static void sync() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		f.enqueueEvent(o -> done.countDown(), null);
		done.await();
		f.render_occurred = false;
		while (!f.render_occurred) Thread.sleep(5);
	}
	static void mouse(Component c, int id, int x, int y) {
		c.dispatchEvent(new MouseEvent(c, id, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
	}
	static void tool(int n) throws InterruptedException {
		mouse(ToolPanel.toolPanel, MouseEvent.MOUSE_PRESSED, n*50+25, 25);
		mouse(ToolPanel.toolPanel, MouseEvent.MOUSE_RELEASED, n*50+25, 25);
		sync();
	}
	/** Presses the palette cell of colour index i (two rows of 14 right of the radius preview). */
	static void palette(int i) {
		mouse(BrushPanel.brushPanel, MouseEvent.MOUSE_PRESSED, 50 + i%14*25 + 12, i/14*25 + 12);
	}
	static void click(int x, int y) {
		mouse(f.awtComponent, MouseEvent.MOUSE_PRESSED, x, y);
		mouse(f.awtComponent, MouseEvent.MOUSE_RELEASED, x, y);
	}
	static void stroke(int x0, int y0, int x1, int y1) {
		mouse(f.awtComponent, MouseEvent.MOUSE_PRESSED, x0, y0);
		for (int i = 1; i <= 20; i++) mouse(f.awtComponent, MouseEvent.MOUSE_DRAGGED, x0 + (x1-x0)*i/20, y0 + (y1-y0)*i/20);
		mouse(f.awtComponent, MouseEvent.MOUSE_RELEASED, x1, y1);
	}
	BufferedImage texture() { return (BufferedImage)m.modelTexture.getImage(); }
	int count(Color c) {
		BufferedImage b = texture();
		int n = 0;
		for (int y = 0; y < b.getHeight(); y++) for (int x = 0; x < b.getWidth(); x++) if (b.getRGB(x, y) == c.getRGB()) n++;
		return n;
	}
	static Color shown(int x, int y) throws InterruptedException {
		sync();
		return new Color(((BufferedImage)f.renderTarget.getOffscreenImage()).getRGB(x, y));
	}

	@Test
	public void brushStrokeIsKeptInTheTextureUnderTheStrokeOnly() throws Exception {
		tool(ToolPanel.BRUSH);
		palette(16);
		assertEquals(RED, BrushPanel.color);
		stroke(180, 256, 330, 256);
		assertEquals(1, texture().getWidth());	// still drawn on the temporary texture only
		tool(ToolPanel.CHISEL);	// commits and shows the model's own texture
		assertTrue(count(RED) > 0);
		for (int x = 200; x <= 310; x += 22) {
			Color on = shown(x, 256), above = shown(x, 230), below = shown(x, 282);
			assertTrue(on + " at " + x, on.getRed() > 150 && on.getGreen() < 40);
			assertTrue(above.getGreen() > 150 && below.getGreen() > 150);
		}
	}
	@Test
	public void brushOnAPartInFrontOfTheBodyPaintsThePart() throws Exception {
		ExtrusionTest.draw(ExtrusionTest.circle(300, 275, 35));
		ExtrusionTest.draw(ExtrusionTest.line(300, 275, 380, 475));	// a tube, partly in front of the body
		tool(ToolPanel.BRUSH);
		palette(16);
		stroke(300, 320, 320, 360);
		tool(ToolPanel.CHISEL);
		Color c = shown(310, 340);
		assertTrue(c.toString(), c.getRed() > 150 && c.getGreen() < 40);
	}
	@Test
	public void strokesOnTheBodyAndOnAPartAreEachKept() throws Exception {
		ExtrusionTest.draw(ExtrusionTest.circle(390, 256, 40));	// a part on the body's right
		assertEquals(2, JaliceTeddy.models.size());
		tool(ToolPanel.BRUSH);
		palette(16);
		stroke(180, 256, 300, 256);
		stroke(395, 245, 415, 265);
		tool(ToolPanel.CHISEL);
		for (Color c : new Color[] { shown(240, 256), shown(405, 255) }) assertTrue(c.toString(), c.getRed() > 150 && c.getGreen() < 40);
	}
	@Test
	public void strokesPendingWhenTheStripDunksAreCommittedFirst() throws Exception {
		tool(ToolPanel.BRUSH);
		palette(16);
		stroke(180, 256, 330, 256);
		palette(20);
		// the strip's drag-dunk as this frame's loop runs it (tick), after the queued events
		f.enqueueEvent(o -> Painter.dunk(new Point(262, 256)), null);
		sync();
		tool(ToolPanel.UNDO);	// takes the dunk back, not the stroke
		Color c = shown(256, 256);
		assertTrue(c.toString(), c.getRed() > 150 && c.getBlue() < 40);
	}
	@Test
	public void dunkRecoloursTheWholeModelFromTheToolAndFromTheStrip() throws Exception {
		tool(ToolPanel.DUNK);
		palette(20);
		click(256, 256);
		assertEquals(texture().getWidth()*texture().getHeight(), count(new Color(0, 0, 255)));
		// pressed on a palette cell, released over the model above the strip
		palette(18);
		mouse(BrushPanel.brushPanel, MouseEvent.MOUSE_RELEASED, 262, -256);
		sync();
		assertEquals(texture().getWidth()*texture().getHeight(), count(GREEN));
	}
	@Test
	public void floodFillsOnlyTheTouchedRegion() throws Exception {
		tool(ToolPanel.BRUSH);
		palette(16);
		stroke(180, 256, 330, 256);
		tool(ToolPanel.FLOOD);
		int red = count(RED), white = count(Color.white);
		assertTrue(red > 0 && white > red);
		palette(18);
		click(256, 256);
		assertEquals(0, count(RED));
		assertEquals(red, count(GREEN));
		assertEquals(white, count(Color.white));
		assertEquals(ToolPanel.BRUSH, ToolPanel.current_brush);
	}
	@Test
	public void eyedropTakesTheRenderedColourAndReturnsToTheTool() throws Exception {
		tool(ToolPanel.DUNK);
		palette(19);
		click(256, 256);
		tool(ToolPanel.EYEDROP);
		palette(16);
		click(256, 300);
		BufferedImage rendered = (BufferedImage)Painter.painter.offscreenRenderTarget.getOffscreenImage();
		assertEquals(new Color(rendered.getRGB(256, 300)), BrushPanel.color);
		assertEquals(new Color(0, 255, 255), BrushPanel.color);
		assertEquals(ToolPanel.DUNK, ToolPanel.current_brush);
		tool(ToolPanel.BRUSH);
		palette(16);
		stroke(180, 256, 330, 256);
		tool(ToolPanel.EYEDROP);
		palette(20);
		click(256, 256);
		assertEquals(RED, BrushPanel.color);
		assertEquals(ToolPanel.BRUSH, ToolPanel.current_brush);
	}
	@Test
	public void undoOfAPaintRestoresTheTexture() throws Exception {
		tool(ToolPanel.DUNK);
		palette(20);
		click(256, 256);
		tool(ToolPanel.BRUSH);
		palette(16);
		stroke(180, 256, 330, 256);
		tool(ToolPanel.CAMERA);	// commits
		assertTrue(count(RED) > 0);
		tool(ToolPanel.UNDO);
		assertEquals(1, texture().getWidth());
		assertEquals(new Color(0, 0, 255).getRGB(), texture().getRGB(0, 0));
		// past the painting entries, undo leaves the modelling history alone while painting
		tool(ToolPanel.UNDO);
		tool(ToolPanel.UNDO);
		assertEquals(1, JaliceTeddy.models.size());
		assertEquals(Color.white.getRGB(), texture().getRGB(0, 0));
	}
}
