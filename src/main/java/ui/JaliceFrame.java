package ui;

import edu.cmu.cs.stage3.alice.scenegraph.AmbientLight;
import edu.cmu.cs.stage3.alice.scenegraph.Background;
import edu.cmu.cs.stage3.alice.scenegraph.Camera;
import edu.cmu.cs.stage3.alice.scenegraph.Color;
import edu.cmu.cs.stage3.alice.scenegraph.DirectionalLight;
import edu.cmu.cs.stage3.alice.scenegraph.Light;
import edu.cmu.cs.stage3.alice.scenegraph.OrthographicCamera;
import edu.cmu.cs.stage3.alice.scenegraph.ReferenceFrame;
import edu.cmu.cs.stage3.alice.scenegraph.Scene;
import edu.cmu.cs.stage3.alice.scenegraph.Transformable;
import edu.cmu.cs.stage3.alice.scenegraph.renderer.OnscreenRenderTarget;
import edu.cmu.cs.stage3.alice.scenegraph.renderer.SoftwareRenderer;
import edu.cmu.cs.stage3.math.Vector3;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The main window: the 512x512 3D view with the brush, tool and button strips below it. The view's
 * mouse, key and resize events go to the current EventHandler on the AWT thread; rendering, the
 * queued SyncEvents and JaliceTeddy.tick run on the frame's own loop thread.
 */
public class JaliceFrame extends Frame implements Runnable {
	// Set at class init, before Model's class init copies BODY_COLOR and ACTIVE_COLOR.
	public static Color BODY_COLOR = new Color(1, 1, 1);
	public static Color ACTIVE_COLOR = new Color(1, 0.6, 0.6);
	public static Color BACKGROUND_COLOR = new Color(0.4, 0.5, 0.7);
	public static Color SUN_COLOR = new Color(0.75, 0.75, 0.75);
	public static Color AMBIENT_COLOR = new Color(0.35, 0.35, 0.35);

	public Scene scene = new Scene();
	public Transformable cameraVehicle = new Transformable();
	public Camera camera = new OrthographicCamera();
	public Background background = new Background();
	public Light ambientLight = new AmbientLight(), sunLight = new DirectionalLight();
	public SoftwareRenderer renderer = new SoftwareRenderer();
	public OnscreenRenderTarget renderTarget = renderer.createOnscreenRenderTarget();
	public java.awt.Component awtComponent = renderTarget.getAWTComponent();
	/** Zoom: 0.8 shows 2.5 scene units across the view's height; larger shows the model larger. */
	public double scale = 0.8;
	/** Set after each render; the refine thread clears it and waits for the next. */
	public volatile boolean render_occurred;

	volatile EventHandler handler;
	private final ReentrantLock renderLock = new ReentrantLock();
	private final Vector queue = new Vector();	// {SyncEvent, Object} pairs

	public static void main(String[] args) {
		JaliceTeddy jaliceTeddy = new JaliceTeddy();
		JaliceTeddy.jaliceFrame = new JaliceFrame(jaliceTeddy);
		JaliceTeddy.jaliceFrame.setVisible(true);
		jaliceTeddy.init();
		new Thread(JaliceTeddy.jaliceFrame).start();
	}

	JaliceFrame(JaliceTeddy jaliceTeddy) {
		super("3D sketch");
		handler = jaliceTeddy;
		cameraVehicle.setParent(scene);
		cameraVehicle.setPosition(new Vector3(0, 0, -10), scene);
		camera.setParent(cameraVehicle);
		background.setColor(BACKGROUND_COLOR);
		background.setParent(scene);
		ambientLight.setColor(AMBIENT_COLOR);
		ambientLight.setParent(scene);
		sunLight.setColor(SUN_COLOR);
		sunLight.setParent(scene);
		sunLight.setOrientation(new Vector3(0.5, -0.7, 1), new Vector3(0, 1, 0), scene);	// from the upper left, into the scene
		renderTarget.addCamera(camera);
		set_camera_parameters();
		renderTarget.setOverlayPainter(g -> {
			handler.paintOverlay(g);
			JaliceTeddy.slider.paint(g, awtComponent.getSize());
		});

		awtComponent.setPreferredSize(new Dimension(Painter.W, Painter.W));
		MouseAdapter mouse = new MouseAdapter() {
			public void mousePressed(MouseEvent e) { awtComponent.requestFocus(); handler.mousePressed(e); }
			public void mouseDragged(MouseEvent e) { handler.mouseDragged(e); }
			public void mouseReleased(MouseEvent e) { handler.mouseReleased(e); }
			public void mouseMoved(MouseEvent e) {
				awtComponent.setCursor(e.getX() > awtComponent.getWidth() - 20 ? ToolPanel.zoomCursor : null);
			}
		};
		awtComponent.addMouseListener(mouse);
		awtComponent.addMouseMotionListener(mouse);
		awtComponent.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent e) { handler.keyPressed(e); }
			public void keyReleased(KeyEvent e) { handler.keyReleased(e); }
			public void keyTyped(KeyEvent e) { handler.keyTyped(e); }
		});
		awtComponent.addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) { handler.componentResized(e); }
		});
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) { System.exit(0); }
		});

		setMenuBar(new MyMenuBar(jaliceTeddy));
		// BrushPanel sits directly below the view: a drag released above it dunks at that view point.
		Panel strips = new Panel(new BorderLayout());
		strips.add(new BrushPanel(), BorderLayout.NORTH);
		strips.add(new ToolPanel(jaliceTeddy), BorderLayout.CENTER);
		strips.add(new Buttons(jaliceTeddy), BorderLayout.SOUTH);
		add(awtComponent, BorderLayout.CENTER);
		add(strips, BorderLayout.SOUTH);
		pack();
		// The view stays 512x512, the size Painter's texture and offscreen render assume.
		setResizable(false);
	}

	/** The loop thread: queued events, tick, then a render when the scene changed or one was asked for. */
	public void run() {
		while (true) {
			lock();
			try {
				while (!queue.isEmpty()) {
					Object[] e = (Object[])queue.remove(0);
					((SyncEvent)e[0]).processEvent(e[1]);
				}
				JaliceTeddy.jaliceTeddy.tick();
				if (!render_occurred) renderTarget.markDirty();
				if (renderTarget.render()) render_occurred = true;
			} catch (RuntimeException e) {
				e.printStackTrace();
			} finally {
				unlock();
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException ie) {}
		}
	}

	public void enqueueEvent(SyncEvent target, Object o) { queue.addElement(new Object[] { target, o }); }
	public void setEventHandler(EventHandler h) { handler = h; }
	/** Keeps the loop from rendering while an edit changes geometry; reentrant. */
	public void lock() { renderLock.lock(); }
	public void unlock() { renderLock.unlock(); }
	/** Asks the loop thread for a render. */
	public void repaint() { renderTarget.markDirty(); }

	/** Draws the overlay over the last rendered image, on the calling thread. */
	public void repaintOverlay() {
		Graphics g = awtComponent.getGraphics();
		if (g == null) return;
		awtComponent.paint(g);
		g.dispose();
	}

	public void set_camera_parameters() { ((OrthographicCamera)camera).setViewHeight(2.0 / scale); }

	private ReferenceFrame frame(ReferenceFrame f) { return f == null ? scene : f; }

	public Vector3 scene_coords_to_screen_coords(Vector3 p) { return local_coords_to_screen_coords(p, scene); }
	/** x, y are view pixels (y down), z the depth. */
	public Vector3 local_coords_to_screen_coords(Vector3 p, ReferenceFrame f) {
		return renderTarget.transformFromCameraToViewport(frame(f).transformTo(p, cameraVehicle), camera);
	}
	public Vector3 screen_coords_to_local_coords(Point p, ReferenceFrame f) { return screen_coords_to_local_coords(p.x, p.y, f); }
	/** The point on the view ray through pixel (x, y) one unit in front of the camera, in frame f. */
	public Vector3 screen_coords_to_local_coords(double x, double y, ReferenceFrame f) {
		return cameraVehicle.transformTo(renderTarget.transformFromViewportToCamera(new Vector3(x, y, 1), camera), frame(f));
	}
	public Vector3 getCameraDirection(ReferenceFrame f) { return cameraVehicle.getAxes(frame(f)).getRow(2); }
	public Vector3 change_coords(Vector3 p, ReferenceFrame from, ReferenceFrame to) { return frame(from).transformTo(p, frame(to)); }
}
