/*
 * Base fragment that keeps a host activity reference, a view-created flag and the list of
 * broadcast actions a subclass wants. Subclasses register actions and override onBroadCast and
 * initFragmentActionBar; the action bar hook runs from onActivityCreated.
 */
package net.quarora.crm.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.quarora.crm.ui.BasicSherlockActivity;

public class CrmBaseFragment extends Fragment {
    protected BasicSherlockActivity activity;
    protected View rootview;
    private boolean init = false;
    private List<String> broadcastActions = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A host set earlier through setActivity is kept; otherwise the attached activity is cast,
        // which fails if it is not a BasicSherlockActivity.
        if (activity == null) {
            activity = (BasicSherlockActivity) getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        init = true;
        Log.v("性能调试", this.getClass().getSimpleName() + " onCreateView");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * This returns true from view creation or onActivityCreated until onDestroyView.
     */
    public boolean isInitView() {
        return init;
    }

    public void setActivity(BasicSherlockActivity activity) {
        this.activity = activity;
    }

    /**
     * Actions are appended, so repeated registration keeps duplicates.
     */
    public void registerBroadCast(String[] strings) {
        broadcastActions.addAll(Arrays.asList(strings));
    }
    public void onBroadCast(Intent intent){

    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.v("性能调试", this.getClass().getSimpleName() + " onActivityCreated");
        init = true;
        initFragmentActionBar();
    }
    public void initFragmentActionBar(){
    }

    public List<String> getBroadCastList(){
        // The live list is returned, so callers also see later registrations.
        return broadcastActions;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.v("性能调试", this.getClass().getSimpleName() + " onDestroyView");
        init = false;
        // Detaching rootview from its parent lets a subclass that keeps rootview attach it again
        // when the view is recreated.
        if (rootview != null) {
            ((ViewGroup) rootview.getParent()).removeView(rootview);
        }

    }
}
