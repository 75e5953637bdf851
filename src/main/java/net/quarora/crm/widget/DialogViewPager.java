/*
 * Shows notices as swipeable dialog cards, one page per entry of the list given to setData. When
 * isShowAll is false, the page at index dialogNum-1 becomes a summary card with the count of
 * further unread notices, in place of that entry. The inner adapter reads the outer fields each
 * time it builds a page, and every notifyDataSetChanged rebuilds all live pages from them. The
 * close and open buttons finish the hosting Activity, so the context must be an Activity.
 */
package net.quarora.crm.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarora.widgetlib.media.photo.imageloader.QuaroraImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.corelib.util.CoreTimeUtils;
import net.quarora.crm.corelib.util.imageaware.ImageScheme;
import net.quarora.crm.data.dalex.NoticeDALEx;
import net.quarora.crm.ui.NoticeInfoActivity;
import net.quarora.crm.ui.NoticeTopMostBridgeActivity;

public class DialogViewPager extends ViewPager {
    /**
     * When isShowAll is false, the page at position dialogNum-1 becomes the summary card. For
     * example, with 3 the pages at 0 and 1 show notices and page 2 is the summary.
     */
    private int dialogNum;
    /**
     * The summary card subtracts the notice pages from this. With 7 unread and dialogNum 3 it
     * reports 7-(3-1) = 5 more notices.
     */
    private int unreadcount;
    private boolean isShowAll;
    /**
     * Its size is the page count, so the summary card only appears if the list has at least
     * dialogNum entries. setData stores the caller's list by reference, and a null list would fail
     * in getCount.
     */
    private List<NoticeDALEx> showList;
    private DialogPagerAdapter adapter;
    private QuaroraImageLoader imageLoader;

    public DialogViewPager(Context context) {
        super(context);
        initData(context);
    }

    public DialogViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initData(context);
    }

    /**
     * The adapter is attached at once over an empty list, so the pager shows no pages until
     * setData is called.
     */
    private void initData(Context context) {
        isShowAll = false;
        showList=new ArrayList<>();
        adapter = new DialogPagerAdapter(context);
        setAdapter(adapter);
        imageLoader=QuaroraImageLoader.getInstance();
    }

    public void setData(List<NoticeDALEx> dataList, boolean isAllShow, int num, int unreadCount) {
        showList = new ArrayList<>();
        isShowAll = isAllShow;
        dialogNum = num;
        unreadcount = unreadCount;
        showList = dataList;
        // getItemPosition returns POSITION_NONE, so pages already built are rebuilt by this call
        // and show the new data.
        adapter.notifyDataSetChanged();
    }

    /**
     * 根据阅读最新通知改变界面
     */
    public void undataUnreadCount(int unreadCount){
        // The list, dialogNum and isShowAll stay as they are; only the number on the summary card
        // changes.
        unreadcount=unreadCount;
        // Only the summary card reads unreadcount. Like setData, this rebuilds pages already
        // built, so the summary page shows the new count.
        adapter.notifyDataSetChanged();
    }

    /**
     * Non-static so it can read showList, dialogNum, isShowAll and unreadcount from the pager each
     * time it builds a page.
     */
    class DialogPagerAdapter extends PagerAdapter {
        private Context context;

        DialogPagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return showList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its root view, as instantiateItem returns it.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View view;
            // The summary card is chosen only by position, so the list entry at dialogNum-1 is
            // never shown as a notice while isShowAll is false.
            if (position==dialogNum-1&&!isShowAll) {
                view = LayoutInflater.from(context).inflate(R.layout.item_dialogimagepager_lastitem, null);
                TextView tv_title = (TextView) view.findViewById(R.id.tv_noticedialog_title);
                TextView tv_time = (TextView) view.findViewById(R.id.tv_noticedialog_time);
                TextView tv_type = (TextView) view.findViewById(R.id.tv_noticedialog_type);
                TextView tv_brief = (TextView) view.findViewById(R.id.tv_noticedialog_remind);
                ImageView img_close = (ImageView) view.findViewById(R.id.img_noticedialog_close);
                Button btn_gotosee = (Button) view.findViewById(R.id.btn_noticedialog_gotosee);
                tv_title.setText("更多公告");
                tv_type.setText(context.getString(R.string.office_notice));
                tv_time.setText("截止目前");
                // With unreadcount 4 and dialogNum 4 this reads 4-(4-1) = 1.
                tv_brief.setText("亲，您还有" + (unreadcount-(dialogNum-1)) + "条新公告！");
                // This casts the adapter's context to Activity, so a plain Context fails here on
                // click.
                img_close.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((Activity) context).finish();
                    }
                });
                btn_gotosee.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            } else {
                view = LayoutInflater.from(context).inflate(R.layout.item_dialogimagepager_item, null);
                TextView tv_title = (TextView) view.findViewById(R.id.tv_noticedialog_title);
                TextView tv_time = (TextView) view.findViewById(R.id.tv_noticedialog_time);
                TextView tv_type = (TextView) view.findViewById(R.id.tv_noticedialog_type);
                TextView tv_brief = (TextView) view.findViewById(R.id.tv_noticedialog_brief);
                ImageView notice_headimg=(ImageView)view.findViewById(R.id.imgView_noticedialog);
                ImageView img_close = (ImageView) view.findViewById(R.id.img_noticedialog_close);
                Button btn_gotosee = (Button) view.findViewById(R.id.btn_noticedialog_gotosee);
                tv_title.setText(showList.get(position).getXwtitle());
                // The two leading full-width spaces indent the first line of the brief.
                tv_brief.setText("　　"+showList.get(position).getXwdescript());
                tv_type.setText(context.getString(R.string.office_notice));
                // Formats the send time to minute precision as year-month-day hour:minute.
                tv_time.setText(CoreTimeUtils.getDateFormate(showList.get(position).getXwsendtime(), "yyyy-MM-dd HH:mm"));
                // With no header image path the ImageView is set to GONE, so the card collapses
                // instead of leaving an empty image area.
                if(!TextUtils.isEmpty(showList.get(position).getXwheadimg())){
                    // The path is passed through ImageScheme's THUM scheme before the shared
                    // loader puts it into notice_headimg.
                    imageLoader.displayImage(ImageScheme.Scheme.THUM.wrap(showList.get(position).getXwheadimg()),notice_headimg);
                }else{
                    notice_headimg.setVisibility(GONE);
                }
                img_close.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((Activity) context).finish();
                    }
                });
                btn_gotosee.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is final and captured, so the click reads the entry at this
                        // page's index from showList at click time. The Activity is then finished,
                        // closing the dialog.
                        Intent intent = new Intent(context, NoticeTopMostBridgeActivity.class);
                        intent.putExtra(NoticeInfoActivity.Tag_NOTICEINFOID,showList.get(position).getXwnoticeid());
                        context.startActivity(intent);
                        ((Activity) context).finish();
                    }
                });
            }
            // The view must be in the container before it is returned, because isViewFromObject
            // matches pages by identity with this same object.
            container.addView(view);
            return view;
        }
    }
}
