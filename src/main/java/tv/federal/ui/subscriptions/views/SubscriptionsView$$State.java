package tv.federal.ui.subscriptions.views;

import java.util.List;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;

import tv.federal.ui.subscriptions.models.SubscriptionViewModel;

public class SubscriptionsView$$State extends MvpViewState<SubscriptionsView> implements SubscriptionsView {

  @Override
  public void onShowSubscriptions(List<SubscriptionViewModel> subscriptionViewModels) {
    OnShowSubscriptionsCommand onShowSubscriptionsCommand = new OnShowSubscriptionsCommand(subscriptionViewModels);
    // Recorded before the view check, so the list is replayed to views that attach later even when
    // none is attached now.
    viewCommands.beforeApply(onShowSubscriptionsCommand);

    if (hasNotView()) return;

    for(SubscriptionsView view : views) {
      view.onShowSubscriptions(subscriptionViewModels);
    }

    viewCommands.afterApply(onShowSubscriptionsCommand);
  }

  /**
   * Keeps the list reference as given; the adapter makes its own copy on update.
   */
  public class OnShowSubscriptionsCommand extends ViewCommand<SubscriptionsView> {
    public final List<SubscriptionViewModel> subscriptionViewModels;

    OnShowSubscriptionsCommand(List<SubscriptionViewModel> subscriptionViewModels) {
      super("onShowSubscriptions", AddToEndSingleStrategy.class);
      this.subscriptionViewModels = subscriptionViewModels;
    }

    @Override
    public void apply(SubscriptionsView mvpView) {
      mvpView.onShowSubscriptions(subscriptionViewModels);
    }
  }
}
