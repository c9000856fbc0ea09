// Stand-in for an unavailable scenegraph library, written from this program's calls.
package edu.cmu.cs.stage3.alice.scenegraph;

/** Triangles as index triples into the vertices: triangle i is indices 3i..3i+2. */
public class IndexedTriangleArray extends VertexGeometry {
	private int[] indices = new int[0];

	public int[] getIndices() { return indices; }
	public void setIndices(int[] i) { indices = i; Component.changed(); }
	public int getIndexCount() { return indices.length; }
}
