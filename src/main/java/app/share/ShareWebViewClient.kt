/*
 * Tracks whether the live page loaded and serves shared files to it. The first load error switches
 * to the cached copy, and a later one marks that copy failed. A finished load sets the web flag to
 * false, which has no effect once an error has set it.
 */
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
    private val localPageLoader: PageLoader
) : WebViewClient() {
    override fun onReceivedError(view: WebView, errorCode: Int, description: String?, failingUrl: String?) {
        if (webFailed.value == null) {
            webFailed.value = true
            localPageLoader.load()
        } else {
            localPageLoader.failed.value = true
        }
    }

    override fun onPageFinished(view: WebView, url: String?) {
        webFailed.value = false
        pageListener.onPageLoaded()
    }

    override fun shouldInterceptRequest(view: WebView, url: String): WebResourceResponse? {
        val path = Uri.parse(url).pathSegments
        if (path.size < 2 || "/${path[0]}/" != webView.filesPath) return null
        return WebResourceResponse(null, null, webView.resolver.openInputStream(Uri.parse(path[1])))
    }
}

interface PageLoadListener {
    fun onPageLoaded()
}
