/*
 * Serves as the media store in tests, under MediaStore.AUTHORITY. It keeps each inserted row in a
 * list and the row's content in a cache file named after its id. Ids are 1-based positions in
 * `rows`: the first insert returns id 1, which row(uri) maps to index 0. query returns null and
 * delete removes nothing.
 */
package com.tordevik.ringtone

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import java.io.File

/** The device's media store, which Robolectric lacks: keeps each inserted row and its file. */
class MediaStoreProvider : ContentProvider() {
    /**
     * Public so that tests can read the values the app inserted.
     */
    val rows = mutableListOf<ContentValues>()

    fun file(uri: Uri) = File(context!!.cacheDir, "media_" + ContentUris.parseId(uri))

    private fun row(uri: Uri) = rows[ContentUris.parseId(uri).toInt() - 1]

    override fun onCreate() = true

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        // Copies the values, so later changes to the caller's object do not reach the stored row.
        rows += ContentValues(values)
        return ContentUris.withAppendedId(uri, rows.size.toLong())
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        row(uri).putAll(values)
        return 1
    }

    override fun getType(uri: Uri): String? = row(uri).getAsString(MediaStore.MediaColumns.MIME_TYPE)

    /**
     * The mode string, such as "r" or "w", is turned into flags; a file that was never written
     * cannot be opened for reading.
     */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode))

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0
}
