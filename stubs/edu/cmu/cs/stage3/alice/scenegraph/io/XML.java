// Stand-in for an unavailable scenegraph library, written from this program's calls.
package edu.cmu.cs.stage3.alice.scenegraph.io;

import edu.cmu.cs.stage3.alice.scenegraph.*;
import edu.cmu.cs.stage3.math.Matrix44;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import javax.imageio.ImageIO;

/**
 * Stores a Transformable subtree as text of this stand-in's own: its local transformations and
 * child order, and for each Visual the geometry, appearance colours, styles and texture (base64 PNG).
 * Other kinds of node are left out.
 */
public class XML {
	private static final String HEADER = "scenegraph-standin-1";

	public static void store(Component root, OutputStream out) throws IOException {
		StringBuilder s = new StringBuilder(HEADER);
		synchronized (Component.LOCK) { write(root, s); }
		out.write(s.append('\n').toString().getBytes(StandardCharsets.US_ASCII));
		out.flush();
	}

	private static void write(Component c, StringBuilder s) throws IOException {
		if (c instanceof Transformable && !(c instanceof Light)) {
			Matrix44 m = ((Transformable)c).getTransformation(null);
			s.append("\nT");
			for (int i = 0; i < 16; i++) s.append(' ').append(m.getItem(i/4, i%4));
			for (int i = 0; i < ((Container)c).getChildCount(); i++) write(((Container)c).getChildAt(i), s);
			s.append("\nE");
		} else if (c instanceof Visual) {
			IndexedTriangleArray g = ((Visual)c).getGeometry();
			Appearance a = ((Visual)c).getFrontFacingAppearance();
			s.append("\nV ").append(g.getVertices().length);
			for (Vertex3d v : g.getVertices())
				s.append(' ').append(v.position.x).append(' ').append(v.position.y).append(' ').append(v.position.z)
					.append(' ').append(v.normal.x).append(' ').append(v.normal.y).append(' ').append(v.normal.z)
					.append(' ').append(v.textureCoordinate0.x).append(' ').append(v.textureCoordinate0.y);
			s.append(' ').append(g.getIndices().length);
			for (int i : g.getIndices()) s.append(' ').append(i);
			for (Color k : new Color[] { a.getDiffuseColor(), a.getAmbientColor(), a.getEmissiveColor(), a.getSpecularHighlightColor() })
				s.append(' ').append(k.getRed()).append(' ').append(k.getGreen()).append(' ').append(k.getBlue()).append(' ').append(k.getAlpha());
			s.append(' ').append(a.getFillingStyle()).append(' ').append(a.getShadingStyle()).append(' ');
			TextureMap t = a.getDiffuseColorMap();
			if (t == null || t.getImage() == null) s.append('-');
			else {
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				ImageIO.write(TextureMap.toBufferedImage(t.getImage()), "png", png);
				s.append(Base64.getEncoder().encodeToString(png.toByteArray()));
			}
		}
	}

	/** Reads a tree written by store; its root is a parentless Transformable. Malformed input throws IOException. */
	public static Component load(InputStream in) throws IOException {
		String[] tokens = new String(in.readAllBytes(), StandardCharsets.US_ASCII).trim().split("\\s+");
		try {
			int[] at = { 1 };
			if (!tokens[0].equals(HEADER) || !tokens[1].equals("T")) throw new IOException("not a stored scene");
			Component root = read(tokens, at);
			if (at[0] != tokens.length) throw new IOException("trailing data");
			return root;
		} catch (RuntimeException e) {
			throw new IOException("malformed scene: "+e, e);
		}
	}

	private static Component read(String[] tk, int[] at) throws IOException {
		String kind = tk[at[0]++];
		if (kind.equals("T")) {
			Transformable t = new Transformable();
			Matrix44 m = new Matrix44();
			for (int i = 0; i < 16; i++) m.setItem(i/4, i%4, Double.parseDouble(tk[at[0]++]));
			t.setLocalTransformation(m);
			while (!tk[at[0]].equals("E")) read(tk, at).setParent(t);
			at[0]++;
			return t;
		}
		if (!kind.equals("V")) throw new IOException("unknown node "+kind);
		Vertex3d[] vs = new Vertex3d[Integer.parseInt(tk[at[0]++])];
		for (int i = 0; i < vs.length; i++) {
			vs[i] = new Vertex3d(19);
			double[] d = new double[6];
			for (int j = 0; j < 6; j++) d[j] = Double.parseDouble(tk[at[0]++]);
			vs[i].position.set(d[0], d[1], d[2]);
			vs[i].normal.set(d[3], d[4], d[5]);
			vs[i].textureCoordinate0.set(Float.parseFloat(tk[at[0]++]), Float.parseFloat(tk[at[0]++]));
		}
		int[] ix = new int[Integer.parseInt(tk[at[0]++])];
		for (int i = 0; i < ix.length; i++) ix[i] = Integer.parseInt(tk[at[0]++]);
		IndexedTriangleArray g = new IndexedTriangleArray();
		g.setVertices(vs);
		g.setIndices(ix);
		Color[] k = new Color[4];
		for (int i = 0; i < 4; i++)
			k[i] = new Color(Double.parseDouble(tk[at[0]++]), Double.parseDouble(tk[at[0]++]), Double.parseDouble(tk[at[0]++]), Double.parseDouble(tk[at[0]++]));
		Appearance a = new Appearance();
		a.setDiffuseColor(k[0]);
		a.setAmbientColor(k[1]);
		a.setEmissiveColor(k[2]);
		a.setSpecularHighlightColor(k[3]);
		a.setFillingStyle(FillingStyle.valueOf(tk[at[0]++]));
		a.setShadingStyle(ShadingStyle.valueOf(tk[at[0]++]));
		String png = tk[at[0]++];
		if (!png.equals("-")) {
			TextureMap t = new TextureMap();
			java.awt.Image image = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(png)));
			if (image == null) throw new IOException("bad texture image");
			t.setImage(image);
			a.setDiffuseColorMap(t);
		}
		Visual v = new Visual();
		v.setGeometry(g);
		v.setFrontFacingAppearance(a);
		return v;
	}
}
