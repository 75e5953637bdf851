/*
 * Declares a single upload method that reports its outcome as a boolean.
 */
package net.quarora.crm.widget.expandfield.fieldview;

/**
 * 有上传需求的控件实现此接口。
 */
public interface IFormFieldUpload {
    public boolean upLoad();
}
