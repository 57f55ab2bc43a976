/*
 * Computes, in a single pass over every point of every event, the bounding box, the pressure
 * range, the sample count, the duration, and the smallest and largest time and distance between
 * neighbouring points. Lombok generates a getter for each field and the toString used in logging.
 * Only interruptions has a setter, and the constructor never changes it.
 */
package de.is2.upad.melrobex;

import de.melrobex.STPad.api.events.SignDataAddedEvent;
import de.melrobex.STPad.api.events.SignPoint;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.util.List;

@Getter
@ToString
public class SignMathDataSignotect {

    private int minX = Integer.MAX_VALUE;
    private int maxX = Integer.MIN_VALUE;
    private int minY = Integer.MAX_VALUE;
    private int maxY = Integer.MIN_VALUE;
    private int minP = Integer.MAX_VALUE;
    private int maxP = Integer.MIN_VALUE;
    private int samples = 0;
    private int duration = 0;
    private float averageTimeBetweenSamples = 0f;
    /**
     * Float.MIN_VALUE is the smallest positive float, so with fewer than two points the max values
     * stay at that tiny number.
     */
    private float maxTimeBetweenSamples = Float.MIN_VALUE;
    private float minTimeBetweenSamples = Float.MAX_VALUE;
    private float averageDistanceBetweenSamples = 0f;
    private float minDistanceBetweenSamples = Float.MAX_VALUE;
    private float maxDistanceBetweenSamples = Float.MIN_VALUE;
    @Setter
    private float interruptions = 0;
    private int width = 0;
    private int height = 0;

    public SignMathDataSignotect(List<SignDataAddedEvent> data) {
        double distance = 0;
        SignPoint last = null;
        for (SignDataAddedEvent readData : data) {
            this.samples += readData.points.length;
            // Only each event's own span is added, so gaps between events are not counted: spans
            // 100–150 and 200–260 give 110. An event with no points throws here.
            this.duration += readData.points[readData.points.length - 1].getTimestamp() - readData.points[0].getTimestamp();
            for (SignPoint rec : readData.points) {
                this.minX = Math.min(this.minX, rec.getX());
                this.minY = Math.min(this.minY, rec.getY());
                this.minP = Math.min(this.minP, rec.getPressure());
                this.maxX = Math.max(this.maxX, rec.getX());
                this.maxY = Math.max(this.maxY, rec.getY());
                this.maxP = Math.max(this.maxP, rec.getPressure());
                if (last != null) {
                    // Unlike duration, this gap reaches across event boundaries, because last
                    // carries over.
                    this.minTimeBetweenSamples = Math.min(this.minTimeBetweenSamples, rec.getTimestamp() - last.getTimestamp());
                    this.maxTimeBetweenSamples = Math.max(this.maxTimeBetweenSamples, rec.getTimestamp() - last.getTimestamp());
                    double dist = Math.sqrt((rec.getX() - last.getX()) * (rec.getX() - last.getX()) + (rec.getY() - last.getY()) * (rec.getY() - last.getY()));
                    distance += dist;
                    this.minDistanceBetweenSamples = (float) Math.min(this.minDistanceBetweenSamples, dist);
                    this.maxDistanceBetweenSamples = (float) Math.max(this.maxDistanceBetweenSamples, dist);
                }
                last = rec;
            }
        }

        // The total is divided by the point count, not the gap count, so three points 10 apart in
        // total give about 3.33 rather than 5. An empty list gives 0/0, which is NaN.
        this.averageDistanceBetweenSamples = (float) (distance / this.samples);
        this.width = Math.abs(this.minX - this.maxX);
        this.height = Math.abs(this.minY - this.maxY);
        // The cast to float comes before the division, so the fraction is kept.
        this.averageTimeBetweenSamples = (float) this.duration / this.samples;
    }

}
