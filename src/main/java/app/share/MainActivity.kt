/*
 * Hosts the share web view and passes incoming shares and file chooser results into it.
 */
package app.share

import android.app.Activity
import android.content.Intent
import android.os.Bundle

class MainActivity : Activity(), JsBridgeListener, PageLoadListener {
    lateinit var webView: ShareWebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        webView = ShareWebView(this, this, this)
        setContentView(webView)
    }

    /**
     * The share intent is handed over only once a page has finished loading.
     */
    override fun onPageLoaded() = webView.handleShareIntent(intent)

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val clip = data?.clipData
        // Several picks arrive as clip data and a single one as the data URI; no result gives
        // null.
        val uris = if (clip != null) Array(clip.itemCount) { clip.getItemAt(it).uri } else data?.data?.let { arrayOf(it) }
        webView.filePathCallback?.onReceiveValue(uris)
        webView.filePathCallback = null
    }
}
