package net.quarora.crm.widget.listview;

/**
 * Told by a list whether it has rows, has none, or has none because of a filter.
 */
public interface OnDataEmptyListener {
    void onNormal();

    void onEmpty();

    void onFilterEmpty();
}
