/*
 * Joins a list of strings into one line separated by full-width commas, colours the whole line
 * with font_blue, and shows the view; an empty list clears the text and collapses the view with
 * GONE.
 */
package net.quarora.crm.widget;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.List;

import net.quarora.crm.R;

public class ApplaudTextView extends TextView{

	public ApplaudTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * The list must not be null, since its size is read first. Example: ["A","B"] builds "A，B，",
	 * and the trailing comma is then dropped to give "A，B".
	 */
	public void setApplauds(List<String> applauds){
		if(applauds.size() != 0){
			StringBuffer sb = new StringBuffer("");
			for(String applaud : applauds){
				sb.append(applaud);
				sb.append("，");
			}
			// This only runs after at least one item was appended, so there is always one trailing
			// separator to remove.
			sb.deleteCharAt(sb.length() - 1);
			String text = sb.toString();
			SpannableStringBuilder builder = new SpannableStringBuilder(text);
			// One span covers the full text, so every name gets the same colour.
			builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.font_blue)), 0, text.length(),
	                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			setText(builder);
			setVisibility(VISIBLE);
		}else{
			setText("");
			setVisibility(GONE);
		}
	}
}
