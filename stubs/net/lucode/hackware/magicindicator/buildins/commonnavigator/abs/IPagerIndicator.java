// Stand-in for MagicIndicator (not served by the Maven registry): only the members this app calls.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.graphics.Rect;

import java.util.List;

/**
 * The indicator of a CommonNavigator. Implementations must be Views; the navigator lays them out
 * over its whole area, behind the titles.
 */
public interface IPagerIndicator {

    /**
     * Gives the bounds of every title, in order, in the navigator's (and so the indicator's)
     * coordinates. Called after each layout of the navigator.
     */
    void onTitleBoundsChanged(List<Rect> titleBounds);

    /** Same meaning as ViewPager2.OnPageChangeCallback.onPageScrolled. */
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);
}
