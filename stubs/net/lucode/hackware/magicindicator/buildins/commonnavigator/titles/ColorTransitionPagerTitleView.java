// Stand-in for MagicIndicator (not served by the Maven registry): only the members this app calls.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

/**
 * A centred single-line title whose text takes the selected colour while it is the selected title
 * and the normal colour otherwise. Both colours start as the text view's own text colour.
 */
public class ColorTransitionPagerTitleView extends TextView implements IPagerTitleView {

    private int normalColor;
    private int selectedColor;
    private boolean titleSelected;

    public ColorTransitionPagerTitleView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setSingleLine();
        normalColor = getCurrentTextColor();
        selectedColor = getCurrentTextColor();
    }

    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
        updateTextColor();
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
        updateTextColor();
    }

    @Override
    public void onSelected() {
        titleSelected = true;
        updateTextColor();
    }

    @Override
    public void onDeselected() {
        titleSelected = false;
        updateTextColor();
    }

    private void updateTextColor() {
        setTextColor(titleSelected ? selectedColor : normalColor);
    }
}
