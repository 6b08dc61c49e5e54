/*
 * Hosts the app's page in a locked-down WebView with JavaScript, DOM storage and file and content
 * access enabled, and passes native data to that page as generated JavaScript. The constructor
 * builds the content resolver and the JS bridge, installs the clients, and starts loading the
 * start page. It also schedules a timeout runnable 10 seconds later, which shares two flags with
 * the web view client and the local page loader. Shared URIs and billing purchases are serialised
 * into script literals and run through the bridge. Each script calls a page function, or polls
 * until the page has defined it.
 */
package app.share

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.webkit.MimeTypeMap
import android.webkit.ValueCallback
import android.webkit.WebSettings
import android.webkit.WebView
import com.android.billingclient.api.Purchase
import java.util.UUID
import flags.PendingFlag
import loader.PageLoader
import timeout.TimeoutRunnable

@SuppressLint("SetJavaScriptEnabled")
class ShareWebView(context: Activity, jsListener: JsBridgeListener, pageListener: PageLoadListener) : WebView(context) {
    var resolver: UriResolver
    val jsApi: JsBridge
    var maxAttempts = 300
    private lateinit var handler: Handler

    var filePathCallback: ValueCallback<Array<Uri>?>? = null

    val filesPath: String
    val thumbsPath: String

    init {
        setWebContentsDebuggingEnabled(false)

        settings.cacheMode = WebSettings.LOAD_DEFAULT
        settings.setSupportZoom(false)
        settings.builtInZoomControls = false
        settings.javaScriptEnabled = true
        settings.javaScriptCanOpenWindowsAutomatically = false
        settings.setSupportMultipleWindows(false)
        settings.domStorageEnabled = true
        settings.databaseEnabled = true
        settings.allowFileAccess = true
        settings.allowContentAccess = true

        this.resolver = ContentUriResolver(context)
        this.jsApi = JsBridge(resolver, this, jsListener)
        setWebChromeClient(ChromeClient(this, context))

        // Both are used as path prefixes, so each keeps its leading and trailing slash.
        filesPath = "/exampleapp_native_files/"
        thumbsPath = "/exampleapp_native_thumbs/"

        // The web view client and the timeout runnable both get webFailed; the local page loader
        // and the runnable both get localFailed.
        val webFailed = PendingFlag()
        val localFailed = PendingFlag()
        val localPageLoader = PageLoader(
            "https://app.example/",
            localFailed,
            this
        )
        setWebViewClient(ShareWebViewClient(this, webFailed, pageListener, localPageLoader))

        addJavascriptInterface(jsApi, "app")

        // The delay is posted before loadUrl, so the 10,000 ms count starts with the first load.
        handler = Handler(Looper.getMainLooper())
        handler.postDelayed(TimeoutRunnable(this, webFailed, localFailed, localPageLoader), 10_000)
        loadUrl("https://app.example/")
    }

    fun buildCachedPathsJson(pathList: List<SharedItem?>?): String {
        if (pathList == null) return "[]"

        val mimeTypeMap = MimeTypeMap.getSingleton()
        return "[" + pathList.mapNotNull { file ->
            file?.let {
                // items whose path cannot be built are skipped
                runCatching {
                    val encoded = Uri.encode(it.uri.toString())

                    // If resolver has been reassigned to another type, this cast throws, and
                    // runCatching drops the item.
                    val fileName: String? = it.name ?: (resolver as ContentUriResolver)
                        .queryFileName(it.uri)

                    // A name without a dot is replaced by a random UUID, with an extension looked
                    // up from the item's MIME type or the resolver's.
                    if (fileName?.contains(".") == true) {
                        "$filesPath${encoded}/${fileName}"
                    } else {
                        val fileType = it.mimeType ?: (resolver as ContentUriResolver).getMimeType(it.uri)
                        val ext = mimeTypeMap.getExtensionFromMimeType(fileType)
                        "$filesPath${encoded}/${UUID.randomUUID()}.${ext}"
                    }
                }.getOrNull()
            }
        }.joinToString(",") { path ->
            // keep the path inside its JS string literal
            "\"" + path.replace("\\", "\\\\")
                .replace("\"", "\\\"")
                .replace("\n", "\\n")
                .replace("\r", "\\r") + "\""
        } + "]"
    }

    fun handleShareIntent(intent: Intent?) {
        // Multiple clipData items take precedence over the single data URI; a null intent leads to
        // "[]".
        val uris = intent?.clipData?.let { clipData ->
            MutableList(clipData.itemCount) { i ->
                clipData.getItemAt(i).uri
            }
        } ?: intent?.data?.let { listOf(it) }

        val pathsJson = buildCachedPathsJson(
            uris?.mapTo(ArrayList(uris.size)) {
                SharedItem(it, null, null)
            }
        )
        // If the page has not yet defined appReceivedShare, this checks every 100 ms and delivers
        // the paths once, then stops the interval.
        val js = "if (window.appReceivedShare) " +
                "window.appReceivedShare(${pathsJson}, true); else " +
                "{ " +
                "   const intervalId = setInterval(function() { " +
                "      if (!window.appReceivedShare) return; " +
                "      window.appReceivedShare($pathsJson, true); " +
                "      clearInterval(intervalId);" +
                "}, 100); " +
                "}"
        jsApi.evaluateScript(js, null)
    }

    /**
     * Builds an array literal with one object per purchase; the trailing commas after objects and
     * skus are valid in JavaScript arrays.
     */
    fun pushPurchases(purchases: MutableList<Purchase>) {
        val js = StringBuilder("(function() { const products = [")
        for (purchase in purchases) {
            if (purchase.orderId.isNullOrEmpty()) {
            }
            js.append("{purchaseState:").append(purchase.purchaseState)
            js.append(",acknowledged:").append(purchase.isAcknowledged)
            js.append(",quantity:").append(purchase.quantity)
            js.append(",purchaseTime:").append(purchase.purchaseTime)
            js.append(",purchaseToken:'").append(purchase.purchaseToken)
            js.append("',orderId:'")
                .append(purchase.orderId)
            js.append("',skus:[")
            purchase.skus.forEach { sku ->
                js.append("'").append(sku).append("',")
            }
            js.append("],packageName:'")
                .append(purchase.packageName)
            js.append("'},\n")
        }

        // The IIFE scopes the products constant; the polling interval here is 50 ms and clears
        // itself before the single delivery.
        js.append(
            "]; if (window.processPendingPurchases) window.processPendingPurchases(products); else " +
                    "{const intervalId = setInterval(function() {" +
                    "if (window.processPendingPurchases) {" +
                    "clearInterval(intervalId); " +
                    "window.processPendingPurchases(products);" +
                    "} }, 50) }})()"
        )
        jsApi.evaluateScript(js.toString(), null)
    }

    companion object {
        const val NONE = 0
    }
}
