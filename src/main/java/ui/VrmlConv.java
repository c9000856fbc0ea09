/*
 * Converts a Model tree into VRML 2.0 node objects and writes them to disk. saveToVrml calls
 * toVrml, which turns each model's triangle mesh, material and optional texture into a Shape under
 * a Transform and recurses into the child models, queueing texture images in a shared Vector.
 * saveToVrml then writes each image as a JPEG, names every Transform and prints the tree as UTF-8
 * text. Coordinates are converted by negating z and scaling by VRML_SCALING, and the triangle
 * winding and rotations are mirrored to match. One timestamp per save goes into every image file
 * name.
 */
package ui;

import edu.cmu.cs.stage3.alice.scenegraph.Appearance;
import edu.cmu.cs.stage3.alice.scenegraph.Color;
import edu.cmu.cs.stage3.alice.scenegraph.IndexedTriangleArray;
import edu.cmu.cs.stage3.alice.scenegraph.TextureMap;
import edu.cmu.cs.stage3.alice.scenegraph.Transformable;
import edu.cmu.cs.stage3.alice.scenegraph.Vertex3d;
import edu.cmu.cs.stage3.math.Matrix44;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.vecmath.AxisAngle4d;
import javax.vecmath.Point3d;
import javax.vecmath.Quat4d;
import javax.vecmath.TexCoord2f;
import javax.vecmath.Vector3d;

import vrml.ImageData;
import vrml.VrmlAppearance;
import vrml.VrmlCoordinate;
import vrml.VrmlImageTexture;
import vrml.VrmlIndexedFaceSet;
import vrml.VrmlMaterial;
import vrml.VrmlNormal;
import vrml.VrmlObj;
import vrml.VrmlShape;
import vrml.VrmlTextureCoordinate;
import vrml.VrmlTransform;

public class VrmlConv {
  // ModelをVrmlに変換する。textureがあればファイルを保存する
  private static final String NAME_BODY = "a";
  private static final String NAME_SEPARATOR = "_";
  /**
   * Digits used to turn a child index into a name suffix; see makeName.
   */
  private static final String ALPHABET = "abcdefghijklmnopqrstuvwxyz";
  private static final String FILE_ENCODING = "utf8";
  private static final String VRML_HEADER = "#VRML V2.0 utf8";
  /**
   * Vertex positions and translations are multiplied by this, e.g. 0.5 becomes 50.
   */
  private static final int VRML_SCALING = 100;

  private static final boolean COMPRESS = true;
  /**
   * Image files are named with this prefix, the save timestamp, the image index and FILEEXT_IMAGE.
   */
  private static final String FILEBASE_IMAGE = "t";
  private static final String IMAGE_FORMAT = "jpg";
  private static final String FILEEXT_IMAGE = ".jpg";

  /**
   * Builds the Transform for one model and, through recursion, for all its descendants. Any
   * textures are appended to images for the caller to write, and tm must be the same for the whole
   * tree.
   */
  static public VrmlTransform toVrml( Model model , Vector images , long tm ){
    // vertexの生成
    IndexedTriangleArray modelITA = model.modelITA;
    int[] indices = modelITA.getIndices();

    // Each triangle becomes four entries, three vertex indices and a -1 face terminator. Swapping
    // the second and third indices reverses the winding, which offsets the orientation flip from
    // negating z. Example: 0,1,2 becomes 0,2,1,-1.
    int cnt = indices.length / 3;
    int[] coordIndexes = new int[cnt * 4];
    int j = 0;
    // Vrmlは逆回転である？
    for( int i = 0 ; i < cnt * 4 ; i += 4 ){
      coordIndexes[i] = indices[j++];
      coordIndexes[i + 2] = indices[j++];
      coordIndexes[i + 1] = indices[j++];
      coordIndexes[i + 3] = -1;
    }
    Vertex3d[] vertices = modelITA.getVertices();
    Point3d[] coords = new Point3d[vertices.length];
    for( int i = 0 ; i < vertices.length; i++){
      // z軸は反転、scalingがある
      coords[i] = new Point3d( vertices[i].position );
      coords[i].z = -coords[i].z;
      coords[i].scale( VRML_SCALING );
    }

    // normalの生成
    Vector normals = new Vector();
    int[] normalIndexes = new int[coordIndexes.length];
    // Vector.indexOf matches by equals, so equal normals share one entry. normalIndexes is
    // parallel to coordIndexes, with -1 at the same face ends.
    for( int i = 0 ; i < coordIndexes.length; i ++ ){
      if( coordIndexes[i] == -1 ){
        normalIndexes[i] = -1;
      }else{
        Vector3d normal = vertices[coordIndexes[i]].normal;
        int pos = normals.indexOf( normal );
        if( pos == -1 ){
          // 新しい
          normals.add( normal );
          normalIndexes[i] = normals.size() - 1;
        }else{
          // すでにある
          normalIndexes[i] = pos;
        }
      }
    }
    // normals must have its z invert
    Vector revised_normals = new Vector();
    // The list holds the vertices' own normal objects, so each is copied before its z is negated.
    // This happens after deduplication so the scene data stays unchanged.
    for( int i = 0 ; i < normals.size(); i++ ){
      Vector3d normal = (Vector3d)normals.get( i );
      normal = new Vector3d( normal );
      normal.z = -normal.z;
      revised_normals.add( normal );
    }
    normals = revised_normals;

    // textureCoordinatesの生成
    Vector texCoords = new Vector();
    int[] texCoordIndexes = new int[coordIndexes.length];
    for( int i = 0 ; i < coordIndexes.length; i ++ ){
      if( coordIndexes[i] == -1 ){
        texCoordIndexes[i] = -1;
      }else{
        // Texture coordinates are deduplicated the same way and indexed in parallel with
        // coordIndexes.
        TexCoord2f texCoord = vertices[coordIndexes[i]].textureCoordinate0;
        int pos = texCoords.indexOf( texCoord );
        if( pos == -1 ){
          // 新しい
          texCoords.add( texCoord );
          texCoordIndexes[i] = texCoords.size() - 1;
        }else{
          // すでにある
          texCoordIndexes[i] = pos;
        }
      }
    }

    VrmlCoordinate vcoord = new VrmlCoordinate( coords );
    VrmlNormal vnorm = new VrmlNormal( (Vector3d[])normals.toArray( new Vector3d[ normals.size() ]) );
    VrmlTextureCoordinate vtexcoord = new VrmlTextureCoordinate( (TexCoord2f[])texCoords.toArray( new TexCoord2f[ texCoords.size() ]) );

    VrmlIndexedFaceSet geo = new VrmlIndexedFaceSet(
        vcoord,              // coord
        vnorm,               // normal
        vtexcoord, // texture coord
        coordIndexes,        // coordinate index
        normalIndexes,       // normal index
        texCoordIndexes );   // texture index

    // imageTextureの生成
    VrmlImageTexture imageTexture = null;
    TextureMap textureMap = model.modelTexture;
    // A texture is written only when the model has a TextureMap. Drawing into a TYPE_INT_RGB image
    // gives ImageIO a plain RGB picture to encode as JPEG. The URL is the bare file name, and
    // saveToVrml writes the image into the same dir as the VRML file.
    if( textureMap != null ){
      Image image = textureMap.getImage();
      BufferedImage bi = new BufferedImage( image.getWidth(null) , image.getHeight(null) , BufferedImage.TYPE_INT_RGB );
      Graphics2D g = bi.createGraphics();
      g.drawImage( image , 0 , 0 , null );
      g.dispose();
      String filename = addImageData( bi , images , tm );
      imageTexture = new VrmlImageTexture();
      imageTexture.setUrl( filename );
    }

    // materialの生成
    VrmlMaterial mater = new VrmlMaterial();
    Appearance modelAppearance = model.modelAppearance;
    Color color = modelAppearance.getDiffuseColor();
    mater.setDiffuseColor( color.getRed() , color.getGreen() , color.getBlue() );
    color = modelAppearance.getSpecularHighlightColor();
    mater.setSpecularColor( color.getRed() , color.getGreen() , color.getBlue() );
    color = modelAppearance.getEmissiveColor();
    mater.setEmissiveColor( color.getRed() , color.getGreen() , color.getBlue() );

    VrmlAppearance appear = new VrmlAppearance( mater , imageTexture );
    VrmlShape shape = new VrmlShape( appear, geo );

    // トランスフォームを返す
    VrmlTransform trans = new VrmlTransform();

    Transformable modelVehicle = model.modelVehicle;
    // The translation gets the same scaling and z negation as the vertices.
    Matrix44 matrix = modelVehicle.getTransformation( null );
    Vector3d pos = matrix.getPosition();
    // scaling
    pos.scale( VRML_SCALING );
    // z軸反転
    pos.z = -pos.z;
    trans.setTranslation( new double[]{ pos.x , pos.y , pos.z } );
    // rotation
    AxisAngle4d ax = calcRotationRight( matrix );
    trans.setRotation( new double[]{ ax.x , ax.y , ax.z , ax.angle } );
    trans.appendChild( shape );

    // childrenModelsのconversionと追加
    for( int i = 0 ; i < model.childrenModels.size(); i++ ){
      Model child = (Model)model.childrenModels.get( i );
      VrmlTransform childTrans = toVrml( child , images , tm );
      trans.appendChild( childTrans );
    }
    return trans;
  }

  /**
   * Writes every image first, then the VRML file, and returns false at the first failure. dir is
   * concatenated directly with the names, so it must already end with a path separator.
   */
  static public boolean saveToVrml( Model model , String dir , String filename ){
    Vector images = new Vector();
    long tm = System.currentTimeMillis();
    VrmlTransform trans = toVrml( model , images , tm );
    // save image
    for( int i = 0 ; i < images.size() ; i++ ){
      ImageData id = (ImageData)images.get( i );
      if( !saveImage( id.getImage() , dir + id.getFilename() ) ) return false;
    }
    // save vrml
    setName( trans );
    if( !saveVrml( trans, dir + filename ) ) return false;
    return true;
  }

  /**
   * Writes the header, a blank line and then the node tree from an empty indent. It returns false
   * and prints the error if any exception occurs.
   */
  static public boolean saveVrml( VrmlObj obj, String filename ){
    boolean result = false;
    FileOutputStream fos = null;
    try{
      fos = new FileOutputStream( filename );
      BufferedWriter bw = new BufferedWriter( new OutputStreamWriter( fos , FILE_ENCODING ) );
      PrintWriter pw = new PrintWriter( bw );
      pw.println( VRML_HEADER );
      pw.println();
      obj .outputVrml( pw , "" );
      pw.flush();
      // PrintWriter keeps its write errors to itself.
      if( pw.checkError() ) throw new IOException( "write failed" );
      result = true;
    }catch( Exception e ){
      System.out.println( "Error in VrmlConv.saveVrml()" + e.getMessage() );
      e.printStackTrace();
      result = false;
    }
    // Only fos is closed; the earlier flush already pushed the buffered text through to it.
    if( fos != null ){
      try{
        fos.close();
      }catch( Exception e ){
      }
    }
    return result;
  }

  /**
   * Takes the rotation axis from the antisymmetric part of the matrix and the angle from cos θ =
   * (trace - 1)/2. Example: a trace of 1 gives θ = 90 degrees.
   */
  private static AxisAngle4d calcRotationRight( Matrix44 matrix ){
    double k1 = matrix.getItem( 1 , 2 ) - matrix.getItem( 2 , 1 );
    double k2 = matrix.getItem( 2 , 0 ) - matrix.getItem( 0 , 2 );
    double k3 = matrix.getItem( 0 , 1 ) - matrix.getItem( 1 , 0 );
    double base = Math.sqrt( k1 * k1 + k2 * k2 + k3 * k3 );
    double theta = Math.acos( ( matrix.getItem( 0 , 0 ) + matrix.getItem( 1 , 1 ) + matrix.getItem( 2 , 2 ) - 1.0 ) / 2.0 );
    // No rotation is returned when the axis has zero length, when rounding pushes the acos
    // argument out of range (NaN), or when the angle is zero, as for the identity with trace 3.
    if( base == 0.0 || Double.isNaN( theta ) || theta == 0.0 ){
      // too small or unchanged
      return new AxisAngle4d( 0.0 , 0.0 , 0.0 , 0.0 );
    }
    AxisAngle4d ax = new AxisAngle4d( k1 / base , k2 / base , k3 / base , theta );
    // z軸回転はzyx系では右回転、vrmlでは左回転、axisAngleではwの変換が必要になる
    Quat4d quat = new Quat4d();
    quat.set( ax );
    quat.w = -quat.w;
    ax.set( quat );
    // zについては反転
    ax.z = -ax.z;
    return ax;
  }

  private static String addImageData( BufferedImage bi , Vector vector , long tm ){
    // jpg保存
    String filename = FILEBASE_IMAGE + tm + vector.size() + FILEEXT_IMAGE;
    vector.add( new ImageData( filename , bi ) );
    return filename;
  }

  /**
   * Names depth-first. An unnamed root becomes "a", and each Transform child is named from its
   * parent's name and its position among Transform children only, with Shapes skipped. Example:
   * root a has children a_a and a_b, and a_b's first Transform child is a_b_a. The name set here
   * is non-empty, so the recursive call keeps it.
   */
  private static void setName( VrmlTransform trans ){
    String name = trans.getName();
    if( name == null || name.equals( "" ) ){
      trans.setName( NAME_BODY );
      name = NAME_BODY;
    }
    VrmlObj[] children = trans.getChildren();
    int index = 0;
    for( int i = 0 ; i < children.length ; i ++ ){
      if( children[i] instanceof VrmlTransform ){
        children[i].setName( makeName( name , index ++ ) );
        setName( (VrmlTransform)children[i] );
      }
    }
  }
  
  private static boolean saveImage( BufferedImage image , String filename ){
    boolean result = false;
    FileOutputStream fos = null;
    try{
      fos = new FileOutputStream( filename );
      BufferedOutputStream bos = new BufferedOutputStream(fos);
      ImageIO.write( image, IMAGE_FORMAT , bos );
      // bos must be flushed because only fos is closed afterwards, and any bytes still in the
      // buffer would be lost.
      bos.flush();
      result =true;
    }catch( Exception e ){
      System.out.println( "Error in VrmlConv.saveImage()" + e.getMessage() );
      result = false;
    }
    if( fos != null ){
      try{
        fos.close();
      }catch( Exception e ){
      }
    }
    return result;
  }

  private static String makeName( String parent , int index ){
    String name = "";
    int radix = ALPHABET.length();
    // Builds base-26 letters, least significant first, and the do-while makes index 0 give "a".
    // Example: 25 gives "z", 26 gives "ba" and 27 gives "bb".
    do{
      name = ALPHABET.charAt( index % radix ) + name;
      index /= radix;
    }while( index > 0 );
    // A null parent gives a name such as "_a".
    if( parent == null ) parent = "";
    return parent + NAME_SEPARATOR + name;
  }
}
