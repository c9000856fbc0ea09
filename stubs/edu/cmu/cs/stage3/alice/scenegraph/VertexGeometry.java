// Stand-in for an unavailable scenegraph library, written from this program's calls.
package edu.cmu.cs.stage3.alice.scenegraph;

/** Geometry made of vertices. getVertices returns the live array; setVertices (also with the same array) marks it changed. */
public abstract class VertexGeometry {
	private Vertex3d[] vertices = new Vertex3d[0];

	public Vertex3d[] getVertices() { return vertices; }
	public void setVertices(Vertex3d[] v) { vertices = v; Component.changed(); }
}
