package com.tordevik.ringtone

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler

class SplashScreenActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.splash_screen)
        val sharedPreferences: SharedPreferences =
            getSharedPreferences("counter", Context.MODE_PRIVATE)
        val editor: SharedPreferences.Editor = sharedPreferences.edit()
        // Every launch resets the stored counter to zero.
        editor.putInt("counter", 0)
        editor.apply()

        // After 3000 ms the splash opens MainActivity and finishes itself, so Back does not return
        // to it. Nothing opens once the user has left the splash with Back.
        Handler().postDelayed( {
            if (this@SplashScreenActivity.isFinishing) return@postDelayed
            val intent = Intent(this@SplashScreenActivity, MainActivity::class.java)
            this@SplashScreenActivity.startActivity(intent)
            this@SplashScreenActivity.finish()
        }, SPLASH_TIME_OUT.toLong())

    }

    companion object {
        private const val SPLASH_TIME_OUT = 3000
    }

}
