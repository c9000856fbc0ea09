/*
 * Turns an Alice scenegraph subtree into a tree of Model objects whose triangle mesh is rebuilt as
 * a teddy Polyhedron and SubdivMesh. load casts the component to a Transformable and calls
 * create_model. create_model reads the first Visual child's indexed triangle geometry,
 * front-facing appearance and diffuse texture, and sizes a PackedTexture from the texture image.
 * set_subdivMesh then merges vertices with identical coordinates and remaps the triangle indices
 * before building the polyhedron. create_model recurses into each Transformable child and links
 * parent and child models, and load returns the root model's get_descendent_models result.
 */
package ui;

import edu.cmu.cs.stage3.alice.scenegraph.Component;
import edu.cmu.cs.stage3.alice.scenegraph.IndexedTriangleArray;
import edu.cmu.cs.stage3.alice.scenegraph.Transformable;
import edu.cmu.cs.stage3.alice.scenegraph.Vertex3d;
import edu.cmu.cs.stage3.alice.scenegraph.Visual;

import java.util.Vector;

import teddy.Polyhedron;
import teddy.SubdivMesh;

public class AsgFile {
	/**
	 * Welds vertices by exact coordinate equality, so vertex_map[i] holds the merged index of
	 * model vertex i. For example, if vertices 0 and 5 both sit at (1,0,0), vertices keeps one
	 * entry and vertex_map[0] and vertex_map[5] are both 0. The lookup scans the whole list for
	 * each vertex, so the cost grows quadratically with the vertex count.
	 */
	public static void set_subdivMesh(Model model) {
		Vertex3d[] modelVertices = model.modelITA.getVertices();
		int[] modelIndices = model.modelITA.getIndices();
		int[] vertex_map = new int[modelVertices.length];
		
		Vector vertices = new Vector();	// Vertices with coincident ones merged into one.
		for (int i = 0; i < modelVertices.length; i++) {
			double x = modelVertices[i].position.x;
			double y = modelVertices[i].position.y;
			double z = modelVertices[i].position.z;
			double xyz[] = new double[] { x, y, z };
			
			vertex_map[i] = get_corresponding_vertex(vertices, xyz);
			if (vertex_map[i] == -1) {
				vertices.addElement(xyz);
				vertex_map[i] = vertices.size() - 1;
			}
		}
		
		Vector indices = new Vector();
		// Integer division means any trailing indices that do not form a full triangle are
		// ignored.
		for (int i = 0; i < modelIndices.length / 3; i++) {
			int i0 = modelIndices[i*3];
			int i1 = modelIndices[i*3 + 1];
			int i2 = modelIndices[i*3 + 2];
			i0 = vertex_map[i0];
			i1 = vertex_map[i1];
			i2 = vertex_map[i2];
			int[] index = { i0, i1, i2 };
			indices.addElement(index);
		}

		Vector seams = new Vector();				// There are no seams in Alice model at this point.
		Vector sharps = new Vector();				// There are no sharp edges in Alice model at this point.
		Polyhedron polyhedron = 
			new Polyhedron(vertices, indices, seams, sharps);
		model.subdivMesh = new SubdivMesh(polyhedron);
		model.final_polyhedron = polyhedron;
		
		// This runs last, after subdivMesh and final_polyhedron have both been assigned.
		model.compute_faces();		
	}
	
	public static Model create_model(Transformable vehicle) {
		Model model = new Model();
		model.modelVehicle = vehicle;
		// Requires the vehicle to have a Visual child whose geometry is an IndexedTriangleArray
		// and whose appearance has a diffuse color map, because each following line dereferences
		// the previous result.
		model.modelVisual = getVisual(vehicle);
		model.modelITA = (IndexedTriangleArray)model.modelVisual.getGeometry();
		model.modelAppearance = model.modelVisual.getFrontFacingAppearance();
		model.modelTexture = model.modelAppearance.getDiffuseColorMap();
		model.packedTexture = new PackedTexture(model);
		model.packedTexture.set_region(model.modelTexture.getImage().getWidth(null), model.modelTexture.getImage().getHeight(null));
		
		set_subdivMesh(model);

		// If there are other Transformables under it, create Models for those.
		for (int i = 0; i < vehicle.getChildCount(); i++) {
			Component component = vehicle.getChildAt(i);
			if (component instanceof Transformable) {
				Transformable child_vehicle = (Transformable)component;
				Model child_model = create_model(child_vehicle);
				model.childrenModels.addElement(child_model);
				child_model.parentModel = model;
			}
		}
		
		return model;
	}
	
	/**
	 * Returns the first Visual child in child order, or null when there is none.
	 */
	public static Visual getVisual(Transformable vehicle) {
		for (int i=0; i < vehicle.getChildCount(); i++) {
			Component component = vehicle.getChildAt(i);
		 	if (component instanceof Visual)
				return (Visual)component;
		}
		return null;
	}
	
	
	public static Vector load(Component component) {
		Transformable vehicle = (Transformable)component;
		Model model = create_model(vehicle);		// recursive
		return model.get_descendent_models();
	}
	
	/**
	 * Compares the three doubles with == rather than a tolerance. It returns the index of the
	 * first exact match, or -1, which tells the caller to append a new vertex.
	 */
	public static int get_corresponding_vertex(Vector vertices, double[] xyz) {
		for (int i = 0; i < vertices.size(); i++) {
			double[] v = (double[])vertices.elementAt(i);
			if (v[0] == xyz[0] && v[1] == xyz[1] && v[2] == xyz[2])
				return i;
		}
		return -1;
	}
}
