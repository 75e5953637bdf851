package net.quarora.crm.widget.listview.message;

import android.content.Context;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.quarora.crm.data.dalex.basedata.EntityMsgGroupDALEx;
import net.quarora.crm.data.model.message.listmodel.MessageGroupListModel;
import net.quarora.crm.ui.adapter.MessageGroupListAdapter;

/**
 * Head of the message tab: one row per stored message group with its unread count. A row opens
 * that group's messages (MessageGroupListAdapter does the binding and the click).
 */
public class NewMessageHeaderView extends LinearLayout {

    private final List<MessageGroupListModel> groups = new ArrayList<>();
    private final MessageGroupListAdapter adapter;

    public NewMessageHeaderView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        for (EntityMsgGroupDALEx group : EntityMsgGroupDALEx.get().findAall()) {
            MessageGroupListModel model = new MessageGroupListModel();
            model.setGroupid(group.getMsggroupid());
            model.setName(group.getMsggroupname());
            model.setLogo(group.getMsggroupicon());
            groups.add(model);
        }
        adapter = new MessageGroupListAdapter(context, groups);
        bindRows();
    }

    /**
     * Takes unread counts keyed by group id ("1006" -> 3); groups missing from the map have none.
     */
    public void refreshMsgGroup(Map<String, Integer> map) {
        for (MessageGroupListModel model : groups) {
            Integer count = map == null ? null : map.get(String.valueOf(model.getGroupid()));
            model.setUnread(count == null ? 0 : count);
        }
        bindRows();
    }

    private void bindRows() {
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            addView(adapter.getView(i, null, this));
        }
    }
}
