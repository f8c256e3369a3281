package com.tordevik.ringtone.utils

import android.app.WallpaperManager
import android.graphics.Bitmap
import android.os.AsyncTask
import android.widget.Toast
import com.tordevik.ringtone.MainActivity
import java.lang.ref.WeakReference

open class SetWallpaperTask(private val context: MainActivity, private val image: String):
    AsyncTask<String, Void, Bitmap>() {

    /**
     * The weak reference lets the task skip its result once the activity is gone. The context
     * field still holds the activity strongly.
     */
    private val activityReference : WeakReference<MainActivity> = WeakReference(context)

    override fun doInBackground(vararg params: String?): Bitmap? {
        return Utils().generateBitmapFromImage(context, image)
    }

    override fun onPostExecute(result: Bitmap?) {
        val activity = activityReference.get()
        // Stops before touching the wallpaper when the activity is finishing or has been
        // collected, or when the image did not load.
        if (activity == null || activity.isFinishing || result == null) return

        val wallpaper = WallpaperManager.getInstance(context)
        wallpaper.setBitmap(result)
        Toast.makeText(context, "Image set to Wallpaper.",
            Toast.LENGTH_SHORT).show()
    }
}
