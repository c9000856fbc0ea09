package ui;

import edu.cmu.cs.stage3.math.Vector3;

import java.awt.Point;
import java.util.Vector;

import teddy.CleanStroke;
import teddy.Generate;
import teddy.Polyhedron;
import teddy.SurfacePath;
import teddy.Vertex;
import teddy.Vertex2D;

/**
 * New child parts made from a stroke over a model. A child's vehicle sits where the part meets
 * its parent, with the parent's orientation, so its mesh is given in the parent's coordinates
 * shifted by that point.
 */
public class Extrusion {
    /**
     * A closed stroke that crosses the parent: the part generated from the stroke as a new model
     * is, lying on the plane square to the view through the point where the stroke first meets
     * the parent.
     */
    static Model instant_extrude(Model parent, Stroke stroke) {
        Model.TmpCamera camera = parent.new TmpCamera();
        Point p = (Point)stroke.elementAt(JaliceTeddy.pickModel_along_stroke_index);
        Vertex at = parent.jaliceVector3_to_teddyVertex(parent.pick_localPt(p)[0]);
        Vertex2D s = new Vertex2D(p);
        teddy.Vector3 d = camera.get_camera_lay(s).normalize();
        teddy.Vector3 up = camera.screen_coords_to_local_coords(new Vertex2D(p.x, p.y-1)).sub(camera.screen_coords_to_local_coords(s));
        up = up.sub(d.scale(up.dot(d))).normalize();
        teddy.Vector3 right = up.cross(d);
        Vector outline = CleanStroke.clean(stroke, 20, 100, true);
        double mx = 0, my = 0;
        for (int i = 0; i < outline.size(); i++) {
            Vertex2D v = (Vertex2D)outline.elementAt(i);
            Vertex o = camera.screen_coords_to_local_coords(v);
            teddy.Vector3 ray = camera.get_camera_lay(v);
            teddy.Vector3 q = o.add(ray.scale(at.sub(o).dot(d)/ray.dot(d))).sub(at);
            v.x = q.dot(right);
            v.y = q.dot(up);
            mx += v.x/outline.size();
            my += v.y/outline.size();
        }
        for (int i = 0; i < outline.size(); i++) ((Vertex2D)outline.elementAt(i)).add_self(new teddy.Vector2(-mx, -my));
        Polyhedron h = Generate.generate(outline, 0.85, 1.0);
        for (int i = 0; i < h.n_vertices; i++) {
            Vertex v = h.vertices[i];
            v.set(right.scale(v.x+mx).add(up.scale(v.y+my)).add(d.scale(v.z)));
        }
        h.set_parameters();
        return child(parent, h, at);
    }
    /**
     * A closed stroke after a surface loop: a separate part, the loop pushed out along its mean
     * normal as far as the stroke is wide, with a rounded end and a flat base a little inside the
     * parent.
     */
    static Model extrude(Model parent, Stroke stroke) {
        Model.TmpCamera camera = parent.new TmpCamera();
        SurfacePath loop = parent.surfacePath;
        int m = loop.size();
        teddy.Vector3 c = new teddy.Vector3(), n = new teddy.Vector3();
        for (int i = 0; i < m; i++) {
            c = c.add(loop.getVertex(i).scale(1.0/m));
            n = n.add(loop.getNormal(i));
        }
        n.normalize();
        double r = 0, width = 0, sx = 0, sy = 0;
        for (int i = 0; i < m; i++) r += loop.getVertex(i).distance(c)/m;
        for (int i = 0; i < stroke.size(); i++) {
            sx += ((Point)stroke.elementAt(i)).x/(double)stroke.size();
            sy += ((Point)stroke.elementAt(i)).y/(double)stroke.size();
        }
        for (int i = 0; i < stroke.size(); i++) width += 2*((Point)stroke.elementAt(i)).distance(sx, sy)/stroke.size();
        Vertex2D sc = camera.local_coords_to_screen_coords(new Vertex(c));
        double length = width*camera.screen_coords_to_local_coords(sc).distance(camera.screen_coords_to_local_coords(new Vertex2D(sc.x+1, sc.y)));
        // rings: the base inside the parent, the rim pushed out, then the rounded end at 30 and 60 degrees
        double[][] rings = { { -0.5*r, 1 }, { length, 1 }, { length + r/2, Math.cos(Math.PI/6) }, { length + r*Math.sqrt(0.75), 0.5 } };
        Vector verts = new Vector(), tris = new Vector();
        for (int k = 0; k < rings.length; k++)
            for (int i = 0; i < m; i++) {
                teddy.Vector3 q = loop.getVertex(i).sub(c).scale(rings[k][1]).add(n.scale(rings[k][0]));
                verts.addElement(new double[] { q.x, q.y, q.z });
                if (k > 0) {
                    int a = (k-1)*m + i, a1 = (k-1)*m + (i+1) % m;
                    tris.addElement(new int[] { a, a1, a1+m });
                    tris.addElement(new int[] { a, a1+m, a+m });
                }
            }
        verts.addElement(new double[] { -0.5*r*n.x, -0.5*r*n.y, -0.5*r*n.z });
        verts.addElement(new double[] { (length + r)*n.x, (length + r)*n.y, (length + r)*n.z });
        int top = (rings.length-1)*m;
        for (int i = 0; i < m; i++) {
            tris.addElement(new int[] { verts.size()-2, (i+1) % m, i });
            tris.addElement(new int[] { top + i, top + (i+1) % m, verts.size()-1 });
        }
        Polyhedron h = new Polyhedron(verts, tris, new Vector(), new Vector());
        double volume = 0;
        for (int i = 0; i < h.n_polygons; i++) {
            Vertex[] v = h.polygons[i].vertices;
            volume += v[0].dot(v[1].cross(v[2]));
        }
        if (volume < 0) {
            for (int i = 0; i < tris.size(); i++) {
                int[] t = (int[])tris.elementAt(i);
                int swap = t[1]; t[1] = t[2]; t[2] = swap;
            }
            h.build(verts, tris, new Vector(), new Vector());
        }
        return child(parent, h, c);
    }
    /** A child of parent whose vehicle sits at the given point of the parent. */
    private static Model child(Model parent, Polyhedron h, teddy.Vector3 at) {
        Model model = new Model(h, parent);
        model.modelVehicle.setPosition(new Vector3(at.x, at.y, at.z), parent.modelVehicle);
        model.init_dunk_color(parent.dunk_color);
        return model;
    }
}
