/*
 * Builds a question with one radio button per answer inside a RadioGroup and records each button's
 * checked state, keyed by its label. Every change notifies the listener. content must be set
 * before setUpView runs, and validate and allChecked read the recorded states.
 */
package com.velvotia.serveturelibrary.view

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.velvotia.serveturelibrary.R
import com.velvotia.serveturelibrary.model.ApplyQuestion

class ApplyQuestionView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {

  /**
   * Keyed by answer text, so two identical answers share one entry.
   */
  private val radioButtons: MutableMap<String, Boolean> = mutableMapOf()
  var listener: OnQuestionAnswered? = null

  lateinit var content : ApplyQuestion

  fun setUpView() {
    val view = RelativeLayout.inflate(context,R.layout.item_question,this)
    val question = view.findViewById<TextView>(R.id.question)
    val answerContainer = view.findViewById<RadioGroup>(R.id.answerContainer)
    question.text = content.question
    content.answers.forEach {
      val rb = RadioButton(context).apply {
        text = it
        layoutParams = RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT)
      }
      answerContainer.addView(rb)
      radioButtons[it] = false
      rb.setOnCheckedChangeListener { button, checked ->
        radioButtons[button.text.toString()] = checked
        listener?.answerUpdated()
      }
    }
  }

  /**
   * True only if some checked button's label is in acceptableAnswers; false before setUpView runs.
   */
  fun validate() : Boolean{
    if(radioButtons.isEmpty()) return false
    radioButtons.forEach {
      if(content.acceptableAnswers.contains(it.key) && it.value) return true
    }
    return false
  }

  /**
   * True once any single button is checked; false before setUpView runs.
   */
  fun allChecked() : Boolean{
    if(radioButtons.isEmpty()) return false
    radioButtons.forEach {
      if(it.value) return true
    }
    return false
  }

  interface OnQuestionAnswered{
    fun answerUpdated()
  }

}
