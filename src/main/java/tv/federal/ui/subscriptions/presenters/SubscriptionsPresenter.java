/*
 * Holds the list of subscriptions behind the screen and answers its clicks. When the first view
 * attaches, it sets the list and sends it to the view state. Later clicks arrive as adapter
 * positions and are checked against the same list.
 */
package tv.federal.ui.subscriptions.presenters;

import android.app.Activity;

import java.util.Collections;
import java.util.List;

import moxy.InjectViewState;

import tv.federal.ui.base.presenters.BasePresenter;
import tv.federal.ui.subscriptions.models.SubscriptionViewModel;
import tv.federal.ui.subscriptions.views.SubscriptionsView;

@InjectViewState
public class SubscriptionsPresenter extends BasePresenter<SubscriptionsView> {

    private List<SubscriptionViewModel> subscriptionViewModels;

    @Override
    protected void onFirstViewAttach() {
        super.onFirstViewAttach();

        // Starts with an immutable empty list and sends it to the view. The view state keeps this
        // command so it can be replayed to views that attach later.
        subscriptionViewModels = Collections.emptyList();
        getViewState().onShowSubscriptions(subscriptionViewModels);
    }

    public void provideSubscribeClick(Activity activity, int position) {
        // Accepts only indices 0 to size-1. While the list is empty, size-1 is -1, so every
        // position is rejected, including NO_POSITION (-1).
        if (position >= 0 && position <= subscriptionViewModels.size() - 1) {
            SubscriptionViewModel activeSubscription = subscriptionViewModels.get(position);
            String productId = activeSubscription.getProductId();
        }
    }
}
