/*
 * When run, gives up on a live load that is still pending by marking it failed, stopping it and
 * loading the cached page, unless either flag already has an answer.
 */
package timeout

import android.webkit.WebView
import flags.PendingFlag
import loader.PageLoader

class TimeoutRunnable(
    private val webView: WebView,
    private val webFailed: PendingFlag,
    private val localFailed: PendingFlag,
    private val localPageLoader: PageLoader
) : Runnable {
    override fun run() {
        if (webFailed.value == null && localFailed.value == null) {
            webFailed.value = true
            webView.stopLoading()
            localPageLoader.load()
        }
    }
}
