/*
 * Initializes the Mobile Ads SDK on creation and gives subclasses helpers for banner and
 * interstitial ads. loadInterstitialAd must run before showInterstitialAd, because the lateinit ad
 * and the listener are set only there. The listener is told when the interstitial opens and
 * closes, and each close requests a fresh ad.
 */
package com.tordevik.ringtone

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.doubleclick.PublisherAdRequest
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd
import com.tordevik.ringtone.viewphoto.ViewPhotoAdListener

open class BaseActivity : AppCompatActivity() {

    private lateinit var mPublisherInterstitialAd: PublisherInterstitialAd

    private var viewPhotoAdListener: ViewPhotoAdListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MobileAds.initialize(this)
    }

    fun loadAd(adView: AdView) {
        // Skips the request while a previous banner load is still running, so repeated calls do
        // not stack requests.
        if (!adView.isLoading) {
            adView.loadAd(AdRequest.Builder().build())
        }
    }

    fun loadInterstitialAd(viewPhotoAdListener: ViewPhotoAdListener) {
        this.viewPhotoAdListener = viewPhotoAdListener
        mPublisherInterstitialAd = PublisherInterstitialAd(this)
        mPublisherInterstitialAd.setAdUnitId(getString(R.string.full_page_id))
        mPublisherInterstitialAd.loadAd(PublisherAdRequest.Builder().build())
        mPublisherInterstitialAd.setAdListener(object : AdListener() {
            override fun onAdLoaded() {}

            override fun onAdOpened() {
                this@BaseActivity.viewPhotoAdListener!!.onAdShow()
            }

            override fun onAdFailedToLoad(errorCode: Int) {}

            override fun onAdClosed() {
                this@BaseActivity.viewPhotoAdListener!!.onAdClosed()
                // Requests the next ad right after a close, so a later showInterstitialAd can find
                // one loaded.
                mPublisherInterstitialAd.loadAd(PublisherAdRequest.Builder().build())
            }

            override fun onAdLeftApplication() {}
        })
    }

    fun showInterstitialAd() {
        if (mPublisherInterstitialAd.isLoaded) {
            mPublisherInterstitialAd.show()
        } else {
            // With no ad ready, the listener still gets onAdClosed, so the caller continues as if
            // an ad had been dismissed.
            viewPhotoAdListener!!.onAdClosed()
        }
    }

}
