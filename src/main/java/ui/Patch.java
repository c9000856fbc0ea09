/*
 * Shows a picked group of model triangles as a green overlay attached to the model. click drives
 * the flow: it detaches the patch shown before, asks the model for the triangle coordinates under
 * the screen point, and hangs a new patch under the model's vehicle. Attaching builds the visual
 * and appearance, then the mesh through setGeometry and createITA, then the transformable that
 * carries the visual. The static fields hold the patch now shown and the mesh built last.
 */
package ui;

import edu.cmu.cs.stage3.alice.scenegraph.Appearance;
import edu.cmu.cs.stage3.alice.scenegraph.Color;
import edu.cmu.cs.stage3.alice.scenegraph.FillingStyle;
import edu.cmu.cs.stage3.alice.scenegraph.IndexedTriangleArray;
import edu.cmu.cs.stage3.alice.scenegraph.ShadingStyle;
import edu.cmu.cs.stage3.alice.scenegraph.Transformable;
import edu.cmu.cs.stage3.alice.scenegraph.Vertex3d;
import edu.cmu.cs.stage3.alice.scenegraph.Visual;
import edu.cmu.cs.stage3.math.Vector3;

import java.awt.Point;

public class Patch {
    Vector3[] coords;
    final double RADIUS = .02;
    Color COLOR = new Color(.1, .8, .1, 1.0);
    /**
     * The one patch currently shown; click detaches it before replacing it, so at most one patch
     * made through click is attached at a time.
     */
    public static Patch patch;
    Transformable ballVehicle;
    Visual ballVisual;
    Appearance ballAppearance;
    Transformable scene;

    /**
     * Static, so every createITA call on any instance overwrites it with the mesh just built.
     */
    public static IndexedTriangleArray ballITA;

    Patch(Vector3[] coords) {
        this.coords = coords;
    }


    // builds one flat-shaded triangle per three consecutive coordinates
    public IndexedTriangleArray createITA(double z) {
        ballITA = new IndexedTriangleArray();

        //first, the normals
        Vector3[] normals = new Vector3[coords.length];
        // For v0=(0,0,0), v1=(1,0,0), v2=(0,1,0) the cross product of the two edges is (0,0,1), so
        // counterclockwise triangles get normals facing the viewer. All three vertices share that
        // normal.
        for (int i = 0; i < coords.length / 3; i++) {
            Vector3 v0 = coords[i * 3];
            Vector3 v1 = coords[i * 3 + 1];
            Vector3 v2 = coords[i * 3 + 2];
            Vector3 normal = Vector3.crossProduct(Vector3.subtract(v1, v0), Vector3.subtract(v2, v0));
            normal.normalize();
            normals[i * 3] = normal;
            normals[i * 3 + 1] = normal;
            normals[i * 3 + 2] = normal;
        }

        //Then we assign to each vertex its position and normal

        Vertex3d[] ballVertices = new Vertex3d[coords.length];
        // coords.length must be a multiple of three; a leftover coordinate gets no normal, and
        // this loop reads normals[i] for it.
        for (int i = 0; i < coords.length; i++) {
            ballVertices[i] = new Vertex3d(19);
            ballVertices[i].position.set(coords[i].x, coords[i].y, coords[i].z);
            ballVertices[i].normal.set(normals[i].x, normals[i].y, normals[i].z);
        }

        //finally we assign vertices to triangles
        int[] ballIndices = new int[coords.length];
        // The indices are the identity, so triangle k uses vertices 3k to 3k+2 and its winding
        // comes straight from the order of coords.
        for (int i = 0; i < coords.length; i++) { //counterclockwise !!
            ballIndices[i] = i;
        }

        ballITA.setVertices(ballVertices);
        ballITA.setIndices(ballIndices);
        return ballITA;
    }


    /**
     * Does nothing until addToScenegraph has created the vehicle.
     */
    public void removeFromScenegraph() {
        if (ballVehicle != null) {
            ballVehicle.setParent(null);
        }
    }

    /**
     * ballVisual and ballAppearance must already exist; createBallVisual creates both before
     * calling this.
     */
    public void setGeometry(double z) {
        ballITA = createITA(z);
        ballVisual.setGeometry(ballITA);
        ballAppearance.setDiffuseColor(COLOR);
    }


    public Transformable getVehicle() {
        return ballVehicle;
    }

    public void addToScenegraph(Transformable parent) {
        scene = parent;
        //createBallVisual must be called first
        createBallVisual();
        ballVehicle = new Transformable();
        ballVisual.setParent(ballVehicle);
        ballVehicle.setParent(parent);
    }


    /**
     * The coordinates are picked from the model before the patch is built, and the patch is
     * attached under the model's own vehicle so it follows the model's transform.
     */
    public static void click(Point p, Model pickedModel) {
        if (patch != null) patch.delete();
        Vector3[] vs = pickedModel.pick_patch(p);
        patch = new Patch(vs);
        patch.addToScenegraph(pickedModel.modelVehicle);
    }

    public void delete() {
        ballVehicle.setParent(null);
    }

    /**
     * The appearance is wired to the visual before setGeometry runs, because setGeometry sets the
     * diffuse color on it.
     */
    public void createBallVisual() {
        ballVisual = new Visual();
        ballAppearance = new Appearance();
        ballVisual.setFrontFacingAppearance(ballAppearance);
        ballAppearance.setFillingStyle(FillingStyle.SOLID);
        ballAppearance.setShadingStyle(ShadingStyle.SMOOTH);
        setGeometry(RADIUS);
    }
}
