/*
 * Returns the wall-clock time in milliseconds since the epoch through an instance method that a
 * subclass can override.
 */
package app.settings2;

public class CurrentTimeProvider {
    public long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }
}
