// Stand-in for the views that kotlin-android-extensions generated; Kotlin 2 cannot run it.
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.view.View
import ru.allaro.fakecall.R

/**
 * Looks up the view on every read, unlike the generated accessors, which cache it.
 */
val Activity.pager: ViewPager get() = findViewById(R.id.pager)
val Activity.tabs: TabLayout get() = findViewById(R.id.tabs)
val Activity.container: View get() = findViewById(R.id.container)
