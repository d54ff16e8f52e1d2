/*
 * Contract between the subscriptions presenter and its view. By default, commands keep only their
 * latest call and replay it when a view attaches.
 */
package tv.federal.ui.subscriptions.views;

import java.util.List;

import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.StateStrategyType;

import tv.federal.ui.base.views.BaseView;
import tv.federal.ui.subscriptions.models.SubscriptionViewModel;

@StateStrategyType(AddToEndSingleStrategy.class)
public interface SubscriptionsView extends BaseView {

    /**
     * Receives the full list each time; the adapter replaces its data with a copy of it.
     */
    void onShowSubscriptions(List<SubscriptionViewModel> subscriptionViewModels);
}
