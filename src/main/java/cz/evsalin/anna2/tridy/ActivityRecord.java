/*
 * Mutable record of one activity entry: a time, a duration and two boolean flags, all public and
 * set by the constructor.
 */
package cz.evsalin.anna2.tridy;

public class ActivityRecord {
    public long time;
    public long duration;
    public boolean game;
    public boolean cam;

    public ActivityRecord(long time, long duration, boolean game, boolean cam) {
        this.time = time;
        this.duration = duration;
        this.game = game;
        this.cam = cam;
    }
}
