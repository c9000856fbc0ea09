// Stand-in for an unavailable scenegraph library, written from this program's calls.
package edu.cmu.cs.stage3.alice.scenegraph;

/** Shines along its own +z axis. */
public class DirectionalLight extends Light {}
