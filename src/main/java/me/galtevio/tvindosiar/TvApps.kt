/*
 * Creates the SnjaAds instance that activities reach by casting application, counts process starts
 * in the install preferences, and sends that count to OneSignal as a tag keyed by package name.
 */
package me.galtevio.tvindosiar

import android.app.Application
import android.content.Context
import android.content.SharedPreferences

import com.onesignal.OneSignal

import me.galtevio.tvindosiar.help.SnjaAds

class TvApps: Application() {
    lateinit var ads: SnjaAds
    lateinit var sp: SharedPreferences

    override fun onCreate() {
        super.onCreate()
        sp = getSharedPreferences("install", Context.MODE_PRIVATE)
        ads = SnjaAds(this)
        // The count starts from 0, so the first launch stores 1.
        var count = sp.getInt("count", 0)
        count += 1
        sp.edit().putInt("count", count).apply()

        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .init()
        OneSignal.sendTag(packageName, count.toString())
    }
}
