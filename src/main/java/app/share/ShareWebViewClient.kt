package app.share

import android.net.Uri
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import flags.PendingFlag
import loader.PageLoader

class ShareWebViewClient(
    private val webView: ShareWebView,
    private val webFailed: PendingFlag,
    private val pageListener: PageLoadListener,
    private val localpageLoader: PageLoader
) : WebViewClient() {
    // Main-frame errors: the newer onReceivedError hands them on to this one.
    override fun onReceivedError(view: WebView, errorCode: Int, description: String?, failingUrl: String?) {
        if (webFailed.value == null) {
            webFailed.set(true)
            localpageLoader.load()
        } else {
            localpageLoader.failed.set(true)
        }
    }

    override fun onPageFinished(view: WebView, url: String?) {
        webFailed.set(false)
        pageListener.onPageLoaded()
    }

    override fun shouldInterceptRequest(view: WebView, url: String): WebResourceResponse? {
        val path = Uri.parse(url).encodedPath ?: return null
        if (!path.startsWith(webView.filesPath)) return null
        val uri = Uri.parse(Uri.decode(path.removePrefix(webView.filesPath).substringBefore('/')))
        return WebResourceResponse(null, null, webView.resolver.openInputStream(uri))
    }
}
