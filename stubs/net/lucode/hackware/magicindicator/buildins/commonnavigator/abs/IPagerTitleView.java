// Stand-in for MagicIndicator (not served by the Maven registry): only the members this app calls.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

/**
 * A title in a CommonNavigator. Implementations must be Views. The navigator tells each title
 * whether it is the selected one.
 */
public interface IPagerTitleView {

    void onSelected();

    void onDeselected();
}
