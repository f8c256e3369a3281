/*
 * Exercises the toolbar menu of MainActivity under Robolectric: setting and sharing the current
 * song as a ringtone, setting and sharing the current image as wallpaper, sharing the app, rating,
 * and the rate dialog. The media store provider is set up before the activity launches, so saved
 * songs end up in its rows and files. The write-settings permission is switched through the AppOps
 * shadow. Results are read from started intents, dialogs, toasts, the wallpaper shadow and the
 * provider.
 */
package com.tordevik.ringtone

import android.app.Activity
import android.app.AppOpsManager
import android.app.WallpaperManager
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Process
import android.provider.MediaStore
import android.provider.Settings
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.widget.Toolbar
import androidx.core.view.MenuItemCompat
import androidx.appcompat.widget.ShareActionProvider
import com.tordevik.ringtone.utils.SetWallpaperTask
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MenuTest {

    /**
     * Declared before main, so the provider is registered before the activity is launched.
     */
    private val mediaStore = Robolectric.setupContentProvider(MediaStoreProvider::class.java, MediaStore.AUTHORITY)
    private val main = launchMain().get()

    private fun click(id: Int) = shadowOf(main).clickMenuItem(id)

    /**
     * Share actions start a chooser; this returns the intent wrapped inside it.
     */
    private fun chosen(): Intent {
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT)!!
    }

    /**
     * Sets the write-settings app op for this app's uid and package.
     */
    private fun allowWriteSettings(mode: Int) = shadowOf(main.getSystemService(AppOpsManager::class.java))
        .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), main.packageName, mode)

    // Without the grant the menu action asks for it; the user's OK opens the system screen, where
    // it is granted, and the result runs the action.
    private fun grantThroughSettings(menuId: Int, requestCode: Int) {
        // MODE_ERRORED denies the permission, so the menu action shows its dialog instead of
        // saving.
        allowWriteSettings(AppOpsManager.MODE_ERRORED)
        click(menuId)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(main.getString(R.string.enable_system_settings),
            dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle(0)
        val request = shadowOf(main).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, request.intent.action)
        assertEquals(requestCode, request.requestCode)
        // Nothing may be saved before the permission is granted.
        assertEquals(0, mediaStore.rows.size)

        allowWriteSettings(AppOpsManager.MODE_ALLOWED)
        // The permission is granted first, then the result is delivered, and the pending action
        // runs.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null)
    }

    /**
     * The first row must be marked as a ringtone and no longer pending, and its file must hold the
     * bytes of the first song's resource.
     */
    private fun assertSavedSong(uri: Uri) {
        assertTrue(mediaStore.rows[0].getAsBoolean(MediaStore.Audio.AudioColumns.IS_RINGTONE))
        assertEquals(0, mediaStore.rows[0].getAsInteger(MediaStore.Audio.AudioColumns.IS_PENDING))
        assertArrayEquals(main.resources.openRawResource(R.raw.a).readBytes(), mediaStore.file(uri).readBytes())
    }

    @Test
    fun setRingtoneAsksForTheGrantThenSetsTheCurrentSong() {
        grantThroughSettings(R.id.action_set_ringtone, 100)
        // Setting the ringtone asks with request code 100 and sharing with 101; each must come
        // back to the action that asked.
        assertSavedSong(RingtoneManager.getActualDefaultRingtoneUri(main, RingtoneManager.TYPE_RINGTONE))
        assertEquals("Ringtone set successfully", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun shareRingtoneSendsTheSavedSong() {
        grantThroughSettings(R.id.action_share_ringtone, 101)
        val send = chosen()
        assertEquals("audio/ogg", send.type)
        assertSavedSong(send.getParcelableExtra(Intent.EXTRA_STREAM)!!)
    }

    // Before API 29 the song is written to a file first and registered as an audio row.
    @Test
    fun shareRingtoneBeforeApi29RegistersAnAudioRow() {
        val sdk = Build.VERSION.SDK_INT
        // SDK_INT is set to P only for the click; the finally block restores it even when the
        // click throws, so later tests see the real value.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.P)
        try {
            click(R.id.action_share_ringtone)
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
        val song = chosen().getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The old path returns a URI under the internal audio content URI, and the row's DATA
        // column points to the file that was written.
        assertTrue(song.toString().startsWith(MediaStore.Audio.Media.INTERNAL_CONTENT_URI.toString()))
        assertArrayEquals(main.resources.openRawResource(R.raw.a).readBytes(),
            File(mediaStore.rows[0].getAsString(MediaStore.MediaColumns.DATA)).readBytes())
    }

    @Test
    fun setWallpaperUsesTheCurrentImage() {
        click(R.id.action_set_wallpaper)
        // The wallpaper is set on a background thread, and the toast marks its end.
        awaitBackground { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Image set to Wallpaper.", ShadowToast.getTextOfLatestToast())
        val wallpaper = shadowOf(WallpaperManager.getInstance(main)).getBitmap(WallpaperManager.FLAG_SYSTEM)!!
        val pixel = wallpaper.getPixel(0, 0)
        assertTrue(Color.blue(pixel) > 0xD0 && Color.red(pixel) < 0x40) // blue.png, the pager's first image

        // An image that does not load sets nothing.
        assertEquals(null, SetWallpaperTask(main, "missing.png").execute().get())
        idle(0)
        assertEquals(1, ShadowToast.shownToastCount())
    }

    @Test
    fun shareWallpaperSendsTheImageAsPng() {
        click(R.id.action_share_wallpaper)
        // The PNG is written off the main thread before the chooser starts.
        awaitBackground { shadowOf(main).peekNextStartedActivity() != null }
        val send = chosen()
        assertEquals("image/*", send.type)
        assertTrue(send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        val image = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The image is served through the app's own file provider.
        assertEquals("com.lord.shri.ganesha.ringtones.provider", image.authority)
        val png = main.contentResolver.openInputStream(image)!!.use { it.readBytes() }
        // Bytes 1 to 3 of every PNG file spell "PNG".
        assertEquals("PNG", String(png, 1, 3))
    }

    @Test
    fun shareAppCarriesTheStoreLink() {
        // Installs a text/plain send handler, so the share provider's submenu has an entry.
        handle(Intent.ACTION_SEND, "mail") { addDataType("text/plain") }
        // A new activity builds its menu while that handler is installed.
        val reopened = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val menu = reopened.findViewById<Toolbar>(R.id.toolbar)!!.menu as MenuBuilder
        val item = menu.findItem(R.id.action_share_app)
        assertTrue(MenuItemCompat.getActionProvider(item) is ShareActionProvider)
        menu.performItemAction(item, 0)
        (item.subMenu as MenuBuilder).performItemAction(item.subMenu!!.getItem(0), 0)
        val share = shadowOf(main.application).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("https://play.google.com/store/apps/details?id=com.tordevik.ringtone",
            share.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun rateAndMoreAppsOpenTheStoreOrElseTheWeb() {
        // With this on, starting an intent that no activity handles fails, which sends the app to
        // its web fallback.
        shadowOf(main.application).checkActivities(true)
        // Only http is handled at first, so both actions open web links.
        handle(Intent.ACTION_VIEW, "web") { addDataScheme("http") }
        click(R.id.action_rate_app)
        assertEquals("http://play.google.com/store/apps/details?id=com.tordevik.ringtone",
            shadowOf(main).nextStartedActivity.dataString)
        click(R.id.action_more_app)
        assertEquals("http://play.google.com/store/apps/developer?id=ParamTech",
            shadowOf(main).nextStartedActivity.dataString)

        // Once a market handler exists, rating opens the store link.
        handle(Intent.ACTION_VIEW, "store") { addDataScheme("market") }
        click(R.id.action_rate_app)
        assertEquals("market://details?id=com.tordevik.ringtone", shadowOf(main).nextStartedActivity.dataString)
    }

    // Installs an app whose activity handles the action and what the filter adds.
    private fun handle(action: String, name: String, filter: IntentFilter.() -> Unit) {
        // Each call installs a separate activity, named from the given name.
        val viewer = ComponentName("com.example.$name", "$name.Handler")
        shadowOf(main.packageManager).addActivityIfNotPresent(viewer)
        shadowOf(main.packageManager).addIntentFilterForActivity(viewer,
            IntentFilter(action).apply {
                addCategory(Intent.CATEGORY_DEFAULT)
                filter()
            })
    }

    @Test
    fun rateDialogShowsOnTheThirdLaunch() {
        // The launch in the property initializer counts as the first; this second launch shows no
        // dialog, and the third shows it.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertEquals(null, ShadowDialog.getLatestDialog())
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }
}
