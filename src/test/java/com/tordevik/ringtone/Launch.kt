package com.tordevik.ringtone

import android.media.MediaPlayer
import android.os.Looper
import com.vorlonsoft.android.rate.AppRate
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaPlayer
import java.time.Duration

/**
 * Every song's duration, so also the seek bar's maximum and the time after which a song ends.
 */
const val SONG_DURATION_MS = 5000

/** The MediaPlayer that the app created last. */
lateinit var player: MediaPlayer

/**
 * Starts the app from its launcher activity. Robolectric's MediaPlayer decodes nothing, so the
 * host first gives every song its media info (a duration) before the first one is loaded.
 */
fun launchSplash(): SplashScreenActivity {
    freshInstall()
    // The second argument is the preparation delay, so every source reports 5000 ms and prepares
    // at once.
    ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(SONG_DURATION_MS, 0) }
    // Set before the activity is built, so the app's first player is caught too.
    ShadowMediaPlayer.setCreateListener { mediaPlayer, _ -> player = mediaPlayer }
    return Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
}

/** Lets the splash time pass and starts the screen that the splash asked for. */
fun launchMain(): ActivityController<MainActivity> {
    val splash = launchSplash()
    // The splash's wait of three seconds.
    idle(3000)
    return Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup()
}

// All tests share one JVM: AppRate's single instance, which counts the launches, is dropped as
// on a new install.
private fun freshInstall() =
    AppRate::class.java.getDeclaredField("singleton").apply { isAccessible = true }.set(null, null)

fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

// Waits for work on real background threads (AsyncTask, Glide) whose result the main looper gets.
fun awaitBackground(done: () -> Boolean) = repeat(250) {
    if (!done()) {
        Thread.sleep(20)
        // Runs what the background thread has posted to the main looper.
        idle(0)
    }
}
