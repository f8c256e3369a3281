/*
 * Shows one image from the app's assets images folder as a pager page. onCreate reads the file
 * name from the "image" argument, then onCreateView inflates the layout and has Glide load that
 * asset into the image view.
 */
package com.tordevik.ringtone.viewphoto

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.tordevik.ringtone.R

class ImageSlideFragment : Fragment() {
    var imageView: ImageView? = null

    private var image:String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        // Arguments must be set before onCreate or the !! throws; a missing "image" key leaves the
        // name empty.
        image=args!!.getString("image", "")
    }

    override fun onCreateView( inflater:LayoutInflater,container:ViewGroup?,  savedInstanceState:Bundle?):View? {
        val rootView =inflater.inflate(R.layout.fragment_image_slider ,container, false)

        imageView=rootView.findViewById(R.id.imgScaleImage)

        // Load the image from the app's assets
        Glide.with(this).load(Uri.parse("file:///android_asset/images/$image")).apply(
            RequestOptions().diskCacheStrategy(
                DiskCacheStrategy.ALL
            )
        ).into(imageView!!)

        return rootView
    }
}
