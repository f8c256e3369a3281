package com.tordevik.ringtone.media

/**
 * Callbacks through which a PlayerAdapter reports the song's duration, the playback position and
 * the playback state to a media screen.
 */
abstract class PlaybackInfoListener {

    abstract fun onLogUpdated(message: String)

    abstract fun onDurationChanged(duration: Int)

    abstract fun onPositionChanged(position: Int)

    abstract fun onStateChanged(state: Int)

    abstract fun onPlaybackCompleted()

    companion object {
        // State codes passed to onStateChanged.
        const val PLAYING = 0
        const val PAUSED = 1
        const val RESET = 2
        const val COMPLETED = 3

        // Turns a state code into its name, e.g. 2 gives "RESET". Any code other than 0 to 3 gives
        // "INVALID".
        fun convertStateToString(state: Int): String {
            return when (state) {
                PLAYING -> "PLAYING"
                PAUSED -> "PAUSED"
                RESET -> "RESET"
                COMPLETED -> "COMPLETED"
                else -> "INVALID"
            }
        }
    }
}
