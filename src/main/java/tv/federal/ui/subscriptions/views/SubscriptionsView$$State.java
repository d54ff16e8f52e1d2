/*
 * Moxy view state for SubscriptionsView. Each call is recorded as a command, passed to any
 * attached views, and kept according to its strategy for views that attach later. Every method
 * follows the same order: build the command, let viewCommands.beforeApply store it, stop there if
 * no view is attached, call each view, and then call afterApply.
 */
package tv.federal.ui.subscriptions.views;

import java.util.List;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

import tv.federal.ui.subscriptions.models.SubscriptionViewModel;

public class SubscriptionsView$$State extends MvpViewState<SubscriptionsView> implements SubscriptionsView {

  @Override
  public void onShowError(String textError) {
    OnShowErrorCommand onShowErrorCommand = new OnShowErrorCommand(textError);
    // beforeApply runs before the no-view check. That way the command is queued even when nothing
    // is attached, and it is delivered once a view attaches.
    viewCommands.beforeApply(onShowErrorCommand);

    if (hasNotView()) return;

    for (SubscriptionsView view : views) {
      view.onShowError(textError);
    }

    // Under OneExecutionStateStrategy, afterApply drops the command after it has been delivered,
    // so an error is not shown again on reattach.
    viewCommands.afterApply(onShowErrorCommand);
  }

  @Override
  public void onShowError(int textErrorId) {
    // Overload for a resource id. It is its own command class but uses the same "onShowError" tag.
    OnShowError1Command onShowError1Command = new OnShowError1Command(textErrorId);
    viewCommands.beforeApply(onShowError1Command);

    if (hasNotView()) return;

    for (SubscriptionsView view : views) {
      view.onShowError(textErrorId);
    }

    viewCommands.afterApply(onShowError1Command);
  }

  @Override
  public void onShowSubscriptions(List<SubscriptionViewModel> subscriptionViewModels) {
    OnShowSubscriptionsCommand onShowSubscriptionsCommand = new OnShowSubscriptionsCommand(subscriptionViewModels);
    viewCommands.beforeApply(onShowSubscriptionsCommand);

    // With no views attached, only the stored command remains; attachment later replays it through
    // apply.
    if (hasNotView()) return;

    for(SubscriptionsView view : views) {
      view.onShowSubscriptions(subscriptionViewModels);
    }

    viewCommands.afterApply(onShowSubscriptionsCommand);
  }

  public class OnShowSubscriptionsCommand extends ViewCommand<SubscriptionsView> {
    public final List<SubscriptionViewModel> subscriptionViewModels;

    OnShowSubscriptionsCommand(List<SubscriptionViewModel> subscriptionViewModels) {
      // AddToEndSingleStrategy keeps only the latest command with this tag, so a reattached view
      // receives just the most recent list.
      super("onShowSubscriptions", AddToEndSingleStrategy.class);
      this.subscriptionViewModels = subscriptionViewModels;
    }

    @Override
    public void apply(SubscriptionsView mvpView) {
      mvpView.onShowSubscriptions(subscriptionViewModels);
    }
  }

  public class OnShowErrorCommand extends ViewCommand<SubscriptionsView> {
    public final String textError;

    OnShowErrorCommand(String textError) {
      // The error commands use OneExecutionStateStrategy, so each error reaches a view only once.
      super("onShowError", OneExecutionStateStrategy.class);
      this.textError = textError;
    }

    @Override
    public void apply(SubscriptionsView mvpView) {
      mvpView.onShowError(textError);
    }
  }

  public class OnShowError1Command extends ViewCommand<SubscriptionsView> {
    public final int textErrorId;

    OnShowError1Command(int textErrorId) {
      super("onShowError", OneExecutionStateStrategy.class);
      this.textErrorId = textErrorId;
    }

    @Override
    public void apply(SubscriptionsView mvpView) {
      mvpView.onShowError(textErrorId);
    }
  }
}
