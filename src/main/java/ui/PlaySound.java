/*
 * Plays, loops and stops sound files from the sounds folder of the working directory. Each clip is
 * loaded on its first play or loop and cached in a shared list, keyed by file name. Later calls
 * reuse the cached clip.
 */
package ui;

import java.applet.Applet;
import java.applet.AudioClip;
import java.net.URL;
import java.util.Vector;

public class PlaySound {

    // entries are {filename, AudioClip} pairs
    public static Vector audioClips = new Vector();

    /**
     * Affects only clips already cached; an unknown name does nothing.
     */
    public static void stop(String filename) {
	for (int i = 0; i < audioClips.size(); i++) {
	    Object[] object = (Object [])(audioClips.elementAt(i));
	    if ((((String)(object[0])).equals(filename))) {
		((AudioClip)(object[1])).stop();
		return;
	    }
	}
    }

    /**
     * The first play of "a.wav" loads it, plays it and caches it; the next play of "a.wav" finds
     * the entry and replays it without loading again.
     */
    public static void play(String filename) {
	for (int i = 0; i < audioClips.size(); i++) {
	    Object[] object = (Object [])(audioClips.elementAt(i));
	    if ((((String)(object[0])).equals(filename))) {
		((AudioClip)(object[1])).play();
		return;
	    }
	}

	try {
	    URL url =
		new URL("file:" + System.getProperty("user.dir") + "/sounds/" + filename);
	    AudioClip audioClip = Applet.newAudioClip(url);

	    audioClip.play();
	    Object[] object = new Object[]{filename, audioClip};
	    audioClips.addElement(object);
	} catch (Exception e) {
	    // On a load failure the error is printed and nothing is cached, so the next call tries to
	    // load again.
	    System.out.println("" + e);
	}
    }



    public static void loop(String filename) {
	for (int i = 0; i < audioClips.size(); i++) {
	    Object[] object = (Object [])(audioClips.elementAt(i));
	    if ((((String)(object[0])).equals(filename))) {
		((AudioClip)(object[1])).loop();
		return;
	    }
	}

	try {
	    URL url =
		new URL("file:" + System.getProperty("user.dir") + "/sounds/" + filename);
	    AudioClip audioClip = Applet.newAudioClip(url);

	    audioClip.loop();
	    Object[] object = new Object[]{filename, audioClip};
	    audioClips.addElement(object);
	} catch (Exception e) {
	    System.out.println("" + e);
	}
    }

}
