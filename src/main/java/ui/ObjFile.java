/*
 * Writes a tree of Model objects to one OBJ-style text file and reads it back. Saving numbers the
 * models in depth-first pre-order, then writes each model as a block of '#' header lines,
 * vertices, faces and seam and sharp edge lists, parents before children. Loading reads the blocks
 * in the same order and rebuilds the tree recursively, so file layout and recursion order must
 * stay matched. Face numbers are global and 1-based in the file, and a running offset shared
 * through the recursion turns them back into per-model indices.
 */
package ui;

import edu.cmu.cs.stage3.math.Matrix44;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.StringTokenizer;
import java.util.Vector;

public class ObjFile {

	/**
	 * Assigns ids in pre-order and returns the next free id; a root with two leaf children,
	 * starting at 0, gets 0, 1, 2 and returns 3.
	 */
	static public int setIDs(Model ms, int count) {
		ms.id = count++;
		for (int i = 0; i < ms.childrenModels.size(); i++) {
			count = setIDs((Model) (ms.childrenModels.elementAt(i)), count);
		}
		return count;
	}

	/**
	 * Writes one model's block and returns v_count advanced by its vertex count; the caller passes
	 * that to the next model so face numbers stay unique across the file.
	 */
	static public int save_part_main(Model m, PrintWriter a_out, int v_count) {
		a_out.println("# id " + m.id);

		String children_parameters = "";
		for (int i = 0; i < m.childrenModels.size(); i++) {
			children_parameters = children_parameters
					+ " "
					+ ((Model) m.childrenModels.elementAt(i)).id;
		}
		a_out.println("# children" + children_parameters);

		// Written row by row, the same i, j order in which load_sub reads it back.
		Matrix44 transformation = m.modelVehicle.getTransformation(null);
		String transformable_parameters = "";
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 4; j++) {
				transformable_parameters = transformable_parameters + " "
						+ transformation.getItem(i, j);
			}
		}
		a_out.println("# transformable" + transformable_parameters);

		a_out.println("# vertices " + m.getVertexCount());
		a_out.println("# triangles " + m.getTriangleCount());
		Vector vertices = m.getVertices();
		for (int i = 0; i < vertices.size(); i++) {
			double[] p = (double[]) (vertices.elementAt(i));
			a_out.println("v " + p[0] + " " + p[1] + " " + p[2]);
		}
		Vector indices = m.getIndices();
		for (int i = 0; i < indices.size(); i++) {
			// Face numbers are shifted by the vertices already written; with v_count 5, a local
			// face 0 1 2 is written as f 5 6 7.
			int[] index = (int[]) (indices.elementAt(i));
			a_out.println("f " + (index[0] + v_count) + " "
					+ (index[1] + v_count) + " " + (index[2] + v_count));
		}
		Vector topology = null;
		String s;

		// Seam and sharp pairs are written unshifted, so they stay local to this model.
		topology = m.getSeams();
		s = "#seam";
		for (int i = 0; i < topology.size(); i++) {
			int[] p = (int[]) (topology.elementAt(i));
			s += " " + p[0] + " " + p[1];
		}
		a_out.println(s);

		topology = m.getSharps();
		s = "#sharp";
		for (int i = 0; i < topology.size(); i++) {
			int[] p = (int[]) (topology.elementAt(i));
			s += " " + p[0] + " " + p[1];
		}
		a_out.println(s);

		return v_count + vertices.size();
	}

	static public Model load(String fileName) {
		Model result = null;
		try {
			FileInputStream fis = new FileInputStream(fileName);
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					fis));
			// Starts at 1 because file face numbers begin at 1; it is an array so every recursive
			// call updates the same counter.
			int[] index_offset = { 1 };
			try {
				result = load_sub(reader, null, index_offset);
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			System.out.println("Error in ObjFile.load()");
		}
		return result;
	}

	/**
	 * Reads one model block, then recursively one block per child id in its header; the child ids
	 * themselves are discarded and only their count matters.
	 */
	static public Model load_sub(BufferedReader reader, Model parentModel,
			int[] index_offset) {
		Model result = null;
		try {
			StringTokenizer st;

			Vector children;
			st = new StringTokenizer(reader.readLine());
			// Header lines begin with "#" and a keyword, so two tokens are skipped before the
			// values.
			st.nextToken();
			st.nextToken();
			// the id is parsed but not used
			new Integer(st.nextToken()).intValue();

			st = new StringTokenizer(reader.readLine());
			st.nextToken();
			st.nextToken();
			children = new Vector();
			while (st.hasMoreTokens()) {
				children.addElement(new Integer(st.nextToken()));
			}

			st = new StringTokenizer(reader.readLine());
			st.nextToken();
			st.nextToken();
			Matrix44 transformation = new Matrix44();
			for (int i = 0; i < 4; i++) {
				for (int j = 0; j < 4; j++) {
					transformation.setItem(i, j, new Double(st.nextToken()));
				}
			}

			st = new StringTokenizer(reader.readLine());
			st.nextToken();
			st.nextToken();
			int n_vertices = new Integer(st.nextToken()).intValue();

			st = new StringTokenizer(reader.readLine());
			st.nextToken();
			st.nextToken();
			int n_triangles = new Integer(st.nextToken()).intValue();

			Vector vertices = new Vector();
			for (int i = 0; i < n_vertices; i++) {
				st = new StringTokenizer(reader.readLine());
				st.nextToken();
				double x = new Double(st.nextToken()).doubleValue();
				double y = new Double(st.nextToken()).doubleValue();
				double z = new Double(st.nextToken()).doubleValue();
				double[] point = { x, y, z };
				vertices.addElement(point);
			}

			Vector indices = new Vector();
			for (int i = 0; i < n_triangles; i++) {
				st = new StringTokenizer(reader.readLine());
				st.nextToken();
				// Subtracting the running offset undoes the shift made when saving; a model after
				// a 4-vertex root has offset 5, so f 5 6 7 becomes 0 1 2.
				int i0 = new Integer(st.nextToken()).intValue() - index_offset[0];
				int i1 = new Integer(st.nextToken()).intValue() - index_offset[0];
				int i2 = new Integer(st.nextToken()).intValue() - index_offset[0];
				int[] index = { i0, i1, i2 };
				indices.addElement(index);
			}

			Vector seams = new Vector();
			st = new StringTokenizer(reader.readLine());
			// "#seam" and "#sharp" are single tokens, so only one token is skipped here.
			st.nextToken();
			while (st.hasMoreTokens()) {
				int i0 = new Integer(st.nextToken()).intValue();
				int i1 = new Integer(st.nextToken()).intValue();
				int[] x = { i0, i1 };
				seams.addElement(x);
			}

			Vector sharps = new Vector();
			st = new StringTokenizer(reader.readLine());
			st.nextToken();
			while (st.hasMoreTokens()) {
				int i0 = new Integer(st.nextToken()).intValue();
				int i1 = new Integer(st.nextToken()).intValue();
				int[] x = { i0, i1 };
				sharps.addElement(x);
			}

			result = new Model(transformation, vertices, indices, seams, sharps,
					parentModel);
			// Advanced before the children are read, matching save_part writing a parent's
			// vertices before its children's.
			index_offset[0] += n_vertices;

			for (int i = 0; i < children.size(); i++) {
				result.childrenModels.addElement(load_sub(reader, result,
						index_offset));
			}
		} catch (IOException e) {
			System.out.println("Error in ObjFile.load()");
		}
		return result;
	}

	static public void save(Model m, String fileName) {
		PrintWriter a_out = null;
		try {
			FileOutputStream fos = new FileOutputStream(fileName);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			a_out = new PrintWriter(bos);
			
			System.out.println("save");

			// Ids must be set before writing, because each block lists its children by id.
			setIDs(m, 0);
			int v_count = 1;
			save_part(m, a_out, v_count);

			a_out.flush();
			// PrintWriter keeps its write errors to itself.
			if (a_out.checkError())
				throw new IOException("write failed");
		} catch (Exception e) {
			System.out.println("Error in ObjFile.save() " + e);
		} finally {
			if (a_out != null)
				a_out.close();
		}
	}
	
	static public int save_part(Model m, PrintWriter a_out, int v_count) {
		v_count = save_part_main(m, a_out, v_count);
		for (int i = 0; i < m.childrenModels.size(); i++) {
			v_count = save_part(((Model) (m.childrenModels.elementAt(i))), a_out, v_count);
		}
		return v_count;
	}
}
