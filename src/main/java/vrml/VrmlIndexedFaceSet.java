/*
 * Writes an IndexedFaceSet node. It first writes the coordinate, normal and texture-coordinate
 * child nodes through writeNode, then the three index arrays as they were given, one face per list
 * item. A null index array writes no field at all.
 */
package vrml;

import java.io.PrintWriter;
import java.util.ArrayList;

/** IndexedFaceSet node; each index list holds the faces, each ended by -1. */
public class VrmlIndexedFaceSet extends VrmlObj {
  private final VrmlCoordinate coord;
  private final VrmlNormal normal;
  private final VrmlTextureCoordinate texCoord;
  private final int[] coordIndex, normalIndex, texCoordIndex;

  public VrmlIndexedFaceSet( VrmlCoordinate coord , VrmlNormal normal , VrmlTextureCoordinate texCoord , int[] coordIndex , int[] normalIndex , int[] texCoordIndex ){
    super( "IndexedFaceSet" );
    this.coord = coord;
    this.normal = normal;
    this.texCoord = texCoord;
    this.coordIndex = coordIndex;
    this.normalIndex = normalIndex;
    this.texCoordIndex = texCoordIndex;
  }

  protected void writeFields( PrintWriter pw , String indent ){
    writeNode( pw , indent , "coord" , coord );
    writeNode( pw , indent , "normal" , normal );
    writeNode( pw , indent , "texCoord" , texCoord );
    writeIndex( pw , indent , "coordIndex" , coordIndex );
    writeIndex( pw , indent , "normalIndex" , normalIndex );
    writeIndex( pw , indent , "texCoordIndex" , texCoordIndex );
  }

  // One face a line: "0 2 1 -1".
  private static void writeIndex( PrintWriter pw , String indent , String field , int[] index ){
    if( index == null ) return;
    ArrayList<String> faces = new ArrayList<String>();
    String face = "";
    for( int i = 0 ; i < index.length ; i++ ){
      // Values are joined by single spaces, and the empty check keeps a space off the start of
      // each face.
      face += ( face.equals( "" ) ? "" : " " ) + index[i];
      // A face ends at its -1, or at the end of the array when the last face has none:
      // {0,2,1,-1,3,4,5} gives "0 2 1 -1" and "3 4 5".
      if( index[i] == -1 || i == index.length - 1 ){
        faces.add( face );
        face = "";
      }
    }
    writeList( pw , indent , field , faces.toArray( new String[ faces.size() ] ) );
  }
}
