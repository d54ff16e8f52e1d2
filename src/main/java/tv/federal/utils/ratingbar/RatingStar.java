/*
 * A checkbox drawn as a star, with no background. It gets the rating-star selector drawable and a
 * tint list that uses one color for both checked and default states.
 */
package tv.federal.utils.ratingbar;

import android.content.Context;
import android.content.res.ColorStateList;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;
import androidx.core.widget.CompoundButtonCompat;

import tv.federal.channels.R;

public class RatingStar extends AppCompatCheckBox {
    public RatingStar(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        setBackground(null);
        setButtonDrawable(ContextCompat.getDrawable(context, R.drawable.selector_rating_star));
        // The empty state set matches any state, so it must stay last; the checked entry before it
        // is matched first.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_checked}, // checked
                new int[]{}                              // default
        };
        int[] colors = new int[]{
                ContextCompat.getColor(context, R.color.rate_dialog_star),
                ContextCompat.getColor(context, R.color.rate_dialog_star)
        };
        CompoundButtonCompat.setButtonTintList(this, new ColorStateList(states, colors));
    }
}
