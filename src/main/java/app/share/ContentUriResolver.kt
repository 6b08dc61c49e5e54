/*
 * Reads shared content through the activity's content resolver: a stream, a display name and a
 * MIME type for a URI.
 */
package app.share

import android.app.Activity
import android.net.Uri
import android.provider.OpenableColumns
import java.io.InputStream

class ContentUriResolver(private val activity: Activity) : UriResolver {
    override fun openInputStream(uri: Uri) = activity.contentResolver.openInputStream(uri)

    fun queryFileName(uri: Uri): String? =
        activity.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
            // Takes the only requested column of the first row; an empty cursor or a null query
            // result gives null.
            if (it.moveToFirst()) it.getString(0) else null
        }

    fun getMimeType(uri: Uri): String? = activity.contentResolver.getType(uri)
}

interface UriResolver {
    fun openInputStream(uri: Uri): InputStream?
}
