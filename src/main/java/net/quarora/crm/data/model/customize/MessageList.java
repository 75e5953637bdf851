/*
 * Holds one page of notification messages with two long version bounds; datalist stays null unless
 * it is assigned.
 */
package net.quarora.crm.data.model.customize;

import java.io.Serializable;
import java.util.List;

import net.quarora.crm.data.model.message.listmodel.NotifyMessageListModel;

public class MessageList implements Serializable {
    public long pagemaxversion;
    public long pageminversion;
    public List<NotifyMessageListModel> datalist;
}
