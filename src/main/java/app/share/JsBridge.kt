package app.share

import android.webkit.ValueCallback
import android.webkit.WebView

class JsBridge(
    private val resolver: UriResolver,
    private val webView: WebView,
    private val listener: JsBridgeListener
) {
    fun evaluateScript(script: String, callback: ValueCallback<String>?) {
        webView.post { webView.evaluateJavascript(script, callback) }
    }
}
