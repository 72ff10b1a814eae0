package com.velvotia.serveturelibrary.onboarding

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.velvotia.serveturelibrary.onboarding.model.Step
import com.velvotia.serveturelibrary.util.DataManager

/**
 * The onboarding tracker's step card: the header's step circles open it on the tapped step,
 * closing it is remembered as "is_onboarding_dismissed" until the home screen is destroyed.
 */
class OnBoardingLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private var header: OnBoardingHeaderLayout? = null
    private var steps: List<Step> = emptyList()
    private var onAction: (Step) -> Unit = {}
    private var hideFormsButton = false

    init {
        visibility = View.GONE
        setOnClickListener { closeDialog() }
    }

    fun initialise(header: OnBoardingHeaderLayout) {
        this.header = header
    }

    fun setData(steps: List<Step>, onAction: (Step) -> Unit) {
        this.steps = steps
        this.onAction = onAction
        header?.addItems(steps, { index -> onStepClick(index) })
    }

    fun onStepClick(index: Int) {
        if (index !in steps.indices) return
        header?.setSelected(index)
        removeAllViews()
        val stepLayout = OnBoardingStepLayout(context)
        stepLayout.isClickable = true
        stepLayout.shouldHideButton(hideFormsButton)
        stepLayout.setContent(steps[index], onAction)
        addView(stepLayout)
        visibility = View.VISIBLE
    }

    fun closeDialog() {
        visibility = View.GONE
        DataManager.putBoolValueWithKey("is_onboarding_dismissed", true)
    }

    fun isDialogOpen(): Boolean = visibility == View.VISIBLE

    /** Shows or hides the "your forms" (partner 1) button of steps opened from now on. */
    fun setButtonVisible(visible: Boolean) {
        hideFormsButton = !visible
    }
}
