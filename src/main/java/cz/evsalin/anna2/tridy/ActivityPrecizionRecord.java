/*
 * Plain mutable holder for one scored entry: a time, points, a right count and a float precision,
 * all set by the constructor.
 */
package cz.evsalin.anna2.tridy;

public class ActivityPrecizionRecord {
    public long time;
    public long points;
    public long right;
    public float percentPrecizion;

    public ActivityPrecizionRecord(long time, long points, long right, float percentPrecizion) {
        this.time = time;
        this.points = points;
        this.right = right;
        this.percentPrecizion = percentPrecizion;
    }
}
