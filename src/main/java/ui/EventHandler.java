package ui;

import java.awt.Graphics;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/**
 * What the main window hands its view's events to: the modelling UI or the painter.
 */
public interface EventHandler {
    public void mousePressed(MouseEvent e);
    public void mouseDragged(MouseEvent e);
    public void mouseReleased(MouseEvent e);
    public void keyPressed(KeyEvent e);
    public void keyReleased(KeyEvent e);
    public void keyTyped(KeyEvent e);
    public void componentResized(ComponentEvent e);
    public void paintOverlay(Graphics g);
    public void undo();
}
