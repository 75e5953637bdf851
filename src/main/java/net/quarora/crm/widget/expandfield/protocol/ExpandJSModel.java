/*
 * Holds the strings expandjs and filterjs as a pair; the constructor sets both, and each can be
 * read or replaced on its own afterward.
 */
package net.quarora.crm.widget.expandfield.protocol;

public class ExpandJSModel {

    private String expandjs;
    private String filterjs;

    public ExpandJSModel(String expandjs, String filterjs) {
        super();
        this.expandjs = expandjs;
        this.filterjs = filterjs;
    }

    public void setExpandjs(String expandjs) {
        this.expandjs = expandjs;
    }

    public String getExpandjs() {
        return expandjs;
    }

    public String getFilterjs() {
        return filterjs;
    }

    public void setFilterjs(String filterjs) {
        this.filterjs = filterjs;
    }

}
