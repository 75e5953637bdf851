/*
 * Radio-button language chooser that switches the locale of this activity's resources. On open it
 * reads the saved label from preferences, checks the matching button (or the auto button when
 * nothing matches), saves the label again and applies its locale. The save button reads the
 * checked button's text, stores it, applies it, then starts NewHomeActivity in a fresh task and
 * kills the process. Every preference lives in its own SharedPreferences file whose name equals
 * its key.
 */
package net.quarora.crm.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.orhanobut.logger.Logger;
import com.quarora.widgetlib.QuaroraBasicActivity;

import java.util.Locale;

import net.quarora.crm.R;

public class Languages extends QuaroraBasicActivity {
    private RadioGroup radioGroup;
    private RadioButton radioButton;
    private String chosedLanguage;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_languages);
        radioGroup=(RadioGroup)findViewById(R.id.rg_language);
        getDefaultNavigation().setTitle(getResources().getString(R.string.language_switch));
        getDefaultNavigation().setRightButton(getResources().getString(R.string.language_save),new View.OnClickListener(){
                       public void onClick(View v){
                           int radioButtonId = radioGroup.getCheckedRadioButtonId();
                           radioButton=(RadioButton)findViewById(radioButtonId);
                           // The stored choice is the checked button's visible text, which
                           // onCreate later compares with the fixed labels below.
                           chosedLanguage = radioButton.getText().toString();
                           setRaioChecked();
                           showLanguage(chosedLanguage);
                           freshView();
                   }
              }
        );
        // An empty default means nothing saved yet, which falls through to the auto option.
        String storedLanguage = getString("raiochecked","");
        radioGroup.clearCheck();
        if(storedLanguage.equals("简体中文")){
            chosedLanguage = "简体中文";
            radioGroup.check(R.id.rb_simple_chinese);
        }else
        if(storedLanguage.equals("繁體中文")){
            chosedLanguage = "繁體中文";
            radioGroup.check(R.id.rb_traditional_chinese);
        }else  if(storedLanguage.equals("English")){
            chosedLanguage = "English";
            radioGroup.check(R.id.rb_english);
        }else{
            // The auto label comes from string resources, so it is stored in whatever language
            // those resources currently use.
            chosedLanguage = getResources().getString(R.string.language_auto);
            radioGroup.check(R.id.rb_auto);
        }
        setRaioChecked();
        showLanguage(chosedLanguage);
    }
    private void setRaioChecked(){
        commitString("raiochecked",chosedLanguage);
    }
    private void showLanguage(final String language) {
        String s = language;
        // The auto option resolves to the system default locale string; e.g. "zh_CN" maps to
        // simplified Chinese, "zh_TW" to traditional Chinese, and any other, such as "en_US" or
        // "zh_HK", to English.
        if(s.equals(getResources().getString(R.string.language_auto))){
            Locale locale = Locale.getDefault();
            s = locale.toString();
        }
        Resources resources = getResources();
        Configuration configuration  = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Logger.d("Language——————",s);
        if (s.equals("zh_CN")||s.equals("简体中文")) {
            configuration.locale = Locale.SIMPLIFIED_CHINESE;
        } else if (s.equals("zh_TW")||s.equals("繁體中文")) {
            configuration.locale = Locale.TRADITIONAL_CHINESE;
        } else {
            configuration.locale = Locale.ENGLISH;
        }
        // Only the Resources object of this activity is updated here.
        resources.updateConfiguration(configuration, dm);
        // The resolved value is stored under "language", e.g. "zh_CN" rather than the auto label.
        commitString("language",s);
    }

    private void freshView() {
        Intent intent = new Intent(this,NewHomeActivity.class);
        //重启app
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        Logger.d("Languages","重新启动HomeActivity");
        //杀死该应用进程
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }
    //存放言语设置的信息
    private void commitString(String fileName,String value){
        // The file name doubles as the key, so each setting lives in its own preferences file.
        SharedPreferences message = getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor messageEditor = message.edit();
        messageEditor.putString(fileName, value);
        // apply writes asynchronously and commit then writes the same edit synchronously; commit's
        // result is ignored.
        messageEditor.apply();
        messageEditor.commit();
    }

    /**
     * This overloads the framework's getString(int) with a (String, String) form that reads a
     * preference by key and falls back to def.
     */
    private String getString(String fileName,String def){
        SharedPreferences message = getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return message.getString(fileName,def);
    }
}
