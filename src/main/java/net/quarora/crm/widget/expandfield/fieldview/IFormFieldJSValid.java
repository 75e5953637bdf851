/*
 * Hooks that script-driven rules call on a field: filtering and expanding, read-only, visible and
 * required state, reading and writing values by value, name or table row, pointing the field at
 * data sources or nodes, showing an alert, and registering a FormFieldContentBase listener.
 */
package net.quarora.crm.widget.expandfield.fieldview;

import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentBase;

public interface IFormFieldJSValid {

    //进行二次过滤
    void doFilterJs();

    //进行二次扩展
    void doExpandJs();

    //设置是否为只读
    void setIsreadonlyByJs(boolean isReadOnly);

    // 进行设置值
    void setValueByJS(Object value);

    boolean setValueByName(Object value);

    Object getValueByJS();

    boolean setVisibleByJs(Boolean visible);

    void setRequiredByJs(boolean required);

    String getRowValue(int row);

    void setRowValue(int row, Object value);

    Object[] getTableHeader(int startRow);

    int getTableRows();

    void alert(Object str);

    void designateDataSource(Object sourceID);

    void designateFilterDataSource(Object fieldArray);

    void designateNode(String fieldId,Boolean isRequired);

    void designateDataSourceByName(Object fieldArray);

    void designateFilterDataSourceByName(Object fieldArray);

    @Deprecated
    void designateNodes(String fieldId,Boolean isRequired);

    void designateFilterNodes(String sourceString);

    void clearFilter();

    void setJSValidListener(FormFieldContentBase.JSValidListener listener);
}
