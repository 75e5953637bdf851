/*
 * A dialog anchored to the bottom of the screen that collects one piece of text and passes it to a
 * caller-supplied OnSubmitAction through a SimpleDialogTask. The show overloads store the hint,
 * label and callback, then call Dialog.show(); the first show triggers onCreate, which reads the
 * stored hint. On send, validate rejects blank input or a missing network. Otherwise the task runs
 * onSubmit, and its string reply decides which onResult variant is reported. A successful submit
 * clears the draft and dismisses the dialog.
 */
package net.quarora.crm.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.corelib.util.CoreCommonUtil;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.data.entity.BaseResponseEntity;

public class CommentAddView extends Dialog implements View.OnClickListener{
	/**
	 * Marks the source of the last show call. When the next call passes a different tag, the draft
	 * text is cleared.
	 */
	private String tag;
	private TextView btn_submit;
	private EditText et_comment;
	private String label;
	private String hint;
	private OnSubmitAction onSubmitAction;

	public CommentAddView(Context context) {
		super(context, R.style.CommentAddViewDialog);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_comment_add);
		
		//设置对话框的宽度，高度及位置
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.gravity = Gravity.BOTTOM;
		getWindow().setAttributes(params);
		setCanceledOnTouchOutside(true);
		
		//初始化控件及事件
		btn_submit = (TextView) findViewById(R.id.comment_add_send);
		btn_submit.setOnClickListener(this);
		
		et_comment = (EditText) findViewById(R.id.comment_add_edt);
		et_comment.setHint(hint);
		// The Done action appends a newline to non-empty text instead of submitting, so "abc"
		// becomes "abc\n". Returning false leaves the action unconsumed.
		et_comment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_DONE){
					String content = et_comment.getText().toString();
					if(!TextUtils.isEmpty(content)){
						et_comment.setText(content+"\n");
					}
				}
				return false;
			}
		});
		et_comment.requestFocus();
		// This opens the keyboard only on first creation. Later shows reopen it through the
		// OnShowListener that show installs.
		CoreCommonUtil.keyboardControl(getContext(), true, et_comment);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.comment_add_send){
			//判断是否有输入内容
			String res = validate();
			// validate returns an empty string when the input is acceptable, and otherwise the
			// message to report.
			if(!TextUtils.isEmpty(validate())){
				onSubmitAction.onResult("", false, res);
			}else{
				if(onSubmitAction != null){
					// The task is built on whatever CrmAppContext.getContext() returns, cast to
					// BasicSherlockActivity. That object must be such an activity when send is
					// tapped.
					new SimpleDialogTask((BasicSherlockActivity) CrmAppContext.getContext()){

						@Override
						public Object onAsync() {
							return onSubmitAction.onSubmit(et_comment.getText().toString());
						}
						
						@Override
						public void onResult(Object result) {
							// The onSubmit reply is mapped to a result. TAG_SUCCESS means success.
							// Any other non-empty text is passed on as the failure message. An
							// empty or null reply becomes the fixed network-failure text.
							String res = (String) result;
							if(BaseResponseEntity.TAG_SUCCESS.equals(res)){
								// The content is read before clearContent empties the field, so
								// the callback receives the text that was submitted.
								onSubmitAction.onResult(et_comment.getText().toString(), true, null);
								clearContent();
								
								CommentAddView.this.dismiss();
							}else if(!TextUtils.isEmpty(res)){
								onSubmitAction.onResult("", false, res);
							}else{
								onSubmitAction.onResult("", false, "提交失败，请检查网络");
							}
						}
					}.startTask("正在提交"+label+"，请稍候...");
				}
			}
		}
	}
	
	/**
	 * The checks run in order. Text that is empty after trimming, including whitespace-only input,
	 * yields the current hint as the message. No network yields network_failed. Otherwise the
	 * result is an empty string.
	 */
	private String validate(){
		String res = "";
		String comment = et_comment.getText().toString().trim();
		
		if(TextUtils.isEmpty(comment)){
			res = hint;
		}else if(!CoreCommonUtil.isNetworkAvailable(getContext())){
			res = getContext().getString(R.string.network_failed);
		}
		
		return res;
	}
	
	private void clearContent(){
		if(et_comment != null){
			et_comment.setText("");
		}
	}
	
	/**
	 * Builds the hint as common_pleaseinput + label + email_content, and uses the same label in
	 * the progress text.
	 */
	public void show(String tag, String label, OnSubmitAction onSubmitAction){
		show(tag, getContext().getString(R.string.common_pleaseinput)+label+getContext().getString(R.string.email_content), label, onSubmitAction);
	}
	
	/**
	 * @param tag 类型自定义
	 * @param onSubmitAction
	 */
	public void show(String tag, OnSubmitAction onSubmitAction){
		show(tag, getContext().getString(R.string.alert_inputcommentcontent), "评论", onSubmitAction);
	}
	
	/**
	 * @param tag 标识弹出来源，与上次不同时清空输入框
	 * 
	 * @param hint 对话框中editText的提示内容
	 * @param label 提交内容的名称
	 * @param onSubmitAction 提交事件接口
	 */
	public void show(String tag, String hint, String label, OnSubmitAction onSubmitAction){
		// Every show overload ends here.
		this.onSubmitAction = onSubmitAction;
		// On the first call this.tag is null, so any tag counts as new and clearContent runs,
		// which tolerates et_comment not yet existing. The tag argument must not be null.
		if(!checkTag(tag)){
			clearContent();
		}
		this.tag = tag;
		this.label = label;
		this.hint = hint;
		// An empty label falls back to a default word. An empty hint falls back to
		// alert_inputcommentcontent.
		if(TextUtils.isEmpty(label)){
			this.label = "评论";
		}
		if(TextUtils.isEmpty(hint)){
			this.hint = getContext().getString(R.string.alert_inputcommentcontent);
		}
		
		// The listener is replaced on each call. It raises the keyboard every time the dialog
		// becomes visible, once et_comment exists after onCreate.
		this.setOnShowListener(new DialogInterface.OnShowListener() {
			
			@Override
			public void onShow(DialogInterface dialog) {
				if(et_comment != null){
					CoreCommonUtil.keyboardControl(getContext(), true, et_comment);
				}
			}
		});
		
		show();
	}
	
	@Override
	public void hide() {
		et_comment.clearFocus();
		CoreCommonUtil.keyboardControl(getContext(), false, et_comment);
		dismiss();
	}
	
	private boolean checkTag(String tag){
		return tag.equals(this.tag);
	}
	
	/**
	 * onSubmit's return value drives the outcome: BaseResponseEntity.TAG_SUCCESS means success,
	 * and any other non-empty string is treated as the error text.
	 */
	public static interface OnSubmitAction{
		/**
		 * @param content 提交的内容
		 * @param isSuccess 是否提交成功
		 * @param hint 失败时的提示信息
		 */
		public void onResult(String content, boolean isSuccess, String hint);
		/**
		 * @param content 提交的内容
		 * @return 返回提交信息
		 */
		public String onSubmit(String content);
	}
}
