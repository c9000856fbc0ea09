// Stand-in for an unavailable scenegraph library, written from this program's calls.
package edu.cmu.cs.stage3.alice.scenegraph;

/** SOLID fills triangles, WIREFRAME draws their edges only. */
public enum FillingStyle { SOLID, WIREFRAME }
