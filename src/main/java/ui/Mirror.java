package ui;

import edu.cmu.cs.stage3.math.Matrix44;

import java.util.Vector;

import teddy.Polyhedron;

/**
 * Mirror copies of a child part and its children across the parent's x = 0 plane.
 */
public class Mirror {
    /** The new models: the mirrored part first, then its mirrored descendants. */
    static Vector mirror(Model model) {
        Vector result = new Vector();
        mirror(model, model.parentModel, result);
        return result;
    }
    /**
     * A point p of the part lies at p M in its parent (M its local transform); the reflection
     * S = diag(-1, 1, 1) gives p M S = (p S)(S M S), so the copy takes the mesh reflected in its
     * own x and the transform S M S, which is still a rotation.
     */
    private static void mirror(Model base, Model parent, Vector result) {
        Model model = new Model(base, parent);
        reflect(model.subdivMesh.skin_mesh);
        reflect(model.subdivMesh.skeleton_mesh);
        Matrix44 t = base.modelVehicle.getTransformation(null);
        for (int row = 0; row < 4; row++)
            for (int col = 0; col < 3; col++)
                if ((row == 0) != (col == 0)) t.setItem(row, col, -t.getItem(row, col));
        model.modelVehicle.setLocalTransformation(t);
        model.init_dunk_color(base.dunk_color);
        model.update();
        result.addElement(model);
        for (int i = 0; i < base.childrenModels.size(); i++) mirror((Model)base.childrenModels.elementAt(i), model, result);
    }
    /** Negates x and reverses each triangle, so the normals still point outward. */
    private static void reflect(Polyhedron h) {
        Vector vertices = h.getVertices(), indices = h.getIndices();
        for (int i = 0; i < vertices.size(); i++) ((double[])vertices.elementAt(i))[0] *= -1;
        for (int i = 0; i < indices.size(); i++) {
            int[] t = (int[])indices.elementAt(i);
            int swap = t[1]; t[1] = t[2]; t[2] = swap;
        }
        h.build(vertices, indices, h.getSeams(), h.getSharps());
    }
}
