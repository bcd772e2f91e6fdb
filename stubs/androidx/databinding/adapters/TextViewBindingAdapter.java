/*
 * Compares contents only, so a span-only change is skipped, unlike the library.
 */
package androidx.databinding.adapters;

import android.widget.TextView;

/** Stand-in for androidx.databinding.adapters.TextViewBindingAdapter (setText only). */
public final class TextViewBindingAdapter {
    private TextViewBindingAdapter() {
    }

    public static void setText(TextView view, CharSequence text) {
        CharSequence old = view.getText();
        if (text == old || (text == null && old.length() == 0)) return;
        if (text != null && text.toString().contentEquals(old)) return;
        view.setText(text);
    }
}
