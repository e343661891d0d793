/*
 * Mutable value holder for one recorded button touch: a tag, the touch time and an interval
 * length. equals and hashCode both use all three fields, so two records with the same values match
 * and hash alike in collections.
 */
package com.quarino.javabean;

public class DrumRecordBean {
    private String buttonTag;
    private long touchTime;
    private long intervalLength;

    public DrumRecordBean() {

    }

    public DrumRecordBean(String buttonTag, long touchTime, long intervalLength) {
        this.buttonTag = buttonTag;
        this.touchTime = touchTime;
        this.intervalLength = intervalLength;
    }

    public String getButtonTag() {
        return buttonTag;
    }

    public void setButtonTag(String buttonTag) {
        this.buttonTag = buttonTag;
    }

    public long getTouchTime() {
        return touchTime;
    }

    public void setTouchTime(long touchTime) {
        this.touchTime = touchTime;
    }

    public long getIntervalLength() {
        return intervalLength;
    }

    public void setIntervalLength(long intervalLength) {
        this.intervalLength = intervalLength;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DrumRecordBean that = (DrumRecordBean) o;

        // The two longs are compared first; buttonTag is compared null-safely, and two null tags
        // count as equal.
        if (touchTime != that.touchTime) return false;
        if (intervalLength != that.intervalLength) return false;
        return buttonTag != null ? buttonTag.equals(that.buttonTag) : that.buttonTag == null;
    }

    @Override
    public int hashCode() {
        int result = buttonTag != null ? buttonTag.hashCode() : 0;
        // Folds the 64-bit long into an int by XORing its high and low halves, e.g. touchTime
        // 4294967296 (2^32) becomes 4294967297 after the XOR and casts to 1, so the high bits
        // still change the hash.
        result = 31 * result + (int) (touchTime ^ (touchTime >>> 32));
        result = 31 * result + (int) (intervalLength ^ (intervalLength >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "DrumRecordBean{" +
                "buttonTag='" + buttonTag + '\'' +
                ", touchTime=" + touchTime +
                ", intervalLength=" + intervalLength +
                '}';
    }
}
