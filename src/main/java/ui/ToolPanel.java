/*
 * Shows a row of eight 50-pixel buttons. The first six pick an exclusive editing tool, undo acts
 * on press, and the camera button turns the first model to its next preset view on release. Mouse
 * presses and releases are not acted on where AWT delivers them: they are queued on the frame,
 * which later calls processEvent to run mousePressed_main or mouseReleased_main. button_pressed
 * records which buttons are drawn sunken, and paint_main reads it while drawing into a lazily
 * created off-screen image.
 */
package ui;

import edu.cmu.cs.stage3.math.Vector3;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

public class ToolPanel extends Panel implements MouseListener, SyncEvent{
    /**
     * Static, so the selected tool can be read without a panel reference; it starts at CHISEL.
     */
    public static int current_brush = 0;
    public static int prev_brush;

    private JaliceTeddy jaliceTeddy;
    static ToolPanel toolPanel;

    /**
     * Tool codes double as button positions: button n covers x from n*50 to n*50+49.
     */
    public static final int CHISEL = 0;
    public static final int BRUSH = 1;
    public static final int FLOOD = 2;
    public static final int DUNK = 3;
    public static final int EYEDROP = 4;
    public static final int LASER = 5;
    public static final int UNDO = 6;
    public static final int CAMERA = 7;
    public static final int END = 8;

    /**
     * Cycle of vector pairs passed to setOrientation. The last entry repeats the first, so
     * stepping on from the sixth entry wraps around.
     */
    private final Vector3[][] preset_orientation=
    {
      {new Vector3(0, 0, 1), new Vector3(0, 1, 0)},
      {new Vector3(-1, 0, 0), new Vector3(0, 1, 0)},
      {new Vector3(0, 0, -1), new Vector3(0, 1, 0)},
      {new Vector3(1, 0, 0), new Vector3(0, 1, 0)},
      {new Vector3(0, -1, 0), new Vector3(0, 0, 1)},
      {new Vector3(0, 1, 0), new Vector3(0, 0, -1)},
      {new Vector3(0, 0, 1), new Vector3(0, 1, 0)}
    };

    Image image;
    Image buffered_image;

    Cursor[] cursors;
    public static Cursor zoomCursor;

/**
 * True draws a button sunken; UNDO also stays sunken while undo is disabled.
 */
private boolean[] button_pressed=new boolean[END];

protected void paint_image(Graphics g){

    if(image!=null){
	int imageWidth=image.getWidth(this);
	int imageHeight=image.getHeight(this);
	g.drawImage(image, 0, 0, imageWidth, imageHeight, this);
    }
}

public void processEvent(Object o){
    MouseEvent ev=(MouseEvent)o;
    if (ev.getID() == MouseEvent.MOUSE_PRESSED)
	mousePressed_main(ev);
    else if (ev.getID() == MouseEvent.MOUSE_RELEASED)
	mouseReleased_main(ev);
}

public void mouseClicked(MouseEvent ev){}

public void mousePressed(MouseEvent ev){
    JaliceTeddy.jaliceFrame.enqueueEvent(this, ev);
}

public void paint_main(Graphics g){
    g.setColor(Color.gray);
    for(int i=0;i<END;i++) {
      if(button_pressed[i]) g.fill3DRect(i*50, 0, 50, 50, false);
      else g.fill3DRect(i*50, 0, 50, 50, true);
    }
    paint_image(g);
}

/**
 * Kept from the press, so the release acts on the button that was pressed, wherever the mouse is
 * released.
 */
private int startX;
public void mousePressed_main(MouseEvent ev){
    startX=ev.getX();
    int n=startX/50;
    if(n==CHISEL){
      if(current_brush==CHISEL) return;
	jaliceTeddy.stop_painter();
	set_brush(n);
	repaint();
    }
    else if(n<=LASER){
      // Leaving CHISEL for a painting tool starts the painter; if that fails, the tool stays
      // unchanged.
      if(current_brush==CHISEL) {
	boolean success=jaliceTeddy.start_painter();
	if(!success) return;
      }
      // prev_brush never records EYEDROP.
      if(current_brush!=EYEDROP) prev_brush=current_brush;
      // Switching away from BRUSH or LASER flushes their pending strokes first.
      if(n!=current_brush && (current_brush==BRUSH || current_brush==LASER)) jaliceTeddy.painter.flush_strokes();
	set_brush(n);
    }
    else if(n==CAMERA){
	// Only highlights the button; the turn happens in mouseReleased_main.
	PlaySound.play("camera.wav");
      button_pressed[n]=true;
	repaint();
    }
    else if(n==UNDO && jaliceTeddy.undoable()){
	// Undo runs on press; the release raises the button again.
	PlaySound.play("undo.wav");
	jaliceTeddy.undo();
      button_pressed[n]=true;
	repaint();
    }
}

ToolPanel(JaliceTeddy jaliceTeddy){
  this.jaliceTeddy=jaliceTeddy;
  toolPanel=this;
  image=loadImage("images/tools.gif");
  addMouseListener(this);
  button_pressed[BRUSH]=true;
  init_cursors();
}

public void mouseReleased(MouseEvent ev){
    JaliceTeddy.jaliceFrame.enqueueEvent(this, ev);
}

public void paint(Graphics g){
    // Created once at the size of the tool image, which loadImage has already waited for.
    if (buffered_image == null) {
      buffered_image = createImage(image.getWidth(null), image.getHeight(null));
    }

    Graphics bg = buffered_image.getGraphics();
    
    paint_main(bg);
    bg.dispose();
    g.drawImage(buffered_image, 0, 0, null);
    super.paint(g);
}
public void mouseReleased_main(MouseEvent ev){
  int n=startX/50;
  if(n==UNDO){
    button_pressed[n]=false;
    repaint();
  }else if(n==CAMERA){
    button_pressed[n]=false;
    camera();
  repaint();
  }
}

protected Image loadImage(String pathname){
	Image image=getToolkit().getImage(pathname);    
	if(image!=null){	    
	     // Blocks until the image is fully loaded, so paint can read its width and height; if
	     // interrupted, the image is returned as it is.
	     MediaTracker mt=new MediaTracker(this);	    
	     try{
	        mt.addImage(image, 0);		
	        mt.waitForAll();	   
	     }catch(InterruptedException ie){}	}
	return image;    }

public void update(Graphics g){
    // Skips AWT's default background clear before painting, which would make the buttons flicker.
    paint(g);
}

public void mouseEntered(MouseEvent ev){}

public void mouseExited(MouseEvent ev){}

public void init_cursors(){
    // Slot 0 (CHISEL) keeps the default cursor and slots 1–5 load cursor0.gif to cursor4.gif, so
    // the array is indexed by tool code, as set_brush expects.
    cursors=new Cursor[6];

    Point[] hotSpots={new Point(4, 26), new Point(6, 27), 
		      new Point(8, 31), new Point(6, 27), new Point(1, 31)};


    Toolkit kit=Toolkit.getDefaultToolkit();
    kit.getBestCursorSize(50, 50);

   cursors[0] = Cursor.getDefaultCursor();
    for(int i=1;i<=5;i++) {
      Image cursor_image = loadImage("images/cursor"+(i-1)+".gif");
      Point hotSpot=hotSpots[i-1];
      cursors[i] = kit.createCustomCursor(cursor_image, hotSpot, "");
    }
    Image cursor_image = loadImage("images/zoom.gif");
    Point hotSpot = new Point(15, 15);
    zoomCursor = kit.createCustomCursor(cursor_image, hotSpot, "");
  }

public Dimension getPreferredSize(){
    return new Dimension(400, 50);
}

private boolean equal_orientation(Vector3[] a, Vector3[] b){
    return a[0].x==b[0].x && a[0].y==b[0].y && a[0].z==b[0].z &&
	a[1].x==b[1].x && a[1].y==b[1].y && a[1].z==b[1].z;
}

/**
 * Indexed by tool code, CHISEL through LASER.
 */
public static String[] sounds={"lock.wav", "click.wav", "cyu.wav", "bloop.wav", "piro.wav", "laser.wav"};
public void set_brush(int brush){
    PlaySound.play(sounds[brush]);
    current_brush=brush;
  // Makes the six tool buttons behave like radio buttons.
  for(int i=0;i<=LASER;i++) {
    button_pressed[i]=(i==current_brush);
  }
    JaliceTeddy.jaliceFrame.setCursor(cursors[current_brush]);
    repaint();
}

public void enableUndo(){
  button_pressed[UNDO]=false;
  repaint();
}
public void disableUndo(){
  button_pressed[UNDO]=true;
  repaint();
}

public Image zoomarrow;
public void camera(){
    // Pending strokes are flushed and the permanent texture map is restored before the model
    // turns. Afterwards the vertices are stored and the temporary texture map is re-rendered for
    // the new view.
    if(jaliceTeddy.painting){
	jaliceTeddy.painter.flush_strokes();
	jaliceTeddy.painter.recover_permanent_texturemap();
    }


    Model model=(Model)JaliceTeddy.models.elementAt(0);
    Vector3[] current_orientation=model.modelVehicle.getOrientation(null);
    Vector3[] target_orientation=new Vector3[]{new Vector3(0, 0, 1), new Vector3(0, 1, 0)};
    // Compares the exact current orientation with the first six presets and moves to the next
    // preset; an orientation that matches none resets to the first. Example: {(−1,0,0),(0,1,0)}
    // matches entry 1 and becomes {(0,0,−1),(0,1,0)}.
    for(int i=0;i<6;i++){
	if(equal_orientation(preset_orientation[i], current_orientation)){
	    target_orientation=preset_orientation[i+1];
	    break;
	}
    }
    
    model.modelVehicle.setOrientation(target_orientation[0],
				       target_orientation[1], 
				       null);
    
		    
    if(jaliceTeddy.painting){
	jaliceTeddy.painter.store_permanent_modelVertices();
	jaliceTeddy.painter.render_temporary_texturemap();
	jaliceTeddy.painter.associate_temporary_texturemap();
    }
}
}
