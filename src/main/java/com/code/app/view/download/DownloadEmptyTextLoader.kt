package com.code.app.view.download

import android.widget.TextView

/**
 * مقدار ذخیره‌شده در تنظیمات، یا متن پیش‌فرض، را در صفحه دانلودها نشان می‌دهد.
 */
class DownloadEmptyTextLoader(private val fragment: DownloadListFragment) {

	/**
	 * Returns early without an activity; a null or empty stored value both show the default text.
	 */
	fun load() {
		val textView: TextView
		val activity = fragment.activity ?: return
		val text = fragment.appSettings().preferences.getString(
			fragment.getString(2131952304),
			null
		)
		
		textView = fragment.getBinding().preferenceValueText as TextView
		textView.text = (if (text == null
			|| text.isEmpty()
		) activity.getString(2131952155) else text)
	}
}
