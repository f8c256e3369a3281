/*
 * Plays a list of bundled raw audio clips in a screen with a drawer of clip titles, an image
 * pager, a seek bar and play, next and previous buttons. The index selectedIndex links the checked
 * drawer item, the shown title and the clip loaded into mPlayerAdapter. Next, previous, drawer
 * taps and clip completion all change that index and then call playSong, which loads the clip and
 * either starts it or shows an interstitial. PlaybackListener feeds the clip's duration and
 * position into the seek bar. onCreate must build the song arrays and the player before onStart
 * loads media, and menu actions act on MEDIA_RES_ID and the current pager page.
 */
package com.tordevik.ringtone

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.SeekBar
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.ShareActionProvider
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.core.view.MenuItemCompat
import com.google.android.gms.ads.AdView
import com.google.android.material.navigation.NavigationView
import com.tordevik.ringtone.media.MediaPlayerHolder
import com.tordevik.ringtone.media.PlaybackInfoListener
import com.tordevik.ringtone.media.PlayerAdapter
import com.tordevik.ringtone.ringtone.Ringtone
import com.tordevik.ringtone.utils.SetWallpaperTask
import com.tordevik.ringtone.utils.ShareImageTask
import com.tordevik.ringtone.utils.Utils
import com.tordevik.ringtone.viewphoto.ScreenSlidePagerAdapter
import com.tordevik.ringtone.viewphoto.ViewPhotoAdListener
import com.vorlonsoft.android.rate.AppRate
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BaseActivity(), NavigationView.OnNavigationItemSelectedListener, ViewPhotoAdListener {

    // Raw resource of the current clip. It starts at R.raw.a and is replaced in playSong. onStart
    // reloads it, and the ringtone menu actions pass it on.
    private var MEDIA_RES_ID = R.raw.a
    // True while the user drags the seek bar, so position callbacks don't pull the thumb back
    // during the drag.
    private var mUserIsSeeking = false
    private lateinit var mPlayerAdapter: PlayerAdapter
    // Pre-incremented in playSong, so the first interstitial comes on the fourth call (the counter
    // reaches 2, 3, 4, then 5 and 5 % 5 == 0). After that one comes every fifth call, at 10, 15
    // and so on.
    private var adCounter = 1
    // Display titles, read at the same index as songs. initializeComponents indexes songNames over
    // songs.indices, so this array must be at least as long as songs.
    private lateinit var songNames: Array<String>
    // Raw resource names, resolved with getIdentifier and stored as each drawer item's
    // titleCondensed.
    private lateinit var songs: Array<String>
    // Used both as an index into songs and songNames and as the position of the drawer menu item
    // to check or uncheck.
    private var selectedIndex = 0
    private lateinit var mPagerAdapter: ScreenSlidePagerAdapter
    private lateinit var ringtone: Ringtone
    private lateinit var mShareActionProvider: ShareActionProvider

    private var images: ArrayList<String> = ArrayList()

    inner class PlaybackListener : PlaybackInfoListener() {
        override fun onDurationChanged(duration: Int) {
            // The seek bar's range becomes the clip length, in the same unit that
            // onPositionChanged and seekTo use.
            mSeekbarAudio.max = duration
        }

        override fun onPositionChanged(position: Int) {
            if (!mUserIsSeeking) {
                mSeekbarAudio.progress = position
            }
        }

        override fun onStateChanged(state: Int) {
            onLogUpdated(String.format("onStateChanged(%s)", convertStateToString(state)))
        }

        override fun onPlaybackCompleted() {
            // A finished clip advances to the next one, wrapping from the last clip to the first.
            playNextSong()
        }

        override fun onLogUpdated(message: String) {
        }
    }

    // The arrays filled by initializeComponents are read by initializeSong. mPlayerAdapter must
    // exist before onStart calls loadMedia.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        initializeComponents()
        initializePager()
        initializeSong()
        initializePlaybackController()
        initializeSeekbar()

        appRateInitialize()
    }

    override fun onResume() {
        super.onResume()
        AppRate.showRateDialogIfMeetsConditions(this)
        val adView = findViewById<AdView>(R.id.adView)
        loadAd(adView)
    }

    // Sets up the rating prompt's launch and remind rules once; onResume asks for the dialog
    // whenever these are met.
    private fun appRateInitialize() {
        AppRate.with(this)
                .setInstallDays(0.toByte())
                .setLaunchTimes(3.toByte())
                .setRemindInterval(1.toByte())
                .setShowLaterButton(true)
                .setShowNeverButton(true)
                .setVersionCodeCheck(true)
                .setRemindLaunchesNumber(1.toByte())
                .monitor()
    }

    override fun onStart() {
        super.onStart()
        // onStop releases the player, so returning to the screen reloads the last selected clip
        // rather than keeping its position.
        mPlayerAdapter.loadMedia(MEDIA_RES_ID)
    }

    override fun onStop() {
        super.onStop()

        // Keep playback running while the configuration changes; onDestroy releases the player.
        if (isChangingConfigurations && mPlayerAdapter.isPlaying) {
            return
        }

        mPlayerAdapter.release()
        // The player was released, so the button goes back to the play icon.
        play.setBackgroundResource(R.drawable.playbutton_ui)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Also covers the path where onStop returned early during a configuration change while
        // playing.
        mPlayerAdapter.release()
    }


    private fun initializeComponents() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        val toggle = ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close
        )
        drawer.addDrawerListener(toggle)
        toggle.syncState()

        val navigationView = findViewById<NavigationView>(R.id.navigationView)
        navigationView.setNavigationItemSelectedListener(this)


        songs = resources.getStringArray(R.array.song_mp3)
        songNames = resources.getStringArray(R.array.songs_name)
        // Each item's titleCondensed keeps the raw name; onNavigationItemSelected reads it back to
        // find the index and the resource.
        for (i in songs.indices) {
            navigationView.menu
                    .add(songs[i])
                    .setTitle(songNames[i])
                    .setIcon(R.drawable.ic_play_arrow_black_24dp)
                    .titleCondensed = songs[i]

        }
        // Matches the initial selectedIndex of 0.
        navigationView.menu.getItem(0).isChecked = true
        ringtone = Ringtone(this)
        loadInterstitialAd(this)
    }

    override fun onAdShow() {
        // Pausing here means that onAdClosed's call to onPlay takes the play branch and resumes
        // the clip.
        mPlayerAdapter.pause()
        play.setBackgroundResource(R.drawable.playbutton_ui)
    }

    override fun onAdClosed() {
        onPlay()
    }

    private fun initializePager() {
        // The same list feeds the pager and the wallpaper actions, which index it by pager page.
        images = Utils().getAllAssetsImages(assets, "images")
        mPagerAdapter = ScreenSlidePagerAdapter(supportFragmentManager, images)
        mPager.adapter = mPagerAdapter
        mPager.currentItem = 0

    }

    private fun initializePlaybackController() {
        val mediaPlayerHolder = MediaPlayerHolder(this)
        mediaPlayerHolder.setPlaybackInfoListener(PlaybackListener())
        mPlayerAdapter = mediaPlayerHolder
    }

    private fun initializeSeekbar() {
        mSeekbarAudio.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Keeps the last user-driven progress; the player seeks only once, when the touch
            // ends, not on every move.
            internal var userSelectedPosition = 0

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                mUserIsSeeking = true
            }

            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    userSelectedPosition = progress
                }
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                mUserIsSeeking = false
                mPlayerAdapter.seekTo(userSelectedPosition)
            }
        })
    }


    private fun initializeSong() {
        audioClipName.text = songNames[selectedIndex]
        play.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                onPlay()
            }
        })
        next.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                playNextSong()
            }
        })
        previous.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                playPreviousSong()
            }
        })
    }


    private fun onPlay() {

        // Toggles playback and keeps the button icon in step with the new state.
        if (mPlayerAdapter.isPlaying) {
            mPlayerAdapter.pause()
            play.setBackgroundResource(R.drawable.playbutton_ui)
        } else {
            mPlayerAdapter.play()
            play.setBackgroundResource(R.drawable.pausebutton_ui)
        }
        audioClipName.setText(songNames[selectedIndex])
    }

    private fun checkIsPlaying() {
        if (mPlayerAdapter.isPlaying) {
            reset()
        }
    }

    // Pauses, resets and releases the player in that order; playSong loads the next clip into it
    // afterwards.
    private fun reset() {
        mPlayerAdapter.pause()
        mPlayerAdapter.reset()
        mPlayerAdapter.release()
    }

    private fun playNextSong() {
        reset()
        navigationView.menu.getItem(selectedIndex).isChecked = false
        // Wraps forward: with 5 songs, index 4 goes to 0.
        if (selectedIndex + 1 == songs.size) {
            selectedIndex = 0
        } else {
            selectedIndex++
        }
        // The pager moves one page with each change of clip, whatever the new clip index is.
        mPager.currentItem = mPager.currentItem + 1
        navigationView.menu.getItem(selectedIndex).isChecked = true
        // getIdentifier turns the raw name into a resource id, and returns 0 when no such resource
        // exists.
        playSong(resources.getIdentifier(songs[selectedIndex], "raw", packageName))
    }


    private fun playPreviousSong() {
        reset()
        navigationView.menu.getItem(selectedIndex).isChecked = false
        // Wraps backward: with 5 songs, index 0 goes to 4.
        if (selectedIndex == 0) {
            selectedIndex = songs.size - 1
        } else {
            selectedIndex -= 1
        }
        navigationView.menu.getItem(selectedIndex).isChecked = true
        mPager.currentItem = mPager.currentItem - 1
        playSong(resources.getIdentifier(songs[selectedIndex], "raw", packageName))
    }

    private fun playSong(resId: Int) {
        checkIsPlaying()
        // Recorded so that onStart and the ringtone actions use the clip now showing.
        MEDIA_RES_ID = resId
        mPlayerAdapter.loadMedia(MEDIA_RES_ID)
        audioClipName.text = songNames[selectedIndex]
        play.setBackgroundResource(R.drawable.pausebutton_ui)
        // On an ad call the clip is loaded but not started; onAdClosed later starts it through
        // onPlay.
        if (++adCounter % 5 == 0) {
            showInterstitialAd()
        } else {
            mPlayerAdapter.play()
        }
    }

    override fun onBackPressed() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main, menu)

        val shareAppItem = menu.findItem(R.id.action_share_app)
        // setShareIntent below relies on this provider, so the cast must succeed before the intent
        // is attached.
        mShareActionProvider = MenuItemCompat.getActionProvider(shareAppItem) as ShareActionProvider

        setShareIntent(createShareIntent())

        return true
    }

    private fun createShareIntent(): Intent {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        // The subject and text invite a download, with a store link built from this app's package
        // name.
        intent.putExtra(Intent.EXTRA_SUBJECT, "Download " + getString(R.string.app_name))
        intent.putExtra(Intent.EXTRA_TEXT,
                "https://play.google.com/store/apps/details?id=" + packageName)
        return intent
    }

    private fun setShareIntent(shareIntent: Intent) {
        mShareActionProvider.setShareIntent(shareIntent)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Request codes 100 and 101 are the same ones handled in onActivityResult and
            // onRequestPermissionsResult, so an action blocked by a permission check runs again
            // from there.
            R.id.action_set_ringtone -> if (ringtone.checkSystemPermissions(100)) {
                ringtone.setRingTone(MEDIA_RES_ID)
            }
            R.id.action_share_ringtone -> if (ringtone.checkSystemPermissions(101)) {
                ringtone.shareRingtone(MEDIA_RES_ID)
            }
            R.id.action_rate_app -> Utils().rateApplication(this, packageName)
            R.id.action_more_app -> Utils().moreApplication(this, "ParamTech")
            // The modulo keeps the page inside the image list: with 3 images, page 7 maps to image
            // 1.
            R.id.action_set_wallpaper -> SetWallpaperTask(this, images[mPager.currentItem % images.size]).execute()
            R.id.action_share_wallpaper -> ShareImageTask(this, images[mPager.currentItem % images.size]).execute()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // Reruns the deferred ringtone action only if the app may now write system settings.
        if (Settings.System.canWrite(this)) {
            when (requestCode) {
                100 -> ringtone.setRingTone(MEDIA_RES_ID)
                101 -> ringtone.shareRingtone(MEDIA_RES_ID)
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // After a permission result, the action runs only if the write permission check now
        // passes.
        if (ringtone.checkWritePermissions()) {
            when (requestCode) {
                100 -> ringtone.setRingTone(MEDIA_RES_ID)
                101 -> ringtone.shareRingtone(MEDIA_RES_ID)
            }
        }
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        item.isChecked = true
        val itemTitle= item.titleCondensed
        // Finds the index from the stored raw name; indexOf gives -1 when the name is not in
        // songs.
        selectedIndex = songs.indexOf(itemTitle.toString())
        reset()
        val identifier = resources.getIdentifier(itemTitle.toString(), "raw", packageName)
        playSong(identifier)
        drawer.closeDrawer(GravityCompat.START)
        return true
    }

}
