package net.quarora.crm.data.model.customize;

import java.io.Serializable;
import java.util.List;

public class PageDynamicList implements Serializable{
    /**
     * These version bounds are long, while each item's recversion is an int.
     */
    public long pageminversion;
    public long pagemaxversion;
    public List<PageDynamicItem> datalist;
    public PageDynamicList() {
    }
}
