/*
 * Binds attendance check-in records to rows of a recycler list, each row showing on or off duty,
 * the time, the address, an optional user name and a photo. A date header appears only where a
 * record's month-day differs from the record before it. The photo comes from a local file when one
 * exists and from the file service otherwise, and tapping it opens a full-screen viewer. Tapping
 * the row opens the check-in detail with the record and its location.
 */
package net.quarora.crm.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarora.widgetlib.media.photo.imageloader.QuaroraImageLoader;
import com.quarora.widgetlib.media.photo.imageviewpager.ImageUri;
import com.quarora.widgetlib.media.photo.imageviewpager.ImageUriParams;
import com.quarora.widgetlib.media.photo.imageviewpager.ImageViewPagerActivity;
import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewAdapter;
import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewHolder;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.corelib.util.CoreFileUtils;
import net.quarora.crm.corelib.util.CoreTimeUtils;
import net.quarora.crm.corelib.util.imageaware.ImageScheme;
import net.quarora.crm.data.dalex.AttendanceDALEx;
import net.quarora.crm.ui.MySelfCheckInDetailActivity;
import com.quarora.widgetlib.location_map.map.QuaroraMapBaseActivity;

public class CheckinRecordListAdapter extends BaseRecyclerViewAdapter<AttendanceDALEx> {

    QuaroraImageLoader imageLoader = QuaroraImageLoader.getInstance();
    /**
     * Stays false unless the three-argument constructor sets it; it controls the user-name line.
     */
    boolean isShowName;

    public CheckinRecordListAdapter(Context context, List<AttendanceDALEx> datas) {
        super(context, R.layout.item_checkin_recordsub, datas);
    }

    public CheckinRecordListAdapter(Context context, List<AttendanceDALEx> datas, boolean isShowName) {
        super(context, R.layout.item_checkin_recordsub, datas);
        this.isShowName = isShowName;
    }

    @Override
    protected void convert(BaseRecyclerViewHolder holder, final AttendanceDALEx dalex, int position) {
        TextView tvDate = holder.getView(R.id.item_checkin_date);
        ImageView ivPhoto = holder.getView(R.id.item_checkin_photo);
        ImageView ivStatus = holder.getView(R.id.item_checkin_status);
        TextView tvName = holder.getView(R.id.item_checkin_username);
        TextView tvDuty = holder.getView(R.id.item_checkin_duty);
        TextView tvTime = holder.getView(R.id.item_checkin_time);
        TextView tvAddress = holder.getView(R.id.item_checkin_address);
        TextView tvMark = holder.getView(R.id.item_checkin_mark);

        // If the previous and current records format to the same month-day, the header is hidden,
        // and the first row always shows it; the grouping only holds when same-day records sit
        // next to each other.
        if (position != 0) {
            String preDate = CoreTimeUtils.dateToMMdd(getItem(position - 1).getXwattendtime());
            String date = CoreTimeUtils.dateToMMdd(getItem(position).getXwattendtime());
            if (preDate.equals(date)) {
                tvDate.setVisibility(View.GONE);
            } else {
                tvDate.setVisibility(View.VISIBLE);
            }
        } else {
            tvDate.setVisibility(View.VISIBLE);
        }
        tvDate.setText(CoreTimeUtils.dateToYYYYMMdd(dalex.getXwattendtime()));
        // Type 0 means on duty with a green marker; any other value means off duty with an orange
        // marker.
        ivStatus.setImageResource(dalex.getXwattendtype() == 0 ? R.drawable.checkin_green : R.drawable.checkin_orange);
        tvDuty.setText(dalex.getXwattendtype() == 0 ? mContext.getString(R.string.clockin_onduty) : mContext.getString(R.string.clockin_offduty));
        tvTime.setText(CoreTimeUtils.dateToHHmm(dalex.getXwattendtime()));
        if (isShowName) {
            tvName.setVisibility(View.VISIBLE);
            tvName.setText(dalex.getUsername());
        } else {
            tvName.setVisibility(View.GONE);
        }
        tvAddress.setText(dalex.getLocationAddress());
        // Only the visibility is set here: the remark view shows when a remark exists.
        tvMark.setVisibility(TextUtils.isEmpty(dalex.getXwremark()) ? View.GONE : View.VISIBLE);

        // Reset to the placeholder first, because a recycled row may still show an earlier photo
        // while the new one loads.
        ivPhoto.setImageResource(R.drawable.bg_chatgroup_icon);
        // The local file is used only when its path is set and the file is still on disk;
        // otherwise the image is read from the file service by the xwimage name without its
        // extension.
        if (!TextUtils.isEmpty(dalex.getFilePath()) && CoreFileUtils.isFileExist(dalex.getFilePath())) {
            imageLoader.displayImage(ImageScheme.Scheme.FILE.wrap(dalex.getFilePath()), ivPhoto);
            ivPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<ImageUri> imageUris = new ArrayList<>();
                    // The local path goes in the second ImageUri argument, while the remote branch
                    // puts its URL in the first.
                    imageUris.add(new ImageUri("", dalex.getFilePath()));
                    Intent intent = new Intent();
                    intent.setClass(mContext, ImageViewPagerActivity.class);
                    // The viewer opens at index 0, the only image in the list.
                    intent.putExtra("defaultPosition", 0);
                    intent.putExtra("ImageUriParams", new ImageUriParams(imageUris));
                    mContext.startActivity(intent);
                }
            });
        } else {
            // The click handler below builds the same URL again, so the viewer loads the image the
            // row shows.
            imageLoader.displayImage("http://files.example:701/api/fileservice/read?fileid="
                    + CoreFileUtils.getFileNameNoEx(dalex.getXwimage()), ivPhoto);
                ivPhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        List<ImageUri> imageUris = new ArrayList<>();
                        imageUris.add(new ImageUri("http://files.example:701/api/fileservice/read?fileid="
                                + CoreFileUtils.getFileNameNoEx(dalex.getXwimage()), ""));
                        Intent intent = new Intent();
                        intent.setClass(mContext, ImageViewPagerActivity.class);
                        intent.putExtra("defaultPosition", 0);
                        intent.putExtra("ImageUriParams", new ImageUriParams(imageUris));
                        mContext.startActivity(intent);
                    }
                });
        }

        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MySelfCheckInDetailActivity.class);
                intent.putExtra("attendance", dalex);
                // A record without an address opens nothing, and the intent built above is
                // dropped.
                if (TextUtils.isEmpty(dalex.getLocationAddress())) {
                    return;
                }
                // The location is passed as one string, latitude;longitude;address, under the map
                // activity's location key.
                String[] strLat = new String[]{dalex.getLocationLat(), dalex.getLocationLon(), dalex.getLocationAddress()};
                intent.putExtra(QuaroraMapBaseActivity.Tag_LocationInfo, TextUtils.join(";",strLat));
                mContext.startActivity(intent);
            }
        });
    }
}
