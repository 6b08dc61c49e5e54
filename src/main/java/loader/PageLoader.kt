/*
 * Loads the URL from the web view's cache alone; failed holds the outcome of that attempt.
 */
package loader

import android.webkit.WebSettings
import android.webkit.WebView
import flags.PendingFlag

class PageLoader(private val url: String, val failed: PendingFlag, private val webView: WebView) {
    fun load() {
        webView.settings.cacheMode = WebSettings.LOAD_CACHE_ONLY
        webView.loadUrl(url)
    }
}
