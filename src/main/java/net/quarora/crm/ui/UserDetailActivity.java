/*
 * Shows a user's profile, looked up by the int "id" intent extra, and lets the user replace their
 * avatar or open other screens. refreshView fills every view from the local user record and
 * attaches the click listeners. Picking a photo stores it as a file record and calls submitUpdate.
 * submitUpdate runs upload and profile update in a background dialog task, then broadcasts refresh
 * events and redraws the view on success. Tapping the avatar opens it full screen, and the button
 * opens the password change screen.
 */
package net.quarora.crm.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarora.widgetlib.common.roundedimageview.RoundedImageView;
import com.quarora.widgetlib.media.photo.QuaroraPhotoService;
import com.quarora.widgetlib.media.photo.bean.ImageItem;
import com.quarora.widgetlib.media.photo.imageloader.QuaroraImageLoader;
import com.quarora.widgetlib.media.photo.imageviewpager.ImageUri;
import com.quarora.widgetlib.media.photo.imageviewpager.ImageUriParams;
import com.quarora.widgetlib.media.photo.imageviewpager.ImageViewPagerActivity;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.corelib.util.CoreFileUtils;
import net.quarora.crm.data.dalex.FileDALEx;
import net.quarora.crm.data.dalex.UserDalex;
import net.quarora.crm.data.service.ContactService;
import net.quarora.crm.data.service.FileService;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.widget.fieldlabel.formitem.FormItemView;
import net.quarora.crm.receiver.BroadcastConstants;
import net.quarora.crm.data.entity.BaseResponseEntity;

public class UserDetailActivity extends BasicSherlockActivity implements View.OnClickListener{

	@BindView(R.id.user_detail_icon)
	RoundedImageView iv_icon;
	@BindView(R.id.user_detail_name)
	TextView 		 tv_name;
	@BindView(R.id.user_detail_position)
	TextView 		 tv_position;
	@BindView(R.id.user_detail_sex)
	ImageView		 iv_sex;

	@BindView(R.id.user_detail_accountno)
	FormItemView let_accountno;
	@BindView(R.id.user_detail_enterprise)
	FormItemView let_enterprise;
	@BindView(R.id.user_detail_phone)
	FormItemView let_phone;
	@BindView(R.id.user_detail_department)
	FormItemView let_department;
	@BindView(R.id.user_detail_telephony)
	FormItemView let_telephony;
	@BindView(R.id.user_detail_email)
	FormItemView let_email;
	@BindView(R.id.user_detail_btn_changepsw)
	Button		 btn_changepsw;
	@BindView(R.id.user_detail_layout_icon)
	RelativeLayout layout_icon;

	/**
	 * Taken from the "id" extra, defaulting to 0 when absent, and turned into a string only for
	 * the user lookup.
	 */
	private int contactId;
	private UserDalex user;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_user_detail);
		ButterKnife.bind(this);
		init();
	}
	
	private void init(){
		getDefaultNavigation().setTitle(getString(R.string.mine_myinfo));
		contactId = getIntent().getIntExtra("id", 0);
		refreshView();
	}
	
	/**
	 * Called once from init and again after each successful avatar update, so the listeners below
	 * are simply re-attached each time.
	 */
	protected void refreshView() {

		user = UserDalex.get().getUserByUserId(contactId +"");
		// With no local record, the views keep their layout defaults and no click listener is
		// attached, so the screen does not react to taps.
		if (user == null) return;
		tv_name.setText(user.getUsername());
		tv_position.setText(user.getUserjob());
		// The account number comes from the app context's last account, not from the user record.
		let_accountno.setValue(CrmAppContext.getInstance().getLastAccount());
		let_department.setValue(user.getDeptname());
		let_telephony.setValue(user.getUserphone());
		let_email.setValue(user.getUseremail());
		let_phone.setValue(user.getUsertel());
		let_enterprise.setValue(user.getEnterprise());
		// A sex value of 0 selects the male image; any other value, such as 1 or 2, selects the
		// female one.
		iv_sex.setImageDrawable(user.getUsersex() == 0 ? getResources().getDrawable(R.drawable.img_user_male)
				: getResources().getDrawable(R.drawable.img_user_female));
		// An empty icon id skips the network load, leaving the rounded image view's own default
		// picture.
		if(user!=null && !TextUtils.isEmpty(user.getUsericon())){
			QuaroraImageLoader.getInstance().displayImage("http://crm.example:701/api/fileservice/read?fileid="+ user.getUsericon(), iv_icon);
		}
		btn_changepsw.setOnClickListener(this);
		layout_icon.setOnClickListener(this);
		iv_icon.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_detail_btn_changepsw:
			Intent intent = new Intent();
			intent.setClass(this, ChangePasswordActivity.class);
			this.startActivity(intent);
			break;
		case R.id.user_detail_layout_icon:
			// The picker is opened only when external storage is present and has enough space;
			// otherwise a low-memory tip is shown.
			if (CoreFileUtils.checkSDcard() && CoreFileUtils.hasEnoughMemory())
				QuaroraPhotoService.doPickPhotoAction(UserDetailActivity.this, true, true, 1, new QuaroraPhotoService.OnSelectImageListener() {
					@Override
					public void onCamera(ImageItem item) {
						fileDALEx = FileDALEx.get().createFileDALEx(item.name, item.path);
						hasImage = true;
						submitUpdate();
					}

					@Override
					public void onSelectedImage(List<ImageItem> items) {
						// Only the first selected item is used, even if the callback delivers
						// several.
						fileDALEx = FileDALEx.get().createFileDALEx(items.get(0).name, items.get(0).path);
						hasImage = true;
						submitUpdate();
					}
				});
			else {
				CoreFileUtils.tipUnEnoughMemory(UserDetailActivity.this);
			}
			break;
		case R.id.user_detail_icon:
				// The viewer intent is always built, but it is started only when the user has a
				// non-empty icon id.
				List<ImageUri> uriList = new ArrayList<>();
				uriList.add(new ImageUri("http://crm.example:701/api/fileservice/read?fileid="+ user.getUsericon(), ""));
				Intent intentview = new Intent(UserDetailActivity.this, ImageViewPagerActivity.class);
				intentview.putExtra("ImageUriParams", new ImageUriParams(uriList));
				intentview.putExtra("defaultPosition", 0);
				intentview.putExtra("saveAble", true);
				intentview.putExtra("fullscreen", true);
				if (!TextUtils.isEmpty(user.getUsericon())) {
					startActivity(intentview);
				}
			break;
		}
	}

	/**
	 * Set by each photo callback before submitUpdate runs, and checked first in checkUpload.
	 */
	private boolean hasImage;

	private QuaroraPhotoService.OnPhotoListener onPhotoListener = new QuaroraPhotoService.OnPhotoListener() {
		@Override
		public void onSelectedAlbum(String[] displayNames, String[] photoPaths) {
			fileDALEx = FileDALEx.get().createFileDALEx(displayNames[0], photoPaths[0]);
			hasImage = true;
			submitUpdate();
		}

		@Override
		public void onCamera(String displayName, String photoPath) {
			fileDALEx = FileDALEx.get().createFileDALEx(displayName, photoPath);
			hasImage = true;
			submitUpdate();
		}
	};

	/**
	 * Runs inside the task's background step, since it performs a blocking upload. It returns
	 * false when no photo was picked, no file record exists, or the upload response is not the
	 * success tag. On success it re-reads the file record by id, so the URL passed to
	 * updateUserPhoto comes from the stored record.
	 */
	private boolean checkUpload() {

		if (!hasImage) return false;
		if (fileDALEx == null) return false;
		String fileuploadresult = FileService.newFileUpload(fileDALEx, "");
		if (!BaseResponseEntity.TAG_SUCCESS.equals(fileuploadresult)) {
			return false;
		}
		fileDALEx = FileDALEx.get().queryById(fileDALEx.getFileid());
		return true;

	}

	private void submitUpdate() {
		// A task that is still running blocks a new one, so a second pick made during an upload is
		// ignored rather than starting a parallel upload.
		if (updatetask != null && updatetask.getStatus() == AsyncTask.Status.RUNNING) return;
		updatetask = new SimpleDialogTask(this) {
			@Override
			public Object onAsync() {
				// The result is always a String: either the update service's response code or a
				// fixed failure message when the upload step failed.
				if (checkUpload()) {
					return ContactService.updateUserPhoto(fileDALEx.getUrl());
				} else {
					return "上传文件失败";
				}
			}

			@Override
			public void onResult(Object result) {
				String responsecode = (String) result;
				// On success, three refresh broadcasts tell other screens to reload group, recent
				// and own-icon data, and then this screen redraws from the local record. Any other
				// value, including the upload failure text, is shown as an error toast.
				if (BaseResponseEntity.TAG_SUCCESS.equals(responsecode)) {
					this.setDismissCallback(getString(R.string.common_success));
					sendBroadcast(new Intent(BroadcastConstants.REFRESH_CHATGROUP));
					sendBroadcast(new Intent(BroadcastConstants.REFRESH_RECENTLY));
					sendBroadcast(new Intent(BroadcastConstants.REFRESH_MYICON));
					refreshView();
				} else {
					onToastErrorMsg(responsecode);
				}
			}
		};
		updatetask.startTask("正在提交头像...");
	}
	private SimpleDialogTask updatetask;
}
