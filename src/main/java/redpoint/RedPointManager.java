package redpoint;

import com.drasavik.vidtubeapp.util.PrefsUtils;

/**
 * Remembers, per red-point type, whether its badge should show. MainActivity clears types 1 and
 * 2 whenever it resumes.
 */
public class RedPointManager {

    private static final RedPointManager instance = new RedPointManager();

    public static RedPointManager getInstance() {
        return instance;
    }

    public void setRedPoint(int type, boolean show) {
        PrefsUtils.getPrefs().edit().putBoolean("red_point_" + type, show).apply();
    }
}
