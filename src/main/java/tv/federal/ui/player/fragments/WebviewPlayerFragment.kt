/*
 * Plays a channel's stream in an embedded WebView, under a Moxy presenter built from the url, id
 * and name that newInstance packs into the fragment arguments. onCreateView creates the WebView.
 * launchWebView, part of the view contract, configures and loads it. The fragment's pause, resume
 * and destroy steps then drive the WebView's own lifecycle. A back press goes back through the
 * WebView's history first and leaves the screen only when there is no earlier page.
 */
package tv.federal.ui.player.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.activity.OnBackPressedCallback

import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter

import tv.federal.channels.R
import tv.federal.ui.base.fragments.BaseFragment
import tv.federal.ui.player.models.WebviewPlayerChannel
import tv.federal.ui.player.presenters.WebviewPlayerPresenter
import tv.federal.ui.player.views.WebviewPlayerView

class WebviewPlayerFragment : BaseFragment(), WebviewPlayerView {

    companion object {
        /**
         * The keys written here must match the ones read in provide(). The channel is stored as
         * plain values, so it survives when the fragment is re-created from its arguments.
         */
        fun newInstance(webviewPlayerChannel: WebviewPlayerChannel): WebviewPlayerFragment {
            val fragment = WebviewPlayerFragment()
            fragment.arguments = Bundle().apply {
                putInt("key_channel_id", webviewPlayerChannel.id)
                putString("key_channel_name", webviewPlayerChannel.channelName)
                putString("key_url", webviewPlayerChannel.url)
            }
            return fragment
        }
    }

    @InjectPresenter
    lateinit var presenter: WebviewPlayerPresenter

    @ProvidePresenter
    fun provide(): WebviewPlayerPresenter {
        return WebviewPlayerPresenter(
            arguments?.getString("key_url").orEmpty(),
            arguments?.getInt("key_channel_id") ?: -1,
            arguments?.getString("key_channel_name").orEmpty(),
        )
    }

    /**
     * Set in onCreateView and cleared in onDestroyView. Every use goes through a safe call, so it
     * does nothing while no view exists.
     */
    private var webView: WebView? = null

    override fun launchWebView(url: String) {
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)

        webView?.let {
            // A default WebViewClient keeps page navigation inside this WebView rather than
            // handing links to another app.
            it.webViewClient = WebViewClient()
            it.webChromeClient = WebChromeClient()

            // JavaScript, DOM storage, pop-up windows and playback without a tap are all enabled
            // for the embedded player page.
            it.settings.javaScriptEnabled = true
            it.settings.domStorageEnabled = true
            it.settings.javaScriptCanOpenWindowsAutomatically = true
            it.settings.mediaPlaybackRequiresUserGesture = false

            it.loadUrl(url)
            it.onPause()
        }
    }

    override fun onSetScale(scale: Float?) {}

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val callback: OnBackPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (webView?.canGoBack() == true) {
                    webView?.goBack()
                } else {
                    // Disabling the callback before calling the activity's onBackPressed lets the
                    // dispatcher pass the press on to the next handler instead of re-entering this
                    // one.
                    isEnabled = false
                    webView?.onPause()
                    requireActivity().onBackPressed()
                }
            }
        }
        // The callback is tied to this fragment's lifecycle, so it is removed when the fragment is
        // destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, callback)
    }

    override fun setFavorite(isFavorite: Boolean) {
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_webview_player, container, false)
        webView = view.findViewById(R.id.webView)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The WebView is destroyed together with the view, and the field is nulled so later
        // presenter calls find nothing to act on.
        webView?.destroy()
        webView = null
    }

    override fun onPause() {
        super.onPause()
        webView?.onPause()
    }

    override fun onResume() {
        super.onResume()
        webView?.onResume()
    }

}
