/*
 * Downloads an update package in the background and shows progress in one of two ways. When the
 * update is required it uses a full-screen dialog that cannot be dismissed; otherwise it uses an
 * ongoing status-bar notification. The necessary flag set in the constructor decides which of the
 * two views exists, and every callback branches on it. On success it opens the install screen with
 * the saved path; on failure it shows a toast when the context is a BasicSherlockActivity, and in
 * notification mode the notification also shows a failure text.
 */
package net.quarora.crm.task;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.quarora.widgetlib.media.photo.imageloader.QuaroraImageLoader;

import net.quarora.crm.R;
import net.quarora.crm.corelib.constant.Constant;
import net.quarora.crm.corelib.http.HttpUtilCore;
import net.quarora.crm.corelib.util.imageaware.ImageScheme;
import net.quarora.crm.ui.ApkInstallActivity;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.util.HttpUtil;
import net.quarora.crm.data.entity.BaseResponseEntity;

/**
 * Takes two string parameters, the remote file path and the local save path, and returns the
 * download result, which is compared with the success tag.
 */
public class ApkDownloadTask extends AsyncTask<String, Integer, String> {

	private Context context;
	private DownloadDialog dialog;
	private DownloadNotification notification;
	/**
	 * When true, only dialog is created; when false, only notification is created, so the other
	 * one stays null.
	 */
	private boolean necessary;

	/**
	 * Taken from the second parameter so that onPostExecute and the notification can pass it to
	 * the install screen.
	 */
	String savePath;

	public ApkDownloadTask(Context context, boolean necessary) {
		this.context = context;
		this.necessary = necessary;
		if (this.necessary) {
			dialog = new DownloadDialog(context, R.style.ApkDownDialogStyle);
			if (dialog != null) {
				setupWindowParams();
			}
		} else {
			notification = new DownloadNotification(context);
		}
	}

	/**
	 * Sizes the dialog to the full display width and height in pixels.
	 */
	private void setupWindowParams() {
		DisplayMetrics dm = new DisplayMetrics();
		dialog.getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = dm.widthPixels;
		params.height = dm.heightPixels;
		dialog.getWindow().setAttributes(params);
	}

	@Override
	protected String doInBackground(String... params) {
		// params[0] is the remote path and params[1] the local save path; fewer than two
		// parameters throws.
		String filePath = params[0];
		savePath = params[1];
		return HttpUtil.downloadFile(filePath, Constant.UPDATEPATH, savePath, new HttpUtilCore.DownloadListener() {
			@Override
			public void onProgress(int progress) {
				// Progress goes through onProgressUpdate, which posts the update to the UI thread
				// through the activity.
				onProgressUpdate(progress);
			}
		});
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		// Only notification mode reacts to cancellation; the dialog is left as it is.
		if (!necessary) {
			notification.setDownloadCancel();
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (necessary) {
			if (dialog != null) {
				dialog.show();
			}
		} else {
			notification.setPreDownload();
		}
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (necessary) {
			if (dialog != null) {
				dialog.dismiss();
			}
			// Any result other than the success tag, including null, counts as a failure.
			if (!TextUtils.isEmpty(result) && result.equals(BaseResponseEntity.TAG_SUCCESS)) {
				Intent intent = new Intent();
				intent.setClass(context, ApkInstallActivity.class);
				intent.putExtra("savePath", savePath);
				intent.putExtra("necessary", necessary);
				// The install screen receives the save path and the necessary flag.
				context.startActivity(intent);
			} else if (context instanceof BasicSherlockActivity) {
				((BasicSherlockActivity) context).onToast(context.getString(R.string.alert_loadinstallpackagefailed));
			} else if (context instanceof BasicSherlockActivity) {
				((BasicSherlockActivity) context).onToast(context.getString(R.string.alert_loadinstallpackagefailed));
			}
		} else {
			if (!TextUtils.isEmpty(result) && result.equals(BaseResponseEntity.TAG_SUCCESS)) {
				notification.setDownloadFinish(true);
				Intent intent = new Intent();
				intent.setClass(context, ApkInstallActivity.class);
				intent.putExtra("necessary", necessary);
				intent.putExtra("savePath", savePath);
				context.startActivity(intent);
			} else {
				notification.setDownloadFinish(false);
				if (context instanceof BasicSherlockActivity) {
					((BasicSherlockActivity) context).onToast(context.getString(R.string.alert_loadinstallpackagefailed));
				} else if (context instanceof BasicSherlockActivity) {
					((BasicSherlockActivity) context).onToast(context.getString(R.string.alert_loadinstallpackagefailed));
				}
			}
		}
	}

	@Override
	protected void onProgressUpdate(final Integer... values) {
		super.onProgressUpdate(values);
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (necessary) {
					dialog.setProgress(values[0]);
				} else {
					notification.setProgress(values[0]);
				}
			}
		});
	}

	/**
	 * A dialog that cannot be cancelled and also swallows the back key, so the user cannot dismiss
	 * a required download.
	 */
	class DownloadDialog extends Dialog {

		private ProgressBar progressBar;
		private TextView percentTv;

		public DownloadDialog(Context context, int theme) {
			super(context, theme);
			init();
		}

		private void init() {
			// Inflates with the outer task's context, not the dialog's own.
			View v = LayoutInflater.from(context).inflate(R.layout.layout_downloaddialog, null);
			LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
            ImageView aboutLogo = (ImageView) v.findViewById(R.id.aboutlogo);
            QuaroraImageLoader.getInstance().displayImage(ImageScheme.Scheme.PROJECTIMG.wrap("pic_about.png"), aboutLogo);
			setContentView(layout);
			setCancelable(false);
			progressBar = (ProgressBar) v.findViewById(R.id.dialog_progressbar);
			percentTv = (TextView) v.findViewById(R.id.dialog_tv_percent);
			setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						return true;
					}
					return false;
				}

			});
		}

		public void setProgress(int progress) {
			progressBar.setProgress(progress);
			setTextProgress(progress);
		}

		public void setTextProgress(int progress) {
			// Converts raw progress to a percentage of the bar's maximum, truncating the fraction;
			// for example, progress 45 with a maximum of 90 shows 50.
			float tmp = (float) progress * 1.0f / (float) progressBar.getMax() * 100.0f;
			int pr = (int) tmp;
			percentTv.setText(String.valueOf(pr));
		}

	}

	/**
	 * A notification built by hand with a custom RemoteViews layout. Each setter updates the
	 * layout and posts it again with id 0, so it replaces the same entry.
	 */
	class DownloadNotification extends Notification {

		private NotificationManager notificationManager;
		private Context context;

		public DownloadNotification(Context context) {
			this.context = context;
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(), 0);
			this.icon = R.drawable.icon;
			// Ongoing and not clearable while downloading, so the user cannot swipe it away;
			// finishing or cancelling switches it to auto-cancel.
			this.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
			this.tickerText = context.getString(R.string.downloadmanager_downloading);
			this.contentView = new RemoteViews(context.getPackageName(), R.layout.layout_notification_progressbar);
			this.contentIntent = contentIntent;
			notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		}

		public void setPreDownload() {
			this.contentView.setProgressBar(R.id.notification_progressbar, 100, 0, false);
			this.contentView.setTextViewText(R.id.notification_rate, "正在准备下载");
			notificationManager.notify(0, this);
		}

		public void setDownloadFinish(boolean result) {
			Intent intent = new Intent();
			intent.putExtra("savePath", savePath);
			intent.setClass(context, ApkInstallActivity.class);
			// Tapping the finished notification opens the install screen with the save path;
			// unlike the direct launch, it does not pass the necessary flag.
			contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
			this.flags = Notification.FLAG_AUTO_CANCEL;
			if (result) {
				this.contentView.setProgressBar(R.id.notification_progressbar, 100, 100, false);
				this.contentView.setTextViewText(R.id.notification_rate, "100%");
			} else {
				// On failure the progress bar stays where it was and only the text changes.
				this.contentView.setTextViewText(R.id.notification_rate, context.getString(R.string.alert_downloadfailed));
			}
			notificationManager.notify(0, this);
		}

		public void setProgress(int progress) {
			// The bar's maximum is fixed at 100 and the text appends a percent sign, so progress
			// is taken as a percentage.
			this.contentView.setProgressBar(R.id.notification_progressbar, 100, progress, false);
			this.contentView.setTextViewText(R.id.notification_rate, progress + "%");
			notificationManager.notify(0, this);
		}

		public void setDownloadCancel() {
			this.contentView.setTextViewText(R.id.notification_rate, "下载已取消");
			this.flags = Notification.FLAG_AUTO_CANCEL;
			notificationManager.notify(0, this);
		}
	}

}
