/*
 * Lays out tab button models as pages, each holding a fixed number of buttons, in a ViewPager with
 * an optional circle page indicator. initView sizes and colours this layout, inflates the pager
 * and indicator, and splits the models into horizontal rows of buttonNumPerPage buttons each. It
 * then hands those rows to TabPageAdapter. The pages list is shared by initButtons and the
 * adapter, which adds and removes the same row views as the pager scrolls.
 */
package net.quarora.crm.widget.dynamic.indicatortabmenu;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quarora.widgetlib.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.corelib.util.CoreScreenUtil;

/**
 * 客户明细的几个按钮
 */

public class FixTabLayout extends LinearLayout {
    ViewPager pager;
    CirclePageIndicator indicator;
    /**
     * One LinearLayout per page, filled by initButtons and served by the adapter by position.
     */
    List<LinearLayout> pages = new ArrayList<>();

    private int buttonNumPerPage = 4;//tablayout里每页的按钮数量,默认为4个
    private boolean isShowIndicator = true;

    public FixTabLayout(Context context) {
        super(context);
    }

    /**
     * buttonNumPerPage must be positive, because computePageSize divides by it.
     */
    public FixTabLayout(Context context,int buttonNumPerPage){
        super(context);
        this.buttonNumPerPage = buttonNumPerPage;
    }

    public FixTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    //此处初始化界面
    public void initView(List<TabButtonModel> models) {
        // Defaults are a 90 dp height, the indicator shown and a white background.
        initView(models, 90, true, R.color.white);
    }

    public void initView(List<TabButtonModel> models, int hei, boolean isShowIndicator, int bg) {


        this.isShowIndicator = isShowIndicator;

        // hei is taken in dp and converted to pixels for a fixed height, while the width fills the
        // parent.
        setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, CoreScreenUtil.dip2px(getContext(), hei)));
        setBackgroundColor(ContextCompat.getColor(getContext(), bg));
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated into this view, so the pager and indicator are found among its
        // own children.
        inflater.inflate(R.layout.layout_fix_tab, this);
        pager = (ViewPager) findViewById(R.id.pager);
        indicator = (CirclePageIndicator) findViewById(R.id.indicator);

        initButtons(models);
        initViewPage();
    }

    private void initButtons(List<TabButtonModel> models) {

        int size = computePageSize(models);

        for (int index = 0; index < size; index++) {
            LinearLayout ll = new LinearLayout(getContext());
            ll.setGravity(Gravity.CENTER);
            ll.setOrientation(LinearLayout.HORIZONTAL);
            for (int i = 0; i < buttonNumPerPage; i++) {
                // Stops at the end of the models, so the last page may hold fewer buttons. For
                // example, 6 models at 4 per page give pages of 4 and 2.
                if (index * buttonNumPerPage + i != models.size()) {
                    View btn = models.get(index * buttonNumPerPage + i).generateButton();
                    ll.addView(btn);
                    // Weight 1 shares the row's width evenly among that page's buttons.
                    btn.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
                } else {
                    break;
                }

            }
            pages.add(ll);
            ll.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

    }


    /**
     * Ceiling division of the model count by buttonNumPerPage: 8 models at 4 per page give 2
     * pages, 9 give 3 and none give 0.
     */
    private int computePageSize(List<TabButtonModel> models) {
        int pageSize = 0;
        if (models.size() % buttonNumPerPage == 0) {
            pageSize = models.size() / buttonNumPerPage;
        } else {
            pageSize = models.size() / buttonNumPerPage + 1;
        }
        return pageSize;
    }


    private void initViewPage() {

        pager.setAdapter(new TabPageAdapter());
        // With the indicator off, the pager still gets its adapter but no indicator is attached.
        if(!isShowIndicator){
            indicator.setVisibility(GONE);
            return;
        }
        indicator.setViewPager(pager);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Moves the indicator to the selected page.
                indicator.setCurrentItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // With one page or none there is nothing to switch to, so the indicator is hidden.
        if (pages.size() <= 1) {
            indicator.setVisibility(View.GONE);
        }
    }

    /**
     * Serves the prebuilt row views by position, reusing the same views instead of creating new
     * ones.
     */
    public class TabPageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pages.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each row is inserted at index 0 and returned as its own key, which isViewFromObject
            // compares by identity.
            container.addView(pages.get(position), 0);
            return pages.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }


}
