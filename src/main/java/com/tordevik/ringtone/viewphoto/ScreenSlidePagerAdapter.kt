/*
 * Supplies ImageSlideFragment pages to a pager, handing each one its image name through the
 * "image" argument.
 */
package com.tordevik.ringtone.viewphoto

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import java.util.ArrayList

class ScreenSlidePagerAdapter(
    fm: FragmentManager,
    private val images: ArrayList<String>
) : FragmentStatePagerAdapter(fm) {
    private var fragment: ImageSlideFragment? = null
    override fun getItem(position: Int): Fragment {
        // Wraps the page number onto the list, e.g. position 7 with 3 images gives images[1]; an
        // empty list makes this divide by zero.
        val index = position % images.size // use modulus for infinite cycling

        val imageSlideFragment = ImageSlideFragment()
        val bundle = Bundle()
        bundle.putString("image", images[index])
        imageSlideFragment.arguments = bundle
        fragment = imageSlideFragment

        return imageSlideFragment
    }

    override fun getCount(): Int {
        return 200 // simulate infinite scrolling with a large page count
    }
}
