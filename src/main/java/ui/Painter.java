/*
 * Lets the user paint on 3D models by painting on a flat picture of the current view. The scene is
 * rendered unlit into a W-by-W temporary image, and each vertex's u,v is set to its own projected
 * position in that image, so strokes drawn in screen coordinates land straight on the models; the
 * models' own u,v layout is saved in permanent_uvs first. When the view moves, the window resizes,
 * a fill is made or painting closes, pending strokes are handed to each model's packed texture and
 * the permanent texture and u,v are put back. Mouse events choose between painting, one-shot tools
 * and rotating, sliding or zooming the view. Static helpers give new meshes an initial u,v layout.
 */
package ui;

import VisualNumerics.math.DoubleMatrix;

import edu.cmu.cs.stage3.alice.scenegraph.Color;
import edu.cmu.cs.stage3.alice.scenegraph.ReferenceFrame;
import edu.cmu.cs.stage3.alice.scenegraph.TextureMap;
import edu.cmu.cs.stage3.alice.scenegraph.Transformable;
import edu.cmu.cs.stage3.alice.scenegraph.Vertex3d;
import edu.cmu.cs.stage3.alice.scenegraph.Visual;
import edu.cmu.cs.stage3.alice.scenegraph.renderer.OffscreenRenderTarget;
import edu.cmu.cs.stage3.alice.scenegraph.renderer.PickInfo;
import edu.cmu.cs.stage3.math.Vector3;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Point;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.PixelGrabber;
import java.util.Vector;

import javax.vecmath.Point3d;
import javax.vecmath.TexCoord2f;
import javax.vecmath.Vector2d;

import teddy.Graphics2;
import teddy.Vector2;

/**
 * Event handler for paint mode; the constructor stores itself in the static painter field so
 * static callers such as dunk reach the most recently built instance.
 */
public class Painter implements EventHandler {

	JaliceTeddy jaliceTeddy;
	JaliceFrame jaliceFrame;
	Panel panel;

	/**
	 * Component size recorded at the end of associate_temporary_texturemap.
	 */
	Dimension screen_size;

	/**
	 * One TextureMap, created once and reused; it wraps temporaryTextureImage and is the diffuse
	 * map of every model while painting.
	 */
	TextureMap modelTexture;

	/**
	 * Screen-space copy of the unlit render plus the strokes painted since; screen pixel (x,y) is
	 * image pixel (x,y) because the render is drawn at the origin.
	 */
	Image temporaryTextureImage;
	/**
	 * Side of the square temporary image and the scale of the pixel and u,v conversions.
	 */
	public static final int W=512;

	//PackedModelのUVを覚えとく。
	Vector permanent_uvs;

	/**
	 * Finished strokes not yet committed to the models; null means nothing is pending, which undo
	 * and flush_strokes test.
	 */
	public Vector painted_strokes;	//Vector<Stroke>
	/**
	 * Points of the stroke being drawn; the starting point is added twice.
	 */
	public Vector painted_stroke;	//Vector<Point>

	/**
	 * Created lazily by render_temporary_texturemap and bound to the main camera.
	 */
	public OffscreenRenderTarget offscreenRenderTarget;

	//光なしで描く。
	public Color FULL_LIGHT=new Color(1.0,1.0,1.0);

	//ふくらませたときに、元に戻すために記憶しておくそれぞれの頂点。
	Vector3[][] stored_vertices;

	ViewPanel viewPanel;
	public static Painter painter;

	public void show_viewPanel() {}

	//モデルの局所座標をオフスクリーン画像の座標に変換する。
	public Vector3 local_coords_to_offscreen_coords(Vector3 localPt,ReferenceFrame targetVehicle) {
		// Takes the point from the model's frame into the camera's frame, then the offscreen
		// target projects it to viewport pixels, which match temporaryTextureImage pixels.
		Vector3 cameraPt=targetVehicle.transformTo(localPt,jaliceFrame.cameraVehicle);
		return new Vector3(offscreenRenderTarget.transformFromCameraToViewport(cameraPt,jaliceFrame.camera));
	}

	//選択された部品。
	Visual pickedVisual;

	//選択された物体の親。
	Transformable pickedVehicle;

	//選択されたモデル。
	Model pickedModel;
	
	/**
	 * Mode set on press and read by drag and release; static, so it is shared by all instances.
	 */
	static int operation_status;
	final int NONE=0;
	final int PAINTING=1;
	final int ROTATING=2;
	final int SLIDING=3;
	final int ZOOMING=5;

	//前の座標。
	Point prev_p;

	Painter(JaliceTeddy jaliceTeddy) {
		this.jaliceTeddy=jaliceTeddy;
		jaliceFrame=JaliceTeddy.jaliceFrame;
		painter=this;
	}

	//------------------------------------------------------------------------
	public void open() {
		// Order matters: the models' own u,v must be saved before associate_temporary_texturemap
		// overwrites them with screen positions.
		store_permanent_modelVertices();
		render_temporary_texturemap();
		associate_temporary_texturemap();
	}

	public void componentResized(ComponentEvent componentEvent) {
		Dimension size=jaliceFrame.getSize();
		// Each side is clamped on its own, e.g. 800 by 600 becomes 520 by 600.
		if(size.width>520) size.width=520;
		if(size.height>651) size.height=651;
		jaliceFrame.setSize(size.width,size.height);

		// The view size changes the projection, so pending strokes are committed against the old
		// screen u,v before the image is rebuilt at the new size.
		flush_strokes();
		recover_permanent_texturemap();
		render_temporary_texturemap();
		associate_temporary_texturemap();
	}


	//u,vの座標を設定する。
	public static void set_uv_coords(Vertex3d[] modelVertices,int[] modelIndices) {
		set_uv_coords_front_back(modelVertices,modelIndices);
	}

	//球面座標でu,vを割り当て、継ぎ目を直す。
	public static void set_uv_coords_spherical(Vertex3d[] modelVertices,int[] modelIndices) {
		// The seam pass reads the u values the main pass writes, so it must run second.
		set_uv_coords_spherical_main(modelVertices);
		set_uv_coords_spherical_seam(modelVertices,modelIndices);		
	}

	public void undo() {
		// Pending strokes exist only in the temporary image and the shared texture, so undoing
		// them just drops them and rebuilds that image from the unchanged model textures.
		if(painted_strokes!=null) {
			painted_strokes=null;
			recover_permanent_texturemap();
			render_temporary_texturemap();
			associate_temporary_texturemap();
			return;
		}
		//---------
		// Only painting entries are undone while painting; modelling entries wait for the chisel.
		if(!(jaliceTeddy.undo.history.lastElement() instanceof Undo.PaintingCommand)) return;
		// Pops the last painting command, then rebuilds the temporary image so the view shows the
		// restored texture.
		jaliceTeddy.undo.popUndo();
		recover_permanent_texturemap();
		render_temporary_texturemap();
		associate_temporary_texturemap();
	}

	//__MOUSE_EVENT__
	public void mousePressed(MouseEvent mouseEvent) {
		// Reset first so a one-shot tool click leaves drag and release doing nothing.
		operation_status=NONE;
		// The rightmost 20 pixels are the zoom strip.
		Point p=mouseEvent.getPoint();
		//右ボタンでもShiftでもなく、右端のズーム領域の外なら塗る。
		if((mouseEvent.getModifiers()&MouseEvent.BUTTON3_MASK)==0 && (mouseEvent.getModifiers()&MouseEvent.SHIFT_MASK)==0
				&& p.x<=jaliceFrame.awtComponent.getSize().width-20) {
			// Eyedrop, flood and dunk act once on press and return with the status still NONE.
			if(ToolPanel.current_brush==ToolPanel.EYEDROP) {
				eyedrop(p);
				return;
			}
			if(ToolPanel.current_brush==ToolPanel.FLOOD) {
				flood(p);
				return;
			}
			if(ToolPanel.current_brush==ToolPanel.DUNK) {
				dunk(p);
				return;
			}
			if(ToolPanel.current_brush==ToolPanel.LASER) PlaySound.loop("laser.wav");
			operation_status=PAINTING;
			// The first dab is drawn whether or not a model is under the point; pickedVisual and
			// pickedModel are set afterwards.
			start_painting_on_temporary_texture(p);
			pickedVisual=jaliceTeddy.pickVisual(p.x,p.y);
			pickedModel=jaliceTeddy.pickModel(pickedVisual);
		} else {
			// Any view change alters the projection, so pending strokes are committed and the
			// models' permanent texture and u,v restored before anything moves.
			flush_strokes();
			recover_permanent_texturemap();
			pickedVisual=jaliceTeddy.pickVisual(p.x,p.y);
			// The zoom strip wins over picking: a press there zooms even over a model.
			if(p.x>jaliceFrame.awtComponent.getSize().width-20) {
				operation_status=ZOOMING;
			} else if(pickedVisual!=null) {
				operation_status=ROTATING;
				// Rotation acts on the picked visual's parent transformable.
				pickedVehicle=(Transformable)pickedVisual.getParent();
				pickedModel=jaliceTeddy.pickModel(pickedVisual);
			} else {
				operation_status=SLIDING;
				// On empty space the press is projected onto the z=0 plane, and the nearest model
				// is slid as a whole through its root model.
				Plane plane=new Plane(new Vector3(0,0,0),new Vector3(0,0,1));
				Vector3 pos=plane.project(mouseEvent.getPoint());
				pickedModel=jaliceTeddy.find_nearest_model(pos);
				if(pickedModel!=null) {
					pickedModel=pickedModel.getRootModel();
					pickedVehicle=pickedModel.modelVehicle;
				}
			}
		}
		// Saved for the first drag step; painting_on_temporary_texture updates this same Point
		// object in place.
		prev_p=mouseEvent.getPoint();
	}

	public void mouseDragged(MouseEvent mouseEvent) {
		Point p=mouseEvent.getPoint();
		switch(operation_status) {
		case PAINTING:
			// Moves of one pixel or less are skipped: (10,10) to (11,10) draws nothing and prev_p
			// stays put, while (10,10) to (11,11), about 1.41 away, draws.
			if(Vector2.distance(prev_p,p)>1.0) painting_on_temporary_texture(p,prev_p);
			break;
		case ROTATING:
			jaliceTeddy.rotate(pickedVehicle,p,prev_p);
			break;
		case SLIDING:
			jaliceTeddy.slide(pickedVehicle,p,prev_p);
			break;
		case ZOOMING:
			jaliceTeddy.zooming(p,prev_p);
			break;
		}
	}

	public void mouseReleased(MouseEvent mouseEvent) {
		switch(operation_status) {
		case PAINTING:
			if(ToolPanel.current_brush==ToolPanel.LASER) PlaySound.stop("laser.wav");
			// Keeps the stroke only from its first point over a model; nothing reaches the model
			// textures yet.
			finish_painting_on_temporary_texture();
			break;
		case ROTATING:
		case SLIDING:
		case ZOOMING:
			//再焼き付け：カメラが動いたあとだから。
			store_permanent_modelVertices();
			render_temporary_texturemap();
			PlaySound.play("camera.wav");
			associate_temporary_texturemap();
			break;
		}
		operation_status=NONE;
		JaliceTeddy.jaliceFrame.repaint();
	}

	public void mouseClicked(MouseEvent mouseEvent) {}
	public void mouseMoved(MouseEvent mouseEvent) {}

	public void keyPressed(KeyEvent e) {}
	public void keyReleased(KeyEvent e) {}
	public void keyTyped(KeyEvent e) {}

	//------------------------------------------------------------------------
	public void eyedrop(Point p) {
		PlaySound.play("piro.wav");
		pickedVisual=jaliceTeddy.pickVisual(p.x,p.y);
		pickedModel=jaliceTeddy.pickModel(pickedVisual);
		//Pinpoint the color.
		int[] pixels=new int[1];
		// Reads the one pixel at the mouse position from the temporary image, whose pixels line up
		// with the screen.
		PixelGrabber pg=new PixelGrabber(temporaryTextureImage,p.x,p.y,1,1,pixels,0,1);
		try {
			pg.grabPixels();
		} catch(InterruptedException e) {
			System.err.println("interrupted waiting for pixels!");
			return;
		}
		int pixel=pixels[0];
		// Default RGB packing: 0xFF336699 gives red 51, green 102, blue 153; alpha is ignored.
		int red=(pixel>>16)&0xff;
		int green=(pixel>>8)&0xff;
		int blue=(pixel>>0)&0xff;
		BrushPanel.color=new java.awt.Color(red,green,blue);

		// Returns to the tool used before the eyedropper.
		ToolPanel.toolPanel.set_brush(ToolPanel.prev_brush);

		BrushPanel.static_repaint();
	}

	public void paintOverlay(Graphics g) {}

	//法線方向に少しふくらませる。
	public void inflate() {
		stored_vertices=new Vector3[JaliceTeddy.models.size()][];
		for(int i=0;i<JaliceTeddy.models.size();i++) {
			Model model=(Model)JaliceTeddy.models.elementAt(i);
			// Two screen points one pixel apart, taken into model space, give the size of a pixel
			// there; each vertex moves half of that along its normal.
			Vector3 p=JaliceTeddy.jaliceFrame.screen_coords_to_local_coords(new Point(0,0),model.modelVehicle);
			Vector3 q=JaliceTeddy.jaliceFrame.screen_coords_to_local_coords(new Point(1,0),model.modelVehicle);
			double scale=Vector3.subtract(p,q).getLength()*0.5;
			Vertex3d[] v=model.modelITA.getVertices();
			stored_vertices[i]=new Vector3[v.length];
			for(int j=0;j<v.length;j++) {
				// Original position saved before moving, indexed by model order and vertex, for
				// deflate.
				stored_vertices[i][j]=new Vector3(v[j].position.x,v[j].position.y,v[j].position.z);
				v[j].position.x+=v[j].normal.x*scale;
				v[j].position.y+=v[j].normal.y*scale;
				v[j].position.z+=v[j].normal.z*scale;
			}
			// Written back so the scene graph takes up the moved positions.
			model.modelITA.setVertices(v);
		}
	}

	//ふくらませる前の頂点に戻す。
	public void deflate() {
		// Requires an earlier inflate with the same models in the same order and the same vertex
		// counts, since stored_vertices is indexed by both.
		for(int i=0;i<JaliceTeddy.models.size();i++) {
			Model model=(Model)JaliceTeddy.models.elementAt(i);
			Vertex3d[] v=model.modelITA.getVertices();
			for(int j=0;j<v.length;j++)
				{
					v[j].position.x=stored_vertices[i][j].x;
					v[j].position.y=stored_vertices[i][j].y;
					v[j].position.z=stored_vertices[i][j].z;
				}
			model.modelITA.setVertices(v);
		}
	}

	public static void set_uv_coords_spherical_main(Vertex3d[] modelVertices) {
		//重心をとる。
		Vector3 center=get_center(modelVertices);

		for(int i=0;i<modelVertices.length;i++) {
			Vertex3d v=modelVertices[i];
			Vector3 vector=Vector3.subtract(new Vector3(v.position),center);
			double x=vector.getItem(0),y=vector.getItem(1),z=vector.getItem(2);
			// theta runs from -pi to pi, so u=(theta+pi)/(2 pi) lies in [0,1]; a point on -x
			// (x=-1, z=0) gives theta 0 and u 0.5.
			double theta=Math.atan2(z,-x);
			// phai is the angle from +y, 0 to pi, so v is 0 at the top and 1 at the bottom;
			// (0,1,0) gives v 0.
			double phai=Math.atan2(Math.sqrt(x*x+z*z),y);
			v.textureCoordinate0.set((float)((theta+Math.PI)/(2*Math.PI)),(float)((phai)/(Math.PI)));
		}
	}

	//継ぎ目をまたぐ三角形のuを1にそろえる。
	public static void set_uv_coords_spherical_seam(Vertex3d[] modelVertices,int[] modelIndices) {
		Vector3 center=get_center(modelVertices);
		// Works per triangle; a vertex shared by several triangles keeps the last value written.
		for(int i=0;i<modelIndices.length/3;i++) {
			Vertex3d a=modelVertices[modelIndices[i*3]];
			Vertex3d b=modelVertices[modelIndices[i*3+1]];
			Vertex3d c=modelVertices[modelIndices[i*3+2]];
			Vector3 av=Vector3.subtract(new Vector3(a.position),center);
			Vector3 bv=Vector3.subtract(new Vector3(b.position),center);
			Vector3 cv=Vector3.subtract(new Vector3(c.position),center);
			// Near +x the angle jumps from pi to -pi, so u jumps from about 1 to about 0: x=1,
			// z=+0.01 gives u near 1 and z=-0.01 near 0. A triangle whose first vertex is not on
			// the -x side and whose z signs differ or touch zero across an edge has its low u
			// values raised to 1, so it does not stretch across the whole texture.
			if(!(av.x<0) && (av.z*bv.z<=0 || bv.z*cv.z<=0 || cv.z*av.z<=0)) {
				if(a.textureCoordinate0.x<0.5) a.textureCoordinate0.x=1.0f;
				if(b.textureCoordinate0.x<0.5) b.textureCoordinate0.x=1.0f;
				if(c.textureCoordinate0.x<0.5) c.textureCoordinate0.x=1.0f;
			}
		}
	}

	public void recover_permanent_texturemap() {
		for(int i=0;i<JaliceTeddy.models.size();i++) {
			Model model=(Model)JaliceTeddy.models.elementAt(i);
			// Puts back each model's own texture and saved u,v; permanent_uvs needs one entry per
			// model in the same order.
			model.modelAppearance.setDiffuseColorMap(model.modelTexture);
			set_uvs(model,(Vector)permanent_uvs.elementAt(i));
		}
	}

	public void mouseEntered(MouseEvent mouseEvent) {}
	public void mouseExited(MouseEvent mouseEvent) {}

	public static void set_uv_coords_front_only(Vertex3d[] modelVertices,int[] modelIndices) {
		// The -1 starting values are replaced by the first vertex, so the box is the true x,y
		// extent.
		double min_x=-1,min_y=-1,max_x=-1,max_y=-1;
		for(int i=0;i<modelVertices.length;i++) {
			Point3d v=modelVertices[i].position;
			if(i==0 || v.x<min_x) min_x=v.x;
			if(i==0 || v.y<min_y) min_y=v.y;
			if(i==0 || v.x>max_x) max_x=v.x;
			if(i==0 || v.y>max_y) max_y=v.y;
		}
		for(int i=0;i<modelIndices.length/3;i++) {
			Vertex3d[] v=new Vertex3d[3];
			v[0]=modelVertices[modelIndices[i*3]];
			v[1]=modelVertices[modelIndices[i*3+1]];
			v[2]=modelVertices[modelIndices[i*3+2]];
			
			// Only front-facing triangles get the x,y box mapped onto [0,1]; the rest go to the
			// corner (0,0). A vertex shared by both kinds keeps the last value written.
			boolean front_facing=front_facing(v[0].position,v[1].position,v[2].position);

			for(int j=0;j<3;j++) {
				if(front_facing) {
					//Normalize
					float x=(float)((v[j].position.x-min_x)/(max_x-min_x));
					float y=(float)((v[j].position.y-min_y)/(max_y-min_y));
					v[j].textureCoordinate0=new TexCoord2f(x,y); 
				} else {
					v[j].textureCoordinate0=new TexCoord2f(0.0f,0.0f);
				}
			}
		}
	}

	//表を左半分、裏を右半分に割り当てる。
	public static void set_uv_coords_front_back(Vertex3d[] modelVertices,int[] modelIndices) {
		double min_x=-1,min_y=-1,max_x=-1,max_y=-1;
		for(int i=0;i<modelVertices.length;i++) {
			Point3d v=modelVertices[i].position;
			if(i==0 || v.x<min_x) min_x=v.x;
			if(i==0 || v.y<min_y) min_y=v.y;
			if(i==0 || v.x>max_x) max_x=v.x;
			if(i==0 || v.y>max_y) max_y=v.y;
		}
		for(int i=0;i<modelIndices.length/3;i++) {
			Vertex3d[] v=new Vertex3d[3];
			v[0]=modelVertices[modelIndices[i*3]];
			v[1]=modelVertices[modelIndices[i*3+1]];
			v[2]=modelVertices[modelIndices[i*3+2]];

			float u0=0.0f;
			// Back-facing triangles move to the right half by u0=0.5.
			if(!front_facing(v[0].position,v[1].position,v[2].position)) u0=0.5f;

			for(int j=0;j<3;j++) {
				// x is squeezed into half the width: a vertex at the middle of the box gets u 0.25
				// in front and 0.75 at the back.
				float x=(float)((v[j].position.x-min_x)/(max_x-min_x)*0.5);
				float y=(float)((v[j].position.y-min_y)/(max_y-min_y));
				v[j].textureCoordinate0=new TexCoord2f(u0+x,y);
			}
		}
	}

	//------------------------------------------------------------------------
	public void painting_on_temporary_texture(Point p,Point prev_p) {
		// The segment is drawn both into the shared texture image shown on the models and into
		// temporaryTextureImage, which the eyedropper and the packed textures later read.
		Graphics g=JaliceTeddy.jaliceFrame.renderTarget.getGraphics(modelTexture);
		g.setColor(BrushPanel.color);
		// Width is the diameter, twice the brush radius.
		Graphics2.drawWideLine(g,p.x,p.y,prev_p.x,prev_p.y,BrushPanel.radius*2);
		g.dispose();

		Graphics g2=temporaryTextureImage.getGraphics();
		g2.setColor(BrushPanel.color);
		Graphics2.drawWideLine(g2,p.x,p.y,prev_p.x,prev_p.y,BrushPanel.radius*2);
		g2.dispose();

		show_viewPanel();

		// Copies into the caller's Point, which is the prev_p field, so the next drag continues
		// from here.
		prev_p.x=p.x; prev_p.y=p.y;

		painted_stroke.addElement(p);
	}

	//モデルのテクスチャに直接描く。
	public void painting(Point p,Point prev_p) {
		// Maps both ends to pixels in the picked model's own texture and draws only when both hit;
		// prev_p advances only then, so a missed step is bridged by the next hit.
		Point a=pick_texture_bitmap_coords(pickedModel,prev_p);
		Point b=pick_texture_bitmap_coords(pickedModel,p);
		if(a!=null && b!=null) {
			Graphics g=JaliceTeddy.jaliceFrame.renderTarget.getGraphics(pickedModel.modelTexture);
			g.setColor(BrushPanel.color);
			Graphics2.drawWideLine(g,a.x,a.y,b.x,b.y,BrushPanel.radius);
			g.dispose();
			prev_p.x=p.x; prev_p.y=p.y;
		}
	}

	//mouseEventで渡された点に対応するピクセルの座標を調べる。
	public static Point pick_texture_bitmap_coords(Model model,Point p) {
		// Only the first hit is used, and its sub-element is read as a triangle index into the
		// given model's mesh.
		PickInfo pickInfo=JaliceTeddy.jaliceFrame.renderTarget.pick(p.x,p.y,true,true);
		if(pickInfo.getCount()==0) return null;

		//mesh上の面番号。
		int index=pickInfo.getSubElement(0);
		
		int[] indices=model.modelITA.getIndices();
		Vertex3d[] vertices=model.modelITA.getVertices();
		
		//modelのU,V座標を調べてみる。
		Vertex3d a=vertices[indices[index*3]];
		Vertex3d b=vertices[indices[index*3+1]];
		Vertex3d c=vertices[indices[index*3+2]];

		Vector3 a0=JaliceTeddy.jaliceFrame.local_coords_to_screen_coords(new Vector3(a.position),model.modelVehicle);
		Vector3 b0=JaliceTeddy.jaliceFrame.local_coords_to_screen_coords(new Vector3(b.position),model.modelVehicle);
		Vector3 c0=JaliceTeddy.jaliceFrame.local_coords_to_screen_coords(new Vector3(c.position),model.modelVehicle);

		// Depth is dropped so the fit is made in the screen plane.
		c0.z=0;b0.z=0;a0.z=0;

		//直接U,V座標に線形補間する。
		Vector3 vec0=Vector3.subtract(b0,a0);
		Vector3 vec1=Vector3.subtract(c0,a0);

		// Solves p - a0 = s*(b0 - a0) + t*(c0 - a0) for s and t; p at the midpoint of a0 and b0
		// gives s 0.5, t 0, and the same s and t then blend the vertices' u,v.
		Vector3 vec=Vector3.subtract(new Vector3(p.x,p.y,0),a0);

		double s=0,t=0;

		try {
			double[][] A={{vec0.x,vec1.x},
						  {vec0.y,vec1.y}};
			double[] B={vec.x,vec.y};
			double[] X=DoubleMatrix.solve(A,B);
			s=X[0]; 
			t=X[1]; 
		} catch(Exception e) {
			// If the solve fails, s and t stay 0 and the result is vertex a's pixel.
			System.out.println(""+e); 
		}

		//--------------------
		//U,V
		double x=a.textureCoordinate0.x+(b.textureCoordinate0.x-a.textureCoordinate0.x)*s+(c.textureCoordinate0.x-a.textureCoordinate0.x)*t;
		double y=a.textureCoordinate0.y+(b.textureCoordinate0.y-a.textureCoordinate0.y)*s+(c.textureCoordinate0.y-a.textureCoordinate0.y)*t;

		//--------------------
		int width=model.modelTexture.getImage().getWidth(null);
		int height=model.modelTexture.getImage().getHeight(null);

		// The row is 1-y because v grows upward, as in get_position_in_packedTexture. With width
		// 512, u=0.25 gives x=128.
		return new Point((int)(width*x),(int)(height*(1-y)));
	}


	/**
	 * Like pick_texture_bitmap_coords, but blends the saved permanent u,v rather than the current
	 * ones, which during painting are screen positions, so the point lands in the packed texture
	 * layout. The pixel size comes from pickedModel, which flood sets to the same model just
	 * before calling.
	 */
	public Point get_position_in_packedTexture(Model model,Point p) {
		PickInfo pickInfo=JaliceTeddy.jaliceFrame.renderTarget.pick(p.x,p.y,true,true);
		if(pickInfo.getCount()==0) return null;

		//mesh上の面番号。
		int index=pickInfo.getSubElement(0);
		
		int[] indices=model.modelITA.getIndices();
		// The model must be in JaliceTeddy.models; get_model_index returns -1 otherwise.
		Vector uvs=(Vector)permanent_uvs.elementAt(get_model_index(model));

		float[] a_uv=(float[])uvs.elementAt(indices[index*3]);
		float[] b_uv=(float[])uvs.elementAt(indices[index*3+1]);
		float[] c_uv=(float[])uvs.elementAt(indices[index*3+2]);

		Vertex3d[] vertices=model.modelITA.getVertices();
		
		Vertex3d a=vertices[indices[index*3]];
		Vertex3d b=vertices[indices[index*3+1]];
		Vertex3d c=vertices[indices[index*3+2]];

		Vector3 a0=JaliceTeddy.jaliceFrame.local_coords_to_screen_coords(new Vector3(a.position),model.modelVehicle);
		Vector3 b0=JaliceTeddy.jaliceFrame.local_coords_to_screen_coords(new Vector3(b.position),model.modelVehicle);
		Vector3 c0=JaliceTeddy.jaliceFrame.local_coords_to_screen_coords(new Vector3(c.position),model.modelVehicle);

		//To make it two dimension coordinate.
		c0.z=0;b0.z=0;a0.z=0;

		//直接U,V座標に線形補間する。
		Vector3 vec0=Vector3.subtract(b0,a0);
		Vector3 vec1=Vector3.subtract(c0,a0);

		Vector3 vec=Vector3.subtract(new Vector3(p.x,p.y,0),a0);

		double s=0,t=0;

		try {
			double[][] A={{vec0.x,vec1.x},
						  {vec0.y,vec1.y}};
			double[] B={vec.x,vec.y};
			double[] X=DoubleMatrix.solve(A,B);
			s=X[0]; 
			t=X[1]; 
		} catch(Exception e) {
			System.out.println(""+e); 
		}

		//--------------------
		//u,v
		double x=a_uv[0]+(b_uv[0]-a_uv[0])*s+(c_uv[0]-a_uv[0])*t;
		double y=a_uv[1]+(b_uv[1]-a_uv[1])*s+(c_uv[1]-a_uv[1])*t;

		//--------------------
		return new Point((int)(pickedModel.packedTexture.size.width*x),(int)(pickedModel.packedTexture.size.height*(1-y)));
	}


	/**
	 * Copies each vertex's u,v into a new two-float array, so the result does not follow later
	 * changes to the mesh.
	 */
	public Vector get_uvs(Model model) {
		Vector uvs=new Vector();
		Vertex3d[] modelVertices=model.modelITA.getVertices();
		for(int i=0;i<modelVertices.length;i++) {
			Vertex3d v=modelVertices[i];
			float[] uv={v.textureCoordinate0.x,v.textureCoordinate0.y};
			uvs.addElement(uv);
		}
		return uvs;
	}

	/**
	 * uvs must hold one float[2] per vertex, in vertex order, as get_uvs produces.
	 */
	public void set_uvs(Model model,Vector/*Vector<float[]>*/ uvs) {
		Vertex3d[] modelVertices=model.modelITA.getVertices();
		for(int i=0;i<modelVertices.length;i++) {
			Vertex3d v=modelVertices[i];
			float[] uv=(float[])uvs.elementAt(i);
			v.textureCoordinate0.set(uv[0],uv[1]);
		}
		model.modelITA.setVertices(modelVertices);
	}


	//v0とv1の外積の符号で向きを判定する。
	public static boolean front_facing(Point3d a,Point3d b,Point3d c) { 
		Vector2d vec0=new Vector2d(b.x-a.x,b.y-a.y);
		Vector2d vec1=new Vector2d(c.x-a.x,c.y-a.y);
		//xy 平面で。
		if(!(vec0.x*vec1.y-vec0.y*vec1.x < 0)) return false;
		return true;
	}

	public int get_model_index(Model model) { 
		for(int i=0;i<JaliceTeddy.models.size();i++) {
			// Matches by identity, not equals.
			if(JaliceTeddy.models.elementAt(i)==model) return i;
		}
		return -1;
	}

	
	/**
	 * Static entry that does nothing until a Painter has been constructed.
	 */
	public static void dunk(Point p) {
		if(painter!=null) {
			painter.dunk_main(p);
		}
	}

	/**
	 * Plain mean of vertex positions, not weighted by area.
	 */
	static Vector3 get_center(Vertex3d[] modelVertices) { 
		Vector3 center=new Vector3();
		for(int i=0;i<modelVertices.length;i++) {
			Vertex3d v=modelVertices[i];
			center.add(new Vector3(v.position));
		}
		center.multiply(1.0/modelVertices.length);
		return center;
	}

	//------------------------------------------------------------------------

	public void store_permanent_modelVertices() {
		// Replaced as a whole with one Vector of u,v per model in JaliceTeddy.models order; must
		// run while the models still carry their own u,v, not the screen ones.
		permanent_uvs=new Vector();
		for(int i=0;i<JaliceTeddy.models.size();i++) { 
			Model model=(Model)JaliceTeddy.models.elementAt(i);
			permanent_uvs.addElement(get_uvs(model));
		}
	}

	public void close() {
		// Strokes are committed before the restore because committing reads the current screen
		// u,v.
		flush_strokes();
		recover_permanent_texturemap();
	}

	//画像座標とu,vの変換。
	public static float x_to_u(double x) {
		// Pixel centres: x 0 gives 0.5/512 and x 511 gives 511.5/512.
		return (float)((x+0.5D)/W);
	}
	public static float y_to_v(double y) {
		// Rows flip: y 0 gives 511.5/512, near the top of v.
		return (float)((W-1+0.5D-y)/W);
	}
	public static double u_to_x(float u) {
		// u 0 gives 0.5 and u 1 gives 511.5.
		return u*(W-1)+0.5D;
	}
	public static double v_to_y(float v) {
		// v 1 gives row 0.5 and v 0 gives 511.5.
		return W-1+0.5D-v*(W-1);
	}

	/**
	 * Replays a screen stroke onto the model's own texture with the current brush colour and
	 * radius; the stroke needs at least one point, and a segment is skipped when either end misses
	 * the mesh.
	 */
	public static void paintStroke(Vector stroke,Model model) {
		Graphics g=JaliceTeddy.jaliceFrame.renderTarget.getGraphics(model.modelTexture);
		g.setColor(BrushPanel.color);
		Point prev_p=(Point)stroke.elementAt(0);
		for(int i=1;i<stroke.size();i++) {
			Point p=(Point)stroke.elementAt(i);
			Point a=pick_texture_bitmap_coords(model,prev_p);
			Point b=pick_texture_bitmap_coords(model,p);
			if(a!=null && b!=null)
				Graphics2.drawWideLine(g,a.x,a.y,b.x,b.y,BrushPanel.radius);
			prev_p=p;
		}
		g.dispose();
	}



	//------------------------------------------------------------------------
	
	//DunkとFlood
	
	//------------------------------------------------------------------------
	
	public void flood(Point p) {
		PlaySound.play("cyu.wav");

		pickedVisual=jaliceTeddy.pickVisual(p.x,p.y);
		// A click on empty space sets the background colour instead.
		if(pickedVisual==null) {
			JaliceFrame.BACKGROUND_COLOR=new edu.cmu.cs.stage3.alice.scenegraph.Color(BrushPanel.color);
			jaliceFrame.background.setColor(JaliceFrame.BACKGROUND_COLOR);
			return;
		}
		// Pending strokes are committed first, so the fill lies over them. The undo entry is pushed
		// before the texture changes.
		flush_strokes();
		// flush_strokes may push its own painting entry first, so the fill is undone separately.
		jaliceTeddy.undo.pushUndo_painting();

		pickedModel=jaliceTeddy.pickModel(pickedVisual);  
		
		Point a=get_position_in_packedTexture(pickedModel,p); 

		// Fills in the model's texture image at the packed-texture pixel; touchImage makes the
		// scene graph reload it.
		Graphics2.floodFill(pickedModel.modelTexture.getImage(),a,BrushPanel.color);
		pickedModel.modelTexture.touchImage();

	 	pickedModel.packedTexture.repaint_viewPanel();  

		// Flood is one-shot: the tool reverts to the plain brush.
		ToolPanel.toolPanel.set_brush(ToolPanel.BRUSH); 

		// The temporary texture is rebuilt so the view shows the fill.
		recover_permanent_texturemap();
		render_temporary_texturemap();
		associate_temporary_texturemap();
		
	}

	public void start_painting_on_temporary_texture(Point p) {
		// The stroke keeps the radius it was drawn with; its first point is added here and again
		// by painting_on_temporary_texture, which also draws the first dab.
		painted_stroke=new Stroke(BrushPanel.radius);
		painted_stroke.addElement(p);
		painting_on_temporary_texture(p,p);
	}


	//モデルに当たった点から後ろのストロークを記録する。
	public void finish_painting_on_temporary_texture() {
		int index;
		// Finds the first point over any model; points before it are dropped.
		for(index=0;index<painted_stroke.size();index++) {
			Point p=(Point)painted_stroke.elementAt(index);
			Model model=jaliceTeddy.pickModel(p.x,p.y);
			if(model!=null) break;
		}
		// A stroke that never touches a model is discarded.
		if(index==painted_stroke.size()) return;
		
		Stroke trimmed_stroke=new Stroke(BrushPanel.radius);
		for(;index<painted_stroke.size();index++) {
			Point p=(Point)painted_stroke.elementAt(index);
			trimmed_stroke.addElement(p);
		}
		trimmed_stroke.remove_short_edges(); 
		// Created lazily so null still means no pending strokes.
		if(painted_strokes==null) { painted_strokes=new Vector(); }
		painted_strokes.addElement(trimmed_stroke);
	}

	public void flush_strokes() {
		if(painted_strokes!=null) {
			// Once committed, pending strokes can no longer be undone by dropping them.
			assign_new_texturemap_to_the_painted_area();
			painted_strokes=null;
		}
	}

	public Model find_touched_model() {
		// The model under the start of the first stroke; at least one stroke must be pending.
		Point p=(Point)((Stroke)painted_strokes.elementAt(0)).elementAt(0);
		return jaliceTeddy.pickModel(p.x,p.y);
	}

	//------------------------------------------------------------------------
	
	//更新部分
	
	//------------------------------------------------------------------------

	public void associate_temporary_texturemap() { 
		// Automatic updates stay off while the texture and all u,v are swapped, and come back on
		// at the end.
		jaliceFrame.renderTarget.setUpdateIsAutomatic(false);
		if(modelTexture==null) {
			modelTexture=new TextureMap();  
		}

		// The same TextureMap is reused; touchImage marks the new image for reload.
		modelTexture.setImage(temporaryTextureImage);
		modelTexture.touchImage();
		//----------------------------------------------------
		for(int i=0;i<JaliceTeddy.models.size();i++) {
			Model model=(Model)JaliceTeddy.models.elementAt(i);
			model.modelAppearance.setDiffuseColorMap(modelTexture);
			set_uv(model);
		}
		
		jaliceFrame.renderTarget.setUpdateIsAutomatic(true);
		
		screen_size=jaliceFrame.awtComponent.getSize();
	}

	public Vector3 get_offscreen_coords(Vertex3d v,Transformable vehicle) {
		Vector3 localPt=new Vector3(v.position.x,v.position.y,v.position.z);
		return local_coords_to_offscreen_coords(localPt,vehicle);
	}

	//頂点のオフスクリーン画像上の位置をu,vにする。
	public void set_uv(Model model) {
		Vertex3d[] modelVertices=model.modelITA.getVertices();
		for(int i=0;i<modelVertices.length;i++) {
			Vertex3d v=modelVertices[i];
			Vector3 p=get_offscreen_coords(v,model.modelVehicle);
			// Each vertex's u,v becomes its projected pixel in the temporary image through x_to_u
			// and y_to_v, so the image lies on the model exactly as seen.
			v.textureCoordinate0.set(x_to_u(p.x),y_to_v(p.y));
		}
		model.modelITA.setVertices(modelVertices);
	}

	public void render_temporary_texturemap() {
		if(offscreenRenderTarget==null) { 
			// Created once, viewing through the main camera.
			offscreenRenderTarget=jaliceFrame.renderer.createOffscreenRenderTarget();
			offscreenRenderTarget.addCamera(jaliceFrame.camera);
		}

		Dimension d=jaliceFrame.awtComponent.getSize();
		// Follows the view size so its pixels match screen pixels.
		offscreenRenderTarget.setSize(d.width,d.height);

		jaliceFrame.renderTarget.setUpdateIsAutomatic(false);

		// Empty areas get the first model's dunk colour and full white light removes shading, so
		// the image holds plain surface colours; JaliceTeddy.models must not be empty.
		jaliceFrame.background.setColor
			(new edu.cmu.cs.stage3.alice.scenegraph.Color(((Model)JaliceTeddy.models.elementAt(0)).dunk_color));
		jaliceFrame.ambientLight.setColor(FULL_LIGHT);
		jaliceFrame.sunLight.setColor(FULL_LIGHT);

		offscreenRenderTarget.clearAndRenderOffscreen();

		Image offscreenImage=offscreenRenderTarget.getOffscreenImage();

		//temporaryImageに転写。
		if(temporaryTextureImage==null) { 
			// Made once at W by W; a larger render is clipped at the right and bottom.
			temporaryTextureImage=jaliceFrame.awtComponent.createImage(W,W); 
		}

		Graphics g=temporaryTextureImage.getGraphics();
		g.drawImage(offscreenImage,0,0,null);
		g.dispose();

		//もとの状態にもどす。
		jaliceFrame.sunLight.setColor(JaliceFrame.SUN_COLOR);
		jaliceFrame.ambientLight.setColor(JaliceFrame.AMBIENT_COLOR);
		jaliceFrame.background.setColor(JaliceFrame.BACKGROUND_COLOR);

		jaliceFrame.renderTarget.setUpdateIsAutomatic(true);
		show_viewPanel();
	}

	/**
	 * Shows temporaryTextureImage in a frame of its own.
	 */
	class ViewPanel extends Panel {
		Panel panel;		
		ViewPanel() {
			Frame frame=new Frame();
			frame.add(this);
			frame.setSize(520,546);
			frame.show();
		}

		public void paint(Graphics g) {
			g.drawImage(temporaryTextureImage,0,0,null);   
		}

		/**
		 * Skips clearing the background before painting.
		 */
		public void update(Graphics g) {
			paint(g);
		}
	}


	public void assign_new_texturemap_to_the_painted_area() {
		// Returns without an undo entry when the first stroke starts off every model.
		Model model=find_touched_model();
		if(model==null) return;
		
		jaliceTeddy.undo.pushUndo_painting(); 
		
		// Each model gets the strokes that start on it.
		Model[] touched=new Model[painted_strokes.size()];
		// Each stroke goes to the model under its first point, so a stroke crossing several models
		// goes to only one.
		for(int i=0;i<touched.length;i++) {
			Point p=(Point)((Stroke)painted_strokes.elementAt(i)).elementAt(0);
			touched[i]=jaliceTeddy.pickModel(p.x,p.y);
		}
		for(int model_index=0;model_index<JaliceTeddy.models.size();model_index++) {
			model=(Model)JaliceTeddy.models.elementAt(model_index);
			Vector strokes=new Vector();
			for(int i=0;i<touched.length;i++) if(touched[i]==model) strokes.addElement(painted_strokes.elementAt(i));
			// The packed texture gets this model's strokes, the temporary image, its permanent u,v
			// and its current screen u,v, plus whether the laser brush is active.
			if(strokes.size()>0) model.packedTexture.painted(strokes,temporaryTextureImage,
									(Vector)permanent_uvs.elementAt(model_index),get_uvs(model)
									,ToolPanel.current_brush==ToolPanel.LASER
									);
		}
	}

	public void dunk_main(Point p) {
		PlaySound.play("bloop.wav");

		// A local pickedVisual, not the field.
		Visual pickedVisual=JaliceTeddy.jaliceTeddy.pickVisual(p.x,p.y);
		if(pickedVisual==null) {
			JaliceFrame.BACKGROUND_COLOR=new edu.cmu.cs.stage3.alice.scenegraph.Color(BrushPanel.color);
			jaliceFrame.background.setColor(JaliceFrame.BACKGROUND_COLOR);
			return;
		}

		// Pending strokes are committed first; the re-rendered temporary texture no longer holds them.
		flush_strokes();
		// flush_strokes may push its own painting entry first, so the dunk is undone separately.
		jaliceTeddy.undo.pushUndo_painting(); 

		Model model=JaliceTeddy.jaliceTeddy.pickModel(pickedVisual);

		int model_index=get_model_index(model);
		
		//-----------------------------------------------------------------------
		model.dunk_color=BrushPanel.color;
	  	// The new colour is applied to the model's packed texture through its permanent u,v.
	  	model.packedTexture.dunk(BrushPanel.color,(Vector)permanent_uvs.elementAt(model_index));

		recover_permanent_texturemap();
		render_temporary_texturemap();
		associate_temporary_texturemap();
	}

}
