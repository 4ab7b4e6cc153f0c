/*
 * Holds the chosen star count and repaints five star views to match it. switchRate stores the
 * value and then repaints, so getRate and the visible stars stay in step. Stars up to the count
 * show the enabled drawable and the rest show the disabled one.
 */
package cards.davno.frames.ui.base.app_rate;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import cards.davno.frames.R;

public class Rate {
    private ImageView star_1;
    private ImageView star_2;
    private ImageView star_3;
    private ImageView star_4;
    private ImageView star_5;
    /**
     * Each drawable instance is shared by several views at once.
     */
    private Drawable enabledStar;
    private Drawable disabledStar;

    /**
     * 0 means no stars chosen, which AppRatePopup treats as no rating.
     */
    private int rate = 0;

    /**
     * Loads both drawables once, so each repaint only swaps references.
     */
    Rate(Resources resources,
         ImageView star_1, ImageView star_2, ImageView star_3, ImageView star_4, ImageView star_5) {
        this.star_1 = star_1;
        this.star_2 = star_2;
        this.star_3 = star_3;
        this.star_4 = star_4;
        this.star_5 = star_5;
        //noinspection deprecation
        enabledStar = resources.getDrawable(R.drawable.star_enabled);
        //noinspection deprecation
        disabledStar = resources.getDrawable(R.drawable.star_disabled);
    }

    int getRate() {
        return rate;
    }

    /**
     * Example: switchRate(3) lights stars 1 to 3 and dims 4 and 5.
     */
    void switchRate(int rate) {
        this.rate = rate;
        changeStars(rate);
    }

    private void changeStars(int stars) {
        // There is no default case, so a value outside 0 to 5 is stored but leaves the images as
        // they were.
        switch (stars) {
            case 0:
                star_1.setImageDrawable(disabledStar);
                star_2.setImageDrawable(disabledStar);
                star_3.setImageDrawable(disabledStar);
                star_4.setImageDrawable(disabledStar);
                star_5.setImageDrawable(disabledStar);
                break;
            case 1:
                star_1.setImageDrawable(enabledStar);
                star_2.setImageDrawable(disabledStar);
                star_3.setImageDrawable(disabledStar);
                star_4.setImageDrawable(disabledStar);
                star_5.setImageDrawable(disabledStar);
                break;
            case 2:
                star_1.setImageDrawable(enabledStar);
                star_2.setImageDrawable(enabledStar);
                star_3.setImageDrawable(disabledStar);
                star_4.setImageDrawable(disabledStar);
                star_5.setImageDrawable(disabledStar);
                break;
            case 3:
                star_1.setImageDrawable(enabledStar);
                star_2.setImageDrawable(enabledStar);
                star_3.setImageDrawable(enabledStar);
                star_4.setImageDrawable(disabledStar);
                star_5.setImageDrawable(disabledStar);
                break;
            case 4:
                star_1.setImageDrawable(enabledStar);
                star_2.setImageDrawable(enabledStar);
                star_3.setImageDrawable(enabledStar);
                star_4.setImageDrawable(enabledStar);
                star_5.setImageDrawable(disabledStar);
                break;
            case 5:
                star_1.setImageDrawable(enabledStar);
                star_2.setImageDrawable(enabledStar);
                star_3.setImageDrawable(enabledStar);
                star_4.setImageDrawable(enabledStar);
                star_5.setImageDrawable(enabledStar);
                break;
        }
    }
}
