/*
 * Loads a named asset image off the main thread, writes it as a PNG into the app's external
 * pictures folder, and opens a share chooser for it. doInBackground returns a FileProvider content
 * Uri, or null when writing fails. onPostExecute receives that value on the main thread.
 */
package com.tordevik.ringtone.utils

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.AsyncTask
import android.os.Environment
import androidx.core.content.FileProvider
import com.tordevik.ringtone.MainActivity
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.lang.ref.WeakReference

open class ShareImageTask(private val context: MainActivity, private val image:String)
    : AsyncTask<String, Void, Uri>() {

    /**
     * A weak reference lets the activity be collected while the task runs; onPostExecute checks it
     * before sharing.
     */
    private val activityReference : WeakReference<MainActivity> = WeakReference(context)

    override fun doInBackground(vararg params: String?): Uri? {
        val bitmap = Utils().generateBitmapFromImage(context, image)
        var uri : Uri? = null
        try {
            val dir = File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                "share_image_${System.currentTimeMillis()}.png")
            val fileOutputStream = FileOutputStream(dir)
            // PNG is lossless, so the quality argument of 90 has no effect. A null bitmap leaves
            // the file empty but still yields a Uri.
            bitmap?.compress(Bitmap.CompressFormat.PNG, 90, fileOutputStream)
            fileOutputStream.close()
            // FileProvider turns the private file into a content Uri other apps can open; the
            // authority must match a declared provider.
            uri = FileProvider.getUriForFile(context,
                "com.lord.shri.ganesha.ringtones.provider", dir)
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return uri
    }

    override fun onPostExecute(result: Uri?) {
        val activity = activityReference.get()
        if (activity == null || activity.isFinishing || result == null) return

        val share = Intent()
        share.action = Intent.ACTION_SEND
        share.putExtra(Intent.EXTRA_STREAM, result)
        // Without this grant the receiving app could not read the content Uri.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        share.type = "image/*"
        context.startActivity(Intent.createChooser(share, "Share Image"))
    }
}
