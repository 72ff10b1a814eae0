/*
 * Shows the marketplace screener questions and lets the user continue only once every question is
 * answered correctly. On view creation it reads the "marketplace_screeners" JSON from the shared
 * initial data, builds one ApplyQuestionView per screener and adds it to questionContainer. That
 * container is the only list of question views: the Continue handler and answerUpdated both read
 * the views back from it. With no initial data the screen is skipped and the personal fragment is
 * shown.
 */
package com.velvotia.kellynow.activity

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.velvotia.kellynow.R
import com.velvotia.kellynow.accessories.BaseActivity
import com.velvotia.serveturelibrary.common.registration.IRegisterScreen
import com.velvotia.serveturelibrary.model.ApplyQuestionContent
import com.velvotia.serveturelibrary.util.Config
import com.velvotia.serveturelibrary.view.ApplyQuestionView
import kotlinx.android.synthetic.main.fragment_apply_questions.*

class ApplyQuestionsFragment : Fragment(R.layout.fragment_apply_questions),
        ApplyQuestionView.OnQuestionAnswered {

    // Set by the host before the view is created; without it Continue does nothing.
    var screen: IRegisterScreen? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val initialData = Config.getInstance().defaultInitialDataResponse
        if (initialData != null) {
            val questionContent = initialData.getGeneralName("marketplace_screeners")?.data_content.let {
                Gson().fromJson(it, ApplyQuestionContent::class.java)
            }
            // If the content is null, no views are added, so both `all` checks below pass on the
            // empty list.
            generateQuestionList(questionContent)
            tvContinue.setOnClickListener {
                // An unanswered question makes the tap do nothing; only fully answered sets are
                // validated, and any wrong answer shows the alert instead of moving on.
                if (getQuestionList().all { it.allChecked() })
                    if (getQuestionList().all { it.validate() }) {
                        screen?.showPersonalFragment(false)
                    } else (requireActivity() as BaseActivity).showAlertDialog(questionContent.wrongAnswerMessage)
            }
        } else screen?.showPersonalFragment(false)
    }

    private fun generateQuestionList(questionContent: ApplyQuestionContent?) {
        questionContent ?: return
        questionContent.screeners.forEach { content ->
            ApplyQuestionView(requireContext()).apply view@{
                this.content = content
                listener = this@ApplyQuestionsFragment
                // The view is added before setUpView, so it is in the container when it sets
                // itself up.
                questionContainer.addView(this@view)
                setUpView()
            }
        }
    }

    private fun getQuestionList(): MutableList<ApplyQuestionView> {
        // Builds a new list on each call; every child of questionContainer is expected to be an
        // ApplyQuestionView.
        return mutableListOf<ApplyQuestionView>().apply {
            (0 until questionContainer.childCount).forEach {
                add(questionContainer.getChildAt(it) as ApplyQuestionView)
            }
        }
    }

    override fun answerUpdated() {
        // Each question view calls this through its listener, so Continue turns primary once every
        // question is answered and dark gray otherwise.
        val color: Int = if (getQuestionList().all { it.allChecked() }) ContextCompat.getColor(requireContext(), R.color.primary)
        else ContextCompat.getColor(requireContext(), R.color.darkGray)
        tvContinue.backgroundTintList = ColorStateList.valueOf(color)
    }
}
