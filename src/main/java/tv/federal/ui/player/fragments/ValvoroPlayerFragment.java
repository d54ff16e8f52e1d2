/*
 * Shows one live channel in a player that is embedded as a child screen. newInstance packs the
 * channel id, name, logo, config URL and multi-source flag into arguments, and the presenter is
 * built from them. resumePlayer builds a fresh player fragment from the config URL and swaps it
 * into fl_container. Once that player reports init, onInitValvoroTVPlayer finds its controls,
 * wires the clicks, applies the mute flag and notifies the presenter. The presenter then drives
 * the screen through the ValvoroPlayerView callbacks, and pausePlayer stops the player and drops
 * it until the next resumePlayer.
 */
package tv.federal.ui.player.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.lang.reflect.Field;

import moxy.presenter.InjectPresenter;
import moxy.presenter.ProvidePresenter;

import ru.welsavia.channelone.tv1player.player.BufferingPlayerListener;
import ru.welsavia.channelone.tv1player.player.PlayerLiveFragmentBuilder;
import ru.welsavia.channelone.tv1player.player.VideoPanel;
import ru.welsavia.channelone.tv1player.player.VideoPlayer;
import ru.welsavia.channelone.tv1player.player.ValvoroTVPlayerFragment;
import ru.welsavia.channelone.tv1player.player.ValvoroTVPlayerListener;
import ru.welsavia.channelone.tv1player.player.ValvoroTvPlayerApi;
import ru.welsavia.channelone.tv1player.player.model.OrbitInfo;
import ru.welsavia.channelone.tv1player.widget.LiveStreamControlsView;
import ru.welsavia.channelone.tv1player.widget.ValvoroPlayerToolbarListener;

import tv.federal.BaseApplication;
import tv.federal.channels.R;
import tv.federal.ui.base.fragments.BaseFragment;
import tv.federal.ui.player.models.ProgramModel;
import tv.federal.ui.player.models.ValvoroPlayerChannel;
import tv.federal.ui.player.presenters.ValvoroPlayerPresenter;
import tv.federal.ui.player.views.PlayerContainerView;
import tv.federal.ui.player.views.ValvoroPlayerView;

public class ValvoroPlayerFragment extends BaseFragment implements ValvoroTVPlayerListener, ValvoroPlayerView, View.OnClickListener, ValvoroPlayerToolbarListener, BufferingPlayerListener {

    /**
     * Set only when the host activity implements PlayerContainerView; otherwise it stays null and
     * the next-source button does nothing.
     */
    private PlayerContainerView playerContainerView = null;

    @InjectPresenter
    ValvoroPlayerPresenter presenter;

    private TextView tvCurrent;
    private TextView tvNext;
    private ProgressBar pbCurrent;
    /**
     * The embedded player. It is assigned in createFragmentWithPlayer and cleared in pausePlayer,
     * and most view lookups go through its view, returning early when either is null.
     */
    private ValvoroTVPlayerFragment fragment;
    private ImageView btnFavorite;
    private ImageView btnVolume;
    /**
     * Received in onInitValvoroTVPlayer; it is null before that and again after pausePlayer.
     */
    private ValvoroTvPlayerApi playerApi;

    @NonNull
    private final FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(BaseApplication.getAppComponent().getContext());
    private LiveStreamControlsView liveStreamControlsView;
    /**
     * The local mute state. The volume button toggles it, onSaveInstanceState saves it under
     * "key_is_muted", and setVolume pushes it to the button and the player.
     */
    private boolean isMuted = false;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The callback pauses the player and disables itself before re-dispatching. Without
        // setEnabled(false), requireActivity().onBackPressed() would route straight back here and
        // never reach the default back handling.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (playerApi != null) {
                    playerApi.pause();
                }
                this.setEnabled(false);
                requireActivity().onBackPressed();
            }
        };

        // Registering with this fragment as the lifecycle owner ties the callback's removal to the
        // fragment being destroyed.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, callback);

        if (context instanceof PlayerContainerView) {
            playerContainerView = (PlayerContainerView) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_valvoro, container, false);
    }

    @Override
    public void onOrbitChanged(OrbitInfo orbitInfo) {

    }

    @Override
    public void onAdvertValvoroTVPlayer(boolean isAdvertPlaying) {

    }

    @Override
    public void onPausedAdvertValvoroTVPlayer() {

    }

    @Override
    public void onErrorValvoroTVPlayer(String message, VideoPlayer.ErrorCode errorCode) {

    }

    @Override
    public void bufferingStart() {
        Bundle bundle = new Bundle();
        // The channel name comes from the arguments that newInstance set.
        bundle.putString("channel", getArguments().getString("key_channel_name"));
        firebaseAnalytics.logEvent("buffering", bundle);
    }

    @Override
    public void bufferingEnd() {
    }

    @Override
    public void initBufferingStart() {
    }

    @Override
    public void initBufferingEnd() {

    }

    @Override
    public void onMute(boolean muted) {

    }

    @Override
    public void onTimelineChanged(long timeline) {

    }

    @Override
    public void onVideoResolutionChanged(int width, int height) {

    }

    @Override
    public void onInitValvoroTVPlayer(ValvoroTvPlayerApi playerApi) {
        this.playerApi = playerApi;
        // playerApi is stored before the view checks, so back handling and setVolume can still
        // reach the player when wiring is skipped.
        if (fragment == null) return;
        if (fragment.getView() == null) return;

        fragment.setPlayerViewFillType(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);
        liveStreamControlsView = fragment.getView().findViewById(R.id.live_stream_controls);
        // Routes the toolbar's play, pause, stop, quality and subtitle clicks to the empty
        // handlers below.
        liveStreamControlsView.setToolbarControl(this);

        fragment.getView().findViewById(R.id.btn_zoom_up).setOnClickListener(this);
        fragment.getView().findViewById(R.id.btn_zoom_down).setOnClickListener(this);

        tvCurrent = fragment.getView().findViewById(R.id.tv_current_program);
        tvNext = fragment.getView().findViewById(R.id.tv_next_program);
        pbCurrent = fragment.getView().findViewById(R.id.program_progress);

        btnFavorite = fragment.getView().findViewById(R.id.btn_favorite);
        btnFavorite.setOnClickListener(this);

        btnVolume = fragment.getView().findViewById(R.id.btn_volume);
        btnVolume.setOnClickListener(this);

        fragment.setPlayerViewFillType(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);

        // The presenter is notified only after the widgets above are assigned, so any view updates
        // it triggers find them non-null.
        presenter.providePlayerInit();
        // Applies the mute flag, whether restored or toggled before init, now that btnVolume and
        // playerApi exist.
        setVolume(isMuted);
        fragment.getView().findViewById(R.id.btn_next_source).setOnClickListener(this);

        if (this.playerApi != null) {
            this.playerApi.disableSubtitles();
        }
        show();
    }

    @Override
    public void hide() {
        if (fragment == null) return;
        View view = fragment.getView();
        if (view == null) return;
        // INVISIBLE, unlike GONE, keeps the controls' layout space, so hiding and showing does not
        // reflow the player view.
        view.findViewById(R.id.rl_top_controls).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.rl_bottom_controls).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.v_player_background).setVisibility(View.INVISIBLE);
    }

    @Override
    public void show() {
        if (fragment == null) return;
        View view = fragment.getView();
        if (view == null) return;
        view.findViewById(R.id.rl_top_controls).setVisibility(View.VISIBLE);
        view.findViewById(R.id.rl_bottom_controls).setVisibility(View.VISIBLE);
        view.findViewById(R.id.v_player_background).setVisibility(View.VISIBLE);
    }


    @Override
    public void onResume() {
        super.onResume();
        presenter.provideScreenResumed();
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.provideScreenPaused();
    }

    @Override
    public void setProgram(ProgramModel program) {
        // These widgets stay null until the player has initialised, so program updates that arrive
        // earlier are dropped.
        if (tvCurrent != null) tvCurrent.setText(program.getCurrent());
        if (tvNext != null) tvNext.setText(program.getNext());
        if (pbCurrent != null) {
            // The bar is made visible here, so it appears only after the first program update.
            pbCurrent.setVisibility(View.VISIBLE);
            pbCurrent.setProgress(program.getCurrentProgress());
        }
    }

    @ProvidePresenter
    ValvoroPlayerPresenter providePresenter() {
        // If an argument is missing, the id falls back to -1 and the multi-source flag to false.
        return new ValvoroPlayerPresenter(getArguments().getInt("key_channel_id", -1),
                getArguments().getString("key_channel_name"),
                getArguments().getString("key_channel_logo"),
                getArguments().getBoolean("key_has_more_sources", false)
        );
    }

    @Override
    public void pausePlayer() {
        // Both references are cleared only when playerApi was set. The stopped player fragment
        // stays in fl_container until the next createFragmentWithPlayer replaces it.
        if (playerApi != null) {
            playerApi.stop();
            playerApi = null;
            fragment = null;
        }
    }

    @Override
    public void onPlayClick() {

    }

    @Override
    public void onPauseClick() {

    }

    @Override
    public void onStopClick() {

    }

    @Override
    public void onQualityClick() {

    }

    @Override
    public void onSubtitlesButtonClick() {

    }

    // Keeps the controls panel open by notifying its private listener of an interaction
    private void fixClosingPanelWhenClick() {
        if (liveStreamControlsView != null) {
            try {
                // Reads the private field "actionsListener" declared in LiveStreamControlsView's
                // direct superclass. A missing field, or a null listener, throws; the exception is
                // caught and printed, and the panel then keeps its normal auto-close behaviour.
                Field field = LiveStreamControlsView.class.getSuperclass().getDeclaredField("actionsListener");
                field.setAccessible(true);
                VideoPanel.Actions listener = (VideoPanel.Actions) field.get(liveStreamControlsView);
                listener.onStartInteractionWithPanel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Ids not listed are ignored. Zoom and volume clicks keep the panel open first; favorite
        // and next-source clicks do not.
        switch (v.getId()) {
            case R.id.btn_zoom_up:
                fixClosingPanelWhenClick();
                presenter.provideZoomUpClick();
                break;
            case R.id.btn_zoom_down:
                fixClosingPanelWhenClick();
                presenter.provideZoomDownClick();
                break;
            case R.id.btn_favorite:
                presenter.provideFavoriteClick();
                break;
            case R.id.btn_volume:
                fixClosingPanelWhenClick();
                // With isMuted false, one click sets it true; setVolume then deactivates the
                // button and disables the player volume.
                isMuted = !isMuted;
                setVolume(isMuted);
                break;
            case R.id.btn_next_source:
                if (playerContainerView != null) {
                    playerContainerView.onNextClick(true);
                }
                break;
        }
    }

    @Override
    public void onSetChannelLogo(@NonNull String logoUrl) {
        if (fragment != null && fragment.getView() != null) {
            // The logo is loaded only once the player view exists, so calls made before init are
            // dropped.
            Glide.with(this)
                    .load(logoUrl)
                    .into((ImageView) fragment.getView().findViewById(R.id.iv_logo));
        }
    }

    public static ValvoroPlayerFragment newInstance(ValvoroPlayerChannel channel) {
        ValvoroPlayerFragment fragment = new ValvoroPlayerFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("key_channel_id", channel.getId());
        bundle.putString("key_channel_name", channel.getChannelName());
        bundle.putString("key_channel_logo", channel.getChannelLogo());
        // The config URL is read only by createFragmentWithPlayer and is not passed to the
        // presenter.
        bundle.putString("key_config_url", channel.getConfigUrl());
        bundle.putBoolean("key_has_more_sources", channel.getHasMoreSource());
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void resumePlayer() {
        createFragmentWithPlayer();
    }

    /**
     * Each call builds a new player. The listeners are attached before the transaction, so the
     * init and buffering callbacks of this instance reach this fragment.
     */
    private void createFragmentWithPlayer() {
        PlayerLiveFragmentBuilder playerFragmentBuilder = new PlayerLiveFragmentBuilder();
        playerFragmentBuilder.buildWithRemoteConfig(getArguments().getString("key_config_url"));
        playerFragmentBuilder.addCustomControlsResource(R.layout.valvoro_player_controller);

        fragment = playerFragmentBuilder.getResult();
        fragment.setValvoroTVPlayerListener(this);
        fragment.setBufferingPlayerListener(this);

        // The player is placed in fl_container through getFragmentManager() rather than a child
        // fragment manager, and replace() removes any earlier player fragment there.
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.fl_container, fragment).commit();
    }

    @Override
    public void setFavorite(boolean isFav) {
        if (btnFavorite != null)
            btnFavorite.setActivated(isFav);
    }

    /**
     * The button being activated means the sound is on. Both targets are null-checked, so a call
     * before init only takes effect through the repeat call in onInitValvoroTVPlayer.
     */
    public void setVolume(boolean isMuted) {
        if (btnVolume != null)
            btnVolume.setActivated(!isMuted);

        if (playerApi != null)
            playerApi.setVolumeEnabled(!isMuted);
    }

    @Override
    public void onSetScale(Float scale) {
        // Any exception, including a null fragment or view before init, is swallowed, so the scale
        // is lost. A scale of 1.5 enlarges the content frame 1.5 times about its pivot, which by
        // default is the centre.
        try {
            AspectRatioFrameLayout aspectRatioFrameLayout = fragment.getView().findViewById(R.id.exo_content_frame);
            aspectRatioFrameLayout.setScaleX(scale);
            aspectRatioFrameLayout.setScaleY(scale);

        } catch (Exception ignored) {
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            isMuted = savedInstanceState.getBoolean("key_is_muted");
            // On recreation btnVolume and playerApi are still null here, so only the flag is
            // restored. It is applied to the player in onInitValvoroTVPlayer.
            setVolume(isMuted);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restored in onCreate when the fragment is recreated.
        outState.putBoolean("key_is_muted", isMuted);
    }

    @Override
    public void setNextSourceBtnVisibility(boolean hasMoreSources) {
        if (fragment != null && fragment.getView() != null) {
            // GONE also removes the button's layout space, unlike the INVISIBLE used by hide.
            fragment.getView().findViewById(R.id.btn_next_source).setVisibility(hasMoreSources ? View.VISIBLE : View.GONE);
        }
    }
}
