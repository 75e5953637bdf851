/*
 * Shows a non-scrolling grid of icon-and-label tiles, each of which opens an Activity when tapped.
 * Both constructors run init, which binds an adapter to the data list of Affair entries. The
 * adapter fills each tile from an entry's icon and label. The click listener uses the tapped
 * position to look up the same list and start that entry's intentClass.
 */
package net.quarora.crm.widget.office;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarora.widgetlib.common.NoScrollGridView;
import com.quarora.widgetlib.common.adapter.BaseViewCommonAdapter;
import com.quarora.widgetlib.common.adapter.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;

public class OfficeTabGridView extends NoScrollGridView{
    /**
     * Given to the adapter in init and also read by the click listener, so a tile's position is
     * used as an index into this list.
     */
    List<Affair> data = new ArrayList<>();
    public OfficeTabGridAdapter adapter;

    public OfficeTabGridView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        setGravity(Gravity.CENTER);
        adapter = new OfficeTabGridAdapter(context,data);
        setAdapter(adapter);

        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position lines up with the list index because the adapter was built over
                // this same data list.
                Intent intent = new Intent(getContext(),data.get(position).intentClass);
                getContext().startActivity(intent);
            }
        });
    }

    public OfficeTabGridView(Context context, AttributeSet attrs) {
        // Creates the adapter and item click handler just as the one-argument constructor does.
        super(context, attrs);
        init(context);
    }

    public class OfficeTabGridAdapter extends BaseViewCommonAdapter<Affair>{

        public OfficeTabGridAdapter(Context context, List<Affair> data) {
            super(context, R.layout.item_office_tab, data);
        }

        @Override
        protected void convert(BaseViewHolder holder, Affair item, int position) {
            // Both views are looked up by id in item_office_tab; icon must be a drawable resource
            // id because it goes to setImageResource.
            TextView text_button_text = holder.getView(R.id.tab_button_text);
            ImageView tab_button_icon = holder.getView(R.id.tab_button_icon);
            text_button_text.setText(item.label);
            tab_button_icon.setImageResource(item.icon);
        }
    }

    public static class Affair {
        int icon;
        String label;
        Class<? extends Activity> intentClass;
        public Affair(int icon,String label, Class clazz){
            this.icon = icon;
            this.label = label;
            this.intentClass = clazz;
        }
    }


}
