/*
 * Handles a page's file chooser by keeping its callback on the web view and starting the chooser
 * intent.
 */
package app.share

import android.app.Activity
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

class ChromeClient(private val webView: ShareWebView, private val activity: Activity) : WebChromeClient() {
    override fun onShowFileChooser(view: WebView, callback: ValueCallback<Array<Uri>?>, params: FileChooserParams): Boolean {
        webView.filePathCallback = callback
        activity.startActivityForResult(params.createIntent(), 1)
        // True tells the WebView the callback is answered later, in MainActivity.onActivityResult.
        return true
    }
}
