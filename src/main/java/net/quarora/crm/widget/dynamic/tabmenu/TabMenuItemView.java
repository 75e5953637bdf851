/*
 * Inflates one tab menu cell with an icon and a label. setBuilder copies the label and image
 * sources from a Builder onto the view. The icon is chosen by setLogo in order: resource id, then
 * a cached or remote logo, then a default icon. Builder doubles as the holder that an adapter
 * keeps as a recycled view's tag.
 */
package net.quarora.crm.widget.dynamic.tabmenu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarora.widgetlib.media.photo.imageloader.QuaroraImageLoader;

import net.quarora.crm.R;
import net.quarora.crm.corelib.util.imageaware.ImageScheme;
import net.quarora.crm.data.dalex.basedata.EntityIconDALEx;

public class TabMenuItemView extends RelativeLayout implements View.OnClickListener {
	private ImageView iv_icon;
	private TextView tv_text;
	/**
	 * Set only through setOnSelectEvent; setBuilder leaves it untouched.
	 */
	private TabMenuEvent event;

	private TabMenuItemView(Context context) {
		super(context);
		init();
	}

	public TabMenuItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public void setBuilder(Builder builder) {
		setLabel(builder.label);
		setLogo( builder.resourceId,builder.logo);
	}

	private void init() {
		LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.item_dynamicmenu_tab, this);
		iv_icon = (ImageView) findViewById(R.id.dynamictab_iv);
		tv_text = (TextView) findViewById(R.id.dynamictab_text);
	}

	public void setLabel(String label) {
		tv_text.setText(label);
	}

	/**
	 * A non-zero resource id wins even when a logo is also given. For example, (0, "x") looks up
	 * "x" locally, while (5, "x") shows resource 5.
	 */
	public void setLogo(int path,String logo) {
		if (path != 0)// 使用xml文件配置的默认的图片
		{
			QuaroraImageLoader.getInstance().displayImage(path,
					iv_icon);
		} else if(!TextUtils.isEmpty(logo)){// 从本地读取
			// The existence check guards findById, whose result is cast and dereferenced directly.
			if (EntityIconDALEx.get().isExist(logo)) {
				EntityIconDALEx iconEntity = (EntityIconDALEx) EntityIconDALEx.get().findById(logo);
				QuaroraImageLoader.getInstance().displayImage(
						ImageScheme.Scheme.HEADIMG.wrap(iconEntity.getIconpath()), iv_icon);
			} else {// 联网获取
				// A logo with no local icon record is treated as a file id on the file service.
				String url = "http://app-host.example:701/api/fileservice/read?fileid=" + logo;
				QuaroraImageLoader.getInstance().displayImage(url, iv_icon);
			}
		}else{
			QuaroraImageLoader.getInstance().displayImage(
					ImageScheme.Scheme.HEADIMG.wrap(EntityIconDALEx.default_Icon), iv_icon);
		}
	}

	public void setOnSelectEvent(TabMenuEvent event) {
		this.event = event;
	}

	@Override
	public void onClick(View v) {
		if (event != null)
			event.onSelect();
	}

	/**
	 * Plain value holder; create() ignores the stored values and returns an empty view, which is
	 * filled later through setBuilder.
	 */
	public static class Builder {
		Context context;
		public String label;
		public Drawable drawable;
		public TabMenuEvent event;
		public int resourceId;
		public String logo;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setResource(Drawable drawable) {
			this.drawable = drawable;
			return this;
		}
		
		public Builder setResource(int res){
			this.resourceId = res;
			return this;
		}

		public Builder setLabel(String label) {
			this.label = label;
			return this;
		}

		public Builder setEvent(TabMenuEvent event) {
			this.event = event;
			return this;
		}
		
		public Builder setLogo(String logo){
			this.logo = logo;
			return this;
		}

		public TabMenuItemView create() {
			return new TabMenuItemView(context);
		}
	}
}
