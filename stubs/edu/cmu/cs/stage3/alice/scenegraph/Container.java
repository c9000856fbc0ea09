// Stand-in for an unavailable scenegraph library, written from this program's calls.
package edu.cmu.cs.stage3.alice.scenegraph;

import java.util.ArrayList;

/** A node with children, in the order they were added. */
public abstract class Container extends Component {
	final ArrayList<Component> children = new ArrayList<>();

	public int getChildCount() { synchronized (LOCK) { return children.size(); } }
	public Component getChildAt(int i) { synchronized (LOCK) { return children.get(i); } }
}
