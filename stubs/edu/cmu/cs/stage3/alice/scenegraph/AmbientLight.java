// Stand-in for an unavailable scenegraph library, written from this program's calls.
package edu.cmu.cs.stage3.alice.scenegraph;

/** Lights every surface evenly. */
public class AmbientLight extends Light {}
