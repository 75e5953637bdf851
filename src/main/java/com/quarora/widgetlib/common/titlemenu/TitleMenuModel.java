/*
 * A plain holder for one title-menu entry: a name, optional count text, a selected flag and an
 * optional event pair. The menu's select writes the flag. It calls onSelect on the chosen entry
 * and onNormal on an entry that loses the flag.
 */
package com.quarora.widgetlib.common.titlemenu;

/**
 * 标题菜单的一项：名称、数量、是否选中，以及选中/取消选中时的事件
 */
public class TitleMenuModel {

    private String name;
    /**
     * The constructor does not set the count, so it stays null until setCount. A null or empty
     * count shows the name alone.
     */
    private String count;
    private boolean selected;
    /**
     * May be null; the menu checks for null before firing it.
     */
    private TitleMenuEvent event;

    public interface TitleMenuEvent {
        void onSelect();

        void onNormal();
    }

    public TitleMenuModel(String name, boolean selected, TitleMenuEvent event) {
        this.name = name;
        this.selected = selected;
        this.event = event;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public TitleMenuEvent getEvent() {
        return event;
    }
}
