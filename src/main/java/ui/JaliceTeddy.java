/*
 * Turns mouse and key events from the sketching window into modeling operations on a shared list
 * of models. A left-button drag builds a stroke, and on release finishStroke sorts it by its
 * length, whether it closed into a loop, where it starts and ends, and any pending two-step
 * operation held in ongoing_operation and targetModel. Right-button or shift drags rotate or slide
 * a model, a press on the red center dot drags a child model over its parent's surface, and a
 * press near the right edge zooms. Many edits call pushUndo before changing geometry. Painting
 * mode hands event handling to a Painter and takes it back afterwards.
 */
package ui;

import edu.cmu.cs.stage3.alice.scenegraph.Transformable;
import edu.cmu.cs.stage3.alice.scenegraph.Visual;
import edu.cmu.cs.stage3.alice.scenegraph.io.XML;
import edu.cmu.cs.stage3.alice.scenegraph.renderer.PickInfo;
import edu.cmu.cs.stage3.math.Matrix33;
import edu.cmu.cs.stage3.math.Vector3;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import teddy.Graphics2;
import teddy.StrokeAnalyzer;
import teddy.SurfacePath;
import teddy.Vector2;

/**
 *  Event handling and modeling operations of the sketching UI.
 */

public class JaliceTeddy implements EventHandler {

    /**
     * Global switches flipped by the toggle and setter methods below (style, auto_remesh,
     * animation, refinement, set_expert).
     */
    static public boolean wireframe = false;
    static public boolean auto_remesh = true;
    static public boolean animation = true;
    static public boolean refinement = false;
    static public boolean expert_mode = false;

    public Color STROKE_COLOR = new Color(245, 35, 35);
    /**
     * Screen points of the stroke being drawn. clear_stroke swaps in a new Stroke rather than
     * emptying this one, so a holder of the old reference still sees the finished points.
     */
    public Stroke stroke = new Stroke();
    /**
     * Cleared only around repaintOverlay during a drawing drag, so the operation label is hidden
     * while a stroke is drawn.
     */
    boolean paint_string = true;
    /**
     * Pixel radius of the red dot drawn at center_p. paintOverlay recomputes center_p on every
     * paint and sets it to null when the picked model has no parent, which turns off DRAG_CENTER
     * in mousePressed.
     */
    public final int CENTER_R = 10;
    public Point center_p;
    Painter painter;
    boolean painting = false;

    /**
     * Background refinement thread. mousePressed lowers its priority, mouseReleased restores it,
     * and finishStroke waits for it; refine_step and refine_step_max feed the progress bar in
     * paintOverlay.
     */
    public static MyThread refine_thread;
    public static int refine_step = 0;
    public static int refine_step_max = 0;

    public static Vector models = new Vector();

    /**
     * A point queued for Painter.dunk, consumed and cleared by tick.
     */
    Point dunk_requested = null;

    /**
     * Index in the stroke of the first point after the start that hit a model, set by
     * pickModel_along_stroke.
     */
    public static int pickModel_along_stroke_index;
    /**
     * Side in pixels of the trash box used by trashbox(); paint_trashbox draws its icon with
     * literal 50-pixel sizes.
     */
    public int TRASH_SIZE = 50;

    /**
     * Model that a pending POP, CUT or FILLET applies to; it is set back to null wherever
     * ongoing_operation returns to 0.
     */
    public Model targetModel; // models related to the new model

    /**
     * Set to POP by drawSurfaceLine, to CUT by draw_cut_line, and to FILLET by cut or extrude when
     * a surface line remains; get_label shows it on screen.
     */
    public int ongoing_operation;
    // 0 : none
    // 1 : extrusion (POP)
    // 2 : extrusion (cut)
    // 3 : fillet
    public final int POP = 1;
    public final int CUT = 2;
    public final int FILLET = 3;

    public static int inflation_mode;
    public static final int ROTUND = 0;
    public static final int PLATE = 1;

    /**
     * pushUndo stores modeling state through this object before an edit, and undo() pops it.
     */
    Undo undo = new Undo(this);

    /**
     * Unit surface normal at the previous drag position, or null when start_drag_center missed the
     * parent, in which case the first drag only moves the model.
     */
    Vector3 drag_prev_normal;

    Visual pickedVisual;
    Transformable pickedVehicle;
    Model pickedModel;

    /**
     * Chosen in mousePressed, drives the dispatch in mouseDragged and mouseReleased, and is reset
     * to NONE on every release the slider does not consume.
     */
    static int operation_status;
    final int NONE = 0;
    final int DRAWING = 1;
    final int ROTATING = 2;
    final int SLIDING = 3;
    final int DRAG_CENTER = 4;
    final int ZOOMING = 5;

    /**
     * Last point of a rotate, slide or zoom drag. Those methods update it in place, so each drag
     * event applies only the change since the previous one.
     */
    Point prev_p;

    public static boolean symmetric_generation = false;

    static boolean sharp_edge = true;

    public static Slider slider;

    public static JaliceTeddy jaliceTeddy;

    /**
     * Records this instance in the static jaliceTeddy and creates the shared static slider.
     */
    public JaliceTeddy() {
	jaliceTeddy = this;
	slider = new Slider();
    }


    /**
     * clear() and set_style use jaliceFrame, so it must be assigned before init runs.
     */
    public void init() {
	clear();
	set_style(wireframe);
	importFromAlice("test.asg");
    }

    public static JaliceFrame jaliceFrame;



    public static String  renderername;

    /**
     * Moves the picked child to the parent surface point under p, then turns it by the rotation
     * that carries the previous normal onto the new one about their cross product. Example:
     * previous normal (1,0,0), new (0,1,0) gives axis (0,0,1), z0 = (0,-1,0) and z1 = (1,0,0); a
     * forward of (1,0,0) has coordinates (1,0,0) in the old frame and becomes x1 = (0,1,0).
     */
    public void drag_center( Point p) {
	Model parent =  pickedModel.parentModel;

	Vector3[] vs = parent.pick_localPt_follow( p );
	if( vs!=null) {
	    pickedModel.modelVehicle.setPosition( vs[0], parent.modelVehicle);
	    Vector3 normal =  vs[1];
	    normal.normalize();
	    if( drag_prev_normal != null ) {
		// rotate the model so that it follows the change of the surface normal
		Vector3 axis = Vector3.crossProduct( drag_prev_normal, normal);
		// Parallel normals give a zero axis; returning here keeps the old drag_prev_normal,
		// although the position has already been updated.
		if ( Vector3.getLengthSquared( axis.x, axis.y, axis.z ) == 0.0 ) return;
		axis.normalize();
		Vector3 x0,y0,z0; 
		x0 = drag_prev_normal; y0 = axis; z0 = Vector3.crossProduct( x0, y0 );
		Vector3 x1,y1,z1;
		x1 = normal;  y1 = axis; z1 = Vector3.crossProduct( x1, y1 );
		z0.normalize();
		z1.normalize();
		// Rows 2 and 1 of the axes are taken as forward and up, the pair that setOrientation takes
		// back below.
		Matrix33 axes = pickedModel.modelVehicle.getAxes( parent.modelVehicle );
		Vector3 forward = axes.getRow(2);
		Vector3 up = axes.getRow(1);
		forward = map( forward, x0,y0,z0, x1,y1,z1 );
		up= map( up, x0,y0,z0, x1,y1,z1 );

		forward.normalize();
		up.normalize();

		pickedModel.modelVehicle.setOrientation( forward, up, parent.modelVehicle );
	    }
	    // Remembered so that the next drag event rotates only by the change from this normal.
	    drag_prev_normal = normal;
	}
    }
    // expresses vector in the (x0,y0,z0) frame and rebuilds it in the (x1,y1,z1) frame
    public static Vector3 map( Vector3 vector, Vector3 x0, Vector3 y0, Vector3 z0,
			       Vector3 x1, Vector3 y1, Vector3 z1) {
	double x = Vector3.dotProduct( vector, x0 );
	double y = Vector3.dotProduct( vector, y0 );
	double z = Vector3.dotProduct( vector, z0 );
	return Vector3.add( Vector3.add(Vector3.multiply( x1, x ), Vector3.multiply(y1, y) ), Vector3.multiply(z1, z) );
    }

    public void componentResized( ComponentEvent componentEvent ){ return; }

    public void mouseReleased( MouseEvent mouseEvent ){
	// Undoes the priority drop made in mousePressed so refinement runs at full speed between
	// drags.
	if( refine_thread!=null && refine_thread.isAlive() ) refine_thread.setPriority( Thread.NORM_PRIORITY );

	// When the slider consumes the release, operation_status is not reset.
	if( slider.mouseReleased( mouseEvent.getPoint() ) ) return;

	switch( operation_status ){
	case DRAWING:
	    // A shift release ends drawing without finishing or clearing the stroke.
	    if ( (mouseEvent.getModifiers() & MouseEvent.SHIFT_MASK) != 0 ) break;
	    finishStroke(); 	    break;
	case ROTATING:
	case SLIDING:
	    if( pickedVisual != null ){
	    }
	    break;
	case DRAG_CENTER:
	    System.out.println( "finish_drag_center" );
	    break;
	}
	operation_status = NONE;
	jaliceFrame.repaint();
    }
    public void keyPressed( KeyEvent e ){
	// Space toggles wireframe, and S toggles sharp_edge and rebuilds every model's geometry; other
	// keys are ignored.
	if(e.getKeyCode()==KeyEvent.VK_SPACE )
	    style();
	else if( e.getKeyCode()==KeyEvent.VK_S ) {
	    sharp_edge = !sharp_edge;
	    for( int i = 0; i<models.size(); i++)
		((Model)models.elementAt(i)).refreshGeometry();
	}
	else return;
    }

    /**
     * Ignores points once the loop has closed. With more than 4 points, the stroke closes when the
     * new point lies within min(length/10, 30) pixels of the first one: a 200-pixel stroke needs
     * 20 pixels, and from 300 pixels on the limit stays at 30.
     */
    public void add_point( Point p) {
	if ( stroke.loop ) return;
	stroke.addElement( p );

	if( stroke.size() > 4 ) {
	    Point q = (Point)stroke.elementAt(0);
	    double length = StrokeAnalyzer.getLength_Points(stroke, false);
	    if( Math.min(length/10.0, 30.0) > Vector2.distance(p, q) ) {
		PlaySound.play("piro.wav");
		stroke.loop = true;
	    }
	}

    }

    public void refinement() {
	refinement = !refinement;
	System.out.println( "refinement "+refinement );

    }
    public void mirror() {
	mirror( pickedModel );

    }
    /**
     * Works only on child models. Mirror.mirror may return null, and any models it makes are
     * appended; the selection then moves to the parent.
     */
    public void mirror( Model model ) {
	if ( model.parentModel == null ) return;

	PlaySound.play("pop.wav");
	pushUndo();

	Vector newModels = Mirror.mirror( model );
	if( newModels != null )
	    for( int i = 0; i < newModels.size(); i++)
		models.addElement( newModels.elementAt(i));
	pickedModel = model.parentModel;
    }


    public void drift() {
	pickedModel.drift();
    }

    /**
     * A short stroke (fewer than 5 points) confirms the pending operation on targetModel: POP pops
     * a loop path at p or creases an open one, CUT cuts, and FILLET only drops the line. With no
     * target it does nothing.
     */
    public void click( Point p ) {
	if ( targetModel != null ){
	    pickedModel = targetModel;

	    if ( ongoing_operation == POP ) {
		if ( pickedModel.surfacePath.loop ){
		    pushUndo();
		    pickedModel.surfaceLine.delete();
		    pickedModel.pop( pickedModel.surfacePath, p );
		}
		else {
		    pushUndo();
		    pickedModel.crease( pickedModel.surfacePath );
		    pickedModel.surfaceLine.delete();
		}
		ongoing_operation = 0;
		targetModel = null;
	    }
	    else if( ongoing_operation == CUT ) {
		pickedModel.surfaceLine.delete();
		cut( pickedModel );
	    }
	    else if( ongoing_operation == FILLET) { // disable fillet
		pickedModel.surfaceLine.delete();
		ongoing_operation = 0;
		targetModel = null;
	    }
	}
    }
    /**
     * Returns without a path. Outside expert mode the surface line is removed so the operation
     * ends; in expert mode the line stays and FILLET is armed for the next stroke.
     */
    public void cut( Model pickedModel ) {
	if ( pickedModel.surfacePath == null ) return;
	PlaySound.play("cut.wav");
	pushUndo();
	pickedModel.cut( pickedModel.surfacePath );

	if ( ! expert_mode ) {
	    pickedModel.surfaceLine.delete();
	    pickedModel.surfaceLine = null;
	}
	if ( pickedModel.surfaceLine != null ) ongoing_operation = FILLET;
	else {
	    ongoing_operation = 0;
	    targetModel       = null;
	}
    }

    public void auto_remesh() {
	auto_remesh = !auto_remesh;
	System.out.println( "auto_remesh "+auto_remesh );

    }
    public void exportToAlice(){
        FileDialog fileDialog = new FileDialog( jaliceFrame, "Export to Alice", FileDialog.SAVE );
        // A null file from the dialog means the user cancelled, and nothing is written.
        fileDialog.setDirectory( ".\\" );
        fileDialog.setFile( "*.asg" );
        fileDialog.setVisible( true );
        if( fileDialog.getFile()!=null ){
            final String filename = fileDialog.getDirectory()+fileDialog.getFile();
            exportToAlice( filename );
        }
        fileDialog.dispose();
    }

    /**
     * While painting, strokes are flushed and the permanent texture map restored before storing,
     * then the temporary map is attached again. Only the first model's vehicle is stored, and I/O
     * errors are printed, not rethrown.
     */
    public void exportToAlice( String filename ){
        if( painting ){
            painter.flush_strokes();
            painter.recover_permanent_texturemap();
        }
        try {
            OutputStream os = new FileOutputStream( filename );
            try {
                XML.store( ((Model)models.elementAt(0)).modelVehicle, os );
            } finally {
                os.close();
            }
        } catch( FileNotFoundException fnfe ){
            fnfe.printStackTrace();
        } catch( IOException ioe ){
            ioe.printStackTrace();
        }

        if( painting )painter.associate_temporary_texturemap();

    }

    public void taubin() {
	pickedModel.taubin();
    }

    public void zooming( Point p, Point prev_p ){
	// Scale is multiplied by 1.02 to the power of the upward drag distance: 10 pixels up gives
	// about 1.219, and 10 pixels down gives its inverse.
	jaliceFrame.scale *= Math.pow( 1.02, (prev_p.y - p.y) );
	jaliceFrame.set_camera_parameters();
	prev_p.x = p.x;
	prev_p.y = p.y;
    }

    /**
     * Acts only on an empty scene and builds the first root model from the stroke; the slider
     * opens in INIT mode at 1.0.
     */
    public void generate() {
	if( models.size() != 0 ) return;
	PlaySound.play("pop.wav");
	pushUndo();
	pickedModel = new Model( stroke, jaliceFrame.scene );
	pickedModel.init_dunk_color( BrushPanel.color );
	clear_stroke();
	models.addElement( pickedModel );
	pickedModel.slider_type = Model.INIT;
	slider.activate( pickedModel );
	slider.val = 1.0;
	targetModel = null;
	ongoing_operation = 0;
    }


    public void draw_cut_line( Model pickedModel ){
	// A failed path clears surfacePath, so the cut that finishStroke calls next returns at once.
	SurfacePath surfacePath = pickedModel.getSurfacePath( stroke, false );
	if( surfacePath==null ){
	    pickedModel.surfacePath = null;
	    return;
	}
	surfacePath.loop = true;
	pickedModel.surfacePath = surfacePath;

	ongoing_operation = CUT;
	targetModel = pickedModel;
	jaliceFrame.repaint();
    }

    /**
     * Uses pickedModel's path and line but calls extrude on targetModel; finishStroke sets
     * pickedModel to targetModel first so the two are the same.
     */
    public void extrude( Model model ) {
	pushUndo();

	pickedModel.surfaceLine.delete();
	targetModel.extrude( pickedModel.surfacePath, stroke );
	clear_stroke();
	if ( pickedModel.surfaceLine != null ) ongoing_operation = FILLET;
	else {
	    ongoing_operation = 0;
	    targetModel = null;
	}
    }

    public void instant_extrude( Model model ){
	PlaySound.play("pop.wav");
	pushUndo();

	// Builds a new model from the stroke against the given model and appends it to the list.
	pickedModel = Extrusion.instant_extrude( model, stroke );
	models.addElement( pickedModel );
	clear_stroke();
	ongoing_operation = 0;
	targetModel = null;
    }

    /**
     * Moves the vehicle to the origin, turns it about the scene Y and X axes by 0.01 radian per
     * pixel of drag, then puts it back, so it spins in place. Example: a 50-pixel move to the
     * right turns it -0.5 radian about Y.
     */
    public void rotate( Transformable pickedVehicle, Point p, Point prev_p ){
	Vector3 pos = pickedVehicle.getPosition( jaliceFrame.scene );
	pickedVehicle.setPosition( new Vector3(), jaliceFrame.scene );
	pickedVehicle.rotate( Vector3.Y_AXIS, -(p.x-prev_p.x)/100.0, jaliceFrame.scene );
	pickedVehicle.rotate( Vector3.X_AXIS, -(p.y-prev_p.y)/100.0, jaliceFrame.scene );
	pickedVehicle.setPosition( pos, jaliceFrame.scene );
	prev_p.x = p.x;
	prev_p.y = p.y;
    }

    /**
     * Pushes undo once per center drag, then records the starting surface normal for drag_center.
     */
    public void start_drag_center( Point p ) {
	pushUndo();
	Model parent =  pickedModel.parentModel;
	Vector3[] vs = parent.pick_localPt( p );
	if(vs!=null ) {
	    drag_prev_normal =  vs[1];
	    drag_prev_normal.normalize();
	} else
	    drag_prev_normal = null;
    }

    public void keyTyped( KeyEvent e ){}
    public void keyReleased( KeyEvent e ){}

    /**
     * Sets the brush back to CHISEL, takes event handling back from the painter and enables the
     * mode and mesh menus again.
     */
    public void stop_painter(){
	ToolPanel.toolPanel.set_brush( ToolPanel.CHISEL );
	painter.close();
	jaliceFrame.setEventHandler( this );
	painting = false;
	jaliceFrame.repaint();
	MyMenuBar.modeMenu.setEnabled(true);
	MyMenuBar.meshMenu.setEnabled(true);
    }
    /**
     * Returns false with no models. The Painter is created once and reused by later calls.
     */
    public boolean start_painter(){
	pickedModel = null;
	if( models.size()==0 ) return false;
	if( painter == null ) painter=new Painter( this );
	jaliceFrame.setEventHandler( painter );
	painter.open();
	painting = true;
	jaliceFrame.repaint();
	MyMenuBar.modeMenu.setEnabled(false);
	MyMenuBar.meshMenu.setEnabled(false);
	return true;
    }

    public void set_refinement( boolean flag){
	refinement = flag;
	for(int i=0; i<models.size(); i++) {
	    Model model = (Model)models.elementAt(i);
	    model.refreshGeometry();
	}

    }
    public void set_rotund() {
	inflation_mode = ROTUND;
    }

    /**
     * Returns the model whose visual is the first one hit at (x, y), or null when nothing is hit
     * or the hit visual belongs to no model.
     */
    public Model pickModel( int x, int y){
	Visual visual = pickVisual(x,y);
	if( visual == null ) return null;
	for( int i = 0; i<models.size(); i++)
	    if( ((Model)models.elementAt(i)).modelVisual == visual )
		return (Model)models.elementAt(i);
	return null;
    }

    public void pushUndo( ){
	undo.pushUndo_modeling();
    }
    /**
     * With several matches the loop keeps the last one, since it does not stop early.
     */
    public Model pickModel( Visual pickedVisual){
	Model pickedModel = null;
	for( int i = 0; i<models.size(); i++){
	    Model m = (Model)models.elementAt(i);
	    if( m.modelVisual == pickedVisual )
		pickedModel = m;
	}
	return pickedModel;
    }

    /**
     * Compares model origins only; models 1000 units or more away are never chosen, and null is
     * returned when none is closer.
     */
    public Model find_nearest_model( Vector3 pos ){
	double min=1000.0;
	Model pickedModel = null;
	for( int i = 0; i<models.size(); i++){
	    Model m = (Model)models.elementAt(i);

	    double distance = (Vector3.subtract( pos, m.modelVehicle.getPosition(  jaliceFrame.scene ))).getLength();
	    if( distance < min ){
		min = distance;
		pickedModel = m;
	    }
	}
	return pickedModel;
    }

    /**
     * Shift with any button counts the same as the right button.
     */
    public boolean is_right_button( MouseEvent mouseEvent ){
        return ( (mouseEvent.getModifiers() & MouseEvent.BUTTON3_MASK) != 0 )
	    || ( (mouseEvent.getModifiers() & MouseEvent.SHIFT_MASK) != 0 );
    }

    /**
     * The two models must be directly parent and child, in either order; any other pair is ignored
     * without pushing undo.
     */
    public void merge( Model model0, Model model1 ) {
	Model childModel = null, parentModel = null;
	if ( model1 == model0.parentModel ) { childModel = model0; parentModel = model1; }
	else if ( model0 == model1.parentModel ) { childModel = model1; parentModel = model0; }
	else return;

	PlaySound.play("merge.wav");
	pushUndo();

	parentModel.merge( childModel );

	targetModel = parentModel;
	pickedModel = parentModel;

	pickedModel.fillet();
	if ( pickedModel.surfaceLine != null ) pickedModel.surfaceLine.delete(); // none when the openings did not pair up
	ongoing_operation = 0;
	targetModel = null;
    }

    public void saveVrml(){
	// With no models nothing is written. Only the first model is passed to the converter.
	if( models.size()==0 ){
	    System.out.println("no save data.");
	    return;
	}
	if( painting ){
	    painter.flush_strokes();
	    painter.recover_permanent_texturemap();
	}
        FileDialog fileDialog = new FileDialog( jaliceFrame, "Save VRML", FileDialog.SAVE );
        fileDialog.setDirectory( ".\\" );
        fileDialog.setFile( "*.wrl" );
        fileDialog.setVisible( true );
        if( fileDialog.getFile()!=null )
	    VrmlConv.saveToVrml( (Model)models.elementAt(0), fileDialog.getDirectory(), fileDialog.getFile() );
	fileDialog.dispose();
	if( painting )painter.associate_temporary_texturemap();
    }

    public void symmetric() {
	symmetric_generation = !symmetric_generation;
	System.out.println( "symmetric_generation = "+ symmetric_generation );
    }
    public void remesh() {
	pickedModel.remesh();
    }

    public void clear_stroke(){
	stroke = new Stroke();
    }
    /**
     * Waits for refinement and holds the frame lock throughout. Order of choice: a short stroke is
     * a click; a pending POP or CUT extrudes, making a separate model from a loop stroke; a
     * pending FILLET fillets; otherwise the stroke is sorted by where it starts.
     */
    public void finishStroke() {

	wait_while_refining();

	jaliceFrame.lock();
	// start_stroke always adds the press point, so element 0 exists here.
	if ( stroke.size() < 5 ) click( (Point)stroke.elementAt(0) );
	else if( ongoing_operation == POP || ongoing_operation == CUT ) {
	    pickedModel = targetModel;
	    if ( stroke.loop ) extrude_separate( pickedModel );
	    else extrude( pickedModel );
	} else if( ongoing_operation == FILLET ){
	    pickedModel = targetModel;
	    fillet( pickedModel );
	    ongoing_operation = 0;
	    targetModel = null;
	} else if ( stroke.size() > 0 ) {
	    Point p = (Point)stroke.elementAt(0);
	    pickedModel = pickModel( p.x, p.y );
	    if( stroke.loop && pickedModel == null ) { // loop stroke from free space
		// The model is taken from the points after the first one. A loop that starts on a model
		// goes on to drawSurfaceLine below.
		pickedModel = pickModel_along_stroke(); // pickModel may return non-null

		if(pickedModel==null) generate();
		else instant_extrude( pickedModel );

	    } else if( pickedModel != null ) { // start from model surface
		// Started on a model: ending in the trash box deletes it, a loop ending on the same model
		// draws a surface line, an open stroke on the same model does nothing, ending off any
		// model mirrors, and ending on another model merges.
		Point q = (Point)stroke.elementAt( stroke.size()-1 );
		if( trashbox().contains( q ) ) {
		    delete();
		} else {
		    Model endModel = pickModel( q.x, q.y);
		    if( pickedModel == endModel )
			if( stroke.loop )
			    drawSurfaceLine(pickedModel);
			else ;
		    else if ( endModel == null ) mirror();
		    else merge( pickedModel, endModel );
		}
	    }
	    else { // start from free space
		// An open stroke from free space that crosses a model cuts it at once.
		pickedModel = pickModel_along_stroke();
		if( pickedModel!= null ){
		    draw_cut_line( pickedModel );
		    cut( pickedModel );
		}
	    }
	}
	// Reached on every path that returns normally, so the stroke is cleared and the lock released.
	clear_stroke();
	jaliceFrame.unlock();
    }

    /**
     * Skips index 0 and sets the pickedModel field as it goes, leaving it null when no point hits
     * a model.
     */
    public Model pickModel_along_stroke(){
	if( models.size() == 0 ) return null;
	for( int i = 1; i<stroke.size(); i++ ) {
	    Point p = (Point)stroke.elementAt(i);
	    pickedModel = pickModel( p.x, p.y);
	    if( pickedModel != null ) {
		pickModel_along_stroke_index = i;
		return pickedModel;
	    }
	}
	return null;
    }

    public String get_label() {
	switch( ongoing_operation ){
	case 0:
	    return "";
	case POP:
	    return "EXTRUSION / SMOOTH";
	case CUT:
	    return "EXTRUSION / CUT";
	case FILLET:
	    return "FILLET";
	}
	return "";
    }

    /**
     * In painting mode only the painter's undo runs; otherwise the stored state is popped, and the
     * selection and pending operation are dropped.
     */
    public void undo() {
	if( !undoable() ) return;
	if( painting ){ painter.undo(); return; }
	clear_stroke();

	undo.popUndo();

	jaliceFrame.repaint();
	pickedModel = null;
	ongoing_operation = 0;
	targetModel = null;
    }

    public void importFromAlice(){
	FileDialog fileDialog = new FileDialog( jaliceFrame, "Import from Alice", FileDialog.LOAD );
	fileDialog.setDirectory( ".\\" );
	fileDialog.setFile( "*.asg" );
	fileDialog.setVisible( true );
	if( fileDialog.getFile()!=null ){
	    String filename = fileDialog.getDirectory()+fileDialog.getFile();
	    importFromAlice( filename );
	}
	fileDialog.dispose();
    }

    public void tick() {
	if ( dunk_requested != null ) Painter.dunk( dunk_requested);
	dunk_requested = null;
    }

    /**
     * Draws, in order, the painter overlay, the operation label, the stroke, the trash box (only
     * while a model is picked and no operation is pending), the loop's closing segment, the child
     * center dot and the refinement progress bar.
     */
    public void paintOverlay( Graphics g ) {
	if( painting ) painter.paintOverlay( g );

	if( paint_string )  {
	    g.setColor( Color.white );
	    g.setFont( new Font("Serif", Font.PLAIN, 50 ) );
	    g.drawString( get_label(), 20, 50 );
	}

	g.setColor( STROKE_COLOR );

	// Draws one 8-pixel segment per pair of consecutive points, so a stroke of zero or one point
	// draws nothing.
	for( int i=0; i<stroke.size()-1; i++ ) {
	    Point p0 = (Point)stroke.elementAt(i), p1 = (Point)stroke.elementAt(i+1);
	    Graphics2.drawWideLine( g, p0.x, p0.y, p1.x, p1.y , 8);
	}

	if( stroke.size() > 0 && pickedModel != null && ongoing_operation == 0 )
	    paint_trashbox( g );

	if( stroke.loop ) {
	    Point p = (Point)stroke.elementAt(0);
	    Point q = (Point)stroke.elementAt( stroke.size() - 1 );

	    g.setColor( STROKE_COLOR );
	    Graphics2.drawWideLine( g, p.x, p.y, q.x, q.y, 8 );
	}

	if( pickedModel != null && pickedModel.parentModel != null ) {
	    Vector3 pos = pickedModel.modelVehicle.getPosition( jaliceFrame.scene );
	    Vector3 screen = jaliceFrame.scene_coords_to_screen_coords(pos );
	    center_p = new Point( (int)screen.x, (int)screen.y );
	    g.setColor( Color.red );
	    g.fillOval( center_p.x-CENTER_R, center_p.y-CENTER_R, CENTER_R*2,CENTER_R*2);
	} else
	    center_p = null;
	if( refine_thread!=null && refine_thread.isAlive() ) {
	    ProgressBar.paint( g, refine_step_max, refine_step, jaliceFrame.awtComponent.getSize());
	}
    }



    /**
     * The loaded component is attached to the scene before clear() deletes the old models, and the
     * model list is then replaced by what AsgFile.load returns. A missing file only prints a
     * message.
     */
    public void importFromAlice( String filename ){
	try {
	    InputStream is = new FileInputStream( filename );
	    edu.cmu.cs.stage3.alice.scenegraph.Component component = null;

	    try {
		component = XML.load( is );
		component.setParent(jaliceFrame.scene);

		clear();
		models = AsgFile.load( component );
	    } finally {
		is.close();
	    }

	} catch( FileNotFoundException fnfe ){
	    System.out.println( "File not found" );
	} catch( IOException ioe ){
	    ioe.printStackTrace();
	}
    }
    /**
     * Bottom-right square set in by 1.2 sizes: in an 800 by 600 component with size 50 it spans x
     * 740 to 790 and y 540 to 590.
     */
    public Rectangle trashbox() {
	Dimension size = jaliceFrame.awtComponent.getSize();
	return new Rectangle( (int)(size.width-TRASH_SIZE*1.2), (int)(size.height-TRASH_SIZE*1.2), TRASH_SIZE ,TRASH_SIZE);
    }
    /**
     * Picks the model under the start point right away, so paintOverlay can show the trash box
     * while the stroke is drawn.
     */
    public void start_stroke( Point p ){
	clear_stroke();
	add_point( p );
	pickedModel = pickModel( p.x, p.y );
    }

    /**
     * Makes a new model from the loop stroke and the target's surface path, appends it, and opens
     * the slider in INIT mode at 1.0.
     */
    public void extrude_separate( Model model) {
	pushUndo();
	Model parentModel = targetModel;
	parentModel.surfaceLine.delete();
	pickedModel = Extrusion.extrude( parentModel, stroke );
	clear_stroke();
	parentModel.surfaceLine.delete();
	models.addElement( pickedModel );

	pickedModel.slider_type = Model.INIT;
	slider.activate( pickedModel );
	slider.val = 1.0;

	ongoing_operation = 0;
	targetModel  = null;
    }

    public void split() {
	pickedModel.split_and_collapse();
    }
    public void load(){
	FileDialog fileDialog = new FileDialog( jaliceFrame, "Load Model", FileDialog.LOAD );
	fileDialog.setDirectory( ".\\" );
	fileDialog.setFile( "*.obj" );
	fileDialog.setVisible( true );
	if( fileDialog.getFile()!=null ){
	    final String filename = fileDialog.getDirectory()+fileDialog.getFile();
	    load( filename );
	}
	fileDialog.dispose();
    }
    /**
     * The loaded model's descendants are joined onto the end of the existing list.
     */
    public void load( String filename ){
	Model model = ObjFile.load( filename );
	model.modelVehicle.setParent( jaliceFrame.scene );
	Vector loaded_models = model.get_descendent_models();

	models = Util.connectVector( models, loaded_models );
    }

    public void unsubdivide() {
	pickedModel.unsubdivide();
    }

    public void set_expert( boolean flag ) {
	expert_mode = flag;
    }

    public void save(){
	FileDialog fileDialog = new FileDialog( jaliceFrame, "Save Model", FileDialog.SAVE );
	fileDialog.setDirectory( ".\\" );
	fileDialog.setFile( "*.obj" );
	fileDialog.setVisible( true );
	if( fileDialog.getFile()!=null ){
	    final String filename = fileDialog.getDirectory()+fileDialog.getFile();
	    // Only the first model in the list is passed to the writer.
	    ObjFile.save( (Model)models.elementAt(0),filename);
	}
	fileDialog.dispose();
    }


    public void set_original() {
	pickedModel.set_original();
    }
    public void style() {
	set_style( !wireframe );
    }
    /**
     * Restyles every model while the frame is locked.
     */
    public void set_style( boolean _wireframe ) {
	wireframe = _wireframe;

	jaliceFrame.lock();
	for( int i = 0; i<models.size(); i++) {
	    ((Model)models.elementAt(i)).setStyle();
	}
	jaliceFrame.unlock();
    }

    public boolean undoable() {
	return undo.undoable();
    }

    public void animation() {
	animation = !animation;
	System.out.println( "animation "+animation );
    }

    /**
     * Checks in order: the slider, the center dot, a 20-pixel strip at the right edge for zoom,
     * the right button or shift for rotate or slide, and otherwise drawing.
     */
    public void mousePressed( MouseEvent mouseEvent ){
	if( refine_thread!=null && refine_thread.isAlive() )refine_thread.setPriority( Thread.MIN_PRIORITY );
	Point p = mouseEvent.getPoint();
	prev_p = p;

	if( slider.mousePressed(p) ) return;

	operation_status = NONE;
	if ( center_p != null && Vector2.distance( center_p, p) < CENTER_R ) {
	    operation_status = DRAG_CENTER;
	    start_drag_center( p );
	    return;
	}
	if( p.x > jaliceFrame.awtComponent.getSize().width - 20 ) {
	    operation_status = ZOOMING;
	    return;
	}

        if( ( (mouseEvent.getModifiers() & MouseEvent.BUTTON3_MASK) != 0 ) || ( mouseEvent.getModifiers() & MouseEvent.SHIFT_MASK ) != 0  ){
	    pickedVisual = pickVisual( mouseEvent.getX(), mouseEvent.getY() );
            if(  pickedVisual != null  ){
		operation_status = ROTATING;
                pickedVehicle = (Transformable)pickedVisual.getParent();
		pickedModel = null;
		for( int i = 0; i<models.size(); i++){
		    Model m = (Model)models.elementAt(i);
		    if( m.modelVisual == pickedVisual )
			pickedModel = m;
		}
	    } else {
		operation_status = SLIDING;

		// With nothing under the cursor, the press point is projected onto the z = 0 plane and the
		// model whose origin is nearest (within 1000) is chosen; its root is then used, so sliding
		// moves the whole hierarchy.
		Plane plane = new Plane( new Vector3( 0.0f,0.0f,0.0f ), new Vector3( 0, 0, 1 ) );
		Vector3 pos = plane.project( mouseEvent.getPoint() );

		double min=1000.0;
		pickedModel = null;

		for( int i = 0; i<models.size(); i++){
		    Model m = (Model)models.elementAt(i);

		    double distance = (Vector3.subtract( pos, m.modelVehicle.getPosition(  jaliceFrame.scene ))).getLength();
		    if( distance < min ){
			min = distance;
			pickedModel = m;
		    }
		}
		if ( pickedModel != null ) {
		    pickedModel = pickedModel.getRootModel();
		    pickedVehicle = pickedModel.modelVehicle;
		} else ;

	    }
	    return;
        } else {
	    // A plain left press closes the slider before a new stroke starts.
	    slider.disactivate();
	}

	operation_status = DRAWING;
	clear_stroke();
	start_stroke( mouseEvent.getPoint() );
	return;

    }
    public void mouseDragged( MouseEvent mouseEvent ){
	Point p = mouseEvent.getPoint();
	if( slider.mouseDragged( p ) ) { jaliceFrame.repaint(); return; }
	switch( operation_status ){
	case DRAWING :
	    add_point( mouseEvent.getPoint() );
	    // The label is hidden only for this overlay repaint and then turned back on.
	    paint_string = false;
	    jaliceFrame.repaintOverlay();
	    paint_string = true;
	    break;

	case ROTATING :
	    rotate( pickedVehicle, p, prev_p );
	    break;

	case SLIDING :
	    slide( pickedVehicle, p, prev_p );
	    break;
	case DRAG_CENTER:
	    drag_center( p);
	    break;
	case ZOOMING:
	    zooming( p, prev_p );
	}
    }
    public void optimize() { pickedModel.optimize(); }
    public void smooth() {
	pickedModel.smooth();
	pickedModel.surfaceLine.delete();
    }

    /**
     * Copies the field to a local first, so the null check and the wait use the same thread.
     */
    public static void wait_while_refining(){
	MyThread t = refine_thread;
	if( t!=null) t.wait_until_finish();
    }
    public void beautify(){
	if( pickedModel == null ) pickedModel = (Model)models.elementAt( 0 );
	pickedModel.beautify();
    }
    /**
     * Deletes each model from a copy of the list, then starts a new empty list, leaves painting
     * mode, drops all selection and pending state, and sets the zoom scale back to 0.8.
     */
    public void clear() {
	slider.disactivate();

	refine_thread = null;

	if( painting ) stop_painter();
	clear_stroke();
	Vector _models = Util.duplicateVector(models);
	for( int i = 0; i < _models.size(); i++)
	    ((Model)_models.elementAt(i)).delete();
	models = new Vector();
	pickedModel = null;
	ongoing_operation = 0;
	targetModel = null;

	jaliceFrame.scale = 0.8;
	jaliceFrame.set_camera_parameters();
	jaliceFrame.repaint();
    }
    /**
     * A loop stroke has its direction adjusted before the path is built. A loop path arms POP on
     * this model; an open path is only shown as a red line until a click creases it.
     */
    public void drawSurfaceLine( Model pickedModel  ){
	Vector stroke = this.stroke;
	if( this.stroke.loop ) stroke = Model.adjust_stroke_direction( stroke );
	SurfacePath surfacePath = pickedModel.getSurfacePath( stroke, this.stroke.loop );
	if( surfacePath.path == null ) return;
	pickedModel.surfacePath = surfacePath;
	pickedModel.addSurfaceLine( surfacePath, SurfaceLine.RED );
	if ( pickedModel.surfacePath.loop ){
	    ongoing_operation = POP;
	    targetModel = pickedModel;
	}
	jaliceFrame.renderTarget.markDirty();
    }
    public void fillet( Model model ) {
	model.fillet();
	pickedModel.surfaceLine.delete();
	ongoing_operation = 0;
	targetModel = null;
    }
    public void paint_trashbox( Graphics g ) {
	g.setColor( Color.red );
	Rectangle bbox = trashbox();
	// Draws in coordinates local to the box and translates back afterwards, so later drawing keeps
	// the original origin.
	g.translate( bbox.x, bbox.y );
	g.setColor( Color.lightGray );
	g.fillRect( 0, 0, 50, 17 );
	g.fillRect( 3, 17, 44, 32 );
	g.setColor( Color.black );
	g.drawRect( 0, 0, 50, 17 );
	g.drawRect( 3, 17, 44, 32 );

	g.drawRect( 9, 17, 32, 32 );
	g.drawRect( 19, 17, 11, 32 );
	g.translate( -bbox.x, -bbox.y );
    }

    /**
     * Pushes undo even when nothing is picked, then clears the selection.
     */
    public void delete() {
        PlaySound.play("delete.wav");
	pushUndo();
	slider.disactivate();

	if ( pickedModel != null )
	    pickedModel.delete();
	pickedModel = null;
	jaliceFrame.repaint();
    }

    public void set_plate() {
	inflation_mode = PLATE;
    }
    public void subdivide( String type ) {
	pickedModel.subdivide( type );
    }
    public void subdivide() {
	pickedModel.subdivide();
    }
    public void divide() {
	pickedModel.divide();
    }

    /**
     * Projects both points onto the z = 0 plane and moves the vehicle by their difference in the
     * camera's frame.
     */
    public void slide( Transformable pickedVehicle, Point p, Point prev_p ){
	Plane plane = new Plane( new Vector3( 0.0f,0.0f,0.0f ), new Vector3( 0, 0, 1 ) );
	Vector3 pos = plane.project( new Point( p.x, p.y ) );
	Vector3 prev_pos = plane.project( new Point( prev_p.x, prev_p.y ) );
	Vector3 vec = Vector3.subtract( pos, prev_pos );
	pickedVehicle.translate( vec, jaliceFrame.cameraVehicle );
	prev_p.x = p.x;
	prev_p.y = p.y;
    }

    /**
     * Returns the first visual the renderer reports at (x, y), or null when the pick returns
     * nothing, no visual array, or an empty one.
     */
    public Visual pickVisual( int x, int y ){
	PickInfo pickInfo = jaliceFrame.renderTarget.pick( x, y, true, true );
	if( pickInfo == null ) return null;
	Visual [] visuals = pickInfo.getVisuals();
	if( visuals == null ) return null;
	if( visuals.length == 0 ) return null;
	return visuals[0];
    }
}
