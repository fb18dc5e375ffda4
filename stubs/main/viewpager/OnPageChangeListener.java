// Stands for an AndroidX page-change listener interface (ViewPager's OnPageChangeListener by its
// methods' parameters; onPageScrolled without positionOffsetPixels) whose three methods MultiCallback
// implements as no-ops.
package viewpager;

public interface OnPageChangeListener {
    void onPageScrollStateChanged(int state);

    void onPageSelected(int position);

    void onPageScrolled(int position, float positionOffset);
}
