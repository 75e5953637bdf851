/*
 * Builds the right-hand button of the page's navigation bar from menu items a Cordova page
 * declares, and runs the chosen item's JavaScript function in the web view. With one item, the
 * button shows that item's title and calls its function directly. With several, it shows a fixed
 * label and opens a choice dialog. initNavMenu copies the items into navMenuItems, but the dialog
 * reads the list passed to it.
 */
package net.quarora.crm.cordova.event.impl;

import android.content.DialogInterface;
import android.view.View;

import com.quarora.widgetlib.common.MenuDialog;
import com.quarora.widgetlib.common.navigation.NavigationText;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.cordova.event.IEventNavMenu;
import net.quarora.crm.cordova.model.NavMenuModel;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;
import net.quarora.crm.ui.CrmCordovaActivity;

public class EventNavMenuImpl implements IEventNavMenu {

    private CrmCordovaInterface cordova;
    /**
     * Copy of the last list given to initNavMenu.
     */
    private List<NavMenuModel> navMenuItems = new ArrayList<>();

    public EventNavMenuImpl(CrmCordovaInterface cordova) {
        this.cordova = cordova;
    }

    @Override
    public void initNavTitle(String text) {
        cordova.getActivity().getDefaultNavigation().setTitle(text);
    }

    @Override
    public void initNavMenu(List<NavMenuModel> navMenus) {
        final CrmCordovaActivity activity = cordova.getActivity();
        // Cleared before copying so items from an earlier call do not stay; a null list leaves it
        // empty.
        navMenuItems.clear();
        if (navMenus != null) {
            navMenuItems.addAll(navMenus);
        }
        // With no items the bar is left unchanged, including any button set by an earlier call.
        if (navMenus == null || navMenus.size() == 0) {
            return;
        }
        final NavigationText navigation = cordova.getActivity().getDefaultNavigation();
        if (navMenus.size() == 1) {
            final NavMenuModel menu = navMenus.get(0);
            navigation.setRightButton(menu.getTitle(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Calls the item's jsfun with no arguments; for example, jsfun "save" runs
                    // save() in the page.
                    cordova.sendJavaScript(menu.getJsfun() + "()");
                    // The button is disabled for 2000 ms after a tap so repeated taps do not run
                    // the function twice. A background thread waits, then re-enables it on the UI
                    // thread, where views must be changed.
                    navigation.getRightButton().setClickable(false);

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(2000);
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        navigation.getRightButton().setClickable(true);
                                    }
                                });
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();

                }
            });
        } else {
            // Several items share one button with a fixed label that opens the choice dialog.
            navigation.setRightButton("菜单", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the list given to this initNavMenu call, captured by the listener,
                    // not the navMenuItems field.
                    showNavMenu(navMenus);
                }
            });
        }
        // Hands the changed navigation back to the activity.
        activity.setNavigation(navigation);
    }

    @Override
    public void showNavMenu(final List<NavMenuModel> navMenuItems) {

        // Titles keep the items' order, so the dialog's which index selects the matching item's
        // jsfun.
        List<String> listTitles = new ArrayList<>();
        for (NavMenuModel menu : navMenuItems) {
            listTitles.add(menu.getTitle());
        }

        MenuDialog dialog = new MenuDialog.Builder(cordova.getActivity())
                .setTitle(CrmAppContext.getContext().getString(R.string.common_pleasechoose))
                .setItems(listTitles.toArray(new String[listTitles.size()]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        cordova.sendJavaScript(navMenuItems.get(which).getJsfun() + "()");
                    }
                }).create();
        // Touching outside the dialog closes it without running any function.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    public String getEventId() {
        return "IEventNavMenu";
    }
}
