/*
 * Holds a shared URI with its optional display name and MIME type.
 */
package app.share

import android.net.Uri

class SharedItem(val uri: Uri, val name: String?, val mimeType: String?)
