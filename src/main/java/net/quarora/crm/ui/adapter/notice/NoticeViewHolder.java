/*
 * Fills a standalone notice row, outside any RecyclerView, from a NoticeDALEx record. The
 * constructor inflates the shared notice row layout and looks up its views. setValue fills the row
 * and wires its click, and getContentView hands back the root so a caller can place it. setValue
 * depends on the view fields that the constructor sets through init, so it must run after
 * construction.
 */
package net.quarora.crm.ui.adapter.notice;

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
import net.quarora.crm.data.dalex.NoticeDALEx;
import net.quarora.crm.ui.NoticeInfoActivity;

public class NoticeViewHolder {

    Context context;
    ImageView iv_notice;
    TextView tv_notice_title;
    TextView tv_notice_depict;
    TextView tv_notice_date;
    TextView tv_notice_sender;
    private View rootView;


    public NoticeViewHolder(Context context) {
        this.context = context;
        // With a null parent, the layout_ attributes on the XML root are not turned into layout
        // params. The container that later receives getContentView supplies them.
        rootView = LayoutInflater.from(context).inflate(R.layout.item_notice_list, null);
        ButterKnife.bind(this, rootView);
        // init assigns every view field that setValue dereferences. Without it, setValue would hit
        // null fields.
        init(rootView);
    }

    /**
     * Tapping the row opens NoticeInfoActivity with the record's notice id under the "noticeid"
     * extra. A receive status of 2 gets the read colour, and every other status gets the unread
     * colour.
     */
    public void setValue(final NoticeDALEx dalex) {

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, NoticeInfoActivity.class);
                intent.putExtra("noticeid", dalex.getXwnoticeid());
                context.startActivity(intent);
            }
        });
        tv_notice_title.setText(dalex.getXwtitle());
        tv_notice_depict.setText(dalex.getXwdescript());
        tv_notice_sender.setText(dalex.getXwsendername());


        String date = CoreTimeUtils.dateToFormat("yyyy-MM-dd HH:mm", dalex.getXwsendtime());

        tv_notice_date.setText(date);

        if (dalex.getXwreceivestatus() == 2) {
            tv_notice_title.setTextColor(context.getResources().getColor(R.color.gray_font_3));
            tv_notice_depict.setTextColor(context.getResources().getColor(R.color.gray_font_3));
        } else {
            tv_notice_title.setTextColor(context.getResources().getColor(R.color.gray_font_2));
            tv_notice_depict.setTextColor(context.getResources().getColor(R.color.gray_font_2));
        }

        // Visibility follows whether the image id is empty. The load below runs for any non-null
        // id, using the thumbnail scheme wrapper rather than a plain URL.
        if (TextUtils.isEmpty(dalex.getXwheadimg())) {
            iv_notice.setVisibility(View.GONE);
        } else {
            iv_notice.setVisibility(View.VISIBLE);
        }
        QuaroraImageLoader loader = QuaroraImageLoader.getInstance();
        if (dalex.getXwheadimg() != null) {
            loader.displayImage(ImageScheme.Scheme.THUM.wrap(dalex.getXwheadimg()), iv_notice);
        }
    }


    /**
     * Looks up views by the same ids that NoticeListAdapter uses, because both bind the same
     * item_notice_list layout.
     */
    public void init(View contentView) {

        tv_notice_title = (TextView) contentView.findViewById(R.id.item_notice_title);
        tv_notice_depict = (TextView) contentView.findViewById(R.id.item_notice_depict);
        tv_notice_date = (TextView) contentView.findViewById(R.id.item_notice_date);
        iv_notice = (ImageView) contentView.findViewById(R.id.item_notice_img);
        tv_notice_sender = (TextView) contentView.findViewById(R.id.item_notice_sender);
    }


    /**
     * Returns the inflated root, which has no parent until the caller adds it somewhere.
     */
    public View getContentView() {
        return rootView;
    }
}
