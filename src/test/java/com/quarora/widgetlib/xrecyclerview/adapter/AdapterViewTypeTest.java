/*
 * Checks two multi-type adapters that choose a layout per item from types registered with
 * addItemType. The RecyclerView adapter reports the registered numbers unchanged. The
 * list-and-grid adapter reports them renumbered from 0 and reuses a recycled view only for an item
 * of the same type.
 */
package com.quarora.widgetlib.xrecyclerview.adapter;

import static org.junit.Assert.*;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quarora.widgetlib.common.adapter.BaseViewHolder;
import com.quarora.widgetlib.common.adapter.BaseViewMultiITypeCommonAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each item gets the layout registered for its type, in lists and in grids.
 */
@RunWith(RobolectricTestRunner.class)
public class AdapterViewTypeTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Odd numbers use the one-line layout (type 1), even numbers the two-line layout (type 2). */
    static class NumberAdapter extends BaseRecyclerViewMultiTypeAdapter<Integer> {
        NumberAdapter(Context context, List<Integer> data) {
            super(context, data);
            addItemType(1, android.R.layout.simple_list_item_1);
            addItemType(2, android.R.layout.simple_list_item_2);
        }

        @Override
        protected int getItemMultiViewType(int position) {
            // Types come from mData, the base adapter's list, and odd numbers give 1. Java's %
            // keeps the sign, so a negative odd such as -3 gives -1 and lands on type 2.
            return mData.get(position) % 2 == 1 ? 1 : 2;
        }

        @Override
        protected void bindView(BaseRecyclerViewHolder holder, Integer item, int position) {
            ((TextView) holder.getView(android.R.id.text1)).setText(String.valueOf(item));
        }
    }

    static class NumberGridAdapter extends BaseViewMultiITypeCommonAdapter<Integer> {
        NumberGridAdapter(Context context, List<Integer> data) {
            super(context, data);
            addItemType(7, android.R.layout.simple_list_item_1);
            addItemType(9, android.R.layout.simple_list_item_2);
        }

        @Override
        protected int getItemMultiViewType(int position) {
            // Keys 7 and 9 differ from the 0 and 1 reported for them, which makes the renumbering
            // visible.
            return getItem(position) % 2 == 1 ? 7 : 9;
        }

        @Override
        protected void bindView(BaseViewHolder holder, Integer item, int position) {
            ((TextView) holder.getView(android.R.id.text1)).setText(String.valueOf(item));
        }
    }

    @Test
    public void recyclerItemsGetTheLayoutOfTheirType() {
        NumberAdapter adapter = new NumberAdapter(context, new ArrayList<>(Arrays.asList(1, 2, 3)));
        FrameLayout parent = new FrameLayout(context);
        // Item 1 reports 1 and item 2 reports 2: the keys pass through unchanged.
        assertEquals(1, adapter.getItemViewType(0));
        assertEquals(2, adapter.getItemViewType(1));

        // A holder created for type 2 inflates the two-line layout, so text2 exists, and binding
        // position 1 writes 2 into text1.
        BaseRecyclerViewHolder two = adapter.onCreateViewHolder(parent, adapter.getItemViewType(1));
        adapter.onBindViewHolder(two, 1);
        assertNotNull(two.getView(android.R.id.text2));
        assertEquals("2", ((TextView) two.getView(android.R.id.text1)).getText().toString());
        BaseRecyclerViewHolder one = adapter.onCreateViewHolder(parent, adapter.getItemViewType(0));
        // The one-line layout has no text2, so the holder answers null for it.
        assertNull(one.getView(android.R.id.text2));

        // Removing position 0 leaves 2 and 3, so position 0 is now the even type; appending 5
        // brings the count back to 3.
        adapter.remove(0);
        assertEquals(2, adapter.getItemViewType(0));
        adapter.addList(Arrays.asList(5));
        assertEquals(3, adapter.getItemCount());
    }

    @Test
    public void gridTypesAreDenseAndViewsAreReusedOnlyForTheSameType() {
        NumberGridAdapter adapter = new NumberGridAdapter(context, new ArrayList<>(Arrays.asList(1, 2, 3)));
        FrameLayout parent = new FrameLayout(context);
        // Two registered types give a count of 2, with 7 reported as 0 and 9 as 1.
        assertEquals(2, adapter.getViewTypeCount());
        assertEquals(0, adapter.getItemViewType(0));
        assertEquals(1, adapter.getItemViewType(1));

        // A null convertView inflates a new view. Item 3 is odd like item 1 and gets the same view
        // back, while even item 2 gets a new one bound with its number.
        View first = adapter.getView(0, null, parent);
        assertSame(first, adapter.getView(2, first, parent));
        View second = adapter.getView(1, first, parent);
        assertNotSame(first, second);
        assertEquals("2", ((TextView) second.findViewById(android.R.id.text1)).getText().toString());
    }
}
