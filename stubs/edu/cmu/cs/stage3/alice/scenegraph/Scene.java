// Stand-in for an unavailable scenegraph library, written from this program's calls.
package edu.cmu.cs.stage3.alice.scenegraph;

/** The root frame of the scene. */
public class Scene extends ReferenceFrame {}
