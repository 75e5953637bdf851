/*
 * Navigation-menu handler for workflow pages: it sets a fixed title, and initNavMenu and
 * showNavMenu have empty bodies, so no menu button is set. It reports the same event id as
 * EventNavMenuImpl.
 */
package net.quarora.crm.cordova.event.impl;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.cordova.event.IEventNavMenu;
import net.quarora.crm.cordova.model.NavMenuModel;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;

/**
 * 工作流的顶部菜单
 */
public class EventWorkflowNavMenuImpl implements IEventNavMenu {
    private CrmCordovaInterface cordova;

    private List<NavMenuModel> navMenuItems = new ArrayList<>();

    public EventWorkflowNavMenuImpl(CrmCordovaInterface cordova) {
        this.cordova = cordova;
    }

    @Override
    public void initNavTitle(String text) {
        // The text argument is not used; every workflow page gets the same title string.
        cordova.getActivity().getDefaultNavigation().setTitle("申请详情");
    }

    @Override
    public void initNavMenu(List<NavMenuModel> navMenus) {

    }

    @Override
    public void showNavMenu(List<NavMenuModel> navMenu) {

    }

    @Override
    public String getEventId() {
        return "IEventNavMenu";
    }
}
