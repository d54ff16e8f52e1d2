/*
 * A centered row of five checkable stars that acts as a rating picker. Each star reports its
 * clicks back to this bar, which checks the clicked star and all stars before it, unchecks the
 * rest, and then passes the 1-based rating to the listener if one is set.
 */
package tv.federal.utils.ratingbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class RatingBar extends LinearLayout implements View.OnClickListener {

    private IRatingBarListener ratingBarListener;
    private List<RatingStar> starList = new ArrayList<>(5);

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setGravity(Gravity.CENTER_HORIZONTAL);
        starList.add(new RatingStar(context));
        starList.add(new RatingStar(context));
        starList.add(new RatingStar(context));
        starList.add(new RatingStar(context));
        starList.add(new RatingStar(context));

        for (RatingStar star : starList) {
            star.setOnClickListener(this);
            addView(star);
        }
    }

    @Override
    public void onClick(View view) {
        if (view instanceof RatingStar) {
            // The position in the list gives the rating; for example, clicking the third star
            // gives index 2, so stars 0 to 2 are checked and the rating is 3. An index of -1 means
            // a star that is not in this bar.
            int idx = starList.indexOf(view);
            if (idx < 0) return;
            for (int i = 0; i < 5; i++) {
                if (i <= idx) {
                    starList.get(i).setChecked(true);
                } else {
                    starList.get(i).setChecked(false);
                }
            }
            // Without a listener, a click only updates the stars.
            if (ratingBarListener != null) {
                ratingBarListener.onRatingSelected(idx + 1);
            }
        }
    }

    public void setRatingBarListener(IRatingBarListener listener) {
        this.ratingBarListener = listener;
    }
}
