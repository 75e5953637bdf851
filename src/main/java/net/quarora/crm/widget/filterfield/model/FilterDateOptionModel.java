package net.quarora.crm.widget.filterfield.model;

/**
 * A picked date or date-time range: value "begin,end", text "begin ~ end" (one date when both
 * ends are the same).
 */
public class FilterDateOptionModel extends FilterOptionModel {

    private FilterDateOptionModel(String text, String value) {
        super(text, value);
    }

    public static FilterDateOptionModel createDateTimeSelectOptionModel(String begin, String end) {
        return new FilterDateOptionModel(begin.equals(end) ? begin : begin + " ~ " + end, begin + "," + end);
    }
}
