/*
 * Lays out tab buttons in pages. initView splits a CrmBaseTabModel list into pages of
 * buttonNumPerPage buttons, and TabPageAdapter serves those pages to a ViewPager. The pages list
 * is state shared by initTab, which fills it, and the adapter, which reads it. A
 * CirclePageIndicator is hidden when there are fewer than two pages, and each page selection is
 * forwarded to an optional OnPageChangeListener. setLabel needs initView to have run first,
 * because tv_label is found there.
 */
package net.quarora.crm.widget.crm;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarora.widgetlib.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;

public class CrmTabLayout extends LinearLayout {

    /**
     * The adapter maps each pager position straight to this index.
     */
    List<LinearLayout> pages = new ArrayList<>();



    ViewPager pager;
    TabPageAdapter adapter;

    LayoutInflater inflater;
    CirclePageIndicator indicator;

    public CrmTabLayout(Context context) {
        this(context, null);
    }

    /**
     * count replaces the default of 4 set by the chained constructor. It must be positive because
     * computePageSize divides by it.
     */
    public CrmTabLayout(Context context, int count) {
        this(context, null);
        this.buttonNumPerPage = count;
    }

    public CrmTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        buttonNumPerPage = 4;
    }

    /**
     * Rebuilds everything on each call. removeAllViews stops a second call from stacking another
     * inflated layout; the params that a parent list gave it stay.
     */
    public void initView(List<CrmBaseTabModel> dataset) {
        removeAllViews();
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0, 0);
        if (getLayoutParams() == null) setLayoutParams(layoutParams);
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.fragment_crm_tablayout, this);

        initTab(inflater, dataset);
        initViewPage();
    }

    private void initTab(LayoutInflater inflater, List<CrmBaseTabModel> dataset) {

        // Clearing the list keeps a rebuild from appending to the pages of the last one.
        pages.clear();
        int pageCount = computePageSize(dataset);
        for (int i = 0; i < pageCount; i++) {
            LinearLayout page = (LinearLayout) inflater.inflate(R.layout.layout_tabmenu_container, this, false);

            for (int j = 0; j < buttonNumPerPage; j++) {
                // The flat index i*buttonNumPerPage+j reaching the list size stops the last,
                // partly filled page.
                if (i * buttonNumPerPage + j == dataset.size()) {
                    break;
                }
                CrmBaseTabModel item = dataset.get(i * buttonNumPerPage + j);
                CrmTabButton itembutton = item.generateButton(getContext());
                page.addView(itembutton);
                itembutton.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
            }

            pages.add(page);
            // Inflating with a parent but attachToRoot false still gives the page layout params,
            // so param is not null here.
            ViewGroup.LayoutParams param = page.getLayoutParams();
            param.height = LayoutParams.WRAP_CONTENT;
            param.width = LayoutParams.MATCH_PARENT;
            page.setLayoutParams(param);
        }
    }

    TextView tv_label;

    private void initViewPage() {
        pager = (ViewPager) findViewById(R.id.pager);
        adapter = new TabPageAdapter();
        pager.setAdapter(adapter);

        tv_label = (TextView) findViewById(R.id.tv_crm_label);
        tv_label.setText("");

        indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(pager);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                indicator.setCurrentItem(position);
                if(listener!=null) listener.pageChange(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // With zero pages or one page there is nothing to swipe, so the dots are hidden.
        if (pages.size() <= 1) indicator.setVisibility(GONE);
    }

    public void setLabel(String label){
        // tv_label is null until initView has run.
        tv_label.setText(label);
    }


    private int buttonNumPerPage;


    private int computePageSize(List<CrmBaseTabModel> dataset) {
        // This is ceiling division. With 4 per page, 8 items give 2 pages, 9 items give 3, and an
        // empty list gives 0.
        return dataset.size() % buttonNumPerPage == 0 ? dataset.size() / buttonNumPerPage : dataset.size() / buttonNumPerPage + 1;
    }

    /**
     * Each page view is its own key object, and isViewFromObject compares by identity.
     */
    public class TabPageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The page stays in pages, so instantiateItem can add the same view back later.
            container.removeView(pages.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pages.get(position), 0);
            return pages.get(position);
        }
    }

    public interface OnPageChangeListener{
        void pageChange(int position);
    }

    private OnPageChangeListener listener;

    /**
     * Only one listener is kept, and each call replaces the previous one.
     */
    public void setOnPageChangeListner(OnPageChangeListener listener){
        this.listener = listener;
    }

}
