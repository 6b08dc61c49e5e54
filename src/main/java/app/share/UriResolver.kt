package app.share

import android.net.Uri
import java.io.InputStream

interface UriResolver {
    fun openInputStream(uri: Uri): InputStream?
}
