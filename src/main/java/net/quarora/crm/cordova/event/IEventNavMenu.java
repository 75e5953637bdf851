/*
 * Lets actions pass a title string and lists of NavMenuModel to the host activity; each call
 * returns nothing.
 */
package net.quarora.crm.cordova.event;

import java.util.List;

import net.quarora.crm.cordova.model.NavMenuModel;

public interface IEventNavMenu extends IEvent {
    void initNavTitle(String text);

    void initNavMenu(List<NavMenuModel> navMenus);

    void showNavMenu(List<NavMenuModel> navMenuItems);
}
