/*
 * Mutable holder for a version string, two intervals, a classify count defaulting to 3, a current
 * classify index starting at -1, and an append-only list of ClassifyInterval entries, all filled
 * through the setters and addClassifyInterval.
 */
package gift;

import java.util.ArrayList;
import java.util.List;

import advert.ClassifyInterval;

public class GiftVersion {
    private String version;
    private long interval;
    private long subInterval;
    private int classifyCount = 3;
    private int currentClassify = -1;
    private final List<ClassifyInterval> classifyIntervals = new ArrayList<>();

    public void addClassifyInterval(ClassifyInterval interval) {
        classifyIntervals.add(interval);
    }

    public List<ClassifyInterval> getClassifyIntervals() {
        // Returns the backing list itself, so a caller's changes alter this object.
        return classifyIntervals;
    }

    public int getCurrentClassify() {
        return currentClassify;
    }

    public long getInterval() {
        return interval;
    }

    public int getClassifyCount() {
        return classifyCount;
    }

    public long getSubInterval() {
        return subInterval;
    }

    public String getVersion() {
        return version;
    }

    public void setCurrentClassify(int currentClassify) {
        this.currentClassify = currentClassify;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setClassifyCount(int classifyCount) {
        this.classifyCount = classifyCount;
    }

    public void setSubInterval(long subInterval) {
        this.subInterval = subInterval;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        // The text leaves out classifyCount and currentClassify, and it labels the list
        // mClassifyIntervalList.
        return "GiftVersion{" +
                "version='" + version + '\'' +
                ", interval=" + interval +
                ", subInterval=" + subInterval +
                ", mClassifyIntervalList=" + classifyIntervals +
                '}';
    }
}
