/*
 * Helpers for listing image assets, loading an asset image as a Bitmap through Glide, opening
 * store pages, and showing the dialog that asks for system-settings access.
 * generateBitmapFromImage takes a name relative to the assets images folder. displayDialog is the
 * only member on the companion object, and it reports the pressed button through a DialogImpl,
 * which Ringtone uses to start its permission request.
 */
package com.tordevik.ringtone.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.AssetManager
import android.graphics.Bitmap
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import com.bumptech.glide.Glide
import com.tordevik.ringtone.R
import java.io.IOException
import java.util.concurrent.ExecutionException

class Utils {

    /**
     * Lists only the direct children of path. An empty folder, or an IOException, which is
     * swallowed, yields an empty list.
     */
    fun getAllAssetsImages(assets: AssetManager, path:String): ArrayList<String> {
        val imagesAsset = arrayListOf<String>()
        try {
            val paths = assets.list(path);
            // Matching is by substring, so a name such as photo.jpg.bak contains .jpg and is kept.
            if (paths!!.isNotEmpty()) {
                // Collect image files directly under path, skipping the excluded names.
                paths.forEach { child ->
                    if(child.contains(".jpeg") || child.contains(".png") ||
                        child.contains(".jpg") || child.contains(".webp")){
                        // These exact names are skipped even though they carry an image extension.
                        if (child == "android-logo-mask.png" || child == "android-logo-shine.png"
                            || child == "clock64.png"  || child == "clock_font.png") {

                        } else {
                            imagesAsset.add(child)
                        }
                    }
                }
            }
        } catch (e: IOException) {
        }
        return imagesAsset
    }

    /**
     * Returns null when loading throws IOException or fails with ExecutionException.
     */
    fun generateBitmapFromImage(context: Context, image : String) : Bitmap? {
        var bitmap : Bitmap? = null
        try {
            // submit().get() blocks the calling thread until loading ends, so it runs from
            // doInBackground in the share and wallpaper tasks.
            bitmap = Glide.with(context)
                .asBitmap()
                .load(Uri.parse("file:///android_asset/images/${image}"))
                .submit().get()
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: ExecutionException) {
            e.printStackTrace()
        }
        return bitmap
    }

    /**
     * Tries the store app's market scheme first. If no activity handles it, it falls back to the
     * web page for the same id.
     */
    fun rateApplication(context: Context, name : String) {
        val rateIntent = Intent(Intent.ACTION_VIEW,
            Uri.parse("market://details?id=$name"))
        // NO_HISTORY keeps the store page off the back stack, and NEW_DOCUMENT with MULTIPLE_TASK
        // opens it as a separate task.
        rateIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NEW_DOCUMENT or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)

        try {
            context.startActivity(rateIntent)
        } catch (e: ActivityNotFoundException) {
            context.startActivity(Intent(Intent.ACTION_VIEW,
                Uri.parse("http://play.google.com/store/apps/details?id=$name")))
        }
    }

    /**
     * Works like rateApplication, but name is a developer id and it opens that developer's
     * listing.
     */
    fun moreApplication(context: Context, name : String) {
        val moreIntent = Intent(Intent.ACTION_VIEW,
            Uri.parse("market://developer?id=$name"))
        moreIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NEW_DOCUMENT or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)

        try {
            context.startActivity(moreIntent)
        } catch (e: ActivityNotFoundException) {
            context.startActivity(Intent(Intent.ACTION_VIEW,
                Uri.parse("http://play.google.com/store/apps/developer?id=$name")))
        }
    }

    companion object {
        fun displayDialog(context:Context,dialogImpl: DialogImpl){
            val builder = AlertDialog.Builder(context)
            builder.setTitle(context.getString(R.string.app_name))
                .setMessage(R.string.enable_system_settings)

            // Each button runs its callback before dismissing, so onClickOk can start the settings
            // screen while the dialog is still open.
            builder.setPositiveButton(android.R.string.ok) { dialog, id ->
                dialogImpl.onClickOk()
                dialog.dismiss()
            }
            builder.setNegativeButton(android.R.string.cancel) { dialog, id ->
                dialogImpl.onClickCancel()
                dialog.dismiss()
            }
            // Create the AlertDialog object and show it
            val dialog: AlertDialog = builder.create()
            dialog.show()

        }
    }
}
