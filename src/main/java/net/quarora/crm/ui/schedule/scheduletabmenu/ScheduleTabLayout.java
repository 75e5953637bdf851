/*
 * Shows a horizontally paged strip of schedule action buttons, four per page, with a circle
 * indicator under the pager. initView() inflates the layout, slices the button models into page
 * LinearLayouts stored in pages, and then hands pages to a TabPageAdapter. initButtonModels()
 * decides which action buttons a schedule gets, based on the viewer's role and the schedule's data
 * type. The adapter serves the prebuilt pages rather than creating views, and removeAllViews()
 * clears pages along with the children.
 */
package net.quarora.crm.ui.schedule.scheduletabmenu;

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

import com.quarora.widgetlib.calendarview.model.WorkDayDataModel;
import com.quarora.widgetlib.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.corelib.util.CoreScreenUtil;
import net.quarora.crm.data.model.schedule.ScheduleListModel;
import net.quarora.crm.ui.schedule.scheduletabmenu.buttonmodel.AcceptButtonModel;
import net.quarora.crm.ui.schedule.scheduletabmenu.buttonmodel.ChatButtonModel;
import net.quarora.crm.ui.schedule.scheduletabmenu.buttonmodel.DeleteButtonModel;
import net.quarora.crm.ui.schedule.scheduletabmenu.buttonmodel.FinishButtonModel;
import net.quarora.crm.ui.schedule.scheduletabmenu.buttonmodel.NextButtonModel;
import net.quarora.crm.ui.schedule.scheduletabmenu.buttonmodel.QuitButtonModel;
import net.quarora.crm.ui.schedule.scheduletabmenu.buttonmodel.RefuseButtonModel;
import net.quarora.crm.ui.schedule.scheduletabmenu.buttonmodel.ScheduleSyncButtonModel;

public  class  ScheduleTabLayout extends LinearLayout {

    /**
     * Shared with TabPageAdapter, whose count and items read this list directly.
     */
    List<LinearLayout> pages = new ArrayList<LinearLayout>();
    ViewPager pager;
    CirclePageIndicator indicator;
    private TabPageAdapter adapter;
    private int buttonNumPerPage = 4;
    private boolean isShowIndicator = true;

    public ScheduleTabLayout(Context context) {
        super(context);
    }

    public ScheduleTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * pages is not cleared here, so a second call without removeAllViews() in between appends
     * another full set of pages.
     */
    public void initView(List<ScheduleTabButtonModel> buttonSet,boolean isShowIndicator) {

        this.isShowIndicator = isShowIndicator;
        // Fixed strip height: 60 passed through CoreScreenUtil.dip2px.
        setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CoreScreenUtil.dip2px(getContext(), 60)));

        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.layout_background));

        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_fix_tab, this);

        pager = (ViewPager) findViewById(R.id.pager);
        indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        // Pages are built before the adapter is attached, since the adapter's count and items come
        // from pages.
        initButtons(buttonSet);
        initViewPage();
    }

    @Override
    public void removeAllViews() {
        super.removeAllViews();
        pages.clear();
    }

    private void initButtons(List<ScheduleTabButtonModel> buttonSet) {
        // For example, 6 buttons give 2 pages: indices 0 to 3 on the first page and 4 to 5 on the
        // second.
        int pageSize = computePageSize(buttonSet);
        for (int i = 0; i < pageSize; i++) {
            LinearLayout buttonLayout = new LinearLayout(getContext());
            buttonLayout.setGravity(Gravity.CENTER);
            buttonLayout.setOrientation(LinearLayout.HORIZONTAL);


            for (int j = 0; j < buttonNumPerPage; j++) {
                // Stops filling the last page once the overall index reaches the list size, e.g.
                // 4*1 + 2 = 6 for 6 buttons.
                if(buttonNumPerPage*i + j == buttonSet.size()){
                    break;
                }
                View adb = buttonSet.get(buttonNumPerPage*i + j).generateButton();
                buttonLayout.addView(adb);
                // Weight 1 on each button splits the page width equally among the buttons on that
                // page, so a final page of 2 gives each button half the width.
                adb.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT ,1));
            }
            pages.add(buttonLayout);
            buttonLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

    }

    public static List<ScheduleTabButtonModel> initButtonModels(Context context, ScheduleListModel listModel, WorkDayDataModel selectedDay){
        List<ScheduleTabButtonModel> scheduleTabButtonModels = new ArrayList<ScheduleTabButtonModel>();

        // The role branches are exclusive and checked in this order. An unconfirmed schedule gets
        // accept and refuse; otherwise a participant who is not the creator gets quit; otherwise
        // the creator gets delete; anyone else gets no role button.
        if(listModel.isUnConfirm()){
            AcceptButtonModel acceptButtonModel = new AcceptButtonModel(context, "accept", listModel);
            acceptButtonModel.setText(context.getString(R.string.schedule_accept));
            RefuseButtonModel refuseButtonModel = new RefuseButtonModel(context, "refuse", listModel);
            refuseButtonModel.setText(context.getString(R.string.schedule_refuse));
            scheduleTabButtonModels.add(acceptButtonModel);
            scheduleTabButtonModels.add(refuseButtonModel);
        }else if(listModel.isParticipant() && !listModel.isCreator()){
            QuitButtonModel quit = new QuitButtonModel(context, "quit", listModel);
            quit.setText(context.getString(R.string.quit));
            scheduleTabButtonModels.add(quit);
        }else if(listModel.isCreator()){
            DeleteButtonModel deleteButtonModel = new DeleteButtonModel(context,"delete",listModel);
            deleteButtonModel.setText(context.getString(R.string.schedule_delete));
            scheduleTabButtonModels.add(deleteButtonModel);
        }

        // Chat, sync and next are created here but added after the optional finish button, so the
        // list order is role buttons, finish, chat, sync, next.
        ChatButtonModel chatButtonModel = new ChatButtonModel(context,"chat",listModel);
        chatButtonModel.setText(context.getString(R.string.schedule_discuss));

        ScheduleSyncButtonModel syncButtonModel = new ScheduleSyncButtonModel(context, "schedulesync", listModel);
        syncButtonModel.setText(context.getString(R.string.schedule_calendarsync));

        NextButtonModel nextButtonModel = new NextButtonModel(context,"next",listModel);
        nextButtonModel.setText(context.getString(R.string.common_nextstep));
        nextButtonModel.setSelectedDay(selectedDay);
        // Finish is added only when getDatatype() returns 1. For example, a creator's schedule of
        // that type yields delete, finish, chat, sync and next, which fill two pages.
        if (listModel.getDatatype() == 1){
            FinishButtonModel finishButtonModel = new FinishButtonModel(context, "finish",listModel);
            finishButtonModel.setText(context.getString(R.string.common_finish));
            scheduleTabButtonModels.add(finishButtonModel);
        }
        scheduleTabButtonModels.add(chatButtonModel);
        scheduleTabButtonModels.add(syncButtonModel);
        scheduleTabButtonModels.add(nextButtonModel);


        return scheduleTabButtonModels;
    }

    private int computePageSize(List<ScheduleTabButtonModel> buttonSet) {
        // Ceiling division: 8 buttons give 2 pages, 9 give 3, and an empty list gives 0.
        return buttonSet.size()%buttonNumPerPage == 0?buttonSet.size()/buttonNumPerPage:buttonSet.size()/buttonNumPerPage+1;
    }

    private void initViewPage() {
        adapter = new TabPageAdapter();
        pager.setAdapter(adapter);
        // With the indicator hidden, the pager still gets its adapter, but the indicator is never
        // bound to it.
        if (!isShowIndicator){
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
                // Moves the indicator to each newly selected page position.
                indicator.setCurrentItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // One page or none needs no indicator.
        if(pages.size() <= 1){
            indicator.setVisibility(GONE);
        }
    }


    public class TabPageAdapter extends PagerAdapter {
        //显示的数量
        @Override
        public int getCount() {
            return pages.size();
        }

        //初始化位置item的内容
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page itself is returned as the item key, which isViewFromObject matches by
            // identity.
            container.addView(pages.get(position), 0);
            return pages.get(position);
        }

        //销毁指定位置上的view
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; the page stays in pages for reuse when the pager
            // instantiates that position again.
            container.removeView(pages.get(position));
        }

        //view是否对应该页对象
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

}
