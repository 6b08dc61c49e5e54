/*
 * Runs JavaScript in the web view, posting the call so it runs on the view's thread whatever
 * thread calls it.
 */
package app.share

import android.webkit.ValueCallback
import android.webkit.WebView

class JsBridge(resolver: UriResolver, private val webView: WebView, listener: JsBridgeListener) {
    fun evaluateScript(script: String, callback: ValueCallback<String>?) {
        webView.post { webView.evaluateJavascript(script, callback) }
    }
}

interface JsBridgeListener
