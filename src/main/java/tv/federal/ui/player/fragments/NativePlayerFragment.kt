/*
 * Plays one native stream channel: it inflates the player layout, wires its controls and forwards
 * clicks, pause/resume, back presses and quality picks to a Moxy-injected NativePlayerPresenter.
 * The presenter calls back through the NativePlayerView methods to attach the ExoPlayer, scale the
 * picture, show program info, mute and favorite state, buffering and the next-source tooltip. The
 * presenter is built from the argument bundle that newInstance writes, so fragments are meant to
 * be created through it. Requests to switch source go up to the hosting activity when it
 * implements PlayerContainerView. The view callbacks use lateinit fields that are assigned in
 * onViewCreated.
 */
package tv.federal.ui.player.fragments

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import com.bumptech.glide.Glide
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.skydoves.balloon.ArrowConstraints
import com.skydoves.balloon.ArrowOrientation
import com.skydoves.balloon.Balloon
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter
import tv.federal.channels.R
import tv.federal.data.models.StreamQuality
import tv.federal.data.responses.NativeSource
import tv.federal.data.responses.Stats
import tv.federal.domain.entities.IChannel
import tv.federal.ui.base.fragments.BaseFragment
import tv.federal.ui.player.dialogs.QualitySettingsDialog
import tv.federal.ui.player.models.NativePlayerChannel
import tv.federal.ui.player.models.ProgramModel
import tv.federal.ui.player.presenters.NativePlayerPresenter
import tv.federal.ui.player.views.NativePlayerView
import tv.federal.ui.player.views.PlayerContainerView
import tv.federal.utils.Utils

class NativePlayerFragment : BaseFragment(),
    NativePlayerView,
    View.OnClickListener,
    QualitySettingsDialog.IQualityChangeListener {

    @InjectPresenter
    lateinit var presenter: NativePlayerPresenter

    /**
     * Set only when the hosting activity implements PlayerContainerView; otherwise it stays null
     * and next-source requests do nothing.
     */
    private var playerContainerView: PlayerContainerView? = null
    /**
     * Keeps the tooltip currently built for the next-source button so it can be dismissed when it
     * is replaced, hidden or its view is destroyed.
     */
    private var nextSourceBalloon: Balloon? = null

    private lateinit var playerView: StyledPlayerView
    private lateinit var btnVolume: ImageView
    private lateinit var btnFavorite: ImageView
    private lateinit var btnNextSource: ImageView
    private lateinit var pbCurrent: ProgressBar
    private lateinit var pbBuffering: ProgressBar
    private lateinit var flValvoroLogoContainer: FrameLayout
    private lateinit var tvCurrent: TextView
    private lateinit var tvNext: TextView

    override fun closeChannel() {
        activity?.finish()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registered with this fragment as lifecycle owner, so it is active only while the
        // fragment is at least started and is removed when it is destroyed.
        val callback: OnBackPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Disabling first lets the following onBackPressed reach the next callback or the
                // activity's default handling instead of coming back here.
                isEnabled = false
                presenter.stopPlayer()
                requireActivity().onBackPressed()
            }
        }
        requireActivity().onBackPressedDispatcher.addCallback(this, callback)
        if (context is PlayerContainerView) {
            playerContainerView = context
        }
    }

    override fun onAttachPlayerToView(exoPlayer: ExoPlayer) {
        playerView.player = exoPlayer
    }

    /**
     * A tap on the next-source button passes true to the container, while onNextSource, called
     * from the presenter, passes false.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.exo_play_pause -> presenter.providePlayPauseClick()
            R.id.btn_volume -> presenter.provideVolumeClick()
            R.id.qualityButton -> presenter.provideQualityClick()
            R.id.btn_zoom_up -> presenter.provideZoomUpClick()
            R.id.btn_zoom_down -> presenter.provideZoomDownClick()
            R.id.btn_next_source -> playerContainerView?.onNextClick(true)
            R.id.btn_favorite -> presenter.provideFavoriteClick()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_player, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A tooltip still shown would outlive its view
        nextSourceBalloon?.dismiss()
        nextSourceBalloon = null
    }

    override fun onNextSource() {
        playerContainerView?.onNextClick(false)
    }

    override fun onPause() {
        super.onPause()
        presenter.provideScreenPaused()
    }

    override fun onQualityChange(quality: StreamQuality) {
        presenter.provideQualityChanged(quality)
    }

    override fun onResume() {
        super.onResume()
        presenter.provideScreenResumed()
    }

    override fun onSetScale(scale: Float) {
        // If exo_content_frame is missing, the resulting exception is swallowed and the scale
        // stays as it was; a scale of 1.2 enlarges both axes by 20% around the frame's pivot.
        try {
            playerView.findViewById<AspectRatioFrameLayout>(R.id.exo_content_frame).apply {
                scaleX = scale
                scaleY = scale
            }
        } catch (ignored: Exception) {
        }
    }

    override fun onShowQualitySettings(isShow: Boolean) {
        playerView.findViewById<View>(R.id.qualityButton).isVisible = isShow
    }

    /**
     * Overlay views are looked up from the fragment root, and controller buttons from inside
     * playerView.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        playerView = view.findViewById(R.id.player)
        flValvoroLogoContainer = view.findViewById(R.id.fl_valvoro_logo_container)
        tvCurrent = view.findViewById(R.id.tv_current_program)
        tvNext = view.findViewById(R.id.tv_next_program)
        btnVolume = view.findViewById(R.id.btn_volume)
        pbCurrent = view.findViewById(R.id.program_progress)
        pbBuffering = view.findViewById(R.id.exo_buffering)
        btnNextSource = view.findViewById(R.id.btn_next_source)

        playerView.findViewById<View>(R.id.exo_play_pause).setOnClickListener(this)
        btnVolume.setOnClickListener(this)
        playerView.findViewById<View>(R.id.qualityButton).setOnClickListener(this)
        playerView.findViewById<View>(R.id.btn_zoom_up).setOnClickListener(this)
        playerView.findViewById<View>(R.id.btn_zoom_down).setOnClickListener(this)
        btnNextSource.setOnClickListener(this)

        pbBuffering.indeterminateDrawable.setColorFilter(
            Color.WHITE, PorterDuff.Mode.SRC_IN
        )

        // The controller hides after 2 seconds without interaction, and showController makes it
        // visible right away when the screen opens.
        playerView.controllerShowTimeoutMs = 2000
        playerView.showController()

        btnFavorite = view.findViewById(R.id.btn_favorite)
        btnFavorite.setOnClickListener(this)
    }

    /**
     * Missing arguments reach the presenter as nulls, with hasMoreSources defaulting to false.
     */
    @ProvidePresenter
    fun provide(): NativePlayerPresenter {
        return NativePlayerPresenter(
            arguments?.getParcelable<IChannel>(KEY_CHANNEL),
            arguments?.getParcelable<NativeSource>(KEY_SOURCE),
            arguments?.getParcelable<Stats>(KEY_STATS),
            arguments?.getBoolean(KEY_HAS_MORE_SOURCES, false) ?: false
        )
    }

    override fun setChannelLogo(logoUrl: String) {
        // Returns without loading anything when the layout has no iv_logo.
        val imageView = playerView.findViewById<ImageView>(R.id.iv_logo) ?: return
        Glide.with(this)
            .load(logoUrl)
            .into(imageView)
    }

    override fun setFavorite(isFavorite: Boolean) {
        btnFavorite.isActivated = isFavorite
    }

    override fun setMute(isMuted: Boolean) {
        // The activated state means sound is on, the inverse of isMuted.
        btnVolume.isActivated = !isMuted
    }

    override fun setProgram(programModel: ProgramModel) {
        tvCurrent.text = programModel.current
        tvNext.text = programModel.next
        // The progress bar becomes visible on the first program update and is not hidden again
        // here.
        pbCurrent.isVisible = true
        pbCurrent.progress = programModel.currentProgress
    }

    override fun setShowNextSourceTooltip(isShow: Boolean) {
        when {
            isShow -> {
                // Any earlier tooltip is dismissed and dropped first, so at most one is held at a
                // time.
                nextSourceBalloon?.dismiss()
                nextSourceBalloon = null

                // Builder fields are assigned directly, so the values are taken as raw pixels
                val builder = Balloon.Builder(requireContext()).apply {
                    arrowSize = 24
                    arrowOrientation = ArrowOrientation.BOTTOM
                    marginBottom = Utils.convertDpToPx(this@NativePlayerFragment.context, 14).toInt()
                    arrowConstraints = ArrowConstraints.ALIGN_ANCHOR
                    arrowVisible = true
                    text = "Нажми, если возникли\nпроблемы с трансляцией!"
                    backgroundColor = Color.WHITE
                    textColor = Color.BLACK
                    dismissWhenClicked = true
                    setPadding(Utils.convertDpToPx(this@NativePlayerFragment.context, 2).toInt())
                    // Dismissal sets a 5-second controller timeout, longer than the 2 seconds set
                    // in onViewCreated.
                    setOnBalloonDismissListener {
                        playerView.controllerShowTimeoutMs = 5000
                    }
                }
                nextSourceBalloon = builder.build()

                // Runs after 100 ms on the calling thread's looper; the lambda reads
                // nextSourceBalloon when it runs, so a dismissal in the meantime leaves nothing to
                // show.
                Handler().postDelayed(
                    {
                        // Keep the controller visible while the tooltip is shown
                        playerView.controllerShowTimeoutMs = 0
                        nextSourceBalloon?.show(btnNextSource)
                    },
                    100,
                )
            }
            else -> {
                nextSourceBalloon?.dismiss()
                nextSourceBalloon = null
            }
        }
    }

    override fun showNextSourceButton(isShow: Boolean) {
        btnNextSource.isVisible = isShow
    }

    override fun showQualitySettings(currentQuality: StreamQuality?) {
        // The listener routes the chosen quality back through onQualityChange; when
        // fragmentManager is null the method returns and no dialog is shown.
        QualitySettingsDialog.newInstance(currentQuality).apply {
            setListener(this@NativePlayerFragment)
        }.show(fragmentManager ?: return, QualitySettingsDialog.TAG)
    }

    override fun showValvoroLogo() {
        flValvoroLogoContainer.isVisible = true
        // The logo overlay stays visible for 850 ms and is then hidden.
        Handler().postDelayed({
            flValvoroLogoContainer.isVisible = false
        }, 850)
    }

    override fun updateBuffering(playbackState: Int) {
        // The spinner is visible only in STATE_BUFFERING, and any other playback state hides it.
        pbBuffering.isVisible = playbackState == Player.STATE_BUFFERING
    }

    companion object {

        /**
         * These keys are shared by newInstance, which writes them, and provide, which reads them.
         */
        private const val KEY_CHANNEL = "key_channel"
        private const val KEY_SOURCE = "key_source"
        private const val KEY_STATS = "key_stats"
        private const val KEY_HAS_MORE_SOURCES = "key_has_more_sources"

        /**
         * Packs the channel, its native source, stats and the more-sources flag into the
         * arguments, which provide later reads to build the presenter.
         */
        fun newInstance(
            nativePlayerChannel: NativePlayerChannel
        ): NativePlayerFragment {
            return NativePlayerFragment().apply {
                arguments = bundleOf(
                    KEY_CHANNEL to nativePlayerChannel.channel,
                    KEY_SOURCE to nativePlayerChannel.nativeSource,
                    KEY_STATS to nativePlayerChannel.stats,
                    KEY_HAS_MORE_SOURCES to nativePlayerChannel.hasMoreSource
                )
            }
        }
    }
}
