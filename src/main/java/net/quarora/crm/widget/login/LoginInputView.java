/*
 * Builds the login form in code and routes both the button tap and the keyboard's done action into
 * a single listener call. The view itself neither checks nor sends anything. The listener can call
 * validata and then read the account, password and remember flag through the getters. The setters
 * let a screen prefill stored values.
 */
package net.quarora.crm.widget.login;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The login form: account, password, "remember password" and the login button. The button and
 * the keyboard's done key both ask the listener to log in.
 */
public class LoginInputView extends LinearLayout {

    public interface OnLoginActionListener {
        void onLogin();
    }

    private final EditText accountInput;
    private final EditText passwordInput;
    private final CheckBox rememberPsw;
    private OnLoginActionListener listener;

    public LoginInputView(Context context) {
        this(context, null);
    }

    public LoginInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        accountInput = new EditText(context);
        accountInput.setHint("Account");
        accountInput.setSingleLine(true);
        passwordInput = new EditText(context);
        passwordInput.setHint("Password");
        passwordInput.setSingleLine(true);
        // TYPE_CLASS_TEXT has to be combined with the password variation for the typed characters
        // to be masked.
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // This puts a done key on the soft keyboard, and the editor listener below catches it.
        passwordInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, android.view.KeyEvent event) {
                // Returning false for any other action leaves it to the system's usual handling.
                if (actionId != EditorInfo.IME_ACTION_DONE) return false;
                login();
                // Returning true marks the done action as consumed, so the keyboard does not also
                // run its default handling.
                return true;
            }
        });
        rememberPsw = new CheckBox(context);
        rememberPsw.setText("Remember password");
        Button loginButton = new Button(context);
        loginButton.setText("Sign in");
        loginButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        addView(accountInput, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(passwordInput, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(rememberPsw, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(loginButton, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * When no listener is set, taps and done actions made before setOnLoginAction are simply
     * dropped.
     */
    private void login() {
        if (listener != null) listener.onLogin();
    }

    public void setOnLoginAction(OnLoginActionListener listener) {
        this.listener = listener;
    }

    /** Empty when the form may be sent, otherwise the tip to show. */
    public String validata() {
        // The account is checked first, so when both fields are empty only the account tip comes
        // back. Because the account is trimmed, input made only of spaces counts as empty.
        if (TextUtils.isEmpty(getAccount())) return "Please enter the account";
        if (TextUtils.isEmpty(getPassword())) return "Please enter the password";
        return "";
    }

    public EditText getAccountInput() {
        return accountInput;
    }

    public String getAccount() {
        return accountInput.getText().toString().trim();
    }

    public void setAccount(String account) {
        accountInput.setText(account);
    }

    public String getPassword() {
        // Unlike the account, the password is not trimmed, so leading and trailing spaces stay
        // part of it.
        return passwordInput.getText().toString();
    }

    public void setPassword(String password) {
        passwordInput.setText(password);
    }

    public boolean isRememberPsw() {
        return rememberPsw.isChecked();
    }

    public void setIsRememberPsw(boolean remember) {
        rememberPsw.setChecked(remember);
    }
}
