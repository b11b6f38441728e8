/*
 * Turns millisecond durations into numeric strings in a chosen output unit. A duration can be
 * measured from baseTime shifted by offset, or taken from a separately stored current time. Both
 * paths go through formatDuration, which clamps the input to between zero and one day before
 * scaling it.
 */
package app.timing;

import java.util.concurrent.TimeUnit;

import app.math.MathUtils;

public class TimeFormatter{
    public long baseTime;
    public final TimeUnit unit;
    public long offset;
    /**
     * Stays 0 until setCurrentTime is called, because the constructor never sets it.
     */
    public long currentTime;


    public TimeFormatter(TimeUnit unit, long baseTime) {
        this.baseTime = baseTime;
        this.unit = unit;
        this.offset = 0;
    }
    public String formatCurrent() {
        return formatDuration(currentTime);
    }
    /**
     * Time elapsed since baseTime, shifted by offset. For example, time 1500 with base 1000 and
     * offset 200 gives 700 ms.
     */
    public String formatRelative(long time) {
        return formatDuration(time - baseTime + offset);
    }
    public long getCurrentTime() {
        return currentTime;
    }
    /**
     * Input is in milliseconds. For example, 90000 with MINUTES gives 90000/1000/60 = 1.5. A null
     * unit, or any unit without a case here, keeps the millisecond value.
     */
    public String formatDuration(long duration) {
        try {
            if (duration < 0) {
                return String.valueOf(0);
            } else if (duration > 24 * 60 * 60 * 1000) {// durations longer than one day are capped
                return formatDuration(24 * 60 * 60 * 1000);
            }
            float result = duration;
            if (unit != null) {
                switch (unit) {
                    case MILLISECONDS:
                        break;
                    case SECONDS:
                        result = duration / 1000f;
                        break;
                    case MINUTES:
                        result = duration / 1000f / 60;
                        break;
                    case HOURS:
                        result = duration / 1000f / 60 / 60;
                        break;
                }
            }
            return result < 0 ? String.valueOf(0) : String.valueOf(MathUtils.round(result, 3));
        }catch (Exception e){
            // Any failure produces "0", the same result as a negative duration.
            return String.valueOf(0);
        }
    }
    public long getOffset() {
        return offset;
    }
    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }
    public long getBaseTime() {
        return baseTime;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public void setBaseTime(long baseTime) {
        this.baseTime = baseTime;
    }
}
