/*
 * Shows the signed-in user's photo, name and job in one row, and a tap opens the user detail
 * screen. The views are filled only by refresh. Until then the default photo shows and a tap
 * passes user id 0.
 */
package net.quarora.crm.widget.myself;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarora.widgetlib.media.photo.imageloader.QuaroraImageLoader;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.UserDalex;
import net.quarora.crm.ui.UserDetailActivity;

/**
 * Head of the "Mine" page: the signed-in user's photo, name and job. A tap opens the user's own
 * detail page, where the photo can be changed; refresh() re-reads the user after that.
 */
public class MySelfIconLayout extends LinearLayout {

    private final ImageView icon;
    private final TextView name;
    private final TextView job;
    /**
     * Set by refresh. It stays 0 until a stored user has been found.
     */
    private int userid;

    public MySelfIconLayout(Context context) {
        this(context, null);
    }

    public MySelfIconLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // dp converts density-independent units to pixels; for example, 16 dp becomes 32 px at
        // density 2.
        int pad = dp(16);
        setPadding(pad, pad, pad, pad);
        icon = new ImageView(context);
        icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        icon.setImageResource(R.drawable.img_contact_default);
        LayoutParams iconLp = new LayoutParams(dp(60), dp(60));
        iconLp.rightMargin = dp(16);
        addView(icon, iconLp);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        name = new TextView(context);
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        job = new TextView(context);
        job.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        texts.addView(name);
        texts.addView(job);
        // A width of 0 with weight 1 gives the name and job column all the width left after the
        // photo and its margin.
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), UserDetailActivity.class);
                // Passes the id from the last refresh that found a user.
                intent.putExtra("id", userid);
                getContext().startActivity(intent);
            }
        });
    }

    /**
     * The cast truncates toward zero, so 1.5 px becomes 1.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void refresh() {
        UserDalex user = UserDalex.get().getUserByUserId(CrmAppContext.getInstance().getLastOriginalAccount());
        // If no user is stored for the last account, the views keep whatever they showed before.
        if (user == null) return;
        userid = user.getUserid();
        name.setText(user.getUsername());
        job.setText(user.getUserjob());
        // A null or empty icon id leaves the current image in place, which is the default photo on
        // the first refresh. Otherwise the image is loaded by appending the file id to the read
        // address.
        if (user.getUsericon() != null && user.getUsericon().length() > 0) {
            QuaroraImageLoader.getInstance().displayImage("http://crm.example:701/api/fileservice/read?fileid=" + user.getUsericon(), icon);
        }
    }
}
