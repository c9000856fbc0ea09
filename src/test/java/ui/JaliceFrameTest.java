/*
 * Starts the whole program once through main and checks its frame: window size and menus, the
 * placement of the brush and tool strips, conversions between local, scene and screen coordinates,
 * the loop thread that renders and runs queued events, and waiting on a refine thread. Every test
 * uses the static frame that main leaves in JaliceTeddy.jaliceFrame.
 */
package ui;

import static org.junit.Assert.*;

import edu.cmu.cs.stage3.alice.scenegraph.Transformable;
import edu.cmu.cs.stage3.math.Vector3;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.Point;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.BeforeClass;
import org.junit.Test;

public class JaliceFrameTest {
	static JaliceFrame f;

	@BeforeClass
	public static void start() {
		// main stores the frame in JaliceTeddy.jaliceFrame, which the next line reads.
		JaliceFrame.main(new String[0]);
		f = JaliceTeddy.jaliceFrame;
	}

	@Test
	public void windowAndParts() {
		assertNotNull(f);
		assertTrue(f.isShowing());
		assertEquals(512, f.awtComponent.getWidth());
		assertEquals(512, f.awtComponent.getHeight());
		MenuBar bar = f.getMenuBar();
		String labels = "";
		// Labels are joined with a trailing space, which the expected string includes.
		for (int i = 0; i < bar.getMenuCount(); i++) labels += bar.getMenu(i).getLabel() + " ";
		assertEquals("File View Mode ", labels);
		assertEquals("open", bar.getMenu(0).getItem(1).getLabel());
		assertEquals("animation", bar.getMenu(1).getItem(3).getLabel());
		// The mesh menu's last item must be a submenu, not a plain item.
		assertTrue(MyMenuBar.meshMenu.getItem(MyMenuBar.meshMenu.getItemCount() - 1) instanceof Menu);
		// the brush strip sits directly below the view, the tool strip below it
		Point view = f.awtComponent.getLocationOnScreen();
		assertEquals(view.y + 512, BrushPanel.brushPanel.getLocationOnScreen().y);
		// The tool strip starts 52 px below the brush strip's top, which fixes the brush strip's
		// height at 52.
		assertEquals(view.y + 512 + 52, ToolPanel.toolPanel.getLocationOnScreen().y);
		assertTrue(ToolPanel.toolPanel.getParent().getComponent(2) instanceof Buttons);
		assertNotNull(ToolPanel.zoomCursor);
	}

	@Test
	public void coordinatesRoundTripAlongTheViewRay() {
		// An offset and a rotation about Y make local and scene coordinates differ, so the
		// conversions are actually exercised.
		Transformable t = new Transformable();
		t.setParent(f.scene);
		t.setPosition(new Vector3(0.3, -0.2, 0.5), f.scene);
		t.rotate(Vector3.Y_AXIS, 0.7, f.scene);
		Vector3 p = new Vector3(0.1, 0.2, 0.3);
		Vector3 s = f.local_coords_to_screen_coords(p, t);
		// Going back from the screen loses depth, so q lies somewhere on the ray through s; a zero
		// cross product with the camera direction shows q - p runs along that ray.
		Vector3 q = f.screen_coords_to_local_coords(s.x, s.y, t);
		Vector3 off = Vector3.crossProduct(Vector3.subtract(q, p), f.getCameraDirection(t));
		assertEquals(0, off.getLength(), 1e-9);
		// Requiring a real gap shows depth was not simply recovered, so the check above is not
		// trivial.
		assertTrue(Vector3.subtract(q, p).getLength() > 1e-3);
		// A null target gives scene coordinates, which must project to the same screen point as
		// the local route.
		Vector3 w = f.change_coords(p, t, null);
		assertEquals(s.x, f.scene_coords_to_screen_coords(w).x, 1e-9);
		assertEquals(s.y, f.scene_coords_to_screen_coords(w).y, 1e-9);
		t.setParent(null);

		// A null frame of reference means scene coordinates.
		Vector3 a = f.screen_coords_to_local_coords(new Point(100, 40), null);
		assertEquals(100, f.scene_coords_to_screen_coords(a).x, 1e-9);
		assertEquals(40, f.scene_coords_to_screen_coords(a).y, 1e-9);
		assertEquals(1, f.getCameraDirection(null).z, 1e-12);
		// scale 0.8 shows 2.5 scene units across the view's height; doubling the scale doubles the model
		double unit = f.scene_coords_to_screen_coords(new Vector3(0, 0, 0)).y - f.scene_coords_to_screen_coords(new Vector3(0, 1, 0)).y;
		assertEquals(0.8, f.scale, 0);
		assertEquals(512 / 2.5, unit, 1e-9);
	}

	@Test(timeout = 10000)
	public void loopThreadRendersAndRunsTheQueue() throws Exception {
		// The loop sets the flag on its next render; the wait proves the loop is still rendering.
		f.render_occurred = false;
		while (!f.render_occurred) Thread.sleep(10);
		ArrayBlockingQueue<Object> got = new ArrayBlockingQueue<>(2);
		// The handler records the thread it runs on.
		f.enqueueEvent(o -> got.add(Thread.currentThread()), "x");
		Object thread = got.poll(5, TimeUnit.SECONDS);
		assertNotNull(thread);
		// A thread other than the test's shows the event ran on the loop thread.
		assertNotSame(Thread.currentThread(), thread);
	}

	@Test(timeout = 10000)
	public void waitWhileRefiningReturnsOnceTheThreadHasFinished() throws Exception {
		final boolean[] done = new boolean[1];
		// run is synchronized, so notifyAll is called while holding the thread's own monitor,
		// waking anything that waits on it; it also clears the static field before notifying.
		JaliceTeddy.refine_thread = new MyThread() {
			public synchronized void run() {
				try { Thread.sleep(200); } catch (InterruptedException e) {}
				done[0] = true;
				JaliceTeddy.refine_thread = null;
				notifyAll();
			}
		};
		// Kept locally because run sets the static field to null.
		MyThread t = JaliceTeddy.refine_thread;
		t.start();
		JaliceTeddy.wait_while_refining();
		// The flag is set, so the wait did not return before run finished.
		assertTrue(done[0]);
		t.wait_until_finish();	// already finished: returns at once
		assertFalse(t.isAlive());
	}
}
