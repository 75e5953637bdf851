/*
 * Binds each SeriesSettingModel to a row with a checkbox, a color swatch and two numeric fields,
 * and reports user changes through three listener interfaces instead of writing to the model
 * itself. convert stores the row position in each widget's plain tag and keeps the current
 * TextWatcher in a keyed tag, so rebinding a recycled row can detach old listeners before setting
 * new values. The inner CheckChager and TextChanger read the position back from those tags when an
 * event fires. SeriesSettingModel is the Serializable row type, and its key constants name the
 * JSON fields read into it.
 */
package net.quarora.crm.ui.expandfield;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;

import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewAdapter;
import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewHolder;

import java.io.Serializable;
import java.util.List;

import net.quarora.crm.R;

public class SeriesSettingAdapter extends BaseRecyclerViewAdapter<SeriesSettingAdapter.SeriesSettingModel>{

    public void setSaveEditListener(SaveEditListener listener){
        this.editlistener=  listener;
    }
    private SaveEditListener editlistener;

    public void setCheckedListener(CheckBoxCheckedListener listener){
        this.checkedListener=  listener;
    }
    private CheckBoxCheckedListener checkedListener;

    public void setColorChangeListener(OnColorChangeListener listener){
        this.colorChangeListener=  listener;
    }
    /**
     * Read inside convert when a row binds, so a listener set after binding takes effect only when
     * rows are bound again.
     */
    private OnColorChangeListener colorChangeListener;


    public SeriesSettingAdapter(Context context, List<SeriesSettingModel> data) {
        super(context, R.layout.item_report_filter_series_setting,data);
    }

    @Override
    protected void convert(final BaseRecyclerViewHolder holder, SeriesSettingModel item, final int position) {
        CheckBox cb = (CheckBox) holder.getView(R.id.rb_selected);
        ImageView iv = (ImageView) holder.getView(R.id.series_color);
        EditText spFrom= (EditText) holder.getView(R.id.seriefrom);
        EditText spTo = (EditText) holder.getView(R.id.serieto);


        // Detaching first keeps setChecked below from firing the previous listener, which would
        // report this row's stored state back to the position the view showed before.
        cb.setOnCheckedChangeListener(null);
        // seriestatus is a double, so only exactly 1.0 shows as checked; 0 or any other value
        // leaves the box unchecked.
        if(item.getSeriestatus() == 1){
            cb.setChecked(true);
        }else {
            cb.setChecked(false);
        }
        cb.setOnCheckedChangeListener(new CheckChager(holder));
        // Read back by CheckChager at event time, so a recycled holder reports the row it
        // currently shows.
        cb.setTag(position);
        iv.setBackgroundColor(Color.parseColor(item.getSeriecolor()));
        // Removing the watcher kept in the keyed tag stops setText below from triggering
        // afterTextChanged and keeps watchers from piling up on recycled views; on a fresh view
        // the tag is null.
        spFrom.removeTextChangedListener((TextWatcher) spFrom.getTag(R.id.seriefrom));
        spTo.removeTextChangedListener((TextWatcher) spTo.getTag(R.id.serieto));
        // String.valueOf renders a double with a decimal part, e.g. 10 shows as 10.0.
        spFrom.setText(String.valueOf(item.getSeriefrom()));
        spTo.setText(String.valueOf(item.getSerieto()));
        TextChanger fromWatcher = new TextChanger(holder);
        spFrom.addTextChangedListener(fromWatcher);
        // The keyed tag and the plain tag set next are separate slots, so the watcher and the
        // position do not overwrite each other.
        spFrom.setTag(R.id.seriefrom, fromWatcher);
        spFrom.setTag(position);
        TextChanger toWatcher = new TextChanger(holder);
        spTo.addTextChangedListener(toWatcher);
        spTo.setTag(R.id.serieto, toWatcher);
        spTo.setTag(position);

        // The click handler is attached only if a color listener exists at bind time, and it
        // captures the position from this bind.
        if (colorChangeListener != null) {
            holder.getView(R.id.series_color).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    colorChangeListener.colorChange(position);
                }
            });
        }
    }

    /**
     * Turns a check change into 0 or 1 and reports it with the position read from the checkbox tag
     * when the event fires, not when the listener was created.
     */
    class CheckChager implements CompoundButton.OnCheckedChangeListener{

        private BaseRecyclerViewHolder mHolder;

        public CheckChager(BaseRecyclerViewHolder holder){
            this.mHolder = holder;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if(checkedListener!= null){
                int a = 0;
                CheckBox cb = (CheckBox) mHolder.getView(R.id.rb_selected);
                int pos = (int) cb.getTag();
                if (isChecked){
                    a = 1;
                }

                checkedListener.saveChecked(pos,a);
            }
        }
    }


    /**
     * One instance is attached to each of the two fields, and either one reports both current
     * texts, so editing only the lower bound still resends the upper one.
     */
    class TextChanger implements TextWatcher{

        private BaseRecyclerViewHolder mHolder;

        public TextChanger(BaseRecyclerViewHolder holder){
            this.mHolder = holder;
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The position comes from the from-field's tag even when the to-field changed; convert
            // tags both fields with the same position.
            if(editlistener != null){
                EditText et = (EditText) mHolder.getView(R.id.seriefrom);
                int pos = (int) et.getTag();
                EditText spFrom = (EditText) mHolder.getView(R.id.seriefrom);
                EditText spTo = (EditText) mHolder.getView(R.id.serieto);
                String spefrom = spFrom.getText().toString();
                String spTo_ = spTo.getText().toString();
                editlistener.saveEdit( pos,spefrom ,spTo_);
            }
        }
    }

    /**
     * Row data for one series, with the constants naming the JSON keys that parseDValue reads.
     * seriestatus is set to 1 for checked and 0 otherwise by the checkbox. seriefrom and serieto
     * hold the range edited in the two fields. seriecolor must be a string Color.parseColor
     * accepts, since convert and the picker parse it.
     */
    public static class SeriesSettingModel implements Serializable {

        public static final String INDEX = "index";
        public static final String SERIENAME = "seriename";
        public static final String SERIECOLOR = "seriecolor";
        public static final String SHADOWCOLOR = "shadowcolor";
        public static final String SERIECOLOR2 = "seriecolor2";
        public static final String SERIEFROM = "seriefrom";
        public static final String SERIETO = "serieto";
        public static final String SERIESTATUS = "seriestatus";
        public static final String YFIELDNAME = "yfieldname";
        public static final String SIZEFIELDNAME = "sizefieldname";
        public static final String XFIELDNAME = "xfieldname";

        private double	index;
        private String	seriename;
        private String 	seriecolor;
        private String	shadowcolor;
        private String	seriecolor2;
        private double	seriefrom;
        private double	serieto;
        private double	seriestatus;
        private String  yfieldname;
        private String  sizefieldname;
        private String  xfieldname;

        public double getIndex() {
            return index;
        }

        public void setIndex(double index) {
            this.index = index;
        }

        public String getSeriename() {
            return seriename;
        }

        public void setSeriename(String seriename) {
            this.seriename = seriename;
        }

        public String getSeriecolor() {
            return seriecolor;
        }

        public void setSeriecolor(String seriecolor) {
            this.seriecolor = seriecolor;
        }

        public String getShadowcolor() {
            return shadowcolor;
        }

        public void setShadowcolor(String shadowcolor) {
            this.shadowcolor = shadowcolor;
        }

        public String getSeriecolor2() {
            return seriecolor2;
        }

        public void setSeriecolor2(String seriecolor2) {
            this.seriecolor2 = seriecolor2;
        }

        public double getSeriefrom() {
            return seriefrom;
        }

        public void setSeriefrom(double seriefrom) {
            this.seriefrom = seriefrom;
        }

        public double getSerieto() {
            return serieto;
        }

        public void setSerieto(double serieto) {
            this.serieto = serieto;
        }

        public double getSeriestatus() {
            return seriestatus;
        }

        public void setSeriestatus(double seriestatus) {
            this.seriestatus = seriestatus;
        }

        public String getYfieldname() {
            return yfieldname;
        }

        public void setYfieldname(String yfieldname) {
            this.yfieldname = yfieldname;
        }

        public String getSizefieldname() {
            return sizefieldname;
        }

        public void setSizefieldname(String sizefieldname) {
            this.sizefieldname = sizefieldname;
        }

        public String getXfieldname() {
            return xfieldname;
        }

        public void setXfieldname(String xfieldname) {
            this.xfieldname = xfieldname;
        }
    }

    /**
     * Receives the row position and the raw text of both fields after either one changes; empty
     * strings are passed through unchanged.
     */
    public interface SaveEditListener {
        void saveEdit(int pos,String spFrom,String spTo);
    }
    /**
     * s is 1 when the box was checked and 0 when unchecked.
     */
    public interface CheckBoxCheckedListener {
        void saveChecked(int pos,int s);
    }
    /**
     * Called when a row's color swatch is clicked, with the position captured when that row was
     * last bound.
     */
    public interface OnColorChangeListener {
        void colorChange(int position);
    }
}
