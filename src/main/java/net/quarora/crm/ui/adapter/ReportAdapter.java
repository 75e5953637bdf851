/*
 * Lists reports with a name and an optional icon. A tap on a row that has a report id opens the
 * report screen, passing the name and the id.
 */
package net.quarora.crm.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarora.widgetlib.media.photo.imageloader.QuaroraImageLoader;
import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewAdapter;
import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewHolder;

import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.data.entity.report.ReportListEntity;
import net.quarora.crm.ui.ReportActivity;

public class ReportAdapter extends BaseRecyclerViewAdapter<ReportListEntity.ReportModel> {

	private Context context;

	public ReportAdapter(Context context, List<ReportListEntity.ReportModel> datas) {
		super(context, R.layout.item_count_list, datas);
		this.context = context;

	}

	@Override
	protected void convert(BaseRecyclerViewHolder holder, final ReportListEntity.ReportModel item, int position) {

		ImageView imageView = holder.getView(R.id.item_report_img);
		TextView reportText = holder.getView(R.id.item_report_name);
		LinearLayout imageViewLayout = holder.getView(R.id.imageview_layout);

		reportText.setText(item.getName());
		
		String imgUrl = item.getIcon();
		// Visibility is reset to visible first, because a recycled row may have been hidden by the
		// "donotshowicon" case.
		imageViewLayout.setVisibility(View.VISIBLE);
		// An empty icon value uses the built-in department image, the literal "donotshowicon"
		// hides the icon area, and any other value is loaded from the file service as a file id.
		if(TextUtils.isEmpty(imgUrl)){
			imageView.setImageResource(R.drawable.img_department);
		}else if("donotshowicon".equals(imgUrl)){
			imageViewLayout.setVisibility(View.GONE);
		}else{
			QuaroraImageLoader.getInstance().displayImage("http://files.example:701/api/fileservice/read?fileid=" + imgUrl, imageView);

		}

		holder.getConvertView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rows without a report id ignore taps; otherwise the name and id are passed as
				// extras to ReportActivity.
				if (TextUtils.isEmpty(item.getReportid())) {
					return;
				} else {
					Intent intent = new Intent(context, ReportActivity.class);
					intent.putExtra(ReportActivity.TAG_TITLE, item.getName());
					intent.putExtra(ReportActivity.TAG_REPORTID, item.getReportid());
					context.startActivity(intent);
				}
			}
		});
	}
}
