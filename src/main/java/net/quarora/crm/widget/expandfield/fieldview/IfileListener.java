/*
 * Callback that receives a file path through one setter method.
 */
package net.quarora.crm.widget.expandfield.fieldview;

public interface IfileListener {

     void SetFilePath(String filePath);

}
