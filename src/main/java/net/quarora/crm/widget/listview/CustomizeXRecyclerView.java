/*
 * Vertical XRecyclerView that adds a divider decoration and keeps simple paging state for its
 * callers. The divider settings come either from XML attributes or from the height constructor.
 * init builds the decoration from the current field values, so those fields must be set before
 * init runs. The page index, page version and init flag are only stored and changed here, and
 * callers decide when to advance or reset them.
 */
package net.quarora.crm.widget.listview;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;

import com.quarora.widgetlib.xrecyclerview.ArrowRefreshHeader;
import com.quarora.widgetlib.xrecyclerview.XRecyclerView;

import net.quarora.crm.R;

public class CustomizeXRecyclerView extends XRecyclerView {

    /**
     * Paging starts at page 1. addPageIndex advances it, and resetPageIndex returns it to 1.
     */
    private int pageIndex = 1;
    private long pageminversion;
    private int divHeight = 2;


    private boolean isInit = false;
    private boolean divOnlyHead = false;                   //分割线是否只出现在头部
    private boolean divHasHead = false;                    //分割线是否有头部

    /**
     * Sets only the divider height. divOnlyHead and divHasHead keep their field defaults of false,
     * unlike the XML path, where divHasHead defaults to true.
     */
    public CustomizeXRecyclerView(Context context,int height) {
        super(context);
        divHeight = height;
        init(context);
    }

    public long getPageminversion() {
        return pageminversion;
    }

    public void setPageminversion(long pageminversion) {
        this.pageminversion = pageminversion;
    }

    public CustomizeXRecyclerView(Context context) {
        this(context, null);
    }

    public CustomizeXRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The one- and two-argument constructors chain here with null attrs, so the styleable defaults
     * apply: height 2, divOnlyHead false and divHasHead true. The attributes are read before init
     * because init builds the divider decoration from these fields.
     */
    public CustomizeXRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomizeXRecyclerView);
        divHeight = a.getInt(R.styleable.CustomizeXRecyclerView_divHeight, 2);
        divOnlyHead = a.getBoolean(R.styleable.CustomizeXRecyclerView_divOnlyHead, false);
        divHasHead = a.getBoolean(R.styleable.CustomizeXRecyclerView_divHasHead,true);
        init(context);
        a.recycle();
    }

    private void init(Context context) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        setLayoutManager(layoutManager);
        // progress indicator styles for refresh and load-more
        setRefreshProgressStyle(22);
        setLoadingMoreProgressStyle(7);
        // The decoration is created once, so changing the divider fields after construction has no
        // effect on it.
        addItemDecoration(new DivItemDecoration(getContext(), divHeight,divHasHead,divOnlyHead));
        setRefreshHeaderStyle(ArrowRefreshHeader.White_Style);
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void addPageIndex() {
        pageIndex++;
    }

    public void resetPageIndex() {
        pageIndex = 1;
    }

    public boolean isInit() {
        return isInit;
    }

    public void setInit(boolean isInit) {
        this.isInit = isInit;
    }
}
