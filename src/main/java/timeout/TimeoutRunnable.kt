package timeout

import android.webkit.WebView
import flags.PendingFlag
import loader.PageLoader

class TimeoutRunnable(
    private val webView: WebView,
    private val webFailed: PendingFlag,
    private val localFailed: PendingFlag,
    private val localpageLoader: PageLoader
) : Runnable {
    override fun run() {
        if (webFailed.value == null && localFailed.value == null) {
            webFailed.value = true
            webView.stopLoading()
            localpageLoader.load()
        }
    }
}
