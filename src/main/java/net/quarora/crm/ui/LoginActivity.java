/*
 * Shows the login screen and drives a login. onCreate binds the views, restores the last account
 * and password from CrmAppContext, and then takes one of two paths: with auto-login on and a local
 * user record for the last account it jumps straight to NewHomeActivity, otherwise it waits for
 * the user. A login request is checked through onLoginActionListener and then starts a LoginTask.
 * That task's callbacks in loginListener swap the form for a progress panel and animation, put the
 * form back on failure, cancel or a password prompt, or open the main page on success. The field
 * task is shared by startLoginTask and the back-key handler, so a running login can be cancelled
 * from a dialog.
 */
package net.quarora.crm.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.fastjson.JSON;
import com.lzy.okgo.model.Response;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.quarora.widgetlib.common.OnActivityResultListener;
import com.quarora.widgetlib.common.navigation.SystemBarTintManager;
import com.quarora.widgetlib.common.sweet.SweetAlertDialog;
import com.quarora.widgetlib.media.photo.imageloader.QuaroraImageLoader;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.base.CrmObjectCache;
import net.quarora.crm.corelib.util.CoreCommonUtil;
import net.quarora.crm.corelib.util.imageaware.ImageScheme;
import net.quarora.crm.data.dalex.UserDalex;
import net.quarora.crm.data.dalex.basedata.EntityIconDALEx;
import net.quarora.crm.data.entity.login.HotLineEntity;
import net.quarora.crm.data.entity.login.LoginInEntity;
import net.quarora.crm.task.basic.LoginTask;
import net.quarora.crm.util.PhoneCallUtils;
import net.quarora.crm.util.okgoUtol.OkGoUtil;
import net.quarora.crm.widget.login.LoginInputView;

import rx.functions.Action1;

public class LoginActivity extends BasicSherlockActivity {

    @BindView(R.id.login_icon)
    ImageView loginLogo;
    @BindView(R.id.login_segment_container)
    RelativeLayout segmentContainer;
    @BindView(R.id.login_inputview)
    LoginInputView inputView;
    @BindView(R.id.login_animation)
    LottieAnimationView loginAnim;
    @BindView(R.id.login_version)
    TextView loginVersion;
    @BindView(R.id.simple_phonecall)
    TextView simpleCall;
    @BindView(R.id.login_progress_text)
    TextView loginProgress;
    @BindView(R.id.layout_authentication)
    LinearLayout authentication;
    /**
     * Number dialled by the hotline label. It starts at this default and is replaced by the number
     * returned from the hotline request in initWidget, so a tap before that request succeeds dials
     * the default.
     */
    private String PHONE_NUMBER = "400-000-0000";
    /**
     * Read from the launching intent's "updateLogin" extra. When true and a password is
     * remembered, initData submits the login at once without a tap.
     */
    private boolean updateLogin;
    /**
     * Most recent LoginTask. startLoginTask uses it to ignore repeat requests while one runs, and
     * onKeyDown uses it to offer cancelling.
     */
    LoginTask task;
    /**
     * Kept as a field so that onDestroy can dismiss it if it is still showing when the activity
     * goes away.
     */
    SweetAlertDialog loginCancelDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CrmObjectCache.getInstance().removeActivityInTree(getClass().getName());
        initStatusBar();
        setContentView(R.layout.activity_login);
        // Binding must come before initWidget and initData, because both use the bound view
        // fields, which are null until this call.
        ButterKnife.bind(this);
        Intent intent = getIntent();
        updateLogin = intent.getBooleanExtra("updateLogin", false);
        initWidget();
        // initData may call jumpToMainPage, which finishes the activity, but onCreate still goes
        // on to save icons and request permissions below.
        initData();

        EntityIconDALEx.get().saveIcon();
        initPermissions();

        getSupportActionBar().hide();
    }

    /**
     * Tints the status bar light grey. On KitKat exactly, it makes the bar translucent and draws a
     * tint behind it. On Lollipop and later, it sets the window's status bar colour directly. On
     * older releases nothing changes.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void initStatusBar() {
        if (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.lighter_gray);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.lighter_gray));
        }
    }

    /**
     * On Android 6.0 and later, asks at runtime for storage, camera, phone state and location; the
     * callback does nothing with the answer and login does not wait for it. Then, from KitKat on,
     * checks whether notifications are enabled and may show a warning dialog.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void initPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            RxPermissions.getInstance(this)
                    .request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA,
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                    )
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean granted) {
                        }
                    });
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            validateNotificationPermisstion();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing a dialog that is still visible keeps its window from outliving the activity.
        if (loginCancelDialog != null && loginCancelDialog.isShowing())
            loginCancelDialog.dismiss();
    }

    /**
     * Fills the version label, then picks a start-up path. Auto-login with a known local user goes
     * straight to the main page. Auto-login for an account without a local record, and manual
     * login, both fall through to prefill the form. When updateLogin is set and a password is
     * remembered, the login is then submitted.
     */
    private void initData() {
        // Joins the version name and version code with a dot: name 2.1 and code 15 give "V2.1.15".
        loginVersion.setText("V" + CoreCommonUtil.getVersion(this) + "." + CoreCommonUtil.getVersionCode(this));

        String account = CrmAppContext.getInstance().getLastAccount();
        String psw = CrmAppContext.getInstance().getLastPassword();
        if (CrmAppContext.getInstance().isAutoLogin()) {
            CrmAppContext.getInstance().setLoginByAuto(true);
            CrmObjectCache.getInstance().getQuaroraDbFromUserAccunt();
            // checkFirstLogin returns false when the last original account already has a local
            // user record. Only in that case is the server login skipped.
            if (!checkFirstLogin(CrmAppContext.getInstance().getLastOriginalAccount())) {
                //直接进入首页；
                jumpToMainPage(true);
                return;
            }
        } else {
            // Without auto-login, the stored token is blanked so that no earlier session token is
            // kept.
            CrmAppContext.getInstance().writePreferences(CrmAppContext.Preference.LastToken, "");
        }
        // A null account means no login has been stored, and remember-password then defaults to
        // on. Otherwise remember-password follows whether a password was stored: an empty password
        // turns it off.
        if (account != null) {
            inputView.setAccount(account);
            inputView.setPassword(psw);
            if (!TextUtils.isEmpty(psw)) {
                inputView.setIsRememberPsw(true);
            } else {
                inputView.setIsRememberPsw(false);
            }
        } else {
            inputView.setIsRememberPsw(true);
        }
        // Runs the same path as the login button, including validation, on the fields just filled
        // in.
        if (updateLogin && !TextUtils.isEmpty(psw)) {
            onLoginActionListener.onLogin();
        }
    }

    /**
     * Wires the hotline label and the login action, shows the logo, and posts an asynchronous
     * request for the hotline number. Only the success handler changes PHONE_NUMBER and the label.
     */
    private void initWidget() {

        simpleCall.setText(getString(R.string.mine_hotline));
        simpleCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // PHONE_NUMBER is read at tap time, so this dials whatever value the hotline
                // request has stored by then.
                PhoneCallUtils.usePhoneCall(LoginActivity.this, PHONE_NUMBER, false);
            }
        });
        inputView.setOnLoginAction(onLoginActionListener);

        QuaroraImageLoader.getInstance().displayImage(ImageScheme.Scheme.PROJECTIMG.wrap("pic_about.png"), loginLogo);
        String url = "http://crm.example:701/api/account/hotline";
        OkGoUtil.creare()
                .post(url, "", new OkGoUtil.CallBackListener() {
                    @Override
                    public void success(Response<String> response) {
                        String json = response.body();
                        // A parse failure or a missing data section throws inside this block and
                        // is only logged, leaving the default number and label unchanged.
                        try {
                            HotLineEntity hotLine = JSON.parseObject(json, HotLineEntity.class);
                            PHONE_NUMBER = hotLine.getData().getHotline();
                            simpleCall.setText("服务热线:" + PHONE_NUMBER);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void error(Response<String> response) {

                    }
                });
    }


    /**
     * Returns whether notifications are enabled. When they are not, it shows a warning dialog
     * whose confirm button opens system settings and whose cancel button only closes it.
     */
    private boolean validateNotificationPermisstion() {
        boolean enable = CoreCommonUtil.isNotificationEnabled(this);
        if (!enable) {
            SweetAlertDialog dialog = new SweetAlertDialog(this, 3);
            dialog.setTitleText("通知权限未开启");
            dialog.setContentText("请先开启应用通知权限.常用设置路径：通知和状态栏 - 应用通知管理");
            dialog.setCancelText(getString(R.string.common_cancel));
            dialog.setConfirmText("跳转设置");
            dialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismiss();

                }
            });
            dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismiss();
                    requestPermission();
                }
            });
            dialog.show();
        }
        return enable;
    }


    /**
     * Opens the general system settings screen, from which the user must find the notification
     * settings.
     */
    protected void requestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.BASE) {
            startActivity(new Intent(Settings.ACTION_SETTINGS));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            startActivity(new Intent(Settings.ACTION_SETTINGS));
        }

    }

    /**
     * Shared by the login button, the auto-submit in initData and the re-login after a password
     * change. It hides the keyboard, then starts the task only when validata returns an empty
     * message; otherwise that message is shown as an error.
     */
    LoginInputView.OnLoginActionListener onLoginActionListener = new LoginInputView.OnLoginActionListener() {

        @Override
        public void onLogin() {
            keyboardControl(false, inputView.getAccountInput());
            String errTip = inputView.validata();
            if (TextUtils.isEmpty(errTip)) {
                startLoginTask();
            } else {
                onToastErrorMsg(errTip);
            }
        }
    };

    /**
     * 跳转到主界面
     */
    private void jumpToMainPage(boolean isAutoLogin) {
        Intent intent = new Intent();
        intent.setClass(this, NewHomeActivity.class);
        // Tells NewHomeActivity whether this entry came from auto-login; finish removes the login
        // screen from the back stack.
        intent.putExtra("isAutoLogin", isAutoLogin);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While a login task runs, back asks for confirmation instead of leaving. Returning false
        // without calling the superclass keeps the activity open, and only the confirm button
        // calls task.cancelLogin.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (task != null && task.isLoginRunning()) {
                loginCancelDialog = new SweetAlertDialog(this);
                loginCancelDialog.setContentText("正在获取数据，确定取消登录吗？");
                loginCancelDialog.setCancelText(getString(R.string.common_cancel));
                loginCancelDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.cancel();
                    }
                });
                loginCancelDialog.setConfirmText(getString(R.string.common_confirm));
                loginCancelDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.cancel();
                        task.cancelLogin();
                    }
                });
                loginCancelDialog.show();
                return false;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void startLoginTask() {
        // Ignores the request while an earlier task is still running and not cancelled, so
        // repeated taps do not start parallel logins. A finished or cancelled task is replaced by
        // a new one.
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING && !task.isCancelled()) {
            return;
        }
        task = new LoginTask(this, LoginTask.Type_Login);
        task.setLoginSuccessListener(loginListener);
        // The remember-password choice is handed to the task along with the credentials.
        task.startTask(this, inputView.getAccount(), inputView.getPassword(), inputView.isRememberPsw());
    }

    /**
     * Callbacks from LoginTask. onLoginStart hides the form and shows the progress panel. The
     * cancel, validation failure, login failure and password prompt paths put the form back and
     * stop the animation if it is playing. The sync progress callbacks are left empty.
     */
    LoginTask.OnLoginListener loginListener = new LoginTask.OnLoginListener() {

        @Override
        public void onLoginStart() {
            loginProgress.setVisibility(View.VISIBLE);
            inputView.setVisibility(View.GONE);
            loginVersion.setVisibility(View.GONE);
            loginLogo.setVisibility(View.GONE);
            segmentContainer.setVisibility(View.GONE);
            loginProgress.setText("帐号验证中…");
            authentication.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoginCancel() {
            loginProgress.setVisibility(View.GONE);
            authentication.setVisibility(View.GONE);
            if (loginAnim.isAnimating()) {
                loginAnim.cancelAnimation();
                loginAnim.setVisibility(View.GONE);
            }
            inputView.setVisibility(View.VISIBLE);
            loginVersion.setVisibility(View.VISIBLE);
            loginLogo.setVisibility(View.VISIBLE);
            segmentContainer.setVisibility(View.VISIBLE);
        }

        @Override
        public void onValidateFailed(String tip) {
            loginProgress.setVisibility(View.GONE);
            inputView.setVisibility(View.VISIBLE);
            loginVersion.setVisibility(View.VISIBLE);
            loginLogo.setVisibility(View.VISIBLE);
            segmentContainer.setVisibility(View.VISIBLE);
            authentication.setVisibility(View.GONE);
            if (loginAnim.isAnimating()) {
                loginAnim.cancelAnimation();
                loginAnim.setVisibility(View.GONE);
            }
            // An empty tip falls back to the generic login-failed message.
            if (TextUtils.isEmpty(tip)) {
                onToastErrorMsg(getString(R.string.alert_loginfailed));
            } else {
                onToastErrorMsg(tip);
            }
        }


        @Override
        public void onLoginFailed(boolean needRecovery, String tip) {
            System.out.println("-------------------- onLoginFailed！ ------------------ ");
            loginProgress.setVisibility(View.GONE);
            inputView.setVisibility(View.VISIBLE);
            loginVersion.setVisibility(View.VISIBLE);
            loginLogo.setVisibility(View.VISIBLE);
            segmentContainer.setVisibility(View.VISIBLE);
            authentication.setVisibility(View.GONE);
            if (loginAnim.isAnimating()) {
                loginAnim.cancelAnimation();
                loginAnim.setVisibility(View.GONE);
            }
            if (TextUtils.isEmpty(tip)) {
                tip = getString(R.string.alert_loginfailed);
            }
            onToastErrorMsg(tip);

        }

        @Override
        public void onLoginSuccess() {
            if (loginAnim.isAnimating()) {
                loginAnim.cancelAnimation();
                loginAnim.setVisibility(View.GONE);
            }
            // Clearing the auto-login marker matches the false passed to jumpToMainPage for a
            // typed login.
            CrmAppContext.getInstance().setLoginByAuto(false);
            jumpToMainPage(false);

        }


        @Override
        public void onPasswordValidate(int flag, String tip) {        // 1:该密码将到期,请及时修改(进入系统)   2:该密码已过期,请及时修改(强制修改密码)
            loginProgress.setVisibility(View.GONE);
            inputView.setVisibility(View.VISIBLE);
            loginVersion.setVisibility(View.VISIBLE);
            loginLogo.setVisibility(View.VISIBLE);
            segmentContainer.setVisibility(View.VISIBLE);
            authentication.setVisibility(View.GONE);
            if (loginAnim.isAnimating()) {
                loginAnim.cancelAnimation();
                loginAnim.setVisibility(View.GONE);
            }
            SweetAlertDialog dialog = new SweetAlertDialog(LoginActivity.this, 3);
            dialog.setTitleText(tip);
            dialog.setCancelText(getString(R.string.myinfo_changepassword));
            dialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    //修改密码页面
                    Intent intent = new Intent();
                    intent.setClass(LoginActivity.this, ChangePasswordActivity.class);
                    startActivityForListener(intent, new OnActivityResultListener() {
                        @Override
                        public void onResult(Intent data) {
                            // 重置token
                            CrmAppContext.getInstance().clearToken();
                            inputView.setPassword(CrmAppContext.getInstance().getLastPassword());
                            if (inputView.isRememberPsw()) {
                                inputView.setAccount(CrmAppContext.getInstance().getLastAccount());
                                onLoginActionListener.onLogin();
                            }
                        }
                    });
                    sweetAlertDialog.cancel();
                }
            });
            switch (flag) {
                case 1:    //该密码将到期,请及时修改(进入系统)
                    dialog.setConfirmText("进入主页");
                    dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            // This static flag is set before the task restarts so that the next
                            // login goes ahead despite the near expiry; it is not reset here.
                            LoginInEntity.pswDueSoonCanLogin = true;
                            startLoginTask();
                            sweetAlertDialog.cancel();
                        }
                    });
                    break;
                case 2:    //该密码已过期,请及时修改(强制修改密码)
                    dialog.setConfirmText(getString(R.string.quit));
                    dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.cancel();
                        }
                    });
                    break;
            }
            dialog.show();
        }

        @Override
        public void onValidateSuccess(int point) {
            System.out.println("-------------------- onValidateSuccess！ ------------------ " + point);
            loginProgress.setText(getString(R.string.alert_loaddatanow));
            loginAnim.setVisibility(View.VISIBLE);
            if (loginAnim.isAnimating()) {
                loginAnim.cancelAnimation();
            }
            loginAnim.setAnimation("login_animation.json");
            loginAnim.loop(true);
            loginAnim.playAnimation();
        }

        // Progress percentages from the sync steps are not shown on this screen.
        @Override
        public void onSyncEntityDataSuccess(int percent) {
        }

        @Override
        public void onSyncDicDataSuccess(int percent) {
        }

        @Override
        public void onSyncMsgDataSuccess(int percent) {
        }

        @Override
        public void onSyncChatGroupSuccess(int percent) {
        }

        @Override
        public void onSyncLanguageTypeSuccess(int percent) {

        }

        @Override
        public void onSyncPowerDataSuccess(int percent) {
        }

        @Override
        public void onSyncProductDataSuccess(int percent) {
        }

        @Override
        public void onSyncUserInfoSuccess(int percent) {
        }

        @Override
        public void onSyncFlowDataSuccess(int percent) {
        }

        @Override
        public void onSyncBasicDataSuccess(int percent) {
        }
    };

    /**
     * Uses getQuaroraDbFromUserAccunt with DB_COMMON before the lookup. A missing UserDalex record
     * means the account has never logged in on this device, so it returns true and the common
     * selection stays. For a known account it calls getQuaroraDbFromUserAccunt again with that
     * account and returns false.
     */
    public static boolean checkFirstLogin(String account) {
        CrmObjectCache.getInstance().getQuaroraDbFromUserAccunt(CrmAppContext.DB_COMMON);
        boolean firstLogin;
        UserDalex user = UserDalex.get().findById(account);
        if (user == null) {
            firstLogin = true;
        } else {
            firstLogin = false;
        }
        if (!firstLogin)
            CrmObjectCache.getInstance().getQuaroraDbFromUserAccunt(account);
        return firstLogin;
    }
}
