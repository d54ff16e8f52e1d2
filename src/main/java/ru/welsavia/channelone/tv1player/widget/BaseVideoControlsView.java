/*
 * A RelativeLayout base for player control panels that implements VideoPanel. It tracks a logical
 * visible flag and mirrors show and hide onto a toolbar listener. It turns touch input (phone
 * mode) or key input (TV mode) into start, continue and stop interaction callbacks on an actions
 * listener. Both listeners fall back to shared empty instances, so callbacks run without null
 * checks. Subclasses bind their views in an overridden initialize(), which runs from
 * onFinishInflate. Many VideoPanel methods here are empty hooks for subclasses.
 */
package ru.welsavia.channelone.tv1player.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import ru.welsavia.channelone.tv1player.entities.Subtitle;
import ru.welsavia.channelone.tv1player.player.VideoPanel;
import ru.welsavia.channelone.tv1player.util.Loggi;

class BaseVideoControlsView extends RelativeLayout implements VideoPanel {

    /**
     * Replaced through setActionsListener, and reset to the empty listener by release().
     */
    protected Actions actionsListener = VideoPanel.emptyActionsListener;

    protected ValvoroPlayerToolbarListener valvoroPlayerToolbarListener = VideoPanel.emptyVitirnaToolbarListener;

    /**
     * Logical panel visibility returned by isVisible(). It is set by each show*State method and
     * cleared by hide(), separately from the View visibility that show() and gone() change.
     */
    private boolean isVisible = false;

    /**
     * Picks the input mode. True means key events drive the interaction callbacks and touch
     * tracking is skipped. False means touches are tracked and initialize() makes the view
     * focusable and clickable.
     */
    protected boolean isTvPlayer = false;

    public BaseVideoControlsView(Context context) {
        super(context);
    }

    public BaseVideoControlsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseVideoControlsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public BaseVideoControlsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * called when all views are inflated
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs once children exist, so subclass findViewById calls succeed. Because initialize()
        // reads isTvPlayer, isTvPlayer(true) must be called before inflation finishes to keep the
        // phone-mode focus setup from being applied.
        initialize();

    }

    protected void initialize() {
        if (!isTvPlayer) {
            setFocusable(true);
            setFocusableInTouchMode(true);
            setClickable(true);
        }

        // System touch slop in pixels. It is the movement threshold beyond which a gesture stops
        // counting as a click.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public void setSubtitle(Subtitle subtitle) {

    }

    @Override
    public void hasSubtitles(boolean hasSubtitles) {

    }

    @Override
    public void showStopState() {
        isVisible = true;
        if (valvoroPlayerToolbarListener != null) valvoroPlayerToolbarListener.show();
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void showSeekState() {
        isVisible = true;
        if (valvoroPlayerToolbarListener != null) valvoroPlayerToolbarListener.show();
    }

    @Override
    public void showPauseState() {
        isVisible = true;
        if (valvoroPlayerToolbarListener != null) valvoroPlayerToolbarListener.show();
    }

    @Override
    public void showPlayState() {
        Loggi.d("ddd", "showPlayState " + this.getClass().getSimpleName());
        isVisible = true;
        if (valvoroPlayerToolbarListener != null) valvoroPlayerToolbarListener.show();
    }

    @Override
    public void showEmptyState() {
        isVisible = true;
        if (valvoroPlayerToolbarListener != null) valvoroPlayerToolbarListener.show();

    }

    @Override
    public void setToolbarControl(ValvoroPlayerToolbarListener valvoroPlayerToolbarListener) {
        // A null argument restores the empty listener, so the null checks in the show and hide
        // methods never see null.
        if (valvoroPlayerToolbarListener != null)
            this.valvoroPlayerToolbarListener = valvoroPlayerToolbarListener;
        else
            this.valvoroPlayerToolbarListener = VideoPanel.emptyVitirnaToolbarListener;
    }

    @Override
    public void setActionsListener(VideoPanel.Actions actions) {
        if (actions != null)
            this.actionsListener = actions;
        else
            this.actionsListener = VideoPanel.emptyActionsListener;
    }

    @Override
    public void disable() {
        setEnabled(false);
    }

    @Override
    public void enable() {
        setEnabled(true);
    }

    @Override
    public void showMuteState(boolean isMute) {

    }

    @Override
    public void setBufferInfo(int buffer) {

    }

    @Override
    public void showNextButton() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void hideNextButton() {

    }

    @Override
    public void showPreviousButton() {

    }

    @Override
    public void hidePreviousButton() {

    }

    @Override
    public void release() {
        // Hides the view and detaches the caller's actions listener. The toolbar listener is kept.
        setVisibility(View.GONE);
        actionsListener = VideoPanel.emptyActionsListener;
    }

    @Override
    public void show() {
        setVisibility(View.VISIBLE);

    }

    @Override
    public void gone() {
        setVisibility(View.GONE);

    }

    @Override
    public void hide() {
        isVisible = false;
        if (valvoroPlayerToolbarListener != null) valvoroPlayerToolbarListener.hide();
    }

    @Override
    public boolean isVisible() {
        return isVisible;
    }

    @Override
    public void isTvPlayer(boolean isTvPlayer) {
        this.isTvPlayer = isTvPlayer;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // In TV mode every key event dispatched through the panel, including events for its
        // children, reports continued interaction before normal dispatch.
        if (isTvPlayer) actionsListener.onContinueInteractionWithPanel();

        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // In TV mode a key press reports start and then an immediate stop with isClick false. The
        // stop is sent whether or not the action is ACTION_DOWN.
        if (isTvPlayer) {
            if (event.getAction() == KeyEvent.ACTION_DOWN)
                actionsListener.onStartInteractionWithPanel();
            actionsListener.onStopInteractionWithPanel(false);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Touch tracking state for one gesture, reset on each ACTION_DOWN.
     */
    private boolean isClick;

    private float downX;

    private float downY;

    private float touchSlop;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Tracking runs before super dispatch, so it sees the gesture even when a child button
        // consumes it.
        if (!isTvPlayer) processTouchEvent(ev);

        return super.dispatchTouchEvent(ev);
    }

    /**
     * A down event records raw screen coordinates, assumes a click and reports start. A move event
     * drops the click once either axis reaches the slop. Up or cancel reports stop with the click
     * result. For example, with a slop of 24, a down at (100,100) and a move to (110,130) give 30,
     * so it is no longer a click. getAction() is compared unmasked, so secondary-pointer actions
     * match no branch.
     */
    protected void processTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            isClick = true;
            downX = event.getRawX();
            downY = event.getRawY();
            actionsListener.onStartInteractionWithPanel();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float maxDistance = calculateMaxDistance(event);
            if (maxDistance >= touchSlop) {
                isClick = false;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            actionsListener.onStopInteractionWithPanel(isClick);
        }
    }

    private float calculateMaxDistance(MotionEvent event) {
        // Takes the larger of the horizontal and vertical distances rather than the diagonal.
        return Math.max(Math.abs(downX - event.getRawX()), Math.abs(downY - event.getRawY()));
    }

}
