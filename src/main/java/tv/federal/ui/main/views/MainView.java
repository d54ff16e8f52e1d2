/*
 * Declares the main screen's view commands. The strategy on the interface makes each one run once,
 * and each is held in the queue while no view is attached.
 */
package tv.federal.ui.main.views;

import moxy.viewstate.strategy.OneExecutionStateStrategy;
import moxy.viewstate.strategy.StateStrategyType;

import tv.federal.data.responses.Channels;
import tv.federal.ui.base.views.BaseView;

@StateStrategyType(OneExecutionStateStrategy.class)
public interface MainView extends BaseView {

    void onShowChannelsFragment(Channels channels, int channelIdToOpen);

    void onShowProgramFragment(Channels channels);

    void onShowFeedbackDialog();

    @StateStrategyType(OneExecutionStateStrategy.class)
    void onShowRatingDialog();

    void onOpenAppStore();

    void onSendFeedback(String subject, String userIP, String userLocation);

}
