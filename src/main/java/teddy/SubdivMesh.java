package teddy;

import java.util.Vector;

/**
 * A skeleton mesh and the skin mesh that edits change.
 */
public class SubdivMesh {
    public Polyhedron skin_mesh;
    public Polyhedron skeleton_mesh;

    public SubdivMesh(Polyhedron polyhedron) {
        skin_mesh = polyhedron;
        skeleton_mesh = polyhedron.copy();
    }
    public SubdivMesh copy() {
        SubdivMesh m = new SubdivMesh(skin_mesh.copy());
        m.skeleton_mesh = skeleton_mesh.copy();
        return m;
    }
    /** n passes of tangential relaxation that keep the skin on its surface; sharp edges stay. */
    public void drift(int n) {
        Remesh.drift(skin_mesh, n);
    }
    /** Splits long edges, collapses short ones and flips toward valence 6; sharp edges stay. */
    public void remesh() {
        Remesh.remesh(skin_mesh);
    }
    /** Drift, remesh, drift; when set_skeleton, the result also becomes the skeleton mesh. */
    public void refine(boolean set_skeleton) {
        drift(5);
        remesh();
        drift(5);
        if (set_skeleton) set_skin_mesh_as_skeleton_mesh();
    }
    /** Taubin smoothing: five pairs of a shrinking (0.5) and an inflating (-0.53) Laplacian step. */
    public void taubin() {
        for (int i = 0; i < 5; i++) {
            Remesh.laplacian(skin_mesh, 0.5);
            Remesh.laplacian(skin_mesh, -0.53);
        }
    }
    public void optimize_vertex() {
        Remesh.laplacian(skin_mesh, 0.5);
    }
    public void set_skin_mesh_as_skeleton_mesh() {
        skeleton_mesh = skin_mesh.copy();
    }
    public void update_skeleton_mesh(boolean b) {
        set_skin_mesh_as_skeleton_mesh();
    }
    /**
     * Removes the region inside the loop and sweeps its boundary along the stroke (mapped onto the
     * plane through the boundary's centre, square to the view), turning each cross-section toward
     * the stroke's direction; a rounded end closes the tube. Returns the seam loop, or null (mesh
     * unchanged) when the region does not leave one hole.
     */
    public SurfacePath extrude(SurfacePath path, Vector stroke, CameraInterface camera) {
        if (path == null || path.path == null || stroke.isEmpty()) return null;
        Vector region = path.inside_polygons();
        Vector verts = skin_mesh.getVertices(), indices = skin_mesh.getIndices(), tris = new Vector();
        Vector3 n = new Vector3();
        for (int i = 0; i < region.size(); i++) {
            Polygon2 p = (Polygon2)region.elementAt(i);
            n = n.add(p.normal.scale(p.area()));
            indices.setElementAt(null, p.index);
        }
        for (int i = 0; i < indices.size(); i++) if (indices.elementAt(i) != null) tris.addElement(indices.elementAt(i));
        Vector loops = Cut.loops(tris);
        if (region.isEmpty() || loops.size() != 1) return null;
        int[] hole = (int[])loops.elementAt(0), prev = hole;
        int m = hole.length;
        n.normalize();
        Vector3 c = Cut.centroid(verts, hole);
        double r = 0;
        for (int i = 0; i < m; i++) r += Cut.vertex(verts, hole[i]).distance(c)/m;
        Vector3[] at = new Vector3[stroke.size()+1];
        at[0] = c;
        for (int k = 0; k < stroke.size(); k++) {
            Vertex2D s = (Vertex2D)stroke.elementAt(k);
            Vertex o = camera.screen_coords_to_local_coords(s);
            Vector3 d = camera.get_camera_lay(s);
            at[k+1] = o.add(d.scale(c.sub(o).dot(d)/d.dot(d)));
        }
        Vector3 t = n;
        for (int k = 1; k < at.length + 2; k++) {
            int last = at.length-1, j = Math.min(k, last);
            if (k <= last) t = at[Math.min(k+1, last)].sub(at[k-1]).normalize();
            double a = Math.PI/6*Math.max(0, k-last), scale = Math.cos(a);
            Vector3 base = at[j].add(t.scale(r*Math.sin(a)));
            int[] ring = new int[m];
            for (int i = 0; i < m; i++) {
                Vector3 q = base.add(turn(Cut.vertex(verts, hole[i]).sub(c), n, t).scale(scale));
                ring[i] = verts.size();
                verts.addElement(new double[] { q.x, q.y, q.z });
            }
            for (int i = 0; i < m; i++) {
                int i1 = (i+1) % m;
                tris.addElement(new int[] { prev[i1], prev[i], ring[i] });
                tris.addElement(new int[] { prev[i1], ring[i], ring[i1] });
            }
            prev = ring;
        }
        Vector3 tip = at[at.length-1].add(t.scale(r));
        verts.addElement(new double[] { tip.x, tip.y, tip.z });
        for (int i = 0; i < m; i++) tris.addElement(new int[] { prev[(i+1) % m], prev[i], verts.size()-1 });
        if (!Cut.closed(tris)) return null;
        Vector seams = skin_mesh.getSeams();
        Cut.add_seams(seams, hole);
        int[] map = Cut.rebuild(skin_mesh, verts, tris, seams, skin_mesh.getSharps());
        return Cut.loop_path(skin_mesh, hole, map, camera);
    }
    /** v turned by the rotation that takes the unit vector from to the unit vector to. */
    private static Vector3 turn(Vector3 v, Vector3 from, Vector3 to) {
        Vector3 k = from.cross(to);
        double s = k.length(), cos = from.dot(to);
        if (s < 1e-9) return cos > 0 ? v : v.scale(-1);
        k = k.scale(1/s);
        return v.scale(cos).add(k.cross(v).scale(s)).add(k.scale(k.dot(v)*(1-cos)));
    }
    /**
     * Joins the child mesh (in this mesh's coordinates): each mesh's triangles inside the other
     * are removed and each opening of this mesh is stitched to the nearest opening of the child.
     * Returns the seam loop of this mesh, or null when nothing was joined (when the openings do not
     * pair up, both meshes are simply kept together).
     */
    public SurfacePath merge(Polyhedron child, boolean b) {
        int n0 = skin_mesh.n_vertices;
        Vector verts = skin_mesh.getVertices(), all = skin_mesh.getIndices(), tris = new Vector();
        Vector seams = skin_mesh.getSeams(), sharps = skin_mesh.getSharps();
        verts.addAll(child.getVertices());
        Polyhedron[] mesh = { skin_mesh, child };
        for (int h = 0; h < 2; h++) {
            Vector ts = mesh[h].getIndices(), ss = mesh[h].getSeams(), hs = mesh[h].getSharps();
            for (int i = 0; i < ts.size(); i++) {
                int[] t = (int[])ts.elementAt(i);
                if (h == 1) all.addElement(t = new int[] { t[0]+n0, t[1]+n0, t[2]+n0 });
                if (!Cut.inside(mesh[1-h], mesh[h].polygons[i].get_center())) tris.addElement(t);
            }
            for (int i = 0; h == 1 && i < ss.size() + hs.size(); i++) {
                int[] e = (int[])(i < ss.size() ? ss.elementAt(i) : hs.elementAt(i-ss.size()));
                (i < ss.size() ? seams : sharps).addElement(new int[] { e[0]+n0, e[1]+n0 });
            }
        }
        Vector loops = Cut.loops(tris), mine = new Vector(), theirs = new Vector();
        for (int i = 0; i < loops.size(); i++) (((int[])loops.elementAt(i))[0] < n0 ? mine : theirs).addElement(loops.elementAt(i));
        int[] seam = null;
        for (int i = 0; mine.size() == theirs.size() && i < mine.size(); i++) {
            int[] a = (int[])mine.elementAt(i), best = null;
            for (int j = i; j < theirs.size(); j++) {
                int[] o = (int[])theirs.elementAt(j);
                if (best == null || Cut.centroid(verts, o).distance(Cut.centroid(verts, a)) < Cut.centroid(verts, best).distance(Cut.centroid(verts, a))) best = o;
            }
            theirs.removeElement(best);
            theirs.insertElementAt(best, i);
            Cut.stitch(verts, tris, a, best);
            if (seam == null || a.length > seam.length) seam = a;
        }
        if (mine.size() != theirs.size() || !Cut.closed(tris)) {
            tris = all;
            seam = null;
        }
        for (int i = 0; seam != null && i < mine.size(); i++) Cut.add_seams(seams, (int[])mine.elementAt(i));
        int[] map = Cut.rebuild(skin_mesh, verts, tris, seams, sharps);
        return seam == null ? null : Cut.loop_path(skin_mesh, seam, map, null);
    }
    /**
     * Raises the vertices inside the loop along their normals by a bump (1 - cos(pi s))/2, s the
     * distance to the loop over the largest such distance, its height that distance; then two
     * smoothing passes on the region's vertices, its rim included. Only vertices move, so the mesh
     * stays closed.
     */
    public void pop(SurfacePath path) {
        // first make the region fine enough to carry the bump: edges within the loop's reach are
        // split to a third of its radius, those around it graded into the rest
        Vector3 c = new Vector3();
        for (int i = 0; i < path.size(); i++) c = c.add(path.getVertex(i).scale(1.0/path.size()));
        double reach = 0;
        for (int i = 0; i < path.size(); i++) reach = Math.max(reach, c.distance(path.getVertex(i)));
        Remesh fine = new Remesh(skin_mesh);
        fine.split(reach/3, c, reach);
        fine.store(skin_mesh);
        Vector region = path.inside_polygons(), inner = SurfacePath.inner_vertices(region), all = new Vector(inner);
        double[] d = new double[inner.size()];
        double r = 0;
        for (int i = 0; i < d.length; i++) r = Math.max(r, d[i] = path.distance_to((Vertex)inner.elementAt(i)));
        if (r == 0) return;
        for (int i = 0; i < d.length; i++) {
            Vertex v = (Vertex)inner.elementAt(i);
            v.set(v.add(v.normal.scale(0.5*r*(1 - Math.cos(Math.PI*d[i]/r)))));
        }
        for (int k = 0; k < region.size(); k++)
            for (Vertex v : ((Polygon2)region.elementAt(k)).vertices) if (!all.contains(v)) all.addElement(v);
        smooth_vertices(all, 2);
        skin_mesh.set_parameters();
    }
    /**
     * Marks sharp the mesh edges along the path: from the vertex nearest each path point, walks
     * edge by edge toward the vertex nearest the next point.
     */
    public void crease(SurfacePath path) {
        if (path == null || path.path == null) return;
        Vertex prev = null;
        for (int i = 0; i < path.size() + (path.loop ? 1 : 0); i++) {
            Vertex target = null;
            for (int k = 0; k < skin_mesh.n_vertices; k++) {
                Vertex v = skin_mesh.vertices[k];
                Vertex p = path.getVertex(i % path.size());
                if (v.normal.dot(path.getNormal(i % path.size())) > 0 && (target == null || v.distance(p) < target.distance(p))) target = v;
            }
            for (Vertex a = prev; a != null && a != target; ) {
                Edge step = null;
                for (int k = 0; k < a.polygons.size(); k++) {
                    Edge[] es = ((Polygon2)a.polygons.elementAt(k)).edges;
                    for (int j = 0; j < 3; j++)
                        if ((es[j].v0 == a || es[j].v1 == a) && es[j].get_another_vertex(a).distance(target) < (step == null ? a : step.get_another_vertex(a)).distance(target)) step = es[j];
                }
                if (step == null) break;
                step.sharp = true;
                a = step.get_another_vertex(a);
            }
            prev = target;
        }
        skin_mesh.set_parameters();
    }
    /** A few Laplacian passes on the vertices inside the loop. */
    public void smooth(SurfacePath path) {
        if (path == null || path.path == null) return;
        smooth_vertices(SurfacePath.inner_vertices(path.inside_polygons()), 3);
        skin_mesh.set_parameters();
    }
    /** Moves each vertex halfway to the mean of its neighbours, n times. */
    private static void smooth_vertices(Vector vs, int n) {
        for (int pass = 0; pass < n; pass++) {
            Vector3[] to = new Vector3[vs.size()];
            for (int i = 0; i < to.length; i++) {
                Vertex v = (Vertex)vs.elementAt(i);
                Vector3 sum = new Vector3();
                for (int k = 0; k < v.polygons.size(); k++) {
                    Polygon2 p = (Polygon2)v.polygons.elementAt(k);
                    int j = p.index_of(v);
                    sum = sum.add(p.vertices[(j+1)%3]).add(p.vertices[(j+2)%3]);
                }
                to[i] = v.add(sum.scale(1.0/(2*v.polygons.size()))).scale(0.5);
            }
            for (int i = 0; i < to.length; i++) ((Vertex)vs.elementAt(i)).set(to[i]);
        }
    }
    /** Four Laplacian passes on the vertices within the mean edge length of the seam path. */
    public void fillet(SurfacePath path) {
        if (path == null || path.path == null || path.size() < 2) return;
        double r = 0;
        for (int i = 0; i < skin_mesh.n_edges; i++) r += skin_mesh.edges[i].length()/skin_mesh.n_edges;
        Vector band = new Vector();
        for (int i = 0; i < skin_mesh.n_vertices; i++)
            if (path.distance_to(skin_mesh.vertices[i]) < r) band.addElement(skin_mesh.vertices[i]);
        smooth_vertices(band, 4);
        skin_mesh.set_parameters();
    }
}
