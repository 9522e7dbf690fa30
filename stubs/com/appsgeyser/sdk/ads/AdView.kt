// Stand-in for the ad SDK's banner: an empty view that shows no ads.
package com.appsgeyser.sdk.ads

import android.content.Context
import android.util.AttributeSet
import android.view.View

class AdView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    fun onResume() {}
    fun onPause() {}
}
