/*
 * Changes the signed-in user's password. The submit button in the navigation bar calls submit,
 * which goes on only if the base class's submit returns true; validate lists the first input rule
 * that fails. The change is a two-step background request: a public key and timestamp are fetched
 * first, and only on success are they sent with the user id and both passwords. On success a toast
 * is shown and, when it closes, the screen finishes with RESULT_OK.
 */
package net.quarora.crm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarora.widgetlib.common.navigation.NavigationText;
import com.quarora.widgetlib.common.sweet.OnDismissCallbackListener;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.UserDalex;
import net.quarora.crm.data.entity.login.GetPublicKeyEntity;
import net.quarora.crm.data.entity.user.ChangeUserPasswordEntity;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.widget.fieldlabel.formitem.FormItemView;
import net.quarora.crm.data.entity.BaseResponseEntity;

/**
 * 修改密码
 * 
 */
public class ChangePasswordActivity extends BasicSherlockActivity {

	@BindView(R.id.changepsw_let_oldpassword)
	FormItemView let_oldpassword;
	@BindView(R.id.changepsw_let_newpassword)
	FormItemView let_newpassword;
	@BindView(R.id.changepsw_let_confirmpassword)
	FormItemView let_confirmpassword;

	/**
	 * The user whose id is sent with the change, looked up once in onCreate from the last original
	 * account.
	 */
	UserDalex user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changepsw);
		ButterKnife.bind(this);
		setNavigation(new NavigationText(this).setTitle(getString(R.string.myinfo_changepassword)).setRightButton((getString(R.string.common_submit)),new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				submit();
			}
		}));

		user = UserDalex.get().findById(CrmAppContext.getInstance().getLastOriginalAccount());
		let_confirmpassword.setHint(getString(R.string.common_pleaseinput) + " "+ getString(R.string.password_confirm));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected List<String> validate() {
		List<String> alerts = new ArrayList<String>();
		if(TextUtils.isEmpty(let_oldpassword.getValue())){
			alerts.add(getString(R.string.alert_inputoriginalpassword));
		}
		else if(TextUtils.isEmpty(let_newpassword.getValue())) {
			alerts.add(getString(R.string.alert_passwordnotenough));
		}
		else if(let_newpassword.getValue().length() < 6) {
			alerts.add(getString(R.string.alert_passwordnotenough));
		}
		else if(isSimple(let_newpassword.getValue())) {
			alerts.add(getString(R.string.alert_passwordcannotsame));
		}
		else if(TextUtils.isEmpty(let_confirmpassword.getValue()))
		{
			alerts.add(getString(R.string.alert_passwordnotsame));
		}
		else if(!let_newpassword.getValue().equals(let_confirmpassword.getValue())){
			alerts.add(getString(R.string.alert_passwordnotsame));
		}
		return alerts;
	}
	
	@Override
	protected boolean submit() {
		// The override returns true whether or not the request was started.
		if(super.submit()) {
			new SimpleDialogTask(this){
				GetPublicKeyEntity publicKeyEntity = new GetPublicKeyEntity();
				@Override
				public Object onAsync() {
					String publickey = publicKeyEntity.request();
					// When the key request fails, its own response string becomes the task result
					// and is shown to the user in onResult.
					if(BaseResponseEntity.TAG_SUCCESS.equals(publickey)){
						return new ChangeUserPasswordEntity().request(user.getUserid(),let_oldpassword.getValue(),let_newpassword.getValue(),publicKeyEntity.data.rsapublickey,publicKeyEntity.data.timestamp);
					}
					return publickey;
				}

				@Override
				public void onResult(Object obj) {
					String response = (String) obj;
					// Success finishes the screen after the toast; null shows a fixed failure
					// text; any other string is shown as the server's message.
					if(BaseResponseEntity.TAG_SUCCESS.equals(response)){
						onToast(new OnDismissCallbackListener(getString(R.string.common_success),2) {
							@Override
							public void onCallback() {
								Intent intent = new Intent();
								setResult(RESULT_OK, intent);
								finish();
							}
						});
					}
					else if(response == null){ 
						onToast("修改密码失败");
					}else {
						onToast(response);
					}
				}
			}.startTask("正在修改密码");
		}
		return true;
	}
	
	//判断密码是否由同一字符重复组成
	private boolean isSimple(String pwd) {
		try {
			// For "aaaaaa" this builds "(?:\Qa\E){6}", which matches the whole string, so it
			// returns true; "aaaaab" does not match. Pattern.quote keeps characters such as "."
			// literal.
			String regEx = String.format("(?:%s){%d}", Pattern.quote(pwd.substring(0, 1)), pwd.length());
			Pattern pattern = Pattern.compile(regEx);
			Matcher matcher = pattern.matcher(pwd);
			return  matcher.matches();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
