/*
 * Builds the tab menu for one entity out of its components, keeping only the components whose
 * action appears in the user's function list for that entity. setEntityid loads the components and
 * the entity name, then refreshTab clears the container and rebuilds the models. Each model
 * carries a TabMenuEvent that opens the add, transfer, search or add-list screen for its
 * component's entity. isHasTab reports whether the last rebuild produced any tab.
 */
package net.quarora.crm.widget.dynamic.customize;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.basedata.EntityCompomentDALEx;
import net.quarora.crm.data.dalex.basedata.EntityDALEx;
import net.quarora.crm.data.dalex.basedata.UserFunctionDALEx;
import net.quarora.crm.ui.customize.CustomizeAddListActivity;
import net.quarora.crm.ui.customize.CustomizeSearchActivity;
import net.quarora.crm.ui.customize.CustomizeTranferSelectEntityActivity;
import net.quarora.crm.util.EntityAddWay;
import net.quarora.crm.widget.dynamic.tabmenu.ITabMenuModel;
import net.quarora.crm.widget.dynamic.tabmenu.TabMenuContainer;
import net.quarora.crm.widget.dynamic.tabmenu.TabMenuEvent;
import net.quarora.crm.widget.dynamic.tabmenu.TabMenuModel;

public class CustomizeListTabMenuContainer extends TabMenuContainer {

	/**
	 * Holds the components of the current entity and is replaced by each setEntityid call.
	 */
	private List<EntityCompomentDALEx> compoments;
	/**
	 * Stays null until some component passes the function check, and is then reused and cleared on
	 * each refresh.
	 */
	private List<ITabMenuModel> tabs;
	String entityname;


	public CustomizeListTabMenuContainer(Context context) {
		super(context, null);
	}

	public CustomizeListTabMenuContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	/**
	 * The components must be loaded before refreshTab runs, because refreshTab iterates over them.
	 */
	public void setEntityid(String entityid){
		compoments = EntityCompomentDALEx.get().queryListByEntityId(entityid);
		entityname = ((EntityDALEx)EntityDALEx.get().findById(entityid)).getEntityname();
		refreshTab(entityid);
	}
	/**
	 * Returns false both before any list exists and after a rebuild that matched nothing.
	 */
	public boolean isHasTab(){
		if(tabs==null)
			return false;
		return tabs.size()>0;
	}
	/**
	 * 刷新TAB菜单
	 */
	private void refreshTab(String entityid){
		// Returns before clearing, so with no components the tabs from an earlier call stay as
		// they were.
		if(compoments.size()==0){
			return;
		}
		// Clearing both the shown tabs and the model list first keeps a rebuild from appending
		// duplicates.
		clearTabs();
		if(tabs!=null){
			tabs.clear();
		}

		List<String> entity_fucts = UserFunctionDALEx.get().getListFuncByEntityId(entityid);

		for (EntityCompomentDALEx compoment : compoments) {
			String comptcation = compoment.getComptaction();
			// For example, if the function list holds only the add action, only the add component
			// produces a tab.
			if(!entity_fucts.contains(comptcation))
				continue;
			if(tabs==null){
				tabs = new ArrayList<>(entity_fucts.size());
			}
			String iconname = compoment.getIcon();
			String text = compoment.getComptname();
			// A permitted action outside these four cases produces no tab.
			switch (comptcation){
			case EntityCompomentDALEx.EntityDataAdd:
				tabs.add(new TabMenuModel(text, iconname,new AddEvent(compoment.getEntityid())));
				break;
			case EntityCompomentDALEx.EntityDataTransfer:
				tabs.add(new TabMenuModel(text, iconname,new TranferEvent(compoment.getEntityid())));
				break;
			case EntityCompomentDALEx.EntityDataSearch:
				tabs.add(new TabMenuModel(text, iconname,new SearchEvent(compoment.getEntityid())));
				break;
			case EntityCompomentDALEx.EntityDataAddList:
				tabs.add(new TabMenuModel(text, iconname,new AddListEvent(compoment.getEntityid())));
				break;
			}
		}
		addTabsAndRefresh(tabs);
	}

	/**添加事件**/
	class AddEvent implements TabMenuEvent{
		private EntityAddWay entityAddWay;
		private String entityId="";

		public AddEvent(String entity_id){
			entityId = entity_id;
		}
		@Override
		public void onSelect() {
			// The add flow is built on the first tap with the current context and then reused by
			// later taps.
			if(entityAddWay==null){
				entityAddWay =new EntityAddWay(entityId,getContext());
			}
			entityAddWay.onStart();

		}
	}
	/**转移事件**/
	class TranferEvent implements TabMenuEvent{
		EntityDALEx entity;
		public TranferEvent(String entity_id){
			// The entity is looked up once when the tab is built, not on each tap.
			entity = (EntityDALEx) EntityDALEx.get().findById(entity_id);
		}
		@Override
		public void onSelect() {
			// The screen title is the common transfer string followed directly by the entity name.
			CustomizeTranferSelectEntityActivity.startCustomizeTranferSelectEntityActivity(getContext(),entity.getEntityid(), getContext().getString(R.string.common_totransfer) + entity.getEntityname());
		}
	}

	/**搜索事件**/
	class SearchEvent implements TabMenuEvent{
		EntityDALEx entity;
		public SearchEvent(String entity_id){
			entity = (EntityDALEx) EntityDALEx.get().findById(entity_id);
		}
		@Override
		public void onSelect() {
			CustomizeSearchActivity.gotoCustomizeSearchActivity(getContext(), entity.getEntityid());
		}
	}
	/**新建多个事件**/
	class AddListEvent implements TabMenuEvent{
		EntityDALEx entity;
		public AddListEvent(String entity_id){
			// The entity is fetched at build time so that a tap can pass its id and name without a
			// further query.
			entity = (EntityDALEx) EntityDALEx.get().findById(entity_id);

		}
		@Override
		public void onSelect() {
			CustomizeAddListActivity.startCustomizeAddListActivity(getContext(),entity.getEntityid(),entity.getEntityname());
		}
	}




}
