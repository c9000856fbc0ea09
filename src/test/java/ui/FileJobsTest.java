/*
 * Checks the File menu's jobs on one two-model scene: VRML saving, Alice export and import, OBJ
 * save and load, failures on a full disk, saving VRML while the painter is running, and storing a
 * bitmap of the view. All tests share the single program instance that ExtrusionTest opens. Before
 * each test the scene is cleared and rebuilt, so every test starts from a fresh body and part.
 * Round-trip tests take a snapshot with tree before saving and compare it with one taken after
 * loading; only the model objects themselves are expected to differ.
 */
package ui;

import static org.junit.Assert.*;

import edu.cmu.cs.stage3.alice.scenegraph.TextureMap;
import edu.cmu.cs.stage3.alice.scenegraph.VertexGeometry;
import edu.cmu.cs.stage3.math.Matrix44;
import java.awt.FileDialog;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import teddy.Polyhedron;

/** The File menu's jobs on a body with one part, as the menu runs them once the file dialog has answered. */
public class FileJobsTest {
    /**
     * JUnit gives each test a fresh directory and deletes it afterwards, so file names such as
     * m.wrl never collide between tests.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Set once per class from ExtrusionTest and shared by every test here.
     */
    static JaliceTeddy t;
    Model body, part;

    @BeforeClass
    public static void open() {
        // Reuses ExtrusionTest's setup, so all these test classes drive the same window and the
        // same static model list.
        ExtrusionTest.open();
        t = ExtrusionTest.t;
    }
    @Before
    public void bodyAndPart() {
        // Clearing first makes the two circles below the only models, at indices 0 and 1.
        t.clear();
        ExtrusionTest.draw(ExtrusionTest.circle(256, 256, 100));
        // This centre, 100 px right of the first, lies on the first circle's rim, so the stroke
        // starts on the body; the assertSame below checks it became the body's part.
        ExtrusionTest.draw(ExtrusionTest.circle(356, 256, 40));
        assertEquals(2, JaliceTeddy.models.size());
        body = (Model)JaliceTeddy.models.elementAt(0);
        part = (Model)JaliceTeddy.models.elementAt(1);
        assertSame(body, part.parentModel);
    }
    /** Per model, in tree order: parent's index, counts, local transform, and with mesh the skin mesh's data. */
    static List<String> tree(boolean mesh) {
        // For each model, the list gets one line, or five lines when mesh is true, so equal lists
        // mean equal trees, counts and transforms.
        List<String> s = new ArrayList<>();
        Vector ms = JaliceTeddy.models;
        for (Object o : ms) {
            Model m = (Model)o;
            Matrix44 x = m.modelVehicle.getTransformation(null);
            // indexOf returns -1 for a parent that is not in the list, so the root is encoded that
            // way rather than as an index.
            String d = ms.indexOf(m.parentModel) + " " + m.getVertexCount() + " " + m.getTriangleCount();
            // Row-major walk of the 4x4 matrix: for example i = 6 reads row 1, column 2.
            for (int i = 0; i < 16; i++) d += " " + x.getItem(i/4, i%4);
            s.add(d);
            // Each model adds four mesh lines after its transform line, so the body takes entries
            // 0 to 4 and the part 5 to 9, with seams and sharps at 3, 4, 8 and 9.
            if (mesh) for (Vector v : new Vector[] { m.getVertices(), m.getIndices(), m.getSeams(), m.getSharps() }) {
                String a = "";
                // Elements must be int[] or double[]; any other type fails the cast.
                for (Object e : v) a += e instanceof int[] ? Arrays.toString((int[])e) : Arrays.toString((double[])e);
                s.add(a);
            }
        }
        return s;
    }

    @Test
    public void saveVrmlWritesNestedTransformsCoordinatesAndTextures() throws Exception {
        // saveToVrml takes the directory and the file name separately, so the directory needs its
        // trailing separator.
        String dir = tmp.getRoot() + File.separator;
        assertTrue(VrmlConv.saveToVrml(body, dir, "m.wrl"));
        List<String> lines = Files.readAllLines(new File(dir + "m.wrl").toPath());
        String text = String.join("\n", lines);
        assertEquals("#VRML V2.0 utf8", lines.get(0));
        assertEquals("DEF a Transform {", lines.get(2));
        // Four spaces of indent mark the part's transform as nested one level inside the body's
        // children.
        int child = lines.indexOf("    DEF a_a Transform {");	// inside a's children
        assertTrue(child > 2);
        assertEquals("}", lines.get(lines.size() - 1));
        assertEquals("  ]", lines.get(lines.size() - 2));
        // mirrored z, scaled by 100
        Point3d p = ((VertexGeometry)body.modelITA).getVertices()[0].position;
        // Built with Java's default double-to-string form, so the text matches only if the writer
        // formats coordinates the same way.
        assertTrue(text.contains("\n            " + 100*p.x + " " + 100*p.y + " " + -100*p.z + ","));
        Vector3d q = part.modelVehicle.getTransformation(null).getPosition();
        // The line right after the part's DEF holds its translation relative to the body, scaled
        // and mirrored like the vertices.
        assertEquals("      translation " + 100*q.x + " " + 100*q.y + " " + -100*q.z, lines.get(child + 1));
        // Captures names like t0.jpg; the loop expects two of them and requires each file to
        // decode as an image.
        Matcher url = Pattern.compile("url \"(t\\d+\\.jpg)\"").matcher(text);
        for (int i = 0; i < 2; i++) {
            assertTrue(url.find());
            assertNotNull(ImageIO.read(new File(dir + url.group(1))));
        }
    }
    @Test
    public void exportThenImportAsgBringsTheSameModelsBack() throws Exception {
        // Without mesh data, so only the hierarchy, counts and transforms must survive the ASG
        // format.
        List<String> before = tree(false);
        String file = tmp.newFile("m.asg").getPath();
        t.exportToAlice(file);
        t.importFromAlice(file);
        // A different object at index 0 shows the models were rebuilt from the file, not left in
        // place.
        assertNotSame(body, JaliceTeddy.models.elementAt(0));
        assertEquals(before, tree(false));
    }
    /** The skin meshes' vertices, triangles, seams and sharps come back as they were. */
    @Test
    public void saveThenOpenObjBringsTheSameTreeWithSeamsAndSharps() throws Exception {
        for (Model m : new Model[] { body, part }) {
            Polyhedron h = m.subdivMesh.skin_mesh;
            // Marks the same edge numbers in both skins so the seam and sharp lists are non-empty
            // and a round trip has something to lose.
            h.edges[0].sharp = h.edges[7].sharp = true;
            h.edges[3].seam = true;
        }
        List<String> before = tree(true);
        for (int i : new int[] { 3, 4, 8, 9 }) assertFalse(before.get(i).isEmpty());	// seams, sharps
        String file = tmp.newFile("m.obj").getPath();
        ObjFile.save(body, file);
        // Clearing before loading ensures that every model compared afterwards came from the file.
        t.clear();
        t.load(file);
        assertNotSame(body, JaliceTeddy.models.elementAt(0));
        assertEquals(before, tree(true));
    }
    @Test
    public void aSaveOntoAFullDiskIsReportedAsFailed() throws Exception {
        // Both target names link to /dev/full, where writes fail for lack of space; this needs a
        // Unix system that allows symbolic links.
        for (String name : new String[] { "m.wrl", "m.obj" }) Files.createSymbolicLink(new File(tmp.getRoot(), name).toPath(), Paths.get("/dev/full"));
        // VRML saving reports the failure through its return value.
        assertFalse(VrmlConv.saveToVrml(body, tmp.getRoot() + File.separator, "m.wrl"));
        // ObjFile.save reports only by printing, so standard output is captured and restored in
        // finally even if save throws.
        PrintStream out = System.out;
        ByteArrayOutputStream said = new ByteArrayOutputStream();
        System.setOut(new PrintStream(said, true));
        try {
            ObjFile.save(body, tmp.getRoot() + File.separator + "m.obj");
        } finally {
            System.setOut(out);
        }
        // Passing the captured text as the message shows what was printed if the check fails.
        assertTrue(said.toString(), said.toString().contains("Error in ObjFile.save()"));
    }
    /**
     * The timeout ends the test if the modal dialog is never answered.
     */
    @Test(timeout = 20000)
    public void saveVrmlWhilePaintingGivesThePaintingTextureBack() {
        // The painter installs its own diffuse map, different from modelTexture, as the next
        // assertion confirms.
        assertTrue(t.start_painter());
        TextureMap painting = body.modelAppearance.getDiffuseColorMap();
        assertNotSame(body.modelTexture, painting);
        // Every 300 ms it looks for a showing FileDialog, fills in the directory and name, and
        // hides it, which ends the modal wait.
        Thread user = new Thread(() -> {	// the user picks p.wrl in the dialog
            try {
                while (true) {
                    Thread.sleep(300);
                    for (Window w : Window.getWindows()) if (w instanceof FileDialog && w.isShowing()) {
                        ((FileDialog)w).setDirectory(tmp.getRoot() + File.separator);
                        ((FileDialog)w).setFile("p.wrl");
                        w.setVisible(false);
                    }
                }
            } catch (InterruptedException e) {}
        });
        user.start();
        // Blocks until the dialog has been hidden.
        t.saveVrml();
        // Interrupting during sleep throws InterruptedException, which ends the polling loop.
        user.interrupt();
        assertTrue(new File(tmp.getRoot(), "p.wrl").exists());
        // Whatever the save sets on the appearance meanwhile, it must end with the painting
        // texture.
        assertSame(painting, body.modelAppearance.getDiffuseColorMap());
        t.stop_painter();
    }
    @Test
    public void storeBitmapWritesTheViewAtTheSizeTyped() throws Exception {
        Snapshot s = new Snapshot();
        s.widthText.setText("300");
        s.heightText.setText("200");
        // Given without an extension; the check below reads v.png.
        s.fileNameText.setText(tmp.getRoot() + File.separator + "v");
        s.buttonPressed("GO");
        BufferedImage b = ImageIO.read(new File(tmp.getRoot(), "v.png"));
        assertEquals(300, b.getWidth());
        assertEquals(200, b.getHeight());
        // Pixel (150, 100) is the centre of the 300x200 image and the corner is background, so
        // equal colours would mean an empty view.
        assertNotEquals(b.getRGB(0, 0), b.getRGB(150, 100));	// the body, on the background
        // a non-number fails before the view is paused: the view goes on rendering
        s.widthText.setText("abc");
        // The parse failure propagates out of buttonPressed.
        try { s.buttonPressed("GO"); fail(); } catch (NumberFormatException e) {}
        // The view still renders, so the failed attempt left it running.
        assertTrue(JaliceTeddy.jaliceFrame.renderTarget.render());
        s.dispose();
    }
}
