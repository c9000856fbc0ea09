/*
 * Builds the AWT menu bar and sends every menu click to the shared JaliceTeddy instance by
 * matching the clicked item's label text. Each item registers this bar as its action listener, and
 * actionPerformed picks the matching target call. Toggle items rename themselves, so the label
 * also records the current state. The Mesh menu is built but only attached to the bar while expert
 * mode is on.
 */
package ui;

import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class MyMenuBar extends MenuBar implements ActionListener {
	JaliceTeddy target;
	/**
	 * Self reference that MyMenuItem reads; it is assigned before any item is created, so each
	 * item registers a non-null listener.
	 */
	MyMenuBar myMenuBar;
	/**
	 * Static, so each new bar replaces the menus that actionPerformed later adds and removes.
	 */
	public static Menu meshMenu;
	public static Menu modeMenu;
	
	MyMenuBar(JaliceTeddy _target) {
		this.target = _target;
		myMenuBar = this;

		Menu fileMenu = new Menu("File");
		this.add(fileMenu);
		fileMenu.add(new MyMenuItem(this, "init"));
		fileMenu.add(new MyMenuItem(this, "open"));
		fileMenu.add(new MyMenuItem(this, "save"));
		fileMenu.add(new MyMenuItem(this, "save vrml"));
		fileMenu.add(new MyMenuItem(this, "export to asg"));
		fileMenu.add(new MyMenuItem(this, "import from asg"));
		fileMenu.add(new MyMenuItem(this, "store bitmap"));
		fileMenu.add(new MyMenuItem(this, "exit"));

		// Mode is added after View below, so it sits rightmost; expert mode then appends Mesh
		// after it.
		modeMenu = new Menu("Mode");		
		modeMenu.add(new MyMenuItem(this, "expert"));
		modeMenu.add(new MyMenuItem(this, "high resolution"));

		// Not added to the bar here; the expert toggle adds it and the novice toggle removes it.
		meshMenu = new Menu("Mesh");
		meshMenu.add(new MyMenuItem(this, "wireframe"));
		meshMenu.addSeparator();
		meshMenu.add(new MyMenuItem(this, "beautify"));
		meshMenu.add(new MyMenuItem(this, "remesh"));
		meshMenu.add(new MyMenuItem(this, "drift"));
		meshMenu.add(new MyMenuItem(this, "set"));
		meshMenu.addSeparator();
		meshMenu.add(new MyMenuItem(this, "subdiv"));
		meshMenu.add(new MyMenuItem(this, "unsubdiv"));
		// Labels in this submenu double as subdivision scheme names that actionPerformed passes to
		// subdivide.
		Menu subdiv = new Menu("Subdiv");
		meshMenu.add(subdiv);
		subdiv.add(new MyMenuItem(this, "Quadratic"));
		subdiv.add(new MyMenuItem(this, "PNTriangle"));
		subdiv.add(new MyMenuItem(this, "Butterfly"));
		subdiv.add(new MyMenuItem(this, "RadialBasis"));
		subdiv.add(new MyMenuItem(this, "Loop"));
		subdiv.addSeparator();
		subdiv.add(new MyMenuItem(this, "unsubdiv"));

		Menu viewMenu = new Menu("View");
		viewMenu.add(new MyMenuItem(this, "style"));
		viewMenu.add(new MyMenuItem(this, "auto_remesh"));
		viewMenu.add(new MyMenuItem(this, "refinement"));
		viewMenu.add(new MyMenuItem(this, "animation"));
		this.add(viewMenu);
		this.add(modeMenu);
	}


	/**
	 * Menu item that registers the owning bar as its listener when constructed; its label is the
	 * only data actionPerformed gets about which command was chosen.
	 */
	static class MyMenuItem extends MenuItem {
		final MyMenuBar menuBar;

		MyMenuItem(MyMenuBar _myMenuBar, String name) {
			this.menuBar = _myMenuBar;
			this.setLabel(name);
			this.addActionListener(this.menuBar.myMenuBar);
		}
	}

	/**
	 * Dispatches on the exact label string, so a label changed in the constructor without its
	 * branch here makes that item do nothing; events from other sources are ignored.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() instanceof MyMenuItem) {
			String label = ((MyMenuItem) (e.getSource())).getLabel();
			if (label.equals("init")) {
				target.clear();
			} else if (label.equals("open")) {
				target.load();
			} else if (label.equals("save")) {
				target.save();
			} else if (label.equals("save vrml")) {
				target.saveVrml();
			} else if (label.equals("export to asg")) {
				target.exportToAlice();
			} else if (label.equals("import from asg")) {
				target.importFromAlice();
			} else if (label.equals("store bitmap")) {
				new Snapshot();
			} else if (label.equals("exit")) {
				System.exit(0);
			} else if (label.equals("expert")) {
				target.set_expert(true);
				((MyMenuItem) (e.getSource())).setLabel("novice");
				add(this.meshMenu);				
			} else if (label.equals("novice")) {
				target.set_expert(false);
				((MyMenuItem) (e.getSource())).setLabel("expert");
				remove(this.meshMenu);
			} else if (label.equals("high resolution")) {
				target.set_refinement(true);
				((MyMenuItem) (e.getSource())).setLabel("low resolution");				
			} else if (label.equals("low resolution")) {
				target.set_refinement(false);
				((MyMenuItem) (e.getSource())).setLabel("high resolution");				
			} else if (label.equals("wireframe")) {
				target.set_style(true);
				((MyMenuItem) (e.getSource())).setLabel("smooth shading");				
			} else if (label.equals("smooth shading")) {
				target.set_style(false);
				((MyMenuItem) (e.getSource())).setLabel("wireframe");				
			} else if (label.equals("beautify")) {
				target.beautify();
			} else if (label.equals("subdiv")) {
				target.subdivide();
			} else if (label.equals("unsubdiv")) {
				target.unsubdivide();
			} else if (label.equals("remesh")) {
				target.remesh();
			} else if (label.equals("drift")) {
				target.drift();
			} else if (label.equals("set")) {
				target.set_original();
			} else if (label.equals("Quadratic") || label.equals("PNTriangle") || label.equals("Butterfly") || label.equals("Loop")||label.equals("RadialBasis")) {
				target.subdivide(label);
			} else if (label.equals("unsubdiv")) {
				target.unsubdivide();
			} else if (label.equals("style")) {
				target.style();
			} else if (label.equals("animation")) {
				target.animation();
			} else if (label.equals("auto_remesh")) {
				target.auto_remesh();
			} else if (label.equals("refinement")) {
				target.refinement();
			}
		}
	}
}
