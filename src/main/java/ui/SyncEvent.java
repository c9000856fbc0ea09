/*
 * Declares one callback through which a queued event object is handed back for handling.
 */
package ui;

public interface SyncEvent{
    public void processEvent(Object o);
}
