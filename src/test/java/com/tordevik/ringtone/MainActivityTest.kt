/*
 * Drives the main screen under Robolectric. Each test gets its own MainActivity from launchMain,
 * which also keeps the most recently created MediaPlayer in `player`, and the views are looked up
 * once in property initializers. Tests click controls, advance the main looper with idle, and
 * check both the screen (song title, checked drawer item, button background, seek bar) and the
 * player's shadow (source resource, state, position). Every song lasts SONG_DURATION_MS, so the
 * timing checks count milliseconds of looper time.
 */
package com.tordevik.ringtone

import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.view.menu.MenuBuilder
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.viewpager.widget.ViewPager
import com.google.android.material.navigation.NavigationView
import com.tordevik.ringtone.viewphoto.ImageSlideFragment
import com.tordevik.ringtone.viewphoto.ViewPhotoAdListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * JUnit creates a new instance for each test method, so every test starts from a new launch
     * with the first song loaded.
     */
    private val controller = launchMain()
    private val main = controller.get()
    private val songList = main.findViewById<NavigationView>(R.id.navigationView)!!.menu
    private val drawer = main.findViewById<DrawerLayout>(R.id.drawer)!!
    private val pager = main.findViewById<ViewPager>(R.id.mPager)!!
    private val play = main.findViewById<View>(R.id.play)!!

    private fun view(id: Int) = main.findViewById<View>(id)!!

    /**
     * Checks that the title, the single checked drawer item and the player's source all match the
     * song at this index, and that it plays.
     */
    private fun assertPlaying(index: Int, rawId: Int) {
        assertEquals(main.resources.getStringArray(R.array.songs_name)[index],
            main.findViewById<TextView>(R.id.audioClipName)!!.text.toString())
        // Collects the indices of all checked items, so comparing with listOf(index) also fails
        // when a second item is checked.
        assertEquals(listOf(index), (0 until songList.size()).filter { songList.getItem(it).isChecked })
        assertEquals(rawId, shadowOf(player).sourceResId)
        assertTrue(player.isPlaying)
    }

    // Robolectric draws no frames, so the drawer's slide is stepped here.
    private fun settle(drawer: DrawerLayout) = repeat(50) {
        idle(16)
        drawer.computeScroll()
    }

    /**
     * The drawable resource the view's background was inflated from, which tells the play and
     * pause images apart.
     */
    private fun background(view: View) = shadowOf(view.background).createdFromResId

    @Test
    fun mainScreenListsSongsAndShowsImages() {
        val names = main.resources.getStringArray(R.array.songs_name)
        assertEquals(names.toList(), (0 until songList.size()).map { songList.getItem(it).title.toString() })
        assertTrue(songList.getItem(0).isChecked)
        assertEquals(names[0], main.findViewById<TextView>(R.id.audioClipName)!!.text.toString())

        val adapter = pager.adapter!!
        // The first eight pages together must name all three images in their "image" argument.
        val served = (0 until 8).map { (adapter.instantiateItem(pager, it) as ImageSlideFragment).arguments!!.getString("image") }
        assertTrue(served.containsAll(listOf("blue.png", "green.png", "red.png")))
        val shown = (adapter.instantiateItem(pager, 0) as ImageSlideFragment).imageView!!
        // The image is decoded off the main thread, so the test waits until its result reaches the
        // view.
        awaitBackground { shown.drawable != null }
        assertNotNull(shown.drawable)
    }

    @Test
    fun playTogglesPlayback() {
        play.performClick()
        assertTrue(player.isPlaying)
        assertEquals(R.drawable.pausebutton_ui, background(play))
        play.performClick()
        assertFalse(player.isPlaying)
        assertEquals(R.drawable.playbutton_ui, background(play))
    }

    @Test
    fun nextAndPreviousWrapAroundTheSongs() {
        view(R.id.next).performClick()
        assertPlaying(1, R.raw.b)
        assertEquals(1, pager.currentItem)
        view(R.id.previous).performClick()
        assertPlaying(0, R.raw.a)
        view(R.id.previous).performClick()
        assertPlaying(2, R.raw.c)
        view(R.id.next).performClick()
        assertPlaying(0, R.raw.a)
    }

    @Test
    fun pickingASongInTheDrawerPlaysIt() {
        // Opens the drawer without animation; performItemAction then acts as a tap on the third
        // song.
        drawer.openDrawer(GravityCompat.START, false)
        (songList as MenuBuilder).performItemAction(songList.getItem(2), 0)
        // Lets the drawer's close animation finish before its state is checked.
        settle(drawer)
        assertEquals(R.raw.c, shadowOf(player).sourceResId)
        assertTrue(player.isPlaying)
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
    }

    @Test
    fun seekBarFollowsPlaybackAndSeeksWhenReleased() {
        val seekBar = main.findViewById<SeekBar>(R.id.mSeekbarAudio)!!
        assertEquals(SONG_DURATION_MS, seekBar.max)
        play.performClick()
        // The position is reported once a second, so after 2000 ms the progress is about 2000,
        // within 100.
        idle(2000)
        assertEquals(2000.0, seekBar.progress.toDouble(), 100.0)

        val listener = shadowOf(seekBar).onSeekBarChangeListener
        // While the user drags, the progress stays where it was dragged even though another second
        // of playback passes; the seek happens only on release.
        listener.onStartTrackingTouch(seekBar)
        listener.onProgressChanged(seekBar, 4000, true)
        val dragged = seekBar.progress
        idle(1000)
        assertEquals(dragged, seekBar.progress)
        listener.onStopTrackingTouch(seekBar)
        idle(0)
        assertEquals(4000, player.currentPosition)
    }

    @Test
    fun theNextSongPlaysWhenOneEnds() {
        play.performClick()
        // Running out the song's full length fires completion, which moves on to the song at index
        // 1.
        idle(SONG_DURATION_MS.toLong())
        assertPlaying(1, R.raw.b)
    }

    @Test
    fun everyFifthSongChangeShowsAnInterstitial() {
        val events = mutableListOf<String>()
        // Forwards each ad event to the activity and records whether the song was playing at that
        // moment.
        main.loadInterstitialAd(object : ViewPhotoAdListener {
            override fun onAdShow() {
                main.onAdShow()
                events += "shown, playing " + player.isPlaying
            }

            override fun onAdClosed() {
                main.onAdClosed()
                events += "closed, playing " + player.isPlaying
            }
        })
        // Three next clicks show nothing; the fourth shows the ad, which opens and closes at once.
        // Playback is paused while the ad shows and resumes after it closes, on the song at index
        // 1.
        repeat(3) { view(R.id.next).performClick() }
        assertEquals(emptyList<String>(), events)
        view(R.id.next).performClick()
        assertEquals(listOf("shown, playing false", "closed, playing true"), events)
        assertPlaying(1, R.raw.b)
    }

    @Test
    fun backClosesTheOpenDrawerFirst() {
        drawer.openDrawer(GravityCompat.START, false)
        // The first back press only closes the open drawer; the second one finishes the activity.
        main.onBackPressed()
        settle(drawer)
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun stoppingReleasesThePlayerAndStartingLoadsTheSongAgain() {
        view(R.id.next).performClick()
        val released = player
        // Stopping releases the player, which Robolectric reports as END; starting again creates a
        // new player for the same song, index 1.
        controller.pause().stop()
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(released).state)
        controller.start()
        assertEquals(R.raw.b, shadowOf(player).sourceResId)

        play.performClick()
        val playing = player
        // Recreating the activity also releases a player that was playing.
        controller.pause().resume().recreate()
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(playing).state)
    }
}
