package teddy;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

/**
 * The loop on the surface just around a given path: the boundary of the triangles under the path
 * (and inside it, for a loop) grown by one ring of triangles, as mesh vertices with their normals.
 */
public class SurroundingSurfacePath extends SurfacePath {
    public SurroundingSurfacePath(Polyhedron mesh, SurfacePath surfacePath) {
        super(mesh, surfacePath.camera);
        path = surfacePath.path;
        Vector region = surfacePath.loop ? inside_polygons() : new Vector();
        for (int i = 0; i < size(); i++) {
            Object[] hit = cast(camera.local_coords_to_screen_coords(getVertex(i)), getVertex(i));
            if (hit != null) region.addElement(hit[1]);
        }
        boolean[] in = new boolean[mesh.n_polygons];
        for (int k = 0; k < region.size(); k++) {
            Vertex[] vs = ((Polygon2)region.elementAt(k)).vertices;
            for (int j = 0; j < 3; j++)
                for (int l = 0; l < vs[j].polygons.size(); l++) in[((Polygon2)vs[j].polygons.elementAt(l)).index] = true;
        }
        // boundary edges in the winding of the grown region, chained into the longest loop
        HashMap next = new HashMap();
        for (int i = 0; i < mesh.n_polygons; i++) {
            Polygon2 f = mesh.polygons[i];
            for (int j = 0; in[i] && j < 3; j++) {
                Polygon2 g = f.edges[j].get_another_polygon(f);
                if (g == null || !in[g.index]) next.put(f.vertices[j], f.vertices[(j+1)%3]);
            }
        }
        Vector best = new Vector();
        HashSet done = new HashSet();
        for (Iterator it = next.keySet().iterator(); it.hasNext();) {
            Vector chain = new Vector();
            for (Vertex v = (Vertex)it.next(); v != null && done.add(v); v = (Vertex)next.get(v)) chain.addElement(v);
            if (chain.size() > best.size()) best = chain;
        }
        path = new Vector();
        normals = new Vector();
        polygons = new Vector();
        loop = true;
        for (int i = 0; i < best.size(); i++) {
            Vertex v = (Vertex)best.elementAt(i);
            path.addElement(new Vertex(v));
            normals.addElement(new Vector3(v.normal));
            for (int l = 0; l < v.polygons.size(); l++)
                if (in[((Polygon2)v.polygons.elementAt(l)).index]) { polygons.addElement(v.polygons.elementAt(l)); break; }
        }
    }
}
