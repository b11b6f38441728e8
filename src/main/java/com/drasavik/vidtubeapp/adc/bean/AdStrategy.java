/*
 * Describes when a space may request ads: a list of load numbers (ranks) and a per-step interval,
 * with lookups for the next rank and the time gap to it. Every lookup uses indexOf, so each
 * assumes sortRank has run, and a duplicate rank resolves to its first position.
 */
package com.drasavik.vidtubeapp.adc.bean;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class AdStrategy implements Serializable {
    private long intervalTime;
    private List<Integer> requestRank;

    public long getIntervalTime() {
        return intervalTime;
    }

    public void setIntervalTime(long intervalTime) {
        this.intervalTime = intervalTime;
    }

    public void setRequestRank(List<Integer> requestRank) {
        this.requestRank = requestRank;
    }

    public List<Integer> getRequestRank() {
        return requestRank;
    }

    //时间差
    public long getSectionTime(int nthStartLoad) {
        if (requestRank == null || requestRank.isEmpty()) return -1;
        if (nthStartLoad == 0) return 0;
        
        int currentIndex = requestRank.indexOf(nthStartLoad);
        if (currentIndex < 0 || currentIndex >= requestRank.size() - 1) {
            return -1;
        }
        // With ranks [1, 3, 6] and interval 10, load 3 gives (6 - 3) * 10 = 30; load 6 is the last
        // rank and gives -1, as does any load not in the list.
        return (requestRank.get(currentIndex + 1) - requestRank.get(currentIndex)) * intervalTime;
    }

    //当前轴点是否还有下一个rank
    public boolean hasFutureRank(int currentRank) {
        if (requestRank == null || requestRank.isEmpty()) return false;
        int index = requestRank.indexOf(currentRank);
        // Agrees with nextRank: true exactly when nextRank would return a rank rather than -1.
        return index != -1 && index < requestRank.size() - 1;
    }

    //当前轴点的下一个rank
    public int nextRank(int currentRank) {
        if (requestRank == null || requestRank.isEmpty()) return -1;
        int index = requestRank.indexOf(currentRank);
        return (index >= 0 && index < requestRank.size() - 1) ? requestRank.get(index + 1) : -1;
    }

    /**
     * 对 requestRank 列表进行排序，确保始终是升序。
     */
    public void sortRank() {
        if (requestRank != null) {
            Collections.sort(requestRank);
        }
    }
}
