package ui;

/**
 * The refinement thread.
 */
public class MyThread extends Thread {
    /** Returns once run() has finished, at once when it already has. */
    public void wait_until_finish() {
        try {
            join();
        }
        catch (InterruptedException ie) {}
    }
}
