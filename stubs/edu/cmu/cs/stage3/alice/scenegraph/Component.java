// Stand-in for an unavailable scenegraph library, written from this program's calls.
package edu.cmu.cs.stage3.alice.scenegraph;

/** A node of the scene tree. */
public class Component {
	/** Held by every change and by the renderer while it reads the scene (the refine thread edits off the AWT thread). */
	public static final Object LOCK = new Object();
	private static long version;
	Container parent;

	/** Counts every change to the scene, so a render target can skip work when nothing changed. */
	public static long getVersion() { synchronized (LOCK) { return version; } }
	static void changed() { synchronized (LOCK) { version++; } }

	public Container getParent() { return parent; }

	/** Appends this node to p's children (null detaches); the local transformation is kept. */
	public void setParent(Container p) {
		synchronized (LOCK) {
			if (parent != null) parent.children.remove(this);
			parent = p;
			if (p != null) p.children.add(this);
			changed();
		}
	}
}
