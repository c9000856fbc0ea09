package vrml;

import java.io.PrintWriter;

/**
 * A VRML 2.0 node. A named node is written with DEF; the subclass writes the fields between the
 * braces.
 */
public abstract class VrmlObj {
  private final String type;
  private String name;

  protected VrmlObj( String type ){
    this.type = type;
  }

  public String getName(){
    return name;
  }

  public void setName( String name ){
    this.name = name;
  }

  public void outputVrml( PrintWriter pw , String indent ){
    pw.print( indent );
    write( pw , indent );
  }

  // Writes the node from the current place on the line; its inner lines start with indent.
  protected void write( PrintWriter pw , String indent ){
    if( name != null && !name.equals( "" ) ) pw.print( "DEF " + name + " " );
    pw.println( type + " {" );
    writeFields( pw , indent + "  " );
    pw.println( indent + "}" );
  }

  protected abstract void writeFields( PrintWriter pw , String indent );

  // A field whose value is a node, e.g. "appearance Appearance { ... }"; nothing when null.
  protected static void writeNode( PrintWriter pw , String indent , String field , VrmlObj node ){
    if( node == null ) return;
    pw.print( indent + field + " " );
    node.write( pw , indent );
  }

  // A multiple-valued field, one item a line.
  protected static void writeList( PrintWriter pw , String indent , String field , String[] items ){
    pw.println( indent + field + " [" );
    for( int i = 0 ; i < items.length ; i++ ){
      pw.println( indent + "  " + items[i] + ( i < items.length - 1 ? "," : "" ) );
    }
    pw.println( indent + "]" );
  }
}
