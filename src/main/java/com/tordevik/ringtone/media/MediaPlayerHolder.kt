/*
 * Wraps one MediaPlayer at a time and reports what it does to a PlaybackInfoListener. loadMedia
 * creates the player from a raw resource and reports its duration and position 0. play starts it
 * and begins a main-thread loop that reports the position every second while it plays; pause,
 * reset and completion report their states. After release, the field is null, so play, pause,
 * reset and seekTo do nothing until loadMedia runs again. The listener must be set before
 * loadMedia, or the first duration is lost.
 */
package com.tordevik.ringtone.media

import android.content.Context
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper

/**
 * Plays a raw resource with MediaPlayer and reports its duration, position and state to the
 * PlaybackInfoListener.
 */
class MediaPlayerHolder(context: Context) : PlayerAdapter {

    /**
     * Keeps the application context rather than the one passed in, so the holder holds no
     * reference to an activity.
     */
    private val mContext: Context = context.applicationContext
    private var mMediaPlayer: MediaPlayer? = null
    private var mPlaybackInfoListener: PlaybackInfoListener? = null
    /**
     * Bound to the main looper, so the position loop runs on the main thread whichever thread
     * calls play.
     */
    private val mHandler = Handler(Looper.getMainLooper())

    // Reports the position while the song plays, and stops by itself once it no longer does.
    private val mPositionUpdate = object : Runnable {
        override fun run() {
            // After release the field is null, so a queued update ends the loop here.
            val mediaPlayer = mMediaPlayer ?: return
            if (mediaPlayer.isPlaying) {
                mPlaybackInfoListener?.onPositionChanged(mediaPlayer.currentPosition)
                // Posts itself again only while playing, giving reports at 0, 1000, 2000 ms and so
                // on; after pause or completion, the next run does not post, and the loop stops.
                mHandler.postDelayed(this, PLAYBACK_POSITION_REFRESH_INTERVAL_MS)
            }
        }
    }

    override val isPlaying: Boolean
        get() = mMediaPlayer?.isPlaying ?: false

    fun setPlaybackInfoListener(listener: PlaybackInfoListener) {
        mPlaybackInfoListener = listener
    }

    override fun loadMedia(resourceId: Int) {
        val mediaPlayer = MediaPlayer.create(mContext, resourceId)
        mediaPlayer.setOnCompletionListener {
            // Reports COMPLETED before onPlaybackCompleted, so the state is set before the
            // listener moves on.
            mPlaybackInfoListener?.onStateChanged(PlaybackInfoListener.COMPLETED)
            mPlaybackInfoListener?.onPlaybackCompleted()
        }
        mMediaPlayer = mediaPlayer
        mPlaybackInfoListener?.onDurationChanged(mediaPlayer.duration)
        // Position 0 lets a seek bar start over for the new song.
        mPlaybackInfoListener?.onPositionChanged(0)
    }

    override fun release() {
        mMediaPlayer?.release()
        mMediaPlayer = null
    }

    override fun play() {
        val mediaPlayer = mMediaPlayer ?: return
        // The guard stops a second play from restarting the song or reporting PLAYING twice.
        if (!mediaPlayer.isPlaying) {
            mediaPlayer.start()
            mPlaybackInfoListener?.onStateChanged(PlaybackInfoListener.PLAYING)
            initializeProgressCallback()
        }
    }

    override fun reset() {
        val mediaPlayer = mMediaPlayer ?: return
        mediaPlayer.reset()
        mPlaybackInfoListener?.onStateChanged(PlaybackInfoListener.RESET)
    }

    override fun pause() {
        val mediaPlayer = mMediaPlayer ?: return
        if (mediaPlayer.isPlaying) {
            mediaPlayer.pause()
            mPlaybackInfoListener?.onStateChanged(PlaybackInfoListener.PAUSED)
        }
    }

    override fun initializeProgressCallback() {
        // Removing first keeps a single loop running, even if this is called while one is already
        // queued.
        mHandler.removeCallbacks(mPositionUpdate)
        mHandler.post(mPositionUpdate)
    }

    override fun seekTo(position: Int) {
        mMediaPlayer?.seekTo(position)
    }

    companion object {
        private const val PLAYBACK_POSITION_REFRESH_INTERVAL_MS = 1000L
    }
}
