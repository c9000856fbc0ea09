// Stand-in for an unavailable scenegraph library, written from this program's calls.
package edu.cmu.cs.stage3.alice.scenegraph;

/** A camera sits at the origin of its parent frame (its vehicle), looking along the vehicle's +z, up +y. */
public abstract class Camera extends Component {}
