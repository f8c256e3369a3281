/*
 * Callbacks for when an ad is shown and when it closes.
 */
package com.tordevik.ringtone.viewphoto

interface ViewPhotoAdListener {

    fun onAdShow()
    fun onAdClosed()

}
