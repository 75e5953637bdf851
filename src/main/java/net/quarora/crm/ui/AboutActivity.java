/*
 * Shows the about screen. It fills in the app name and a version line, and loads the logo through
 * the shared image loader.
 */
package net.quarora.crm.ui;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarora.widgetlib.media.photo.imageloader.QuaroraImageLoader;

import net.quarora.crm.R;
import net.quarora.crm.corelib.util.CoreCommonUtil;
import net.quarora.crm.corelib.util.imageaware.ImageScheme;

public class AboutActivity extends BasicSherlockActivity {

    TextView tv_version, tv_appname;
    ImageView aboutlogo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        getDefaultNavigation().setTitle(getString(R.string.mine_aboutus));
        tv_appname = (TextView) findViewById(R.id.about_tv_appname);
        tv_version = (TextView) findViewById(R.id.about_tv_version);
        aboutlogo = (ImageView) findViewById(R.id.aboutlogo);
        // Joins the manifest "channel" meta-data, version name and version code; for example
        // channel "x", version "1.2" and code 7 give "x_1.2.7".
        tv_version.setText(CoreCommonUtil.getManifestMetal(this, "channel") + "_" + CoreCommonUtil.getVersion(this) + "." + CoreCommonUtil.getVersionCode(this));
        tv_appname.setText(CoreCommonUtil.getApplicationName(this));
        // The logo file name is wrapped in the project image scheme before it is handed to the
        // loader.
        QuaroraImageLoader.getInstance().displayImage(ImageScheme.Scheme.PROJECTIMG.wrap("pic_about.png"), aboutlogo);

    }
}
