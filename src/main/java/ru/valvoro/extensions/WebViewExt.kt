package ru.valvoro.extensions

import android.webkit.WebView

/**
 * Runs the script in the page on the WebView's thread; its result is dropped.
 */
fun WebView.executeJs(script: String) {
    post { evaluateJavascript(script, null) }
}
