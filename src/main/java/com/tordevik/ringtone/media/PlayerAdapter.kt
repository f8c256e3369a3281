/*
 * Abstracts playback of a media resource: load, play, pause, seek, reset and release.
 */
package com.tordevik.ringtone.media

interface PlayerAdapter {

    fun loadMedia(resourceId: Int)

    fun release()

    val isPlaying: Boolean

    fun play()

    fun reset()

    fun pause()

    fun initializeProgressCallback()

    fun seekTo(position: Int)

}
