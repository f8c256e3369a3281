/*
 * Launches the app from SplashScreenActivity as on a fresh install. It checks that the counter
 * preference starts at 0, advances the looper by three seconds, and checks that the splash
 * finishes and starts MainActivity, which is then built from that intent.
 */
package com.tordevik.ringtone

import android.content.Context
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The start: launches the app from SplashScreenActivity, as the launcher does, into MainActivity. */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun splashOpensMainActivityAfterThreeSeconds() {
        val splash = launchSplash()
        // The default of -1 tells a missing counter apart from a stored 0.
        assertEquals(0, splash.getSharedPreferences("counter", Context.MODE_PRIVATE).getInt("counter", -1))

        idle(3000)
        assertTrue(splash.isFinishing)
        val intent = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, intent.component!!.className)

        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        // Prints only; nothing here is asserted.
        println("Started " + main.title + ", playing " + main.findViewById<TextView>(R.id.audioClipName)!!.text)
    }
}
