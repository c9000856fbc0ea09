/*
 * Packs painted patches into the model's single texture image and keeps mesh UVs pointing at them.
 * painted collects the painted faces and the bounding box of their vertices in the temporary paint
 * image; assign_new_region copies that box into free space in the model texture and rewrites the
 * permanent UVs. When no space is found the texture doubles and every existing UV is rescaled so
 * old patches still map correctly. dunk, reset_uvs or set_region must run first, since
 * find_open_space reads the last region and an empty list throws.
 */
package ui;

import edu.cmu.cs.stage3.alice.scenegraph.Vertex3d;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Rectangle;
import java.util.Vector;

public class PackedTexture {
	Model model;
	public final static boolean SHOW_VIEWPANEL = false;
	/**
	 * Placed rectangles in texture pixels, in placement order; find_open_space starts its search
	 * after the last one.
	 */
	Vector regions;
	Dimension size;
	ViewPanel viewPanel;

	/**
	 * Doubles the texture until find_open_space finds room, draws the patch there, then remaps UVs
	 * using the final texture size.
	 */
	public void assign_new_region(Rectangle source_rectangle, // 元画像の中での位置＆大きさ
			Image source_image, int[] vertices, Vector permanent_uvs,
			Vector temporary_uvs, int[] faces) {
		Rectangle rectangle = find_open_space(source_rectangle);
		while (rectangle == null) {
			rectangle = enlarge_texture(source_rectangle, permanent_uvs);
		}

		Graphics g = model.modelTexture.getImage().getGraphics();
		g.drawImage(source_image, rectangle.x, rectangle.y, rectangle.x
				+ rectangle.width, rectangle.y + rectangle.height,
				source_rectangle.x, source_rectangle.y, source_rectangle.x
						+ source_rectangle.width, source_rectangle.y
						+ source_rectangle.height, null);
		g.dispose();
		model.modelTexture.touchImage();

		regions.addElement(new Region(rectangle, faces));

		for (int i = 0; i < vertices.length; i++) {
			float[] uv_1 = (float[]) permanent_uvs.elementAt(vertices[i]);
			float[] uv_2 = (float[]) temporary_uvs.elementAt(vertices[i]);
			// uv_2[1]がPainter空間なのを考慮
			uv_1[0] = x_to_u(Painter.u_to_x(uv_2[0]) - source_rectangle.x
					+ rectangle.x);
			uv_1[1] = y_to_v(Painter.v_to_y(uv_2[1]) - source_rectangle.y
					+ rectangle.y);
		}
	}

	/**
	 * Maps a pixel to the UV of its centre; with width 4, x 0 gives 0.125.
	 */
	public float x_to_u(double x) {
		return (float) ((x + 0.5) / size.width);
	}

	/**
	 * Same pixel-centre mapping with v counted from the bottom; with height 4, y 0 gives 0.875.
	 */
	public float y_to_v(double y) {
		return (float) ((size.height - 0.5 - y) / size.height);
	}

	/**
	 * Copies the regions deeply but shares the model, so the copy takes its size from the model's
	 * current image.
	 */
	public PackedTexture duplicate() {
		PackedTexture result = new PackedTexture(model);
		result.regions = new Vector();
		for (int i = 0; i < regions.size(); i++) {
			result.regions.addElement(((Region) (regions.elementAt(i)))
					.duplicate());
		}
		return result;
	}

	class Region {
		Rectangle rectangle;
		int[] faces;

		Region(Rectangle _rectangle, int[] _faces) {
			rectangle = _rectangle;
			faces = _faces;
		}

		Region duplicate() {
			return new Region((Rectangle) (rectangle.clone()),
					faces.clone());
		}
	}

	static class ViewPanel extends Panel {
		Panel panel;
		Frame frame;
		final PackedTexture packedTexture;

		ViewPanel(PackedTexture _packedTexture) {
			this.packedTexture = _packedTexture;
			frame = new Frame();
			frame.add(this);
			frame.setSize(packedTexture.size.width + 8,
					packedTexture.size.height + 34);
			frame.setLocation(522, 0);
			frame.show();
		}

		/**
		 * Resizes the frame on each paint so it follows texture growth, then outlines every region
		 * over the image.
		 */
		public void paint(Graphics g) {
			frame.setSize(packedTexture.size.width + 8,
					packedTexture.size.height + 34);
			frame.doLayout();

			g.drawImage(packedTexture.model.modelTexture.getImage(), 0, 0,
					null);
			g.setColor(Color.black);
			for (int i = 0; i < packedTexture.regions.size(); i++) {
				Rectangle rectangle = ((Region) (packedTexture.regions
						.elementAt(i))).rectangle;
				g.drawRect(rectangle.x, rectangle.y, rectangle.width,
						rectangle.height);
			}
		}

		/**
		 * Calls paint directly, skipping the background clear that the default update does.
		 */
		public void update(Graphics g) {
			paint(g);
		}
	}

	// doubles the texture size, keeping the old image in the top-left quarter
	public Rectangle enlarge_texture(Rectangle rectangle, Vector permanent_uvs) {
		this.size = new Dimension(size.width * 2, size.height * 2);
		Image image = JaliceTeddy.jaliceFrame.awtComponent.createImage(
				size.width, size.height);
		Graphics g = image.getGraphics();
		// The new area is filled with the model's dunk colour before the old image is drawn into
		// the top-left quarter.
		g.setColor(model.dunk_color);
		g.fillRect(0, 0, size.width, size.height);
		g.drawImage(model.modelTexture.getImage(), 0, 0, null);
		g.dispose();
		model.modelTexture.setImage(image);

		for (int i = 0; i < permanent_uvs.size(); i++) {
			float[] uv = (float[]) permanent_uvs.elementAt(i);
			// Old UVs shrink into the top-left quarter: u halves, and v, measured from the bottom,
			// moves into the upper half; v 1 stays 1 and v 0 becomes 0.5.
			uv[0] /= 2;
			uv[1] = 1 - (1 - uv[1]) / 2;
		}

		return find_open_space(rectangle);
	}

	/**
	 * Places the box right of the last region with a one-pixel gap, or at x 0 if that overflows
	 * the width, then below every region overlapping that column span; null means the texture must
	 * grow.
	 */
	public Rectangle find_open_space(Rectangle rectangle) {
		if (size.width < rectangle.width || size.height < rectangle.height) {
			// no chance of fitting
			return null;
		}
		Region last_region = (Region) (regions.elementAt(regions.size() - 1));
		int x = last_region.rectangle.x + last_region.rectangle.width + 1;
		if (size.width < x + rectangle.width) {
			x = 0; // ここが現状最大のバグ⇒次のgrid候補x_maxを探す必要がある
		}
		int y = 0;
		for (int i = 0; i < regions.size(); i++) {
			Region region_i = (Region) (regions.elementAt(i));
			if (region_i.rectangle.x <= x + rectangle.width
					&& region_i.rectangle.x + region_i.rectangle.width >= x) {
				y = Math.max(y, region_i.rectangle.y
						+ region_i.rectangle.height);
			}
		}
		if (y + rectangle.height > size.height) {
			return null;
		}
		return new Rectangle(x, y, rectangle.width, rectangle.height);
	}

	public void painted(Vector temporary_strokes,
			Image temporary_texture_image, Vector permanent_uvs,
			Vector temporary_uvs, boolean laser) {
		// 塗られた面とその頂点を集める
		int[] temporary_faces = model.get_painted_faces(temporary_strokes,
				laser);
		// Three vertex indices per face, read from the flat triangle index array; vertices shared
		// by faces appear more than once.
		int[] temporary_vertices = new int[temporary_faces.length * 3];
		int[] index_array = model.modelITA.getIndices();
		for (int i = 0; i < temporary_faces.length; i++) {
			int index_0 = temporary_faces[i] * 3 + 0;
			int index_1 = temporary_faces[i] * 3 + 1;
			int index_2 = temporary_faces[i] * 3 + 2;

			temporary_vertices[i * 3 + 0] = index_array[index_0];
			temporary_vertices[i * 3 + 1] = index_array[index_1];
			temporary_vertices[i * 3 + 2] = index_array[index_2];
		}

		// temporary_rectangleを求める
		int min_x = -1;
		int min_y = -1;
		int max_x = -1;
		int max_y = -1;
		for (int i = 0; i < temporary_vertices.length; i++) {
			float[] uv = (float[]) (temporary_uvs
					.elementAt(temporary_vertices[i]));
			double x = Painter.u_to_x(uv[0]);
			double y = Painter.v_to_y(uv[1]);

			if (min_x == -1 || x < min_x) {
				min_x = (int) x;
			}
			if (min_y == -1 || y < min_y) {
				min_y = (int) y;
			}
			if (max_x == -1 || x > max_x) {
				max_x = (int) x;
			}
			if (max_y == -1 || y > max_y) {
				max_y = (int) y;
			}
		}
		// The box grows one pixel before the truncated minimum and two past the truncated maximum;
		// x from 10.3 to 20.7 gives min 9, max 22, width 13.
		min_x--;
		min_y--;
		max_x += 1 + 1;
		max_y += 1 + 1;

		assign_new_region(new Rectangle(min_x, min_y, max_x - min_x, max_y
				- min_y), temporary_texture_image, temporary_vertices,
				permanent_uvs, temporary_uvs, temporary_faces);

		repaint_viewPanel();
	}

	public void repaint_viewPanel() {
	}

	public void reset_uvs() {
		Vertex3d[] vertices = model.modelITA.getVertices();
		for (int i = 0; i < vertices.length; i++) {
			// Points every vertex's texture coordinate at the texture centre; the image itself is
			// left unchanged.
			vertices[i].textureCoordinate0.set(0.5f, 0.5f);
		}
		model.modelITA.setVertices(vertices);

		int[] faces = new int[model.final_polyhedron.n_polygons];
		for (int i = 0; i < faces.length; i++) {
			faces[i] = i;
		}
		regions = new Vector();
		regions.addElement(new Region(new Rectangle(0, 0, 1, 1), faces));
	}

	public void dunk(Color color, Vector permanent_uvs) {
		// Replaces the texture with a single pixel of the colour; every UV goes to 0.5, which
		// x_to_u gives for that pixel's centre, and one region covers all faces.
		this.size = new Dimension(1, 1);
		Image image = JaliceTeddy.jaliceFrame.awtComponent.createImage(
				size.width, size.height);
		Graphics g = image.getGraphics();
		g.setColor(color);
		g.fillRect(0, 0, 1, 1);
		g.dispose();
		model.modelTexture.setImage(image);
		for (int i = 0; i < permanent_uvs.size(); i++) {
			float[] uv = (float[]) permanent_uvs.elementAt(i);
			uv[0] = 0.5f;
			uv[1] = 0.5f;
		}
		int[] faces = new int[model.final_polyhedron.n_polygons];
		for (int i = 0; i < faces.length; i++) {
			faces[i] = i;
		}
		regions = new Vector();
		regions.addElement(new Region(new Rectangle(0, 0, 1, 1), faces));

		repaint_viewPanel();
	}

	public PackedTexture(Model _model) {
		model = _model;
		size = new Dimension(model.modelTexture.getImage().getWidth(null),
				model.modelTexture.getImage().getHeight(null));
	}

	public void set_region(int width, int height) {
		// Face count is the index count divided by three, since the index array holds triangles.
		int[] faces = new int[model.modelITA.getIndexCount() / 3];
		for (int i = 0; i < faces.length; i++) {
			faces[i] = i;
		}
		regions = new Vector();
		regions.addElement(new Region(new Rectangle(0, 0, width, height), faces));
	}
}
