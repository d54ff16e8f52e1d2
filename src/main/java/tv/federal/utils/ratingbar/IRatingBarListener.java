package tv.federal.utils.ratingbar;

/**
 * Told the rating, 1 to 5, each time a star of the RatingBar is tapped.
 */
public interface IRatingBarListener {
    void onRatingSelected(int rating);
}
