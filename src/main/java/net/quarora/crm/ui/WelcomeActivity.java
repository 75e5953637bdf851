/*
 * Entry screen that decides, from the stored and current app version, whether to show a welcome
 * pager or go straight on. With no stored version it runs first-install setup, requesting runtime
 * permissions first on Android 6 and newer. With the same version it goes directly to the home or
 * login screen. With a different version it stores the new version and marks the login as an
 * update. The pager's last page, its buttons, and a swipe past the end all lead to gotoMainPage.
 */
package net.quarora.crm.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.quarora.widgetlib.media.photo.imageloader.QuaroraImageLoader;
import com.quarora.widgetlib.viewpagerindicator.CirclePageIndicator;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.base.CrmObjectCache;
import net.quarora.crm.corelib.util.CoreCommonUtil;
import net.quarora.crm.corelib.util.imageaware.ImageScheme;
import net.quarora.crm.util.MultiLanguageUtil;
import net.quarora.crm.util.SystemLogicHelper;

import rx.functions.Action1;

public class WelcomeActivity extends Activity {
	private ViewPager mViewPager;
	private CirclePageIndicator welcome_indicator;
	/**
	 * True once the pager has settled after a drag, and also after gotoMainPage has been
	 * triggered, so an idle event on the last page does not navigate a second time.
	 */
	private boolean misScrolled = false;
	private boolean updateLogin = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features and the fullscreen flag are set before super.onCreate and before any
		// content view.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		MultiLanguageUtil.autoUpdateLanguageEnviroment(this);
		String lastVersion = CrmAppContext.getInstance().getLastAppVersion();
		// Joins the version name and the version code with a dot, so a change in either counts as
		// a new version.
		String currVersion = CoreCommonUtil.getVersion(this) + '.'
				+ CoreCommonUtil.getVersionCode(this);
		if (TextUtils.isEmpty(lastVersion)) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				// The first-install setup runs when the permission result arrives, whatever it is.
				// It is not called before the user answers.
				RxPermissions.getInstance(this).request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
						.subscribe(new Action1<Boolean>() {
							@Override
							public void call(Boolean aBoolean) {
								SystemLogicHelper.runFirstInstallApp();
							}
						});
			} else {
				SystemLogicHelper.runFirstInstallApp();
			}

		} else {
			if (lastVersion.equals(currVersion)) {
				// Returns before setContentView, so the pager fields stay null on this path.
				gotoMainPage();
				return;
			} else {
				updateLogin = true;
				CrmAppContext.getInstance().updateLastAppVersion(currVersion);
			}
		}

		setContentView(R.layout.activity_welcome);
		mViewPager = (ViewPager) findViewById(R.id.welcome_viewpager);
		mViewPager.setOffscreenPageLimit(1);
		welcome_indicator = (CirclePageIndicator) findViewById(R.id.welcome_indicator);
		// The first three pages have text and a cancel icon but no enter button. The fourth has
		// empty texts, so its labels are hidden, and it shows only the enter button.
		PageModel []pages = {new PageModel(true,false,getString(R.string.welcome_one_top),getString(R.string.welcome_one_bottom)),
				new PageModel(true,false,getString(R.string.welcome_two_top),getString(R.string.welcome_two_bottom)),
				new PageModel(true,false,getString(R.string.welcome_three_top),getString(R.string.welcome_three_bottom)),
				new PageModel(false,true,"","")};
		mViewPager.setAdapter(new WelcomePageAdapter(pages));
		welcome_indicator.setViewPager(mViewPager);
		welcome_indicator.setOnPageChangeListener(new MyPageChangeListener());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each time this screen resumes, it becomes the app context's current context.
		CrmAppContext.setContext(this);
	}

	/**
	 * An auto-login account that checkFirstLogin does not report as first login goes to
	 * NewHomeActivity and returns without storing the version. Every other case opens
	 * LoginActivity with the updateLogin flag and then stores the current version.
	 */
	private void gotoMainPage() {
		if (CrmAppContext.getInstance().isAutoLogin()) {
			CrmAppContext.getInstance().setLoginByAuto(true);

			// Opens the account's local database before the home screen is shown.
			CrmObjectCache.getInstance().getQuaroraDbFromUserAccunt();
			if (!LoginActivity.checkFirstLogin(CrmAppContext.getInstance().getLastOriginalAccount())) {
				Intent mainintent = new Intent();
				mainintent.setClass(this, NewHomeActivity.class);
				startActivity(mainintent);
				finish();
				return;
			}
		}
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("updateLogin", updateLogin);
		startActivity(intent);
		finish();
		String currVersion = CoreCommonUtil.getVersion(this) + '.'
				+ CoreCommonUtil.getVersionCode(this);
		CrmAppContext.getInstance().updateLastAppVersion(currVersion);
	}


	public class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
			switch (state) {
			case 1:// 手势滑动
				misScrolled = false;
				break;
			case 2:// 界面切换
				misScrolled = true;
				break;
			case 0:// 滑动结束
				// 当前为最后一页，并且从右往左滑动，则跳转到主页面
				if (mViewPager.getCurrentItem() == mViewPager.getAdapter()
						.getCount() - 1 && !misScrolled) {
					gotoMainPage();
					misScrolled = true;
				}
				break;
			}

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
		}
	}

	class WelcomePageAdapter extends PagerAdapter {
		private PageModel [] pages;

		public WelcomePageAdapter(PageModel [] pages) {
			this.pages = pages;
		}

		@Override
		public int getCount() {
			return pages.length;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		/**
		 * Inflates without a parent and adds the page itself at index 0. isViewFromObject matches
		 * it by identity, and destroyItem removes that same view.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View itemView = getLayoutInflater().inflate(R.layout.item_welcome_page, null);
			ImageView imageView = (ImageView)itemView.findViewById(R.id.welcome_img);
			LottieAnimationView animationView = (LottieAnimationView)itemView.findViewById(R.id.animation_view);
			Button btn = (Button) itemView.findViewById(R.id.welcome_comein_btn);
			ImageView cancelBtn = (ImageView)itemView.findViewById(R.id.welcome_close_btn);
			TextView subject1 = (TextView)itemView.findViewById(R.id.subject1);
			TextView subject2 = (TextView)itemView.findViewById(R.id.subject2);
			cancelBtn.setOnClickListener(new WelcomeActivityClickListener());
			btn.setOnClickListener(new WelcomeActivityClickListener());

			PageModel pageModel = pages[position];
			cancelBtn.setVisibility(pageModel.showCancel?View.VISIBLE:View.GONE);
			btn.setVisibility(pageModel.endPage?View.VISIBLE:View.GONE);
			subject1.setVisibility(pageModel.subject1.isEmpty()?View.GONE:View.VISIBLE);
			subject2.setVisibility(pageModel.subject2.isEmpty()?View.GONE:View.VISIBLE);
			subject1.setText(pageModel.subject1);
			subject2.setText(pageModel.subject2);

			if(animationView.isAnimating()){
				animationView.cancelAnimation();
			}
			// Positions 0 to 2 play their own Lottie animation from an asset folder. Any other
			// position, including the fourth page at index 3, hides the animation and loads the
			// packaged image instead.
			switch (position){
				case 0:
					imageView.setVisibility(View.GONE);
					animationView.setImageAssetsFolder("welcomeanim/01/");
					animationView.setAnimation("welcome01.json");
					break;
				case 1:
					imageView.setVisibility(View.GONE);
					animationView.setImageAssetsFolder("welcomeanim/02/");
					animationView.setAnimation("welcome02.json");
					break;
				case 2:
					imageView.setVisibility(View.GONE);
					animationView.setImageAssetsFolder("welcomeanim/03/");
					animationView.setAnimation("welcome03.json");
					break;
				case 4:
					animationView.setVisibility(View.GONE);
					imageView.setVisibility(View.VISIBLE);
					QuaroraImageLoader.getInstance().displayImage(ImageScheme.Scheme.PROJECTIMG.wrap("welcome_05.png"),imageView);
					break;
				default:
					QuaroraImageLoader.getInstance().displayImage(ImageScheme.Scheme.PROJECTIMG.wrap("welcome_05.png"),imageView);
					imageView.setVisibility(View.VISIBLE);
					animationView.setVisibility(View.GONE);
					break;
			}
			// Looping and playback are started for every page, including those whose animation
			// view is hidden.
			animationView.loop(true);
			animationView.playAnimation();
			container.addView(itemView, 0);
			return itemView;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

	static class PageModel {
		public boolean showCancel;
		public boolean endPage;
		public String subject1;
		public String subject2;
		public PageModel(boolean showCancel,boolean endPage,String subject1,String subject2){
			this.showCancel = showCancel;
			this.endPage = endPage;
			this.subject1 = subject1;
			this.subject2 = subject2;
		}
	}
	/**
	 * Shared by the cancel icon and the enter button. Setting misScrolled afterwards keeps a later
	 * idle event on the last page from calling gotoMainPage again.
	 */
	private class WelcomeActivityClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			gotoMainPage();
			misScrolled = true;
		}

	}
}
