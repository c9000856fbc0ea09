/*
 * Wraps an editable mesh from the teddy library in an Alice scene-graph object: a Transformable
 * vehicle holding a Visual with an IndexedTriangleArray, an Appearance and a 1x1 texture. Edits
 * such as cut, extrude, merge, crease, pop and smooth change subdivMesh and then call init, update
 * or refreshGeometry. Those copy the skin mesh, with optional quadratic refinement, into
 * final_polyhedron and rebuild the triangle array, the Face adjacency and the texture uvs. Picking
 * goes through TmpCamera, which presents the frame's current camera to teddy in this model's
 * vehicle coordinates. Painting first projects vertices to the screen, then flood-fills across
 * non-sharp edges from the face under a stroke's first point. Models form a tree through
 * parentModel and childrenModels, and static flags in JaliceTeddy choose which refresh path runs.
 */
package ui;

import edu.cmu.cs.stage3.alice.scenegraph.Appearance;
import edu.cmu.cs.stage3.alice.scenegraph.Container;
import edu.cmu.cs.stage3.alice.scenegraph.FillingStyle;
import edu.cmu.cs.stage3.alice.scenegraph.IndexedTriangleArray;
import edu.cmu.cs.stage3.alice.scenegraph.OrthographicCamera;
import edu.cmu.cs.stage3.alice.scenegraph.Scene;
import edu.cmu.cs.stage3.alice.scenegraph.ShadingStyle;
import edu.cmu.cs.stage3.alice.scenegraph.TextureMap;
import edu.cmu.cs.stage3.alice.scenegraph.Transformable;
import edu.cmu.cs.stage3.alice.scenegraph.Vertex3d;
import edu.cmu.cs.stage3.alice.scenegraph.Visual;
import edu.cmu.cs.stage3.math.Matrix44;
import edu.cmu.cs.stage3.math.Vector3;

import java.awt.Image;
import java.util.Enumeration;
import java.util.Vector;

import teddy.ButterflySubdivision;
import teddy.CameraInterface;
import teddy.CleanStroke;
import teddy.Cut;
import teddy.Generate;
import teddy.Geometry2D;
import teddy.LoopSubdivision;
import teddy.PNsubdivision;
import teddy.Polygon2;
import teddy.Polyhedron;
import teddy.QuadraticSubdivision;
import teddy.Skin;
import teddy.SubdivMesh;
import teddy.SurfacePath;
import teddy.SurroundingSurfacePath;
import teddy.VariationalSubdivision;
import teddy.Vector2;
import teddy.Vertex;
import teddy.Vertex2D;

public class Model implements SliderCallback {
    /**
     * The constructor sets BODY_COLOR as the diffuse color of every new model.
     */
    public static final edu.cmu.cs.stage3.alice.scenegraph.Color BODY_COLOR = JaliceFrame.BODY_COLOR;
    public static final edu.cmu.cs.stage3.alice.scenegraph.Color ACTIVE_COLOR = JaliceFrame.ACTIVE_COLOR;
    public boolean AUTO_REMESH = true;
    /**
     * The editable mesh: display, picking and export all read its skin_mesh. cut and the
     * constructors replace it outright.
     */
    SubdivMesh subdivMesh;
    int id;
    /**
     * Set to true only by the stroke constructor, when it generates a symmetric shape.
     */
    boolean symmetric = false;
    /**
     * init_dunk_color writes this value and also paints it into the one-pixel texture.
     */
    public java.awt.Color dunk_color = java.awt.Color.white;
    public PackedTexture packedTexture;
    /**
     * The cleaned outline in plane coordinates, shifted so its centroid is at the origin. Only the
     * stroke constructor sets it.
     */
    Vector stroke;
    Model parentModel;
    /**
     * Children add themselves here in their constructors. delete removes them again.
     */
    Vector childrenModels = new Vector();
    double model_size = 1.2;
    /**
     * Six corners forming two triangles that cover the square from -1 to 1 in x and y, at z 0.
     */
    int[][] model_data = {
            {-1,-1,0},
            {-1,1,0},
            {1,-1,0},
            {-1,1,0},
            {1,1,0},
            {1,-1,0},
    };
    /**
     * The constructor links these as a chain: vehicle, then visual, then triangle array, with the
     * appearance and texture attached to the visual.
     */
    Transformable modelVehicle;
    Visual modelVisual;
    Appearance modelAppearance;
    IndexedTriangleArray modelITA;
    TextureMap modelTexture;
    /**
     * Keeps delete from running twice, and makes the refinement thread skip its remaining steps.
     */
    boolean deleted = false;
    /**
     * The centroid of the projected creation stroke. The stroke constructor moves the vehicle
     * here.
     */
    Vector3 center; //vehicle coordinates

    // these are the properties that specify the final
    // polyhedron to be displayed
    public Polyhedron final_polyhedron;
    /**
     * Stays INIT until pop switches the slider to POP.
     */
    public int slider_type = INIT;
    public static final int INIT = 0;
    public static final int POP = 1;
    /**
     * The screen point and polygon of the last pick. A follow pick starts its search from them.
     */
    Vertex2D pick_localPt_prev_v;
    Polygon2 pick_localPt_prev_polygon;
    /**
     * The path left by the last cut, extrude or merge. smooth and fillet act on it.
     */
    SurfacePath surfacePath;
    SurfaceLine surfaceLine;

    /**
     * One entry per displayed triangle, rebuilt by compute_faces after every geometry update.
     */
    Face[] faces;
    /**
     * Filled by compute_vertices2d. pick_face, back_facing and face_is_painted read them, so call
     * it before any of those.
     */
    Vertex2D vertices2d[];
    double depths[];
    /**
     * Projects every displayed vertex to the screen, and keeps its depth for pick_face. The array
     * index matches the vertex index in modelITA. The result goes stale once the view or the
     * geometry changes.
     */
    public void compute_vertices2d() {
        Vertex3d[] vertices = modelITA.getVertices();
        vertices2d = new Vertex2D[vertices.length];
        depths = new double[vertices.length];
        for (int i=0;i<vertices.length;i++) {
            Vertex3d v = vertices[i];
            // p.z is kept as the depth. pick_face treats the smaller value as the nearer triangle.
            Vector3 p = JaliceTeddy.jaliceFrame.local_coords_to_screen_coords(new Vector3(v.position.x, v.position.y, v.position.z), modelVehicle);
            vertices2d[i]=new Vertex2D(p.x, p.y);
            depths[i] = p.z;
        }
    }

    /**
     * Reads the global wireframe flag. In wireframe mode shading is switched off along with solid
     * filling.
     */
    public void setStyle() {
        if (JaliceTeddy.wireframe) {
            modelAppearance.setShadingStyle(ShadingStyle.NONE);
            modelAppearance.setFillingStyle(FillingStyle.WIREFRAME);
        }
        else {
            modelAppearance.setShadingStyle(ShadingStyle.SMOOTH);
            modelAppearance.setFillingStyle(FillingStyle.SOLID);
        }
        
    }
    /**
     * Runs refinement on a background thread stored in JaliceTeddy.refine_thread. The thread waits
     * for one render, then runs drift, remesh and drift, redisplaying the unrefined skin before
     * each step. refine_step and refine_step_max report progress: with three steps the maximum is
     * 4, the step runs 1 to 3, and it is set to 4 at the end.
     */
    private void start_animation() {
        System.out.println("start animation");
        JaliceTeddy.refine_thread = new MyThread() {
            // Clears render_occurred and polls every 100 ms until the frame sets it again. An
            // interrupt is ignored and polling goes on.
            public void wait_for_swap() {
                JaliceTeddy.jaliceFrame.render_occurred = false;
                while (!JaliceTeddy.jaliceFrame.render_occurred) {
                    try {
                        Thread.sleep(100);
                    }
                    catch (InterruptedException ie) {}
                }
            }
            // notifyAll needs this object's monitor, so run is synchronized. Any thread waiting on
            // the thread object wakes when refinement ends.
            public synchronized void run() {
                JaliceTeddy.refine_step = 0;
                wait_for_swap();

                String []s = {"drift","remesh","drift"};
                JaliceTeddy.refine_step_max = s.length+1;
                for (int i=0;i<s.length;i++) {
                    JaliceTeddy.refine_step = i+1;
                    // If the model is deleted mid-run, the remaining steps are skipped, but the
                    // final refresh below still runs.
                    if (deleted) break;

                    // update model without refinement
                    refreshGeometry_without_refinement();

                    // execute mesh ops
                    if (s[i].equals("drift")) subdivMesh.drift(5);
                    else if (s[i].equals("remesh")) subdivMesh.remesh();
                    else if (s[i].equals("set")) subdivMesh.update_skeleton_mesh(false);
                }
                JaliceTeddy.refine_step = s.length+1;
                refreshGeometry();
                // refine_thread is cleared before the notify, so woken waiters see that no
                // refinement is running.
                JaliceTeddy.refine_thread = null;
                notifyAll();
            }
        };
        JaliceTeddy.refine_thread.start();
    }
    public void refreshGeometry_without_refinement() {
        updateGeometry(subdivMesh.skin_mesh, false);
    }
    public int getTriangleCount() {
        return subdivMesh.skin_mesh.n_polygons;
    }
    public void init_dunk_color(java.awt.Color color) {
        dunk_color = color;

        // Paints the only pixel of the 1x1 image that the constructor created for the diffuse map.
        java.awt.Graphics g = modelTexture.getImage().getGraphics();
        g.setColor(color);
        g.fillRect(0,0,1,1);
        g.dispose();

        modelTexture.touchImage();
    }
    public Vertex3d teddyVertex_to_jaliceVertex(Vertex v) {
        Vertex3d vertex = new Vertex3d(19); // vertex format flags
        vertex.position.set(v.x, v.y, v.z);
        vertex.normal.set(v.normal.x, v.normal.y, v.normal.z);
        return vertex;
    }
    /**
     * Uses the given normal in place of v.normal. updateGeometry_sharp passes per-face sharp
     * normals this way.
     */
    public Vertex3d teddyVertex_to_jaliceVertex(Vertex v, teddy.Vector3 normal) {
        Vertex3d vertex = new Vertex3d(19); // vertex format flags
        vertex.position.set(v.x, v.y, v.z);
        vertex.normal.set(normal.x, normal.y, normal.z);
        return vertex;
    }
    public Vertex jaliceVertex_to_teddyVertex(Vertex3d v) {
        return new Vertex(v.position.x, v.position.y, v.position.z);
    }
    public void drift() {
        subdivMesh.drift(5);
        refreshGeometry();
    }
    /**
     * Changes the Vertex2D elements in place: x and y become plane coordinates, and the centroid
     * is then subtracted. Points whose projection is null are dropped. Example: projections (1,0),
     * (3,0) and (2,3) have centroid (2,1), so they become (-1,-1), (1,-1) and (0,2).
     */
    public Vector screen_coords_to_model_coords(Vector stroke) {
        Vector list = new Vector();
        center = new Vector3(); // center of gravity (vehicle coordinates)
        // The plane z = 0 through the vehicle origin, with normal +z.
        Plane plane = new Plane(new Vector3(0.,0.,0.),new Vector3(0.,0.,1.));
        for (int i=0;i<stroke.size();i++) {
            Vertex2D p = (Vertex2D)stroke.elementAt(i);
            Vector3 pos = plane.project(p.point());

            if (pos!=null) {
                center.add(pos);
                p.x = pos.x;
                p.y = pos.y;
                list.addElement(p);
            }
        }
        center.multiply(1./list.size());
        // The negated centroid; adding it to every kept point centers the outline.
        Vector2 centerVector = new Vector2(-center.x, -center.y);
        for (Enumeration e=list.elements();e.hasMoreElements();) {
            Vertex2D v = (Vertex2D)e.nextElement();
            v.add_self(centerVector);
        }
        return list;
    }
    public Vector3[] pick_localPt_follow(java.awt.Point p) {
        return pick_localPt(p, true);
    }
    /**
     * Cut.cut reshapes the skin mesh and may return null. subdivMesh is then rebuilt from the cut
     * skin, and init redisplays it before the green line is drawn.
     */
    public void cut(SurfacePath path) {
        surfacePath = Cut.cut(subdivMesh.skin_mesh, path, false);
        subdivMesh = new SubdivMesh(subdivMesh.skin_mesh);
        init();
        if (surfacePath!=null) addSurfaceLine(surfacePath, SurfaceLine.GREEN);
    }
    /**
     * Projects vertices first, because the picking and facing tests read vertices2d. With laser,
     * faces on the far side under each stroke are collected too. Each stroke and side is gathered
     * separately, so an index can appear more than once.
     */
    public int[] get_painted_faces(Vector strokes, boolean laser) {
        compute_vertices2d();

        Vector painted_faces = new Vector();
        for (int i=0;i<strokes.size();i++) {
            Stroke stroke = (Stroke)strokes.elementAt(i);
            Util.appendVector(painted_faces, get_painted_faces_sub(stroke, false));
            if (laser) Util.appendVector(painted_faces, get_painted_faces_sub(stroke, true));
        }
        int[] result = new int[painted_faces.size()];
        for (int i=0;i<painted_faces.size();i++) {
            result[i] = ((Face)painted_faces.elementAt(i)).index;
        }
        return result;
    }
    public Vector3[] pick_localPt(java.awt.Point p) {
        return pick_localPt(p, false);
    }

    /**
     * When follow is true, the pick continues from the previous polygon and its projected center.
     * If nothing is hit, the nearest point on an edge is used. Returns the hit position and the
     * hit polygon's normal, both in vehicle coordinates.
     */
    public Vector3[] pick_localPt(java.awt.Point p, boolean follow) {
        TmpCamera camera = new TmpCamera();
        SurfacePath surfacePath = new SurfacePath(subdivMesh.skin_mesh, camera);
        Vertex2D v = new Vertex2D(p);
        Object[] result;
        if (follow) result = surfacePath.pick(v, pick_localPt_prev_v, pick_localPt_prev_polygon);
        else result = surfacePath.pick(p);
        if (result==null) {
            result = surfacePath.pick_nearest_point_on_edge(p);
        }
        Vertex vertex = (Vertex)result[0];
        teddy.Vector3 normal = ((Polygon2)result[1]).normal;
        pick_localPt_prev_polygon = (Polygon2)result[1];
        // Stores the screen position of the hit polygon's center, not of p, as the start for the
        // next follow pick.
        pick_localPt_prev_v = camera.local_coords_to_screen_coords(pick_localPt_prev_polygon.get_center());
        Vector3[] results = {
            teddyVertex_to_jaliceVector3(vertex),
            teddyVector3_to_jaliceVector3(normal)
        };
        return results;
    }

    public void taubin() {
        subdivMesh.taubin();
        refreshGeometry();
    }
    /**
     * The seed is the face under the stroke's first point. It is added without the face_is_painted
     * test, then neighbors are flood-filled from it. Returns an empty Vector when that point hits
     * no face.
     */
    public Vector get_painted_faces_sub(Stroke stroke, boolean back_side) {
        int face_index = pick_face((java.awt.Point)stroke.elementAt(0), back_side);
        if (face_index==-1) return new Vector();
        Face face = faces[face_index];
        Vector painted_faces = new Vector();

        painted_faces.addElement(face);
        for (int i=0;i<3;i++) get_painted_faces_propagate(face.adjacent_faces[i], stroke, painted_faces, back_side);
        return painted_faces;
    }
    public Vector3 teddyVector3_to_jaliceVector3(teddy.Vector3 v) {
        return new Vector3(v.x,v.y,v.z);
    }
    public Vertex jaliceVector3_to_teddyVector3(Vector3 v) {
        return new Vertex(v.x,v.y,v.z);
    }
    public SurfacePath getSurroundingSurfacePath(SurfacePath surfacePath) {
        return new SurroundingSurfacePath(subdivMesh.skin_mesh, surfacePath);
    }
    /**
     * The cleaned stroke must keep at least two points, since its first and last points are
     * removed before the extrusion.
     */
    public void extrude(SurfacePath path, Vector stroke) {
        TmpCamera camera = new TmpCamera();
        stroke = CleanStroke.clean(stroke, 20, 50, false);

        // ignore stroke end
        stroke.removeElementAt(0);
        stroke.removeElementAt(stroke.size()-1);

        surfacePath = subdivMesh.extrude(path, stroke, camera);
        init();
        if (surfacePath!=null) addSurfaceLine(surfacePath, SurfaceLine.GREEN);
    }
    /**
     * The field keeps only the newest line. The line is parented to modelVehicle, so it moves with
     * the model.
     */
    public void addSurfaceLine(SurfacePath surfacePath, edu.cmu.cs.stage3.alice.scenegraph.Color color) {
        surfaceLine = new SurfaceLine(this, color);
        for (int i=0;i<surfacePath.size();i++) {
            Vector3 normal = teddyVector3_to_jaliceVector3(surfacePath.getNormal(i));
            Vector3 pos = teddyVertex_to_jaliceVector3(surfacePath.getVertex(i));
            surfaceLine.addPoint(pos, normal);
        }
        // For a closed path the first point is added again, so the drawn line closes on itself.
        if (surfacePath.loop) {
            Vector3 normal = teddyVector3_to_jaliceVector3(surfacePath.getNormal(0));
            Vector3 pos = teddyVertex_to_jaliceVector3(surfacePath.getVertex(0));
            surfaceLine.addPoint(pos, normal);
        }
        surfaceLine.lineVisual().setParent(modelVehicle);
    }
    public void split_and_collapse() {
        refreshGeometry();
    }
    public SurfacePath getSurfacePath(Vector stroke, boolean loop) {
        stroke = CleanStroke.clean(stroke, 20, 50, loop);
        TmpCamera camera = new TmpCamera();
        return SurfacePath.getSurfacePath(subdivMesh.skin_mesh, stroke, camera, loop);
    }
    /**
     * The copy's vehicle has no scene parent, and nothing here fills its triangle array. It shows
     * no triangles until init or update runs. The children listed are the same objects, and their
     * parentModel fields still point to this model.
     */
    public Model copy() {
        Model model = new Model(null);
        model.parentModel = parentModel;
        model.childrenModels = Util.duplicateVector(childrenModels);
        model.subdivMesh = subdivMesh.copy();
        model.modelVehicle.setTransformation(modelVehicle.getTransformation(null), null);
        return model;
    }
    /**
     * Gives every triangle its own three vertices, numbered in order, so polygon i uses corners
     * i*3 to i*3+2; for example polygon 2 uses 6, 7 and 8. Corners at one position can then carry
     * different normals. back_facing(int) and compute_faces depend on this layout, so they must
     * run after setVertices and setIndices.
     */
    public void updateGeometry_sharp(Polyhedron polyhedron) {
        Vertex3d[] modelVertices = new Vertex3d[polyhedron.n_polygons*3];
        int[] modelIndices = new int[polyhedron.n_polygons*3];
        for (int i=0;i<polyhedron.n_polygons;i++) {
            teddy.Patch patch = polyhedron.polygons[i].patch;
            for (int j=0;j<3;j++) {
                Vertex v = polyhedron.polygons[i].get_vertex(j);
                teddy.Vector3 normal = JaliceTeddy.sharp_edge ? v.get_sharp_normal(polyhedron.polygons[i]) : v.normal;
                modelVertices[i*3+j] = teddyVertex_to_jaliceVertex(v, normal);
                modelIndices[i*3+j] = i*3+j;
            }
        }
        modelITA.setVertices(modelVertices);
        modelITA.setIndices(modelIndices);

        compute_faces();
        packedTexture.reset_uvs();
    }
    /**
     * The sum of (y1+y2)(x2-x1) is minus twice the signed area. Example: (0,0), (10,0), (10,10),
     * (0,10) gives 0+0+0+(20)(-10) = -200. That path runs clockwise on a y-down screen, so it is
     * reversed. The stroke must not be empty.
     */
    public static Vector adjust_stroke_direction(Vector stroke) {
        double total_area = 0.;
        java.awt.Point prev = (java.awt.Point)stroke.elementAt(stroke.size()-1);
        for (int i=0;i<stroke.size();i++) {
            java.awt.Point next = (java.awt.Point)stroke.elementAt(i);
            total_area += (prev.y+next.y)*(next.x-prev.x);
            prev = next;
        }
        if (total_area<0.) return Util.reverseVector(stroke);
        else return stroke;
    }
    /**
     * With animation, the unrefined mesh is shown and styled at once, and the thread refines it
     * later. Otherwise refinement, if enabled, runs synchronously before update.
     */
    public void init() {
        if (JaliceTeddy.auto_remesh && JaliceTeddy.animation) {
            setStyle();
            refreshGeometry_without_refinement();
            start_animation();
        }
        else {
            if (JaliceTeddy.auto_remesh) subdivMesh.refine(true);
            update();
        }
    }
    public void refreshGeometry() {
        // Quadratic refinement is skipped in wireframe mode and when the refinement flag is off.
        updateGeometry(subdivMesh.skin_mesh, !JaliceTeddy.wireframe && JaliceTeddy.refinement);
    }
    public int getVertexCount() {
        return subdivMesh.skin_mesh.n_vertices;
    }
    /**
     * A triangle counts as painted if any corner lies inside the stroke or any edge crosses it.
     */
    public boolean face_is_painted(Face face, Stroke stroke) {
        Vertex2D a = vertices2d[face.vertices[0]];
        Vertex2D b = vertices2d[face.vertices[1]];
        Vertex2D c = vertices2d[face.vertices[2]];
        if (stroke.contains(a) || stroke.contains(b) || stroke.contains(c)) return true;
        if (stroke.intersects(a,b) || stroke.intersects(b,c) || stroke.intersects(c,a)) return true;
        return false;
    }
    public Vector getSeams() {
        return subdivMesh.skin_mesh.getSeams();
    }
    public boolean vertex_is_painted(Vertex3d v, Vector strokes) {
        Vector3 pp = JaliceTeddy.jaliceFrame.local_coords_to_screen_coords(new Vector3(v.position.x, v.position.y, v.position.z), modelVehicle);
        // Screen coordinates are truncated to int before the containment test.
        java.awt.Point p = new java.awt.Point((int)pp.x, (int)pp.y);
        for (int i=0;i<strokes.size();i++) {
            Stroke stroke = (Stroke)strokes.elementAt(i);
            if (stroke.contains(p)) return true;
        }
        return false;
    }
    public Model getRootModel() {
        if (parentModel==null) return this;
        else                   return parentModel.getRootModel();
    }
    public Vertex jaliceVector3_to_teddyVertex(Vector3 v) {
        return new Vertex(v.x,v.y,v.z);
    }
    /**
     * The child's vertices are first moved into this model's vehicle space, so the merge works in
     * one coordinate system. Deleting the child afterwards removes it from the scene, the global
     * list and this model's children.
     */
    public void merge(Model child) {
        child.map_to_parent_coords();
        surfacePath = subdivMesh.merge(child.subdivMesh.skin_mesh, false);
        init();
        child.delete();
        if (surfacePath!=null) addSurfaceLine(surfacePath, SurfaceLine.GREEN);
    }
    public void sliderCallback(double val) {
        // for JaliceTeddy.slider
        // do nothing
    }
    public void remesh() {
        subdivMesh.remesh();
        refreshGeometry();
    }
    public Vector getVertices() {
        return subdivMesh.skin_mesh.getVertices();
    }
    public Vector3[] pick_patch(java.awt.Point p) {
        TmpCamera camera = new TmpCamera();
        SurfacePath surfacePath = new SurfacePath(subdivMesh.skin_mesh, camera);
        Vertex[] vertices = surfacePath.pick_quadratic_patch(p);
        Vector3[] coords = new Vector3[vertices.length];
        for (int i=0;i<vertices.length;i++) {
            coords[i] = teddyVertex_to_jaliceVector3(vertices[i]);
        }
        return coords;
    }
    public void update() {
        refreshGeometry();
        setStyle();
         
    }    
    public void swap() {
        Skin.refine_mesh_connectivity(subdivMesh.skin_mesh);
        refreshGeometry();
    }
    /**
     * final_polyhedron becomes a copy of the skin, so later subdivide calls leave the skin mesh
     * untouched.
     */
    public void unsubdivide() {
        final_polyhedron = subdivMesh.skin_mesh.copy();
        updateGeometry_sharp(final_polyhedron);
    }
    public void set_original() {
        subdivMesh.set_skin_mesh_as_skeleton_mesh();
    }
    /**
     * Pre-order: this model comes first, then each child's whole subtree in child order.
     */
    public Vector get_descendent_models() {
        Vector result = new Vector();
        result.addElement(this);
        for (int i=0;i<childrenModels.size();i++) {
            result = Util.connectVector(result, ((Model)childrenModels.elementAt(i)).get_descendent_models());
        }
        return result;
    }
    public void updateGeometry(Polyhedron polyhedron, boolean refinement) {
        System.gc();

        // The refined copy is linked back to the original before subdividing. In both branches
        // final_polyhedron is a separate copy from skin_mesh.
        if (refinement) {
            Polyhedron refined_polyhedron = polyhedron.copy();
            Skin.init_bodyPolygon_and_bodyVertex(refined_polyhedron, polyhedron);
            QuadraticSubdivision.subdivide(refined_polyhedron);
            polyhedron = refined_polyhedron;
        }
        else {
            polyhedron = polyhedron.copy();
        }
        final_polyhedron = polyhedron;
        updateGeometry_sharp(final_polyhedron);

        JaliceTeddy.jaliceFrame.repaint();
    }
    /**
     * After the pop, the slider is handed to this model at 0.5. sliderCallback here ignores slider
     * moves.
     */
    public void pop(SurfacePath surfacePath, java.awt.Point p) {
        TmpCamera camera = new TmpCamera();
        if (surfacePath.inside(p, camera)) subdivMesh.pop(surfacePath);
        else subdivMesh.pop(surfacePath);
        refreshGeometry();
        slider_type = POP;
        JaliceTeddy.slider.activate(this);
        JaliceTeddy.slider.val = 0.5;
    }
    public Model getParentModel() {
        return parentModel;
    }
    /**
     * Builds no scene nodes and no mesh; every field keeps its default until the caller sets it.
     */
    Model() {
    }
    /**
     * The stroke is cleaned as a closed loop, projected and centered. The vehicle is then moved to
     * the centroid, so the centered shape appears where it was drawn.
     */
    Model(Vector _stroke, Scene scene) {
        this(scene);
        _stroke = CleanStroke.clean(_stroke, 20, 100, true);
        stroke = screen_coords_to_model_coords(_stroke);
        Polyhedron polyhedron;
        // Symmetric generation is a one-shot flag that is cleared after a single use. Inflation
        // mode ROTUND uses 1.0 for the last argument, and any other mode uses 0.1.
        if (JaliceTeddy.symmetric_generation) {
            polyhedron = Generate.symmetric_generate(stroke, 0.85, 1.0);
            JaliceTeddy.symmetric_generation = false;
            symmetric = true;
        }
        else if (JaliceTeddy.inflation_mode==JaliceTeddy.ROTUND) polyhedron = Generate.generate(stroke, 0.85, 1.0);
        else polyhedron = Generate.generate(stroke, 0.85, 0.1);
        modelVehicle.setPosition(center, scene);
        subdivMesh = new SubdivMesh(polyhedron);
        init();
    }
    /**
     * Component.createImage returns null when the frame's component is not displayable, so the
     * frame must be showing before a model is built. Models start wireframe and unshaded until
     * setStyle runs.
     */
    Model(Container parent) {
        modelVehicle = new Transformable();
        modelVehicle.setParent(parent);
        modelVisual = new Visual();
        modelVisual.setParent(modelVehicle);
        modelITA = new IndexedTriangleArray();
        modelVisual.setGeometry(modelITA);
        modelAppearance = new Appearance();
        modelVisual.setFrontFacingAppearance(modelAppearance);

        modelTexture = new TextureMap();
        Image image = JaliceTeddy.jaliceFrame.awtComponent.createImage(1,1);
        modelTexture.setImage(image);
        modelAppearance.setDiffuseColorMap(modelTexture);
        modelAppearance.setDiffuseColor(BODY_COLOR);
        modelAppearance.setFillingStyle(FillingStyle.WIREFRAME);
        modelAppearance.setShadingStyle(ShadingStyle.NONE);

        packedTexture = new PackedTexture(this);
    }
    /**
     * Parented to the parent's vehicle, so the polyhedron is read in the parent's coordinates.
     */
    Model(Polyhedron h, Model parentModel) {
        this(parentModel.modelVehicle);
        this.parentModel = parentModel;
        parentModel.childrenModels.addElement(this);
        subdivMesh = new SubdivMesh(h);
        init();
    }
    /**
     * Copies the base model's skin and calls update rather than init, so no remesh or animation
     * runs.
     */
    Model(Model baseModel, Model parentModel) {
        this(parentModel.modelVehicle);
        this.parentModel = parentModel;
        parentModel.childrenModels.addElement(this);
        subdivMesh = new SubdivMesh(baseModel.subdivMesh.skin_mesh.copy());
        update();
    }
    /**
     * A null parentModel leaves the vehicle without a scene parent. Unlike the two constructors
     * above, it does not add itself to parentModel.childrenModels.
     */
    Model(Matrix44 matrix, Vector vertices, Vector indices, Vector seams, Vector sharps, Model parentModel) {
        this(null);
        modelVehicle.setTransformation(matrix, null);
        if (parentModel!=null) modelVehicle.setParent(parentModel.modelVehicle);
        this.parentModel = parentModel;
        Polyhedron polyhedron = new Polyhedron(vertices, indices, seams, sharps);
        subdivMesh = new SubdivMesh(polyhedron);
        update();
    }
    public Vector3 pick_nearest_vertex(java.awt.Point p) {
        TmpCamera camera = new TmpCamera();
        SurfacePath surfacePath = new SurfacePath(subdivMesh.skin_mesh, camera);
        return teddyVertex_to_jaliceVector3(surfacePath.pick_nearest_vertex(p));
    }
    public Vector getSharps() {
        return subdivMesh.skin_mesh.getSharps();
    }
    public void optimize() {
        subdivMesh.optimize_vertex();
        refreshGeometry();
    }
    /**
     * Needs a non-null parentModel. Each vertex moves to its position in the parent's vehicle
     * space, and the local transform is then reset to identity. The model looks the same but is
     * now expressed in parent coordinates.
     */
    public void map_to_parent_coords() {
        for (int i=0;i<subdivMesh.skin_mesh.n_vertices;i++) {
            Vertex v = subdivMesh.skin_mesh.vertices[i];
            Vector3 u = teddyVertex_to_jaliceVector3(v);
            u = JaliceTeddy.jaliceFrame.change_coords(u, modelVehicle, parentModel.modelVehicle);
            v.warp(jaliceVector3_to_teddyVertex(u));
        }
        subdivMesh.skin_mesh.set_parameters();
        refreshGeometry();
        modelVehicle.setLocalTransformation(Matrix44.IDENTITY);
    }
    public void crease(SurfacePath surfacePath) {
        subdivMesh.crease(surfacePath);
        // With animation, the thread starts and update below shows the unrefined crease at once.
        // The thread refreshes again when it finishes.
        if (JaliceTeddy.auto_remesh) {
            if (JaliceTeddy.animation) start_animation();
            else subdivMesh.refine(false);
        }
        update();
    }
    /**
     * n indexes skin_mesh polygons, not the displayed triangles, which may be refined.
     */
    public Vector3 getNormal(int n) {
        return new Vector3(subdivMesh.skin_mesh.polygons[n].normal.x, subdivMesh.skin_mesh.polygons[n].normal.y, subdivMesh.skin_mesh.polygons[n].normal.z);
    }
    public void smooth() {
        subdivMesh.smooth(surfacePath);
        refreshGeometry();
    }
    /**
     * The orientation test on the projected corners. The painting flood skips a face when this
     * result equals the negation of back_side.
     */
    public boolean back_facing(Face face) {
        Vertex2D a = vertices2d[face.vertices[0]];
        Vertex2D b = vertices2d[face.vertices[1]];
        Vertex2D c = vertices2d[face.vertices[2]];
        return Geometry2D.left_side(a,b,c);
    }
    /**
     * Relies on the unshared layout from updateGeometry_sharp: face i uses vertices2d entries i*3
     * to i*3+2.
     */
    public boolean back_facing(int face_index) {
        Vertex2D a = vertices2d[face_index*3];
        Vertex2D b = vertices2d[face_index*3+1];
        Vertex2D c = vertices2d[face_index*3+2];
        return Geometry2D.left_side(a,b,c);
    }
    /**
     * The first remesh and drift result is made the skeleton mesh, and the pass then repeats on
     * it.
     */
    public void beautify() {
        subdivMesh.remesh();
        subdivMesh.drift(5);
        subdivMesh.set_skin_mesh_as_skeleton_mesh();
        subdivMesh.remesh();
        subdivMesh.drift(5);
        refreshGeometry();
    }
    public Vector pick_nearby_vertices(java.awt.Point p) {
        TmpCamera camera = new TmpCamera();
        SurfacePath surfacePath = new SurfacePath(subdivMesh.skin_mesh, camera);
        Vector vs = surfacePath.pick_nearby_vertices(p);
        Vector result = new Vector();
        for (int i=0;i<vs.size();i++) {
            Vertex v = (Vertex)vs.elementAt(i);
            result.addElement(teddyVertex_to_jaliceVector3(v));
        }
        return result;
    }
    public Vector getIndices() {
        return subdivMesh.skin_mesh.getIndices();
    }
    /**
     * Triangle i and polygon i match because updateGeometry_sharp writes them in the same order.
     * The Face indices point at unshared vertices, so adjacency comes from polygon edges, and each
     * polygon's index is stored for the lookup below.
     */
    public void compute_faces() {
        int[] indices = modelITA.getIndices();
        faces = new Face[indices.length/3];
        for (int i=0;i<indices.length/3;i++) {
            faces[i] = new Face(i, indices[i*3], indices[i*3+1], indices[i*3+2]);
            final_polyhedron.polygons[i].index = i;
        }
        // link faces that share a non-sharp edge
        for (int i=0;i<final_polyhedron.n_polygons;i++) {
            // A sharp edge leaves a null neighbor, so painting stops there.
            Polygon2 face = final_polyhedron.polygons[i];
            for (int j=0;j<3;j++) {
                if (!face.edges[j].sharp) {
                    Polygon2 f = face.edges[j].get_another_polygon(face);
                    faces[i].adjacent_faces[j] = faces[f.index];
                }
                else faces[i].adjacent_faces[j] = null;
            }
        }
    }
    /**
     * Returns the nearest triangle, by its depth at p, whose projected winding contains p. For the
     * back side the winding is reversed. Returns -1 when no triangle matches.
     */
    public int pick_face(java.awt.Point p, boolean get_back_side) {
        // For the front side, p must be on no edge's left. For the back side it must be on every
        // edge's left.
        int[] faces = modelITA.getIndices();
        int nearest = -1;
        double nearest_depth = 0;
        for (int i=0;i<faces.length/3;i++) {
            Vertex2D a = vertices2d[faces[i*3]];
            Vertex2D b = vertices2d[faces[i*3+1]];
            Vertex2D c = vertices2d[faces[i*3+2]];
            if (!get_back_side) {
                if (Geometry2D.left_side(a,b,p) || Geometry2D.left_side(b,c,p) || Geometry2D.left_side(c,a,p)) continue;
            }
            else if (!Geometry2D.left_side(a,b,p) || !Geometry2D.left_side(b,c,p) || !Geometry2D.left_side(c,a,p)) continue;
            // depth at p, interpolated from the corners by their areas opposite p
            double wa = Geometry2D.cross(b,c,p), wb = Geometry2D.cross(c,a,p), wc = Geometry2D.cross(a,b,p), w = wa+wb+wc;
            // Example: at the centroid wa, wb and wc are equal, so the depth is the mean of the
            // three corner depths. A degenerate triangle with w equal to 0 uses its first corner.
            double depth = w==0 ? depths[faces[i*3]] : (wa*depths[faces[i*3]] + wb*depths[faces[i*3+1]] + wc*depths[faces[i*3+2]])/w;
            if (nearest==-1 || depth<nearest_depth) {
                nearest = i;
                nearest_depth = depth;
            }
        }
        if (nearest==-1) System.out.println("pick failed (Model.pick_face())");
        return nearest;
    }
    /**
     * Detaches the vehicle, then leaves the global list and the parent's children. Children are
     * deleted from a copy of the list, because each child removes itself from childrenModels
     * during the loop.
     */
    public void delete() {
        if (deleted) return;
        deleted = true;
        if (modelVehicle!=null) modelVehicle.setParent(null);
        JaliceTeddy.models.removeElement(this);
        if (parentModel!=null) parentModel.childrenModels.removeElement(this);
        Vector _childrenModels = Util.duplicateVector(childrenModels);
        for (int i=0;i<_childrenModels.size();i++) {
            ((Model)_childrenModels.elementAt(i)).delete();
        }
    }
    public void fillet() {
        subdivMesh.fillet(surfacePath);
        refreshGeometry();
    }
    /**
     * A recursive depth-first fill. It stops at null neighbors across sharp edges, faces already
     * taken, faces on the wrong side and faces the stroke does not touch.
     */
    public void get_painted_faces_propagate(Face face, Stroke stroke, Vector painted_faces, boolean back_side) {
        if (face==null) return;
        if (painted_faces.contains(face)) return;
        if (back_facing(face)==!back_side) return;
        if (!face_is_painted(face, stroke)) return;
        painted_faces.addElement(face);
        for (int i=0;i<3;i++) get_painted_faces_propagate(face.adjacent_faces[i], stroke, painted_faces, back_side);
    }
    /**
     * Reads the frame's camera on every call, so it follows the current view. All positions are in
     * this model's vehicle coordinates.
     */
    class TmpCamera implements CameraInterface {
        public Vertex get_camera_position() {
            return jaliceVector3_to_teddyVertex(JaliceTeddy.jaliceFrame.cameraVehicle.getPosition(modelVehicle));
        }
        /**
         * An orthographic camera gives its fixed view direction for any v. A perspective camera
         * gives the unit ray from the camera position through screen point v.
         */
        public teddy.Vector3 get_camera_lay(Vertex2D v) {
            Vector3 vec;
            if (JaliceTeddy.jaliceFrame.camera instanceof OrthographicCamera) {
                vec = JaliceTeddy.jaliceFrame.getCameraDirection(modelVehicle);
                return jaliceVector3_to_teddyVector3(vec);
            }
            else {
                vec = Vector3.subtract(JaliceTeddy.jaliceFrame.screen_coords_to_local_coords(v.x,v.y,modelVehicle), JaliceTeddy.jaliceFrame.cameraVehicle.getPosition(modelVehicle));
                vec.normalize();
                return jaliceVector3_to_teddyVector3(vec);
            }
        }
        public Vertex2D local_coords_to_screen_coords(Vertex v) {
            Vector3 p = JaliceTeddy.jaliceFrame.local_coords_to_screen_coords(teddyVertex_to_jaliceVector3(v), modelVehicle);
            return new Vertex2D(p.x, p.y);
        }
        public Vertex screen_coords_to_local_coords(Vertex2D v) {
            return jaliceVector3_to_teddyVertex(JaliceTeddy.jaliceFrame.screen_coords_to_local_coords(v.x,v.y,modelVehicle));
        }
        /**
         * A face is front facing when its normal points against the view direction, meaning the
         * dot product is negative.
         */
        public boolean front_facing(Vertex _base, teddy.Vector3 _normal) {
            Vector3 base = teddyVertex_to_jaliceVector3(_base);
            Vector3 normal = teddyVector3_to_jaliceVector3(_normal);
            if (JaliceTeddy.jaliceFrame.camera instanceof OrthographicCamera) {
                if (Vector3.dotProduct(normal,JaliceTeddy.jaliceFrame.getCameraDirection(modelVehicle)) < 0.) return true;
                else                                               return false;
            }
            else {
                Vector3 camera_to_base = Vector3.subtract(base,JaliceTeddy.jaliceFrame.cameraVehicle.getPosition(modelVehicle));
                if (Vector3.dotProduct(normal, camera_to_base) < 0.) return true;
                else                                                 return false;
            }
        }
    }
    /**
     * index is the shared triangle and polygon number. vertices index into vertices2d, and
     * adjacent_faces[j] is the neighbor across polygon edge j.
     */
    class Face {
        int index;
        int[] vertices = new int[3];
        Face[] adjacent_faces = new Face[3];
        Face(int i, int a, int b, int c) {
            index = i;
            vertices[0] = a;
            vertices[1] = b;
            vertices[2] = c;
        }
    }
    public Vector3 teddyVertex_to_jaliceVector3(Vertex v) {
        return new Vector3(v.x,v.y,v.z);
    }
    public void divide() {
        refreshGeometry();
    }
    /**
     * Subdivides the displayed copy in place, so repeated calls compound. The skin mesh is left
     * unchanged.
     */
    public void subdivide() {
        QuadraticSubdivision.subdivide(final_polyhedron);
        updateGeometry_sharp(final_polyhedron);
    }
    /**
     * An unmatched name leaves the polyhedron as it is but still rebuilds the display. PN
     * triangles need fresh normals first.
     */
    public void subdivide(String type) {
        if (type.equals("Quadratic")) {
            QuadraticSubdivision.subdivide(final_polyhedron);
        }
        else if (type.equals("PNTriangle")) {
            final_polyhedron.set_normals();
            PNsubdivision.subdivide(final_polyhedron);
        }
        else if (type.equals("Butterfly")) {
            ButterflySubdivision.subdivide(final_polyhedron);
        }
        else if (type.equals("Loop")) {
            LoopSubdivision.subdivide(final_polyhedron);
        }
        else if (type.equals("RadialBasis")) {
            VariationalSubdivision.subdivide(final_polyhedron);
        }
        updateGeometry_sharp(final_polyhedron);
    }
}
