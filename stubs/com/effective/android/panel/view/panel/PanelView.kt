// Stand-in for PanelSwitchHelper's PanelView (com.effective.android:panelSwitchHelper, not served
// here): a panel (e.g. emoji) shown in place of the keyboard. In a layout it names the view that
// opens it with android:labelFor="@id/trigger" (read as bindingTriggerViewId); PanelSwitchHelper
// keeps it gone until then. Put it below the input row, so showing it pushes the content up.
package com.effective.android.panel.view.panel

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

open class PanelView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    FrameLayout(context, attrs, defStyle) {

    var bindingTriggerViewId: Int = labelFor
}
