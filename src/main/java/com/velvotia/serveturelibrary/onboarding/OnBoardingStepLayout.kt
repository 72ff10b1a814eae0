/*
 * Fills one onboarding step card from a Step: it loads the step image into the circular icon, sets
 * the title and styles the body by status. Pending steps show a description and either an action
 * button or fallback text. Any other status turns the icon gray and tints the title.
 * shouldHideButton only stores a flag that setContent reads, so it must be called first to take
 * effect.
 */
package com.velvotia.serveturelibrary.onboarding

import android.content.Context
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.util.AttributeSet
import android.view.View

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.velvotia.serveturelibrary.R
import com.velvotia.serveturelibrary.onboarding.model.Step
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

class OnBoardingStepLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {

    private val title: AppCompatTextView
    private val icon: CircleImageView
    private val description: AppCompatTextView
    private val button: AppCompatTextView
    private val noAction: AppCompatTextView
    private var shouldHideStepButton: Boolean = false

    init {
        inflate(context, R.layout.layout_onboarding_step, this)
        title = findViewById(R.id.tv_title)
        icon = findViewById(R.id.iv_status_icon)
        description = findViewById(R.id.tv_description)
        button = findViewById(R.id.tv_button)
        noAction = findViewById(R.id.tv_no_action)
    }

    fun setContent(step: Step, onButtonClick: (Step) -> Unit) {
        step.imageUrl.takeIf { it.isNotEmpty() }?.let {
            // Empty URLs skip loading. fetch runs first, and only on success is the same URL
            // loaded into icon. Failures are only printed.
            Picasso.get().load(it).fetch(object : Callback {
                override fun onSuccess() {
                    Picasso.get().load(it).into(icon)
                }

                override fun onError(e: Exception?) {
                    e?.printStackTrace()
                }
            })
        }
        title.text = step.title
        if (step.status == Step.Status.PENDING) {
            description.text = step.description
            // A button needs a title plus either a URL or a nonzero partner id. Partner id 1 hides
            // it while the hide flag is set.
            if (step.buttonTitle.isNotEmpty() && (step.buttonUrl.isNotEmpty() || step.mobilePartnerId != 0)) {
                if(step.mobilePartnerId == 1 && shouldHideStepButton) {
                    button.visibility = View.GONE
                } else {
                    button.visibility = View.VISIBLE
                    button.text = step.buttonTitle
                    button.setOnClickListener { onButtonClick(step) }
                    // Tapping the icon fires the same callback as the button.
                    icon.setOnClickListener { onButtonClick(step) }
                }
            } else {
                noAction.visibility = View.VISIBLE
                noAction.text = step.noActionText
            }
        } else {
            // Zero saturation draws the icon in grayscale for every status other than pending.
            val colorMatrix = ColorMatrix().apply { setSaturation(0f) }
            icon.colorFilter = ColorMatrixColorFilter(colorMatrix)
            title.setTextColor(ContextCompat.getColor(context, R.color.onboarding_decription_color))
        }
    }

    /**
     * Stores the flag only; it has no effect on content that setContent has already applied.
     */
    fun shouldHideButton(shouldHideStepButton: Boolean) {
        this.shouldHideStepButton = shouldHideStepButton
    }
}
