/*
 * Draws a white progress bar of tiles in the bottom-left corner.
 */
package ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

public class ProgressBar{
    static final int X_MARGIN=10;
    static final int Y_MARGIN=10;
    static final int X_STEP=30; //x size + spacing between tiles
    static final int Y_STEP=30;
    static final int X_SIZE=30;
    static final int Y_SIZE=30;

    /**
     * With max=10 the outline is 300 pixels wide and current=4 fills 120; the top edge sits 40
     * pixels above the bottom.
     */
    public static void paint(Graphics g,int max,int current,Dimension size){
	g.setColor(Color.white);
	g.drawRect(X_MARGIN,size.height-Y_MARGIN-Y_STEP,X_STEP*max,Y_SIZE);
	g.fillRect(X_MARGIN,size.height-Y_MARGIN-Y_STEP,X_STEP*current,Y_SIZE);
    }
}
