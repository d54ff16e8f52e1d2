package ru.valvoro.tvis.settings

import android.content.Context
import android.content.Intent
import android.net.Uri

import ru.valvoro.tvis.interfaces.VastProcessingListener
import ru.valvoro.tvis.models.FileType
import ru.valvoro.tvis.views.TvisContainerView

/**
 * Settings for ad showing and processing
 *
 * @param inlineView function returning view where Inline ad type should show
 * @param activityContext function returning context for some Intents
 */
class ComplexSettings(val inlineView : ()-> TvisContainerView,
                      val activityContext : ()-> Context,
                      /** Sorted list (by priority from higher to lower) of file types which you would like to handle. */
                      val fileTypes : Array<FileType>? = arrayOf(FileType.JS, FileType.VIDEO, FileType.HTML),
                      /** Open url in browser */
                      val showUrlHandler : (url: String) -> Unit = { url ->
                          Intent(Intent.ACTION_VIEW, Uri.parse(url)).also {
                              // activityContext may return a non-Activity context, and Android
                              // requires this flag to start an activity from one; it also opens
                              // the browser in its own task.
                              it.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                          }.also {
                              // The context is looked up only when a URL is opened, not when the
                              // settings are built, so it reflects whatever the supplier returns
                              // at that moment.
                              activityContext()?.startActivity(it)
                          }
                      },
                      /** Feedback about VAST process */
                      val vastProcessingListener : VastProcessingListener? = null,
                      /** Optional listener of changing of VastView position */
                      val vastTrackingListener : VastViewOverlayTrackingListener? = null,
                      /** Function providing your custom overlay */
                      private val adLoadingOverlayProducer: (() -> Any?)? = null,
                      /** Force https */
                      val forceHttps: Boolean = false,
                      /** Handler of asking about show ad where you could ask for permission */
                      var adShowConfirmation : ((result: (Boolean) -> Unit) -> Unit)? = null,
                      /** Function providing your custom overlay */
                      private val vastViewOverlayProducer: (() -> Any?)? = null,
                      /** All values which you want to replace in mustaches */
                      val valuesForMustaches: Map<String, String>? = null,
                      /** Override default User Agent value */
                      val userAgent : String = System.getProperty("http.agent") ?: ""
                      )
