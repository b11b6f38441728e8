/*
 * Groups six public int counters, each with an increment method, plus setters for pending and
 * speed. Callers may also read or write the fields directly, and all start at 0.
 */
package event;

public class DownloadCounters {
    public int total;
    public int pending;
    public int speed;
    public int completed;
    public int paused;
    public int failed;

    public void incrementPending() {
        pending++;
    }

    public void incrementFailed() {
        failed++;
    }

    public void incrementSpeed() {
        speed++;
    }

    public void incrementTotal() {
        total++;
    }

    public void incrementCompleted() {
        completed++;
    }

    public void setPending(int pending) {
        this.pending = pending;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public void incrementPaused() {
        paused++;
    }
}
