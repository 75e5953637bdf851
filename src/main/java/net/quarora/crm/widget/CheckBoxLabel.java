/*
 * A row that pairs a check box with a text label, inflated from layout_checkboxlabel into this
 * LinearLayout. The label text, colour and size are read once from the CheckBoxLabel styleable
 * attributes in the constructor. A tap anywhere on the row flips the check box. Callers read and
 * set the state, and listen for changes, through the check box itself.
 */
package net.quarora.crm.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.quarora.crm.R;

public class CheckBoxLabel extends LinearLayout implements View.OnClickListener{
	private TextView tv;
	private CheckBox cb;
	public CheckBoxLabel(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layout_checkboxlabel, this);
		
		cb = (CheckBox) findViewById(R.id.checkboxlabel_cb);
		tv = (TextView) findViewById(R.id.checkboxlabel_tv);
		
		//初始化控件属性：0 文字，1 文字颜色，2 文字大小
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CheckBoxLabel);
		String label = ta.getString(0);
		String color = ta.getString(1);
		// The size falls back to 13 when the attribute is absent. It is passed to the
		// single-argument setTextSize, which reads the number as scaled pixels.
		int textSize = ta.getInt(2, 13);
		tv.setTextSize(textSize);
		if(!TextUtils.isEmpty(label)){
			tv.setText(label);
		}
		if(!TextUtils.isEmpty(color)){
			// The colour attribute is read as a string, so it must be in a form Color.parseColor
			// accepts, such as "#RRGGBB". Any other text makes parseColor throw
			// IllegalArgumentException.
			tv.setTextColor(Color.parseColor(color));
		}
		ta.recycle();
		
		setOnClickListener(this);
	}
	
	public boolean isCheck(){
		return cb.isChecked();
	}

	@Override
	public void onClick(View v) {
		// The toggle goes through setChecked, so any listener given to setOnCheckChangeListener
		// also fires for row taps.
		cb.setChecked(!cb.isChecked());
	}
	
	public void setCheck(boolean checked){
		cb.setChecked(checked); 
	}
	
	public void setLabel(String label){
		tv.setText(label);
	}
	
	public void setOnCheckChangeListener(CompoundButton.OnCheckedChangeListener listener){
		cb.setOnCheckedChangeListener(listener);
	}
}
