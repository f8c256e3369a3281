/*
 * Copies a raw audio resource into the device's media store, then either makes it the default
 * phone ringtone or offers it to a share chooser. Both shareRingtone and setRingTone go through
 * save. On Android 10 (Q) and later save uses saveQ, and on earlier releases it uses saveQBefore.
 * Each returns a pair whose first value says whether a Uri was produced. Changing the default
 * ringtone needs write-settings access. checkWritePermissions reports that access, and
 * checkSystemPermissions asks for it with a caller-chosen request code, so that check belongs
 * before setRingTone.
 */
package com.tordevik.ringtone.ringtone

import android.Manifest
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.provider.Settings
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.tordevik.ringtone.R
import com.tordevik.ringtone.utils.DialogImpl
import com.tordevik.ringtone.utils.Utils
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

/**
 * Holds the activity that every file, resolver, toast, dialog and activity-start call here goes
 * through.
 */
class Ringtone(
    private var activity: AppCompatActivity) {

    /**
     * Saves the resource again on each call, then opens a chooser with the saved Uri as the stream
     * extra.
     */
    fun shareRingtone(resId:Int){
        val data: Pair<Boolean, Uri?> = save(resId)
        // Acts only when save reports success, which needs a Uri.
        if(data.first){
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "audio/ogg"
            intent.putExtra(Intent.EXTRA_STREAM,data.second)
            activity.startActivity(Intent.createChooser(intent, "Share Ringtone via:"))
        }
    }

    /**
     * Saves a fresh copy and makes its Uri the system default ringtone, then shows a toast
     * confirming the change.
     */
    fun setRingTone(resId:Int){
        val data: Pair<Boolean, Uri?> = save(resId)
        if(data.first){
            RingtoneManager.setActualDefaultRingtoneUri(activity.baseContext, RingtoneManager.TYPE_RINGTONE, data.second)
            Toast.makeText(activity,"Ringtone set successfully",Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * From Android 6.0 (M), write-settings is a special access the user grants in system settings,
     * which canWrite reports; earlier releases check it as an ordinary manifest permission.
     */
    fun checkWritePermissions(): Boolean {
        return if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            Settings.System.canWrite(activity)
        } else ContextCompat.checkSelfPermission(activity,Manifest.permission.WRITE_SETTINGS) ==
                PackageManager.PERMISSION_GRANTED
    }

    /**
     * Returns true at once when access is held. Otherwise it shows the dialog and returns false
     * before the user answers, so the outcome arrives later in the activity's result callback
     * carrying the given code.
     */
    fun checkSystemPermissions(code:Int): Boolean {
        val permission = checkWritePermissions()
        if(permission){
            return true
        }else{
            Utils.displayDialog(activity, object : DialogImpl {
                override fun onClickOk() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Stores the settings intent as the activity's own intent, then points it
                        // at this app's page through the package Uri.
                        activity.intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                        activity.intent.data = Uri.parse("package:" + activity.packageName)
                        activity.startActivityForResult(activity.intent, code)
                    } else {
                        ActivityCompat.requestPermissions(activity, arrayOf<String>(Manifest.permission.WRITE_SETTINGS), code)
                    }
                }

                // Cancel requests nothing, so access stays as it was and the earlier false return
                // stands.
                override fun onClickCancel() {

                }

            })
        }
        return false
    }

    /**
     * Android 10 added RELATIVE_PATH and IS_PENDING for writing through the resolver; older
     * releases take the route that registers an already written file by its path.
     */
    private fun save(resource:Int): Pair<Boolean, Uri?> {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return saveQ(resource);
        }
        else {
            return saveQBefore(resource);
        }
    }

    private fun saveQBefore(resource:Int):Pair<Boolean, Uri?> {
        var bytes:ByteArray?=null
         val inputStream = activity.baseContext.getResources().openRawResource(resource)
        try {
            bytes = ByteArray(inputStream.available())
            inputStream.read(bytes)
            inputStream.close()
        } catch (e: IOException) {
            return Pair(false,null)
        }
        // The millisecond timestamp gives each call a new file, for example ringtone_<millis>.mp3,
        // rather than overwriting an earlier one.
        val fileToPlay = File(activity.getExternalFilesDir(Environment.DIRECTORY_RINGTONES),"ringtone_${System.currentTimeMillis()}.mp3")

        try {
            val fos = FileOutputStream(fileToPlay)
            fos.write(bytes)
            fos.close()
        } catch (e: FileNotFoundException) {
            return Pair(false,null)
        } catch (e: IOException) {
            return Pair(false,null)
        }
        val values = ContentValues()
        // Before Q the media entry points at the file already written through DATA, instead of
        // receiving bytes through the resolver.
        values.put(MediaStore.MediaColumns.DATA, fileToPlay.getAbsolutePath())
        values.put(MediaStore.MediaColumns.TITLE, "SaiBaba")

        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3")
        values.put(MediaStore.MediaColumns.ARTIST, "ABC")


        // Only the ringtone flag is set, so pickers list the entry among ringtones and not among
        // notifications, alarms or music.
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true)
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false)
        values.put(MediaStore.Audio.Media.IS_ALARM, false)
        values.put(MediaStore.Audio.Media.IS_MUSIC, false)

        val uri = activity.contentResolver.insert(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, values)
        // Success is tied only to whether insert returned a row Uri.
        return Pair(uri != null,uri)
    }

    private fun saveQ(resource:Int): Pair<Boolean, Uri?> {
        var bytes:ByteArray?=null
        val inputStream = activity.baseContext.getResources().openRawResource(resource)
        try {
            bytes = ByteArray(inputStream.available())
            inputStream.read(bytes)
            inputStream.close()
        } catch (e: IOException) {
            e.printStackTrace()
            return Pair(false,null)
        }

        val dir = File(activity.getExternalFilesDir(Environment.DIRECTORY_RINGTONES).toString())
        dir.mkdirs()
        val fileToPlay = File(dir, "${activity.getString(R.string.app_name)}.mp3")
        // Deleting first means the file created next is always a fresh empty one.
        if (fileToPlay.exists()) fileToPlay.delete()
        fileToPlay.createNewFile()


        val values = ContentValues().apply {
            put(MediaStore.Audio.AudioColumns.RELATIVE_PATH, Environment.DIRECTORY_RINGTONES)
            // The timestamp keeps display names distinct across repeated saves of the same
            // resource.
            put(MediaStore.Audio.AudioColumns.DISPLAY_NAME,
                "${activity.getString(R.string.app_name)}_${System.currentTimeMillis()}.mp3")
            put(MediaStore.Audio.AudioColumns.TITLE, activity.getString(R.string.app_name))
            put(MediaStore.Audio.AudioColumns.MIME_TYPE, "audio/mp3")
            put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true)
            put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, false)
            put(MediaStore.Audio.AudioColumns.IS_ALARM, false)
            put(MediaStore.Audio.AudioColumns.IS_MUSIC, false)
            // While pending, the new item stays hidden from other apps until its bytes are written
            // and the flag is cleared below.
            put(MediaStore.Audio.AudioColumns.IS_PENDING, 1)
        }

        val resolver = activity.contentResolver
        // A null from insert or openOutputStream throws here instead of returning false.
        val uri = resolver.insert(MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL), values)!!
        resolver.openOutputStream(uri)!!.use { os -> os.write(bytes) }
        // Clearing values means the update changes only IS_PENDING and leaves the other columns as
        // inserted.
        values.clear()
        values.put(MediaStore.Audio.AudioColumns.IS_PENDING, 0)
        resolver.update(uri, values, null, null)
        return Pair(true,uri)
    }
}
