/*
 * Tells the server that a document was downloaded. Once the server reports success, it adds one to
 * the local copy's download count. handleResponse decides whether onSuccess runs.
 */
package net.quarora.crm.data.entity.repository;

import net.quarora.crm.data.dalex.DocumentDALEx;
import net.quarora.crm.data.entity.BaseResponseEntity;

import org.json.JSONObject;

public class DownloadWriteBackEntity extends BaseResponseEntity {

    public String data;

    public String request(String documentId) {

        String responseStr = requestJson(documentId);
        return handleResponse(responseStr, new OnResponseListener<DownloadWriteBackEntity>() {
            @Override
            public void onSuccess(String status, DownloadWriteBackEntity response) {
                // The id looked up comes from the response's data field, not from the documentId
                // argument. If no local document has that id, nothing is saved.
                DocumentDALEx queryDocument = (DocumentDALEx) DocumentDALEx.get().findById(response.data);
                if (queryDocument != null) {
                    // Reads the local count, adds one and saves the record, so a count of 4
                    // becomes 5.
                    queryDocument.setDownloadcount(queryDocument.getDownloadcount() + 1);
                    queryDocument.saveOrUpdate();
                }
            }

            @Override
            public void onError(int errorCode, String message) {

            }

            @Override
            public void onTimeout() {

            }
        });
    }

    @Override
    protected String createArgs(Object... args) {
        String documentId = (String) args[0];
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("documentid", documentId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    @Override
    protected String makeUrl() {
        return "http://server.example:701/api/documents/updatedownloadcount";
    }
}
