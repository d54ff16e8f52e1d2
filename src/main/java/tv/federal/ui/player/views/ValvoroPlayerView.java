/*
 * Declares the player screen's commands on top of the base player view, with a delivery strategy
 * for each method.
 */
package tv.federal.ui.player.views;

import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;
import moxy.viewstate.strategy.StateStrategyType;

import tv.federal.ui.base.views.BasePlayerView;
import tv.federal.ui.player.models.ProgramModel;

/**
 * Unannotated methods such as pausePlayer and resumePlayer run once; the annotated setters keep
 * only their latest call for views that attach later.
 */
@StateStrategyType(OneExecutionStateStrategy.class)
public interface ValvoroPlayerView extends BasePlayerView {
    @StateStrategyType(AddToEndSingleStrategy.class)
    void setProgram(ProgramModel programModel);

    @StateStrategyType(AddToEndSingleStrategy.class)
    void setNextSourceBtnVisibility(boolean isVisible);

    @StateStrategyType(AddToEndSingleStrategy.class)
    void onSetChannelLogo(String channelLogoUrl);

    @StateStrategyType(AddToEndSingleStrategy.class)
    @Override
    void onSetScale(Float scale);

    void pausePlayer();

    void resumePlayer();
}
