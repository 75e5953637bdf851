/*
 * Describes one tab-menu button: its key, label, bound data and icon. Subclasses supply the icon
 * and act as the click listener. generateButton() builds the ScheduleTabButton, calling initView()
 * before refreshView() as that view requires, and passes the model itself as the click handler.
 */
package net.quarora.crm.ui.schedule.scheduletabmenu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

public abstract class ScheduleTabButtonModel<T> implements View.OnClickListener {
    protected Context mContext;
    private String title;
    private String key;
    private String iconUrl;

    private T data;

    public String getText() {
        return title;
    }

    public String getKey() {
        return key;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setText(String text) {
        this.title = text;
    }

    public ScheduleTabButtonModel(Context context, String key,T data) {
        this.key = key;
        this.mContext = context;
        this.data = data;
    }

    public ScheduleTabButtonModel(Context context, String key) {
        this.key = key;
        this.mContext = context;
    }

    public void setData(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }


    abstract public Drawable getIcon();

    abstract public String getIconUrl();

    public ScheduleTabButton generateButton() {
        ScheduleTabButton button = new ScheduleTabButton(mContext, this);
        button.initView();
       // A non-null drawable wins; otherwise the string from getIconUrl() goes to the
       // lookup-or-download overload.
       if (getIcon() == null){
           button.refreshView(getIconUrl(), getText(), this);
       }else {
           button.refreshView(getIcon(), getText(), this);
       }
        return button;
    }

    /**
     * Called by the button when it is detached from its window; empty here for subclasses to
     * override.
     */
    public void onDetachedFromWindow() {

    }
}
