/*
 * Lays out a hint label beside an optional clickable link, and stacks them vertically when either
 * label's natural width is more than half of the group's width. Each layout change of the hint
 * label measures both labels again and stores the result in shouldCollapse. It then refreshes both
 * this view and an optional sisterView, so a linked pair stacks together whenever either one needs
 * to. Every constructor calls initViews first, so the lateinit views exist before bindLabels sets
 * the text, colour and click handler.
 */
package com.brivitra.patientengagement.authentication.login.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.brivitra.patientengagement.authentication.R

class CollapsibleLabels : LinearLayout, View.OnLayoutChangeListener {

    private lateinit var hintLabel: TextView
    private lateinit var linkLabel: TextView
    private lateinit var groupLayout: LinearLayout
    private lateinit var linkLayout: FrameLayout

    /**
     * A paired view whose collapsed state forces this view to stack as well; this view also
     * refreshes the sister after each of its own decisions, but the link is one-way unless the
     * sister's sisterView is set too.
     */
    var sisterView: CollapsibleLabels? = null
    var shouldCollapse = false
    private var stacked = false

    constructor(context: Context) : super(context) {
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initViews()
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        initViews()
    }

    /**
     * Stores the decision, then lays out both this view and the sister, so the sister sees the new
     * shouldCollapse at once.
     */
    private fun applyCollapse(collapse: Boolean) {
        shouldCollapse = collapse
        refreshLayout()
        sisterView?.refreshLayout()
    }

    /**
     * With a 400 px group and a 230 px link, 230 > 200 gives true; the hint is measured only when
     * the link fits, and a zero width (not yet laid out) always gives false.
     */
    private fun needsStacking(): Boolean {
        val containerWidth: Int = groupLayout.width

        // UNSPECIFIED measures the natural single-pass text width, with no cap from the parent.
        linkLabel.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val linkTextWidth: Int = linkLabel.measuredWidth
        if (containerWidth != 0 && linkTextWidth > containerWidth / 2) {
            return true
        }

        hintLabel.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val hintTextWidth: Int = hintLabel.measuredWidth
        return containerWidth != 0 && hintTextWidth > containerWidth / 2
    }

    private fun stackVertically() {
        groupLayout.orientation = VERTICAL
        // The cast requires the link label's parent in the inflated layout to be a FrameLayout.
        val layoutParams: FrameLayout.LayoutParams = linkLabel.layoutParams as FrameLayout.LayoutParams
        layoutParams.gravity = Gravity.START
        linkLabel.layoutParams = layoutParams
        stacked = true
    }

    private fun initViews() {
        val mainView: View = inflate(context, R.layout.wp_collapsible_labels, this)
        hintLabel = mainView.findViewById(R.id.wp_hint)
        linkLabel = mainView.findViewById(R.id.wp_link)
        groupLayout = mainView.findViewById(R.id.wp_group)
        linkLayout = mainView.findViewById(R.id.wp_link_group)

        // Only the hint label's layout changes trigger the stacking check.
        hintLabel.addOnLayoutChangeListener(this)
    }

    private fun stackHorizontally() {
        groupLayout.orientation = HORIZONTAL
        val layoutParams: FrameLayout.LayoutParams = linkLabel.layoutParams as FrameLayout.LayoutParams
        layoutParams.gravity = Gravity.END
        linkLabel.layoutParams = layoutParams
        stacked = false
    }

    /**
     * The sister's collapse wins over this view's own flag; if there is no sister, or it is not
     * collapsed, shouldCollapse alone picks the orientation.
     */
    private fun refreshLayout() {
        sisterView?.let {
            if (it.shouldCollapse) {
                stackVertically()
                return
            }
        }
        if (shouldCollapse) {
            stackVertically()
        } else {
            stackHorizontally()
        }
    }

    fun bindLabels(
        hint: String,
        linkText: String?,
        textColor: Int,
        onLinkClicked: () -> Unit
    ) {
        hintLabel.text = hint
        // A null link hides the whole link container and clears its text rather than leaving an
        // empty clickable area.
        if (linkText != null) {
            linkLabel.text = linkText
            linkLabel.setTextColor(textColor)
            linkLayout.visibility = VISIBLE
            linkLabel.setOnClickListener(LinkClickListener(onLinkClicked))
        } else {
            linkLabel.text = ""
            linkLabel.setTextColor(textColor)
            linkLayout.visibility = GONE
        }
    }

    override fun onLayoutChange(
        v: View?,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        applyCollapse(needsStacking())
    }

    private class LinkClickListener (private val onLinkClicked: () -> Unit) : View.OnClickListener {

        override fun onClick(view: View?) {
            onLinkClicked()
        }
    }
}
