/*
 * Shows a small window that asks for a width, height and file name, then renders the current
 * camera view offscreen at that size and saves it as a PNG. Each button reports its own label to
 * buttonPressed, which closes the window on cancel or on a successful save. go turns off automatic
 * updates of the on-screen target while it renders, and turns them back on afterwards.
 */
package ui;

import edu.cmu.cs.stage3.alice.scenegraph.renderer.OffscreenRenderTarget;

import java.awt.Button;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class Snapshot extends Frame {
    TextField
        widthText = new TextField("128", 8),
        heightText = new TextField("128", 8),
	fileNameText = new TextField("image",8);
    Label widthLabel = new Label("Width  (pixels)"),
        heightLabel = new Label("Height (pixels)"),
        fileNameLabel = new Label("File Name");

    public Snapshot() {
        setWidgets();
        setSize(250, 130);
        // The window shows itself as soon as it is built.
        show();
    }

    public boolean go() {
        JaliceFrame jaliceFrame = JaliceTeddy.jaliceFrame;
        // Text that is not a number makes this throw NumberFormatException before any rendering
        // state is changed.
        int WIDTH = new Integer(widthText.getText()).intValue();
        int HEIGHT = new Integer(heightText.getText()).intValue();
        String filename = fileNameText.getText();

        // Automatic updates of the on-screen target stay off while the offscreen target shares the
        // same camera.
        jaliceFrame.renderTarget.setUpdateIsAutomatic(false);
        OffscreenRenderTarget offscreenRenderTarget = jaliceFrame.renderer.createOffscreenRenderTarget();
        offscreenRenderTarget.addCamera(jaliceFrame.camera);
        offscreenRenderTarget.setSize(WIDTH, HEIGHT);
        offscreenRenderTarget.clearAndRenderOffscreen();
        Image offscreenImage = offscreenRenderTarget.getOffscreenImage();

        // The offscreen image is copied into an RGB buffer, because ImageIO writes a
        // BufferedImage.
        BufferedImage bufferedImage = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
        Graphics g = bufferedImage.getGraphics();
        g.drawImage(offscreenImage, 0, 0, null);
        g.dispose();

        // The ".png" suffix is always added, and a relative name resolves against the working
        // directory; "image" becomes image.png there.
        File file = new File(filename+".png");

        boolean written = true;
        try {
            ImageIO.write(bufferedImage, "png", file);
        } catch (IOException e) {
            // A write failure is printed, and the dialog stays open.
            System.out.println(""+e);
            written = false;
        }
        jaliceFrame.renderTarget.setUpdateIsAutomatic(true);
        return written;
    }

    public void buttonPressed(String name) {
        if (name.equals("cancel")) {
            hide();
        } else if (name.equals("GO")) {
            // The window closes only when go reports a successful write.
            if (go()) hide();
        }
    }

    public void setWidgets() {

        setTitle("Export Bitmap Image");
        widthLabel.setAlignment(Label.CENTER);
        heightLabel.setAlignment(Label.CENTER);
        fileNameLabel.setAlignment(Label.CENTER);

	setLayout(new GridLayout(4,2));
	add(widthLabel);
	add(widthText);
	add(heightLabel);
	add(heightText);
	add(fileNameLabel);
	add(fileNameText);
	MyButton button = new MyButton(this, "GO");
	add(button);
	MyButton cancelButton = new MyButton(this, "cancel");
	add(cancelButton);
    }

    /**
     * The button label is the command passed to buttonPressed, so "GO" and "cancel" must match the
     * names checked there.
     */
    static class MyButton extends Button {
        final Snapshot snapshot;
        MyButton(final Snapshot snapshot,String label){
            this.snapshot = snapshot;
            setFont(Buttons.font);
            setLabel(label);
            this.addMouseListener(new MouseAdapter() {
                // Acts on mouse press rather than on a full click.
                public void mousePressed(MouseEvent e) { snapshot.buttonPressed(getLabel());}
            });
        }
    }
}
