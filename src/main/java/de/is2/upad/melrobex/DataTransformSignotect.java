/*
 * Turns a list of pen-sample events into drawn line segments plus summary figures for the whole
 * signature. The constructor first builds point statistics, then walks every point in order and
 * joins each one to the one before it. A jump that the statistics mark as a pen lift adds to the
 * interruption count instead of a segment. The segment array and the info object are then read
 * through the getters.
 */
package de.is2.upad.melrobex;

import de.is2.sign.service.rest.json.JSONSignatureInfo;
import de.is2.sign.service.rest.json.JSONSignatureLine;
import de.is2.upad.logging.Log;
import de.melrobex.STPad.api.events.SignDataAddedEvent;
import de.melrobex.STPad.api.events.SignPoint;

import java.util.ArrayList;
import java.util.List;

public class DataTransformSignotect {

    private SignMathDataSignotect mathData;
    private JSONSignatureLine[] lines;
    private JSONSignatureInfo info = new JSONSignatureInfo();

    public DataTransformSignotect(List<SignDataAddedEvent> readData) {
        // The statistics must exist before conversion, because the pen-lift test reads their
        // average sample distance.
        this.mathData = new SignMathDataSignotect(readData);
        this.convert2is2Data(readData);
        Log.jlog.debug(this.mathData);

    }

    private void convert2is2Data(List<SignDataAddedEvent> data) {

        double distanceTraveled = 0;
        double time = 0;
        // last is kept across events, so the first point of each event is joined to the last point
        // of the one before it.
        SignPoint last = null;
        ArrayList<JSONSignatureLine> ret = new ArrayList<JSONSignatureLine>();
        this.info.setNumberOfInterruptions(0);
        for (SignDataAddedEvent readData : data) {
            for (SignPoint rec : readData.points) {
                if (last != null) {
                    double dist = Math.sqrt((rec.getX() - last.getX()) * (rec.getX() - last.getX()) + (rec.getY() - last.getY()) * (rec.getY() - last.getY()));
                    double timediff = rec.getTimestamp() - last.getTimestamp();
                    // a long jump after a pause counts as the pen being lifted, not as a line
                    if (dist > this.mathData.getAverageDistanceBetweenSamples() * 5 && timediff > 20) {
                        this.info.setNumberOfInterruptions(this.info.getNumberOfInterruptions() + 1);
                    } else {
                        distanceTraveled += dist;
                        // Only the gaps of drawn segments are added, so pauses at pen lifts do not
                        // lower the speed or the sample rate.
                        time += (rec.getTimestamp() - last.getTimestamp());
                        JSONSignatureLine line = new JSONSignatureLine();
                        line.setMx(last.getX());
                        line.setMy(last.getY());
                        line.setLx(rec.getX());
                        line.setLy(rec.getY());
                        line.setT((rec.getTimestamp() + last.getTimestamp()) / 2);
                        // Pressures are ints, so the midpoint is truncated: 3 and 4 give 3.
                        line.setPressure((rec.getPressure() + last.getPressure()) / 2);
                        ret.add(line);
                    }
                }
                last = rec;
            }
        }
        this.lines = ret.toArray(new JSONSignatureLine[]{});

        this.info.setDistanceTraveled(distanceTraveled);
        // Timestamps are treated as milliseconds. With no drawn segment, time is 0, and these
        // double divisions give NaN or Infinity rather than throwing.
        this.info.setMetersPerSecond(distanceTraveled / (time / 1000));
        // The sample count includes points on either side of a pen lift, though their gaps are
        // left out of time.
        this.info.setSamplesPerSecond(this.mathData.getSamples() / (time / 1000));
        this.info.setTime((int) time);

    }

    public JSONSignatureLine[] getLines() {
        return lines;
    }

    public JSONSignatureInfo getInfo() {
        return info;
    }
}
