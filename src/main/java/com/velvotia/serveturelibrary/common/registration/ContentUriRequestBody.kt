package com.velvotia.serveturelibrary.common.registration

import android.content.ContentResolver
import android.content.Intent
import android.net.Uri
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okio.BufferedSink
import okio.source

/**
 * A [RequestBody] that holds a content:// URI, and can read its data
 * from a [ContentResolver].
 *
 * @constructor
 *
 * @param contentResolver Used to get the data from the content URI.
 * @param contentUri The content URI to read from.
 */
class ContentUriRequestBody(
    private val contentResolver: ContentResolver,
    private val contentUri: Uri
) : RequestBody() {
    /**
     * Null when the resolver reports no type or the type does not parse, so the request is sent
     * without a Content-Type.
     */
    override fun contentType(): MediaType? {
        return contentResolver.getType(contentUri)?.toMediaTypeOrNull()
    }

    override fun writeTo(sink: BufferedSink) {
        try {
            contentResolver.takePersistableUriPermission(contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        } catch (e: SecurityException) {
            // Not every URI offers a persistable grant; reading then relies on the current grant.
        }
        val inputStream =
            checkNotNull(contentResolver.openInputStream(contentUri)) { "Couldn't open content URI for reading: $contentUri" }
        // Each call opens a fresh stream, and use closes it once the whole content is copied.
        inputStream.source().use(sink::writeAll)
    }
}
