/*
 * Inflates one CRM team list row and fills it from a CRMTeamDALEx. The constructor must run first,
 * because it inflates the layout and finds the child views that setValue writes to. getContentView
 * hands back the inflated row, and tapping the row opens CRMTeamInfoActivity with the bound item.
 */
package net.quarora.crm.ui.adapter.crmteam;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.quarora.widgetlib.media.photo.imageloader.QuaroraImageLoader;

import net.quarora.crm.R;
import net.quarora.crm.corelib.util.CoreTimeUtils;
import net.quarora.crm.corelib.util.imageaware.ImageScheme;
import net.quarora.crm.data.dalex.CRMTeamDALEx;
import net.quarora.crm.ui.CRMTeamInfoActivity;

public class CRMTeamViewHolder {
    private View rootView;
    Context context;
    TextView tv_crmteam_title;
    TextView tv_crmteam_depict;
    TextView tv_crmteam_date;
    ImageView iv_crmteam;
    TextView tv_crmteam_sender;

    public CRMTeamViewHolder(Context context) {
        this.context = context;
        // The row is inflated with no parent, so it is not attached to any container here; it is
        // only reachable through getContentView.
        rootView = LayoutInflater.from(context).inflate(R.layout.item_crmteam_list, null);
        ButterKnife.bind(this, rootView);
        init(rootView);
    }

    public void init(View rootView) {
        tv_crmteam_title = (TextView) rootView.findViewById(R.id.item_crmteam_title);
        tv_crmteam_depict = (TextView) rootView.findViewById(R.id.item_crmteam_depict);
        tv_crmteam_date = (TextView) rootView.findViewById(R.id.item_crmteam_date);
        iv_crmteam = (ImageView) rootView.findViewById(R.id.item_crmteam_img);
        tv_crmteam_sender = (TextView) rootView.findViewById(R.id.item_crmteam_sender);
    }

    public View getContentView() {
        return rootView;
    }

    public void setValue(final CRMTeamDALEx itemval) {
        // The listener is replaced on every call, so a reused holder opens the item bound last
        // rather than an earlier one.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(context, CRMTeamInfoActivity.class);
                intent.putExtra(CRMTeamInfoActivity.TAG_CRMTEAM, itemval);
                context.startActivity(intent);
            }
        });
        tv_crmteam_title.setText(itemval.getXwtitle());
        tv_crmteam_depict.setText(itemval.getXwsummary());
        tv_crmteam_sender.setText(itemval.getXwcreatorname());
        // The send time is shown as year-month-day followed by 24-hour hours:minutes.
        tv_crmteam_date.setText(CoreTimeUtils.dateToFormat("yyyy-MM-dd HH:mm", itemval.getXwsendertime()));
        // The image view is hidden when the head path is null or empty and shown otherwise. Both
        // branches are needed because binding the holder again must undo an earlier GONE.
        if (TextUtils.isEmpty(itemval.getXwhead())) {
            iv_crmteam.setVisibility(View.GONE);
        } else {
            iv_crmteam.setVisibility(View.VISIBLE);
        }
        QuaroraImageLoader imageLoader = QuaroraImageLoader.getInstance();
        // Loading runs only for a non-null path, which is first wrapped in the thumbnail scheme.
        if(itemval.getXwhead() != null)
            imageLoader.displayImage(ImageScheme.Scheme.THUM.wrap(itemval.getXwhead()), iv_crmteam);
    }
}
