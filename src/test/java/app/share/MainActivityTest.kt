/*
 * Robolectric tests drive MainActivity through its web view: the first load, shares reaching the
 * page and being served, the cache fallback, file chooser results and purchases. Each test starts
 * a fresh activity and idles the main looper by hand, so posted scripts and delayed timeouts run
 * only when a test asks.
 */
package app.share

import android.app.Activity
import android.content.*
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.webkit.*
import com.android.billingclient.api.Purchase
import java.util.concurrent.TimeUnit.SECONDS
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Must match the address the web view loads at start.
     */
    private val url = "https://app.example/"

    /**
     * setup() runs create, start and resume, so onCreate has already built the web view.
     */
    private fun start(intent: Intent = Intent()) = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()

    /**
     * Advancing the clock by seconds also runs delayed tasks such as the load timeout.
     */
    private fun idle(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(seconds, SECONDS)

    /**
     * Empty when no script has been evaluated yet.
     */
    private fun script(web: WebView) = shadowOf(web).lastEvaluatedJavascript ?: ""

    /**
     * Builds a clip holding two URIs: a as a raw URI item, then b.
     */
    private fun clip(a: Uri, b: String) = ClipData.newRawUri(null, a).apply { addItem(ClipData.Item(Uri.parse(b))) }

    @Test
    fun startShowsThePageAndTakesShares() {
        val web = start().webView
        assertEquals(url, shadowOf(web).lastLoadedUrl)
        assertTrue(web.settings.javaScriptEnabled)
        assertSame(web.jsApi, shadowOf(web).getJavascriptInterface("app"))
        // Passes only if the manifest declares a handler for sent images.
        assertNotNull(web.context.packageManager.resolveActivity(Intent(Intent.ACTION_SEND).setType("image/png"), 0))
    }

    /**
     * A display name exists only for path /a, and every URI reports image/png.
     */
    class Sender : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            MatrixCursor(arrayOf("_display_name")).apply { if (uri.path == "/a") addRow(arrayOf("a.txt")) }
        override fun getType(uri: Uri) = "image/png"
        override fun insert(uri: Uri, v: ContentValues?) = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    @Test
    fun sharedFilesReachThePageAndAreServed() {
        val a = Uri.parse("content://sender/a")
        Robolectric.setupContentProvider(Sender::class.java, "sender")
        val web = start(Intent(Intent.ACTION_SEND_MULTIPLE).apply { clipData = clip(a, "content://sender/b") }).webView
        shadowOf(web.context.contentResolver).registerInputStream(a, "A".byteInputStream())
        idle()
        // Nothing is pushed to the page before it finishes loading.
        assertEquals("", script(web))
        web.webViewClient.onPageFinished(web, url)
        idle()
        // Each content URI prefix is percent-encoded into a single segment under the files path.
        val path = "/exampleapp_native_files/content%3A%2F%2Fsender%2F"
        // b has no display name, so it gets a generated 36-character id with a png extension taken
        // from its type.
        assertTrue(Regex("\\[\"${path}a/a.txt\",\"${path}b/[0-9a-f-]{36}\\.png\"]").containsMatchIn(script(web)))
        val served = web.webViewClient.shouldInterceptRequest(web, "https://app.example${path}a/a.txt")
        assertEquals("A", served!!.data.reader().readText())
    }

    @Test
    fun fallsBackToTheCachedPage() {
        val loaded = start().webView
        loaded.webViewClient.onPageFinished(loaded, url)
        val failed = start().webView
        failed.webViewClient.onReceivedError(failed, -2, "", url)
        assertEquals(WebSettings.LOAD_CACHE_ONLY, failed.settings.cacheMode)
        val slow = start().webView
        // Ten seconds fire every pending timeout, but only the unanswered slow load falls back,
        // while the loaded page keeps default caching.
        idle(10)
        assertEquals(WebSettings.LOAD_CACHE_ONLY, slow.settings.cacheMode)
        assertEquals(WebSettings.LOAD_DEFAULT, loaded.settings.cacheMode)
    }

    @Test
    fun chosenFilesReachThePage() {
        val activity = start()
        val web = activity.webView
        var chosen: Array<Uri>? = null
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = 0
            override fun getAcceptTypes() = null
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT)
        }
        // The chooser's result comes back through the activity's onActivityResult.
        assertTrue(web.webChromeClient!!.onShowFileChooser(web, { chosen = it }, params))
        val started = shadowOf(activity).nextStartedActivityForResult.intent
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, Intent().apply { clipData = clip(Uri.EMPTY, "x") })
        // Uri.EMPTY prints as an empty string, giving '[, x]'.
        assertEquals("[, x]", chosen?.toList().toString())
    }

    @Test
    fun purchasesReachThePage() {
        val web = start().webView
        // Constructor order: orderId o, state 1, acknowledged, quantity 2, time 3, token t, skus,
        // package p.
        web.pushPurchases(mutableListOf(Purchase("o", 1, true, 2, 3, "t", listOf("a", "b"), "p")))
        idle()
        // Each purchase object and each sku ends with a trailing comma.
        assertTrue(script(web).contains("[{purchaseState:1,acknowledged:true,quantity:2,purchaseTime:3," +
            "purchaseToken:'t',orderId:'o',skus:['a','b',],packageName:'p'},\n];"))
    }
}
