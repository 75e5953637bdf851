/*
 * Base for the tab buttons. A subclass supplies the icon, the click action and how it reads its
 * record values, and this class builds and redraws the single TabButton it owns. The model itself
 * is passed as the button's click listener, so each subclass's onClick runs on tap.
 */
package net.quarora.crm.widget.dynamic.indicatortabmenu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.Map;

/**
 * TabMenu 按钮模板类
 */

public abstract class TabButtonModel implements View.OnClickListener{
    /**
     * Created lazily by generateButton and reused afterwards; stays null until then.
     */
    protected TabButton mButton;
    protected Context mContext;
    private String title;
    private String iconUrl;

    public TabButtonModel(Context context){
        this.mContext = context;
    }

    abstract public Drawable getIcon();

    public String getText(){
        return title;
    }

    public String getIconUrl(){
        return iconUrl;
    }

    public void setIconUrl(String url){
        this.iconUrl = url;
    }

    public void setText(String title){
        this.title = title;
    }

    public abstract void OnRefresh(Map<String, Object> dataMap);

    /**
     * OnRefresh runs first so the subclass has the new record values before the button is redrawn.
     * If generateButton has not run yet, only the values are updated.
     */
    public void refreshButton(Map<String, Object> dataMap){
        OnRefresh(dataMap);
        if(mButton != null){
            // A null drawable selects the icon-id overload; subclasses returning a drawable never
            // reach the URL path.
            if(getIcon() == null)
            mButton.refreshView(getIconUrl(), getText(), this);
            else
            mButton.refreshView(getIcon(), getText(), this);
        }
    }

    /**
     * Builds the button only on the first call, and later calls return the same instance without
     * redrawing, so updates go through refreshButton. initView has to run before refreshView
     * because refreshView writes to the bound views.
     */
    public TabButton generateButton(){
        if(mButton == null){
            mButton = new TabButton(mContext);
            mButton.initView();
            if(getIcon() == null)
            mButton.refreshView(getIconUrl(), getText(), this);
            else
            mButton.refreshView(getIcon(), getText(), this);

        }
        return mButton;
    }

}
