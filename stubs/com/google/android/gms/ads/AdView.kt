// Stand-in for the Google Mobile Ads SDK, which no registry here serves: an empty banner that
// asks for nothing.
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class AdView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    /**
     * Always false here, unlike the SDK, which reports true while a request is in flight.
     */
    val isLoading = false

    fun loadAd(request: AdRequest) {}
}
