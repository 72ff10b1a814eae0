/*
 * Shows a file upload field as a tappable box with either a prompt text or a file icon, plus a
 * remove icon. createView sets the starting state from the field's uri and s3key, and taps go to a
 * FileUploadClickListner keyed by this widget's hashCode. The host then calls selectFile or
 * deleteFile on the matching widget to switch the icons. Those two methods use views bound in
 * createView, so they must run after it.
 */
package com.velvotia.serveturelibrary.dynamic.view.editable

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.velvotia.serveturelibrary.R
import com.velvotia.serveturelibrary.dynamic.model.ActivityResultExpecting
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.DynamicField
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.FileUploadDynamicField
import com.velvotia.serveturelibrary.dynamic.view.DynamicWidgetView

/**
 * Editable widget for file upload field */
class DynamicFileUploadWidget(
	context: Context?,
	dynamicField: FileUploadDynamicField?,
	editable: Boolean,
	layout: Int,
	private val fileUploadClickListner : FileUploadClickListner
) : DynamicWidgetView<FileUploadDynamicField>(context, dynamicField, editable, layout),
	ActivityResultExpecting {

	private lateinit var ivFileUpload : ImageView
	private lateinit var tvFileUpload : TextView
	private lateinit var ivRemove : ImageView

	/**
	 * Creates view for file upload widget
	 * @param layout layout id passed by the parent; the widget always inflates its own file upload layout
	 * @return Returns view
	 */
	override fun createView(layout: Int): View {

		val view = inflate(context, R.layout.dynamic_file_upload, null)
		tvFileUpload =  view.findViewById(R.id.tvFileUpload)
		val nameHeading = view.findViewById<TextView>(R.id.dynamic_field_name)
		ivFileUpload =  view.findViewById(R.id.ivFileUpload)
		ivRemove =  view.findViewById(R.id.ivFileRemove)
		val fileUploadContainer =  view.findViewById<RelativeLayout>(R.id.fileUploadContainer)
		errorText = view.findViewById(R.id.tv_error)


		nameHeading.text = dynamicField?.displayName

		// Only an empty name, in any case, hides the heading; a null name leaves it visible with
		// no text, because a null receiver equals only null.
		if(dynamicField?.displayName.equals("",true))
			nameHeading.visibility = View.GONE

		// In edit mode a tap asks the host to pick a file for this field; otherwise it opens the
		// stored file, and does nothing when s3key is null.
		fileUploadContainer.setOnClickListener {
			if (isEditable) {
				dynamicField?.let {
					fileUploadClickListner.addFile(hashCode(), it.attributeId)
				}
			} else{
				dynamicField?.let {
					it.s3key?.let { it1 -> fileUploadClickListner.showFile(it1) }
				}
			}
		}

		ivRemove.setOnClickListener{
			// hashCode serves as the widget id, the same one passed to addFile, so the host can
			// find this widget again.
			fileUploadClickListner.removeFile(hashCode())
		}



		if (isEditable) {
			// Remove is offered only in edit mode, and only when a uri or s3key holds a real
			// value: non-null and not two characters long.
			ivRemove.visibility = if (dynamicField?.uri != null && dynamicField?.uri.toString().length != 2
						|| dynamicField?.s3key != null && dynamicField?.s3key.toString().length != 2){
						View.VISIBLE
				} else {
					View.GONE
				}
		}
		else{
			ivRemove.visibility = View.GONE
		}

		// A value of length 2 (e.g. an empty "[]" placeholder) counts as no file
		if(!(dynamicField?.uri != null && dynamicField?.uri.toString().length != 2
			|| dynamicField?.s3key != null && dynamicField?.s3key.toString().length != 2)){

			tvFileUpload.visibility = View.VISIBLE
			ivFileUpload.visibility = View.GONE
			// An s3key of length 2 hides the prompt too, so neither the prompt nor the icon shows.
			if(dynamicField?.s3key != null && dynamicField?.s3key.toString().length == 2)
				tvFileUpload.visibility = View.GONE
		}
		else{
			tvFileUpload.visibility = View.GONE
			ivFileUpload.visibility = View.VISIBLE
		}

		return view
	}

	fun selectFile(){
		tvFileUpload.visibility = View.GONE
		ivFileUpload.visibility = View.VISIBLE
		ivRemove.visibility = View.VISIBLE
	}

	fun deleteFile(){
		tvFileUpload.visibility = View.VISIBLE
		ivFileUpload.visibility = View.GONE
		ivRemove.visibility = View.GONE
	}

	/**
	 * Implemented by the host; widgetId is the hashCode of the calling widget.
	 */
	interface FileUploadClickListner{
		fun addFile(widgetId : Int, attributeId : Int)
		fun removeFile(widgetId : Int)
		fun showFile(s3Key : String)

	}

	override fun onActivityResult(
		requestCode: Int,
		resultCode: Int,
		data: Intent?,
		callback: DynamicField.ShowChildrenCallback?
	) {
	}
}
