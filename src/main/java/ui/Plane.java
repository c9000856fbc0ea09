/*
 * Intersects the ray through a clicked screen point with a plane given by a base point and a
 * normal, in a chosen reference frame. project picks a perspective ray from the camera, or a
 * parallel ray along the camera direction when the camera is orthographic. project_coords then
 * expresses the hit point in the plane's own 2D axes.
 */
package ui;

import edu.cmu.cs.stage3.alice.scenegraph.OrthographicCamera;
import edu.cmu.cs.stage3.alice.scenegraph.ReferenceFrame;
import edu.cmu.cs.stage3.math.Vector3;

import java.awt.Point;

public class Plane {
    Vector3 base;
    Vector3 normal;
    ReferenceFrame reference;
    Vector3 x_axis, y_axis;

    /**
     * Needs x_axis and y_axis, which only the four-argument constructor sets. The result is the
     * offset from base measured along each axis, with z fixed at 0.
     */
    public Vector3 project_coords(Point p) {
	Vector3 pos = project(p);
	pos = Vector3.subtract(pos, base);
	double x = Vector3.dotProduct(x_axis, pos);
	double y = Vector3.dotProduct(y_axis, pos);
	return new Vector3(x, y, 0.0);
    }

    Plane(Vector3 base, Vector3 normal) {
	this.base = base;
	this.normal = normal;
	reference = null;
    }

    Plane(Vector3 base, Vector3 normal, ReferenceFrame reference) {
	this.base = base;
	this.normal = normal;
	this.reference = reference;
    }

    Plane(Vector3 base, Vector3 normal, Vector3 up_vec, ReferenceFrame reference) {
	this.base = base;
	this.normal = normal;
	this.reference = reference;
	// Up crossed with the normal gives the in-plane x axis, perpendicular to both.
	x_axis = Vector3.crossProduct(up_vec, normal);
	y_axis = up_vec;
    }

    public Vector3 project(Point p) {
	if (JaliceTeddy.jaliceFrame.camera instanceof OrthographicCamera) {
	    return project_parallel(p);
	}

	Vector3 cameraPt = JaliceTeddy.jaliceFrame.cameraVehicle.getPosition(reference);
	Vector3 screenPt = JaliceTeddy.jaliceFrame.screen_coords_to_local_coords(p, reference);
	Vector3 cameraToBase = Vector3.subtract(base, cameraPt);
	Vector3 cameraToScreen = Vector3.subtract(screenPt, cameraPt);
	// With the camera at z=10, the screen point at z=9 and the plane z=0 with normal (0,0,1), t =
	// -10 / -1 = 10, so the hit point is ten screen-point steps from the camera.
	double t = Vector3.dotProduct(cameraToBase, normal) / Vector3.dotProduct(cameraToScreen, normal);

	Vector3 result = Vector3.add(cameraPt, Vector3.multiply(cameraToScreen, t));
	return result;
    }

    public Vector3 project_parallel(Point p) {
	Vector3 cameraDirection = JaliceTeddy.jaliceFrame.getCameraDirection(reference);
	Vector3 screenPt = JaliceTeddy.jaliceFrame.screen_coords_to_local_coords(p, reference);
	Vector3 screenToBase = Vector3.subtract(base, screenPt);
	// The ray starts at the screen point and runs along the camera direction, so t measures steps
	// along that direction to reach the plane.
	double t = Vector3.dotProduct(screenToBase, normal) / Vector3.dotProduct(cameraDirection, normal);

	Vector3 result = Vector3.add(screenPt, Vector3.multiply(cameraDirection, t));
	return result;
    }
}
