/*
 * Draws a row of onboarding steps, one inflated item per step, each with a number or final-step
 * image, a status icon and connecting links. addItems rebuilds the row and must run before
 * setSelected, because it sets itemCount, which isLast reads. setSelected moves the highlight by
 * restyling the new item and the one held in previousSelected. When an initial selection is given,
 * taps on any item select and report that index.
 */
package com.velvotia.serveturelibrary.onboarding

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.velvotia.serveturelibrary.R
import com.velvotia.serveturelibrary.onboarding.model.Step
import com.velvotia.serveturelibrary.util.LanguageManager

class OnBoardingHeaderLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    /**
     * One instance shared by every item; weight 1 splits the row width evenly among the steps.
     */
    private val childLayoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1f)
    private val selected: Drawable? = ContextCompat.getDrawable(context, R.drawable.view_white_circle_solid)
    private val secondaryColor = ContextCompat.getColor(context, R.color.onboarding_primary_color)
    private val deselected: Drawable? = ContextCompat.getDrawable(context, R.drawable.view_white_circle_stroke)
    private val primaryColor = ContextCompat.getColor(context, R.color.onboarding_secondary_color)

    private val stepsContainer: LinearLayout
    /**
     * Index of the highlighted child; reset to 0 on each rebuild.
     */
    private var previousSelected: Int = 0
    private var initiallySelected: Int? = null

    private var itemCount: Int = 0
    /**
     * True for a lone step with order 3 or less, which is drawn as its order number instead of the
     * final-step image.
     */
    private var singleShowsText: Boolean = false

    init {
        inflate(context, R.layout.layout_onboarding_header, this)
        this.stepsContainer = findViewById(R.id.ll_onboarding_steps)
        // If the localized lookup throws, the exception is recorded and the title keeps its text
        // from the layout.
        try {
            val titleText = LanguageManager.getInstance().getString(R.string.onboarding_tracker_title)
            setTitle(titleText)
        } catch (ex : Exception){
            FirebaseCrashlytics.getInstance().recordException(ex)
        }
    }

    private fun setTitle(title: String) {
        findViewById<AppCompatTextView>(R.id.tv_onboarding_title).text = title
    }

    fun addItems(onBoardingSteps: List<Step>,
                 onStepClick: (index: Int) -> Unit,
                 selected: Int? = null) {
        stepsContainer.removeAllViews()
        // Resetting to 0 makes the new first item the one deselected by the first setSelected
        // call.
        previousSelected = 0
        singleShowsText = onBoardingSteps.size == 1 && onBoardingSteps[0].order <= 3
        // Must be set before addItem runs, because isLast compares against it.
        this.itemCount = onBoardingSteps.size
        if (onBoardingSteps.isNotEmpty()) {
            onBoardingSteps.forEachIndexed { index, onBoardingItem ->
                addItem(index, onBoardingItem, onStepClick)
            }
            // An empty list selects nothing. A null argument selects item 0 and leaves any
            // initiallySelected from an earlier call in place.
            setSelected(selected ?: 0)
            if (selected != null) {
                initiallySelected = selected
            }
        }
    }

    /**
     * The last item is styled through its image view unless singleShowsText is set, and every
     * other item through its text view. For example, with four steps and previousSelected 0,
     * setSelected(3) highlights item 3's image and restores item 0's text. index must name an
     * existing child.
     */
    fun setSelected(index: Int) {
        val item = stepsContainer.getChildAt(index)
        setSelection(if (isLast(index) && !singleShowsText) getStepImageView(item) else getStepTextView(item), true)
        if (previousSelected != index) {
            val previousItem = stepsContainer.getChildAt(previousSelected)
            setSelection(if (isLast(previousSelected) && !singleShowsText) getStepImageView(previousItem) else getStepTextView(previousItem), false)
            previousSelected = index
        }
    }

    private fun setSelection(view: View, selected: Boolean) {
        view.background = if (selected) this.selected else deselected
        (view as? TextView)?.setTextColor(if (selected) secondaryColor else primaryColor)
        (view as? ImageView)?.setImageResource(if (selected) R.drawable.ic_last_step_selected else R.drawable.ic_last_step_deselected)
    }

    private fun addItem(index: Int, onBoardingStep: Step, onStepClick: (index: Int) -> Unit) {
        val inflater = LayoutInflater.from(context)
        val item = inflater.inflate(R.layout.view_onboarding_item, this, false)
        val isLast = isLast(index)

        item.layoutParams = childLayoutParams

        // With one item, isLast(0) is true. An order of 3 or less shows that order as text,
        // visible per status, and a higher order shows the final-step image.
        if (itemCount == 1) {
            if (onBoardingStep.order <= 3) {
                getStepTextView(item).apply {
                    text = onBoardingStep.order.toString()
                    visibility = onBoardingStep.status.getVisibility()
                }
            } else {
                getStepImageView(item).apply { visibility = isLast.asVisibility() }
            }
        } else {
            // With several items, the number is the position plus 1, and the last item shows the
            // image instead. INVISIBLE keeps the slot's space.
            getStepTextView(item).apply {
                text = (index + 1).toString()
                visibility = (!isLast).asVisibility()
            }
            getStepImageView(item).apply { visibility = isLast.asVisibility() }
        }

        getStepStatusView(item).apply {
            visibility = onBoardingStep.status.getVisibility()
            setBackgroundResource(onBoardingStep.status.getBackground())
            setImageResource(onBoardingStep.status.getIcon())
        }
        // There is no start link on the first item and no end link on the last.
        getStepStartLinkView(item).apply { visibility = (index > 0).asVisibility() }
        getStepEndLinkView(item).apply { visibility = (!isLast).asVisibility() }
        item.setOnClickListener {
            // If initiallySelected is set, it replaces the tapped index for both the highlight and
            // the callback.
            setSelected(initiallySelected ?: index)
            onStepClick(initiallySelected ?: index)
        }
        stepsContainer.addView(item)
    }

    private fun getStepTextView(view: View) : TextView = view.findViewById(R.id.tv_text) as TextView

    private fun getStepImageView(view: View) : ImageView = view.findViewById(R.id.iv_final_step) as ImageView

    private fun getStepStatusView(view: View): ImageView = view.findViewById(R.id.iv_status_icon) as ImageView

    private fun getStepEndLinkView(view: View): View = view.findViewById<View>(R.id.v_link_end)

    private fun getStepStartLinkView(view: View): View = view.findViewById<View>(R.id.v_link_start)

    private fun isLast(index: Int): Boolean = index == itemCount - 1

    private fun Boolean.asVisibility() = if (this) View.VISIBLE else View.INVISIBLE
}
