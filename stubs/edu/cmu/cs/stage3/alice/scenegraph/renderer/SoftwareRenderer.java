// Stand-in for an unavailable scenegraph library, written from this program's calls.
package edu.cmu.cs.stage3.alice.scenegraph.renderer;

import edu.cmu.cs.stage3.alice.scenegraph.*;
import edu.cmu.cs.stage3.math.Matrix44;
import edu.cmu.cs.stage3.math.Vector3;
import java.awt.Canvas;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;
import javax.vecmath.Point3d;

/**
 * Makes render targets. All of them draw with one plain z-buffered software rasteriser, so an
 * offscreen image and the on-screen view of the same size agree pixel for pixel.
 */
public class SoftwareRenderer {
	public OffscreenRenderTarget createOffscreenRenderTarget() { return new Target(false); }
	public OnscreenRenderTarget createOnscreenRenderTarget() { return new Target(true); }

	static class Target implements OffscreenRenderTarget, OnscreenRenderTarget {
		private final Canvas canvas;
		private Camera camera;
		private int width = 1, height = 1;
		private volatile boolean dirty = true;
		private boolean automatic = true;
		private long renderedVersion = -1;
		private Consumer<Graphics> overlay;
		private BufferedImage image, shown, back;
		// state of the render under way (every render holds Component.LOCK)
		private int w, h;
		private int[] px, tex;
		private double[] depth, X, Y, Z, U, V, lit, dif, emi;
		private int tw, th;

		Target(boolean onscreen) {
			canvas = !onscreen ? null : new Canvas() {
				public void update(Graphics g) { paint(g); }
				public void paint(Graphics g) { paintView(g); }
			};
			if (canvas != null) canvas.setBackground(java.awt.Color.WHITE);
		}

		private int width() { return canvas == null ? width : Math.max(1, canvas.getWidth()); }
		private int height() { return canvas == null ? height : Math.max(1, canvas.getHeight()); }

		public void addCamera(Camera c) { camera = c; dirty = true; }
		public void setSize(int width, int height) { this.width = width; this.height = height; }
		public void markDirty() { dirty = true; }
		public void setUpdateIsAutomatic(boolean a) { synchronized (Component.LOCK) { automatic = a; dirty = true; } }
		public java.awt.Component getAWTComponent() { return canvas; }
		public void setOverlayPainter(Consumer<Graphics> p) { overlay = p; }
		public Image getOffscreenImage() { return canvas == null ? image : shown; }

		public Graphics getGraphics(TextureMap t) {
			Graphics g = t.getImage().getGraphics();
			t.touchImage();
			return g;
		}

		/**
		 * Only an OrthographicCamera is handled here, and any other camera throws a
		 * ClassCastException, whereas Alice's own renderers also project perspective cameras.
		 */
		private double pixelsPerUnit(Camera c) { return height()/((OrthographicCamera)c).getViewHeight(); }
		public Vector3 transformFromCameraToViewport(Vector3 p, Camera c) {
			double k = pixelsPerUnit(c);
			return new Vector3((width()-1)/2.0+p.x*k, (height()-1)/2.0-p.y*k, p.z);
		}
		public Vector3 transformFromViewportToCamera(Vector3 p, Camera c) {
			double k = pixelsPerUnit(c);
			return new Vector3((p.x-(width()-1)/2.0)/k, ((height()-1)/2.0-p.y)/k, p.z);
		}

		public boolean render() {
			synchronized (Component.LOCK) {
				long v = Component.getVersion();
				if (!automatic || !dirty && v == renderedVersion && shown != null && shown.getWidth() == width() && shown.getHeight() == height()) return false;
				dirty = false;
				renderedVersion = v;
				clearAndRenderOffscreen();
			}
			synchronized (this) { BufferedImage t = shown; shown = image; image = t; }
			Graphics g = canvas.getGraphics();
			if (g != null) { paintView(g); g.dispose(); }
			return true;
		}

		private synchronized void paintView(Graphics g) {
			if (shown == null) return;
			if (overlay == null) { g.drawImage(shown, 0, 0, null); return; }
			if (back == null || back.getWidth() != shown.getWidth() || back.getHeight() != shown.getHeight())
				back = new BufferedImage(shown.getWidth(), shown.getHeight(), BufferedImage.TYPE_INT_RGB);
			Graphics b = back.getGraphics();
			b.drawImage(shown, 0, 0, null);
			overlay.accept(b);
			b.dispose();
			g.drawImage(back, 0, 0, null);
		}

		/** Every node of the tree that holds the camera. */
		private List<Component> nodes() {
			List<Component> out = new ArrayList<>();
			if (camera == null) return out;
			Component root = camera;
			while (root.getParent() != null) root = root.getParent();
			collect(root, out);
			return out;
		}
		private static void collect(Component c, List<Component> out) {
			out.add(c);
			if (c instanceof Container)
				for (int i = 0; i < ((Container)c).getChildCount(); i++) collect(((Container)c).getChildAt(i), out);
		}
		private Matrix44 cameraToWorld() {
			return camera.getParent() == null ? new Matrix44() : ((ReferenceFrame)camera.getParent()).getAbsoluteTransformation();
		}

		public void clearAndRenderOffscreen() {
			synchronized (Component.LOCK) {
				w = width();
				h = height();
				if (image == null || image.getWidth() != w || image.getHeight() != h) image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
				if (depth == null || depth.length != w*h) depth = new double[w*h];
				px = ((DataBufferInt)image.getRaster().getDataBuffer()).getData();
				Arrays.fill(depth, Double.POSITIVE_INFINITY);
				List<Component> nodes = nodes();
				double[] ambient = new double[3];
				List<double[]> suns = new ArrayList<>();
				Color bg = new Color(1, 1, 1);
				for (Component c : nodes) {
					if (c instanceof Background) bg = ((Background)c).getColor();
					if (c instanceof AmbientLight) {
						Color l = ((Light)c).getColor();
						ambient[0] += l.getRed(); ambient[1] += l.getGreen(); ambient[2] += l.getBlue();
					}
					if (c instanceof DirectionalLight) {
						Color l = ((Light)c).getColor();
						Vector3 d = ((Light)c).getAbsoluteTransformation().getRow(2);
						d.normalize();
						suns.add(new double[] { d.x, d.y, d.z, l.getRed(), l.getGreen(), l.getBlue() });
					}
				}
				Arrays.fill(px, rgb(bg.getRed(), bg.getGreen(), bg.getBlue()));
				if (camera == null) return;
				Matrix44 worldToCamera = cameraToWorld().invert();
				double k = pixelsPerUnit(camera);
				for (Component c : nodes)
					if (c instanceof Visual && c.getParent() instanceof ReferenceFrame) draw((Visual)c, worldToCamera, k, ambient, suns);
			}
		}

		private static int rgb(double r, double g, double b) {
			return (int)Math.round(Math.min(1, Math.max(0, r))*255)<<16 | (int)Math.round(Math.min(1, Math.max(0, g))*255)<<8
				| (int)Math.round(Math.min(1, Math.max(0, b))*255);
		}

		/** Lights each vertex (ambient plus Lambert for outward normals, saturating at 1), then rasterises. */
		private void draw(Visual v, Matrix44 worldToCamera, double k, double[] ambient, List<double[]> suns) {
			IndexedTriangleArray g = v.getGeometry();
			Appearance a = v.getFrontFacingAppearance();
			if (g == null || a == null) return;
			Matrix44 world = ((ReferenceFrame)v.getParent()).getAbsoluteTransformation(), toCamera = Matrix44.multiply(world, worldToCamera);
			Vertex3d[] vs = g.getVertices();
			int[] ix = g.getIndices();
			int n = vs.length;
			boolean smooth = a.getShadingStyle() == ShadingStyle.SMOOTH;
			X = new double[n]; Y = new double[n]; Z = new double[n]; U = new double[n]; V = new double[n]; lit = new double[3*n];
			for (int i = 0; i < n; i++) {
				Vector3 p = toCamera.transformPoint(vs[i].position);
				X[i] = (w-1)/2.0+p.x*k;
				Y[i] = (h-1)/2.0-p.y*k;
				Z[i] = p.z;
				U[i] = vs[i].textureCoordinate0.x;
				V[i] = vs[i].textureCoordinate0.y;
				Vector3 nr = world.transformVector(vs[i].normal);
				double len = nr.length();
				for (int c = 0; c < 3; c++) {
					double l = smooth ? ambient[c] : 1;
					if (smooth && len > 0)
						for (double[] s : suns) l += Math.max(0, -(nr.x*s[0]+nr.y*s[1]+nr.z*s[2])/len)*s[3+c];
					lit[3*i+c] = Math.min(1, l);
				}
			}
			TextureMap tm = a.getDiffuseColorMap();
			tex = tm == null ? null : tm.getPixels();
			if (tex != null) { tw = tm.getWidth(); th = tm.getHeight(); }
			Color d = a.getDiffuseColor(), e = a.getEmissiveColor();
			dif = new double[] { d.getRed(), d.getGreen(), d.getBlue() };
			emi = new double[] { e.getRed(), e.getGreen(), e.getBlue() };
			boolean wire = a.getFillingStyle() == FillingStyle.WIREFRAME;
			for (int t = 0; t+2 < ix.length; t += 3) {
				int i0 = ix[t], i1 = ix[t+1], i2 = ix[t+2];
				if (i0 < 0 || i1 < 0 || i2 < 0 || i0 >= n || i1 >= n || i2 >= n) continue;
				if (wire) { line(i0, i1); line(i1, i2); line(i2, i0); }
				else fill(i0, i1, i2);
			}
		}

		private void fill(int a, int b, int c) {
			double x0 = X[a], y0 = Y[a], x1 = X[b], y1 = Y[b], x2 = X[c], y2 = Y[c];
			double area = (x1-x0)*(y2-y0)-(y1-y0)*(x2-x0);
			if (area == 0 || Double.isNaN(area)) return;
			int xa = Math.max(0, (int)Math.ceil(Math.min(x0, Math.min(x1, x2)))), xb = Math.min(w-1, (int)Math.floor(Math.max(x0, Math.max(x1, x2))));
			int ya = Math.max(0, (int)Math.ceil(Math.min(y0, Math.min(y1, y2)))), yb = Math.min(h-1, (int)Math.floor(Math.max(y0, Math.max(y1, y2))));
			for (int y = ya; y <= yb; y++)
				for (int x = xa; x <= xb; x++) {
					double b0 = ((x1-x)*(y2-y)-(y1-y)*(x2-x))/area, b1 = ((x2-x)*(y0-y)-(y2-y)*(x0-x))/area, b2 = 1-b0-b1;
					if (b0 >= 0 && b1 >= 0 && b2 >= 0) plot(x, y, a, b, c, b0, b1, b2);
				}
		}

		private void line(int a, int b) {
			double dx = X[b]-X[a], dy = Y[b]-Y[a];
			int steps = (int)Math.ceil(Math.max(Math.abs(dx), Math.abs(dy)));
			if (steps > 1<<16) return;
			for (int s = 0; s <= steps; s++) {
				double t = steps == 0 ? 0 : (double)s/steps;
				int x = (int)Math.floor(X[a]+t*dx+0.5), y = (int)Math.floor(Y[a]+t*dy+0.5);
				if (x >= 0 && y >= 0 && x < w && y < h) plot(x, y, a, b, a, 1-t, t, 0);
			}
		}

		/** Depth test (only in front of the camera), then diffuse x texel (v up) x light + emissive. */
		private void plot(int x, int y, int a, int b, int c, double b0, double b1, double b2) {
			int i = y*w+x;
			double z = b0*Z[a]+b1*Z[b]+b2*Z[c];
			if (z <= 0 || z >= depth[i]) return;
			depth[i] = z;
			int texel = 0xffffff;
			if (tex != null) {
				double u = b0*U[a]+b1*U[b]+b2*U[c], v = b0*V[a]+b1*V[b]+b2*V[c];
				int tx = Math.min(tw-1, Math.max(0, (int)Math.floor(u*tw))), ty = Math.min(th-1, Math.max(0, (int)Math.floor((1-v)*th)));
				texel = tex[ty*tw+tx];
			}
			px[i] = rgb(channel(0, texel, a, b, c, b0, b1, b2), channel(1, texel, a, b, c, b0, b1, b2), channel(2, texel, a, b, c, b0, b1, b2));
		}
		private double channel(int j, int texel, int a, int b, int c, double b0, double b1, double b2) {
			return dif[j]*(texel>>16-8*j & 255)/255.0*(b0*lit[3*a+j]+b1*lit[3*b+j]+b2*lit[3*c+j])+emi[j];
		}

		/**
		 * In this stub the subElements and sorted arguments are ignored: every hit always carries
		 * its triangle index, and the hits are always sorted front-most first, whatever the flags
		 * ask for.
		 */
		public PickInfo pick(int x, int y, boolean subElements, boolean sorted) {
			synchronized (Component.LOCK) {
				List<Object[]> hits = new ArrayList<>();
				if (camera != null) {
					Matrix44 cameraToWorld = cameraToWorld();
					Vector3 o = transformFromViewportToCamera(new Vector3(x, y, 0), camera), d = new Vector3(0, 0, 1);
					for (Component c : nodes()) {
						if (!(c instanceof Visual) || !(c.getParent() instanceof ReferenceFrame) || ((Visual)c).getGeometry() == null) continue;
						Matrix44 toLocal = Matrix44.multiply(cameraToWorld, ((ReferenceFrame)c.getParent()).getAbsoluteTransformation().invert());
						Vector3 lo = toLocal.transformPoint(o), ld = toLocal.transformVector(d);
						Vertex3d[] vs = ((Visual)c).getGeometry().getVertices();
						int[] ix = ((Visual)c).getGeometry().getIndices();
						double best = Double.POSITIVE_INFINITY;
						int tri = -1;
						for (int t = 0; t+2 < ix.length; t += 3) {
							if (ix[t] < 0 || ix[t+1] < 0 || ix[t+2] < 0 || ix[t] >= vs.length || ix[t+1] >= vs.length || ix[t+2] >= vs.length) continue;
							double s = hit(lo, ld, vs[ix[t]].position, vs[ix[t+1]].position, vs[ix[t+2]].position);
							if (s > 0 && s < best) { best = s; tri = t/3; }
						}
						if (tri >= 0) hits.add(new Object[] { best, c, tri });
					}
					hits.sort(Comparator.comparingDouble(hit -> (Double)hit[0]));
				}
				int n = hits.size();
				Visual[] visuals = new Visual[n];
				int[] sub = new int[n];
				for (int i = 0; i < n; i++) {
					visuals[i] = (Visual)hits.get(i)[1];
					sub[i] = (Integer)hits.get(i)[2];
				}
				return new PickInfo(visuals, sub);
			}
		}

		/** Ray parameter of the ray o + s d meeting triangle abc (Moller-Trumbore), NaN on a miss. */
		private static double hit(Vector3 o, Vector3 d, Point3d a, Point3d b, Point3d c) {
			Vector3 e1 = new Vector3(b), e2 = new Vector3(c), s = new Vector3(o);
			e1.sub(a);
			e2.sub(a);
			s.sub(a);
			Vector3 p = Vector3.crossProduct(d, e2), q = Vector3.crossProduct(s, e1);
			double det = Vector3.dotProduct(e1, p), u = Vector3.dotProduct(s, p)/det, v = Vector3.dotProduct(d, q)/det;
			if (det == 0 || u < 0 || v < 0 || u+v > 1) return Double.NaN;
			return Vector3.dotProduct(e2, q)/det;
		}
	}
}
