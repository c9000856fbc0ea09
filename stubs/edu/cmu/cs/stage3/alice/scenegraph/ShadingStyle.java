// Stand-in for an unavailable scenegraph library, written from this program's calls.
package edu.cmu.cs.stage3.alice.scenegraph;

/** SMOOTH lights with interpolated vertex normals; NONE draws the unlit colour. */
public enum ShadingStyle { NONE, SMOOTH }
