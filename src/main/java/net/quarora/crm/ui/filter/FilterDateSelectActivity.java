package net.quarora.crm.ui.filter;

/**
 * Picks the begin and end of a date filter field (FilterDateModel); the same screen as
 * FilterDateTimeSelectActivity, bound by its own ViewBinding, returning the range under
 * Tag_Selected.
 */
public class FilterDateSelectActivity extends FilterDateTimeSelectActivity {
}
