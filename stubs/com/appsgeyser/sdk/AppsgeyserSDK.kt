// Stand-in for the ad SDK: it lets the app run and shows no ads.
package com.appsgeyser.sdk

import android.app.Activity
import android.content.Context

object AppsgeyserSDK {
    class FullScreenBanner { fun load(placement: String) {} }

    fun takeOff(activity: Activity, widgetId: String, event: String, templateVersion: String) {}
    fun getFullScreenBanner(context: Context) = FullScreenBanner()
    fun onResume(activity: Activity) {}
    fun onPause(activity: Activity) {}
}
