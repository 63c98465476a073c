// Stand-in for PanelSwitchHelper (com.effective.android:panelSwitchHelper, not served here), built
// over a fragment's view. A click on a PanelView's trigger view hides the keyboard and shows that
// panel (its own height, else the last keyboard height, else 260 dp); a second click, a click on
// the edit text, or the edit text gaining focus while a panel is open, hides the panel and shows
// the keyboard. The keyboard state comes from the window's IME insets and from the helper's own
// calls. hookSystemBackByPanelSwitcher closes an open panel or keyboard and says whether it did.
// Content scroll-outside and the scroll measurers are accepted but not imitated: the layout itself
// makes room for the panel.
package com.effective.android.panel

import android.content.Context
import android.content.res.Configuration
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import com.effective.android.panel.view.panel.PanelView

class PanelSwitchHelper private constructor(builder: Builder) {

    private val root: View = builder.fragment.requireView()
    private val focusListeners = builder.focusListeners
    private val clickListeners = builder.clickListeners
    private val keyboardListeners = builder.keyboardListeners
    private val panelListeners = builder.panelListeners
    private val panels = ArrayList<PanelView>()
    private val edits = ArrayList<EditText>()
    private var current: PanelView? = null
    private var keyboardShown = false
    private var keyboardHeight = 0

    init {
        collect(root, false)
        panels.forEach { panel ->
            panel.visibility = View.GONE
            root.findViewById<View>(panel.bindingTriggerViewId)?.setOnClickListener { v ->
                clickListeners.forEach { it.clickBefore?.invoke(v) }
                if (current === panel) showKeyboard() else showPanel(panel)
            }
        }
        edits.forEach { edit ->
            edit.setOnFocusChangeListener { v, hasFocus ->
                focusListeners.forEach { it.focusChange?.invoke(v, hasFocus) }
                if (hasFocus && current != null) showKeyboard()
            }
            edit.setOnClickListener { v ->
                clickListeners.forEach { it.clickBefore?.invoke(v) }
                showKeyboard()
            }
        }
        ViewCompat.setOnApplyWindowInsetsListener(root) { _, insets ->
            val visible = insets.isVisible(WindowInsetsCompat.Type.ime())
            val height = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
            if (visible != keyboardShown) {
                if (visible) hidePanel()
                keyboardState(visible, height)
                if (visible) panelListeners.forEach { it.keyboard?.invoke() }
                else if (current == null) panelListeners.forEach { it.none?.invoke() }
            }
            insets
        }
    }

    /**
     * Any PanelView, and any EditText outside a panel, anywhere in the fragment's view is picked
     * up, and only once, when the helper is built. The library instead takes them from its
     * PanelSwitchLayout, its content container and its panel container.
     */
    private fun collect(view: View, inPanel: Boolean) {
        if (view is PanelView) panels.add(view)
        if (view is EditText && !inPanel) edits.add(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), inPanel || view is PanelView)
    }

    private val inputMethod get() = root.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

    private fun keyboardState(visible: Boolean, height: Int) {
        keyboardShown = visible
        if (height > 0) keyboardHeight = height
        keyboardListeners.forEach { it.keyboardChange?.invoke(visible, height) }
    }

    private fun showPanel(panel: PanelView) {
        if (keyboardShown) {
            inputMethod.hideSoftInputFromWindow(root.windowToken, 0)
            keyboardState(false, 0)
        }
        hidePanel()
        val height = panel.layoutParams?.height?.takeIf { it > 0 }
            ?: keyboardHeight.takeIf { it > 0 }
            ?: (260 * root.resources.displayMetrics.density).toInt()
        panel.layoutParams = panel.layoutParams?.apply { this.height = height }
        panel.visibility = View.VISIBLE
        current = panel
        panelListeners.forEach { it.panel?.invoke(panel) }
        panelListeners.forEach { it.panelSizeChange?.invoke(panel, portrait(), 0, 0, root.width, height) }
    }

    /** Closing a panel reports its size change to 0. */
    private fun hidePanel(): Boolean {
        val panel = current ?: return false
        current = null
        val width = panel.width
        val height = panel.height
        panel.visibility = View.GONE
        panelListeners.forEach { it.panelSizeChange?.invoke(panel, portrait(), width, height, width, 0) }
        return true
    }

    private fun showKeyboard() {
        val edit = edits.firstOrNull { it.hasFocus() } ?: edits.firstOrNull() ?: return
        hidePanel()
        if (!edit.hasFocus()) edit.requestFocus()
        inputMethod.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT)
        if (!keyboardShown) {
            keyboardState(true, keyboardHeight)
            panelListeners.forEach { it.keyboard?.invoke() }
        }
    }

    private fun portrait() = root.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT

    /** Closes an open panel or the keyboard; true when there was one to close. */
    fun hookSystemBackByPanelSwitcher(): Boolean {
        val closed = when {
            hidePanel() -> true
            keyboardShown -> {
                inputMethod.hideSoftInputFromWindow(root.windowToken, 0)
                keyboardState(false, 0)
                true
            }
            else -> false
        }
        if (closed) panelListeners.forEach { it.none?.invoke() }
        return closed
    }

    class Builder(internal val fragment: Fragment) {
        internal val focusListeners = ArrayList<OnEditFocusChangeListenerBuilder>()
        internal val clickListeners = ArrayList<OnViewClickListenerBuilder>()
        internal val keyboardListeners = ArrayList<OnKeyboardStateListenerBuilder>()
        internal val panelListeners = ArrayList<OnPanelChangeListenerBuilder>()
        internal val scrollMeasurers = ArrayList<ContentScrollMeasurerBuilder>()
        internal var contentScrollOutside = false

        fun contentScrollOutsideEnable(enable: Boolean) = apply { contentScrollOutside = enable }

        fun addEditTextFocusChangeListener(block: (OnEditFocusChangeListenerBuilder) -> Unit) =
            apply { focusListeners.add(OnEditFocusChangeListenerBuilder().also(block)) }

        fun addViewClickListener(block: (OnViewClickListenerBuilder) -> Unit) =
            apply { clickListeners.add(OnViewClickListenerBuilder().also(block)) }

        fun addKeyboardStateListener(block: (OnKeyboardStateListenerBuilder) -> Unit) =
            apply { keyboardListeners.add(OnKeyboardStateListenerBuilder().also(block)) }

        fun addPanelChangeListener(block: (OnPanelChangeListenerBuilder) -> Unit) =
            apply { panelListeners.add(OnPanelChangeListenerBuilder().also(block)) }

        fun addContentScrollMeasurer(block: (ContentScrollMeasurerBuilder) -> Unit) =
            apply { scrollMeasurers.add(ContentScrollMeasurerBuilder().also(block)) }

        fun build(): PanelSwitchHelper = PanelSwitchHelper(this)
    }

    class OnEditFocusChangeListenerBuilder {
        internal var focusChange: ((View?, Boolean) -> Unit)? = null
        fun onFocusChange(block: (View?, Boolean) -> Unit) { focusChange = block }
    }

    class OnViewClickListenerBuilder {
        internal var clickBefore: ((View?) -> Unit)? = null
        fun onClickBefore(block: (View?) -> Unit) { clickBefore = block }
    }

    class OnKeyboardStateListenerBuilder {
        internal var keyboardChange: ((Boolean, Int) -> Unit)? = null
        fun onKeyboardChange(block: (visible: Boolean, height: Int) -> Unit) { keyboardChange = block }
    }

    class OnPanelChangeListenerBuilder {
        internal var keyboard: (() -> Unit)? = null
        internal var none: (() -> Unit)? = null
        internal var panel: ((PanelView?) -> Unit)? = null
        internal var panelSizeChange: ((PanelView?, Boolean, Int, Int, Int, Int) -> Unit)? = null
        fun onKeyboard(block: () -> Unit) { keyboard = block }
        fun onNone(block: () -> Unit) { none = block }
        fun onPanel(block: (PanelView?) -> Unit) { panel = block }
        fun onPanelSizeChange(
            block: (panelView: PanelView?, portrait: Boolean, oldWidth: Int, oldHeight: Int, width: Int, height: Int) -> Unit
        ) { panelSizeChange = block }
    }

    class ContentScrollMeasurerBuilder {
        internal var scrollDistance: ((Int) -> Int)? = null
        internal var scrollViewId: (() -> Int)? = null
        fun getScrollDistance(block: (defaultDistance: Int) -> Int) { scrollDistance = block }
        fun getScrollViewId(block: () -> Int) { scrollViewId = block }
    }
}
