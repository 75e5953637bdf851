/*
 * Builds a request body that holds only a case id and supplies the can-withdraw URL. request sends
 * it through the handler that skips the version check. On success it stores the reply's DataBean
 * through setData, and getData returns that bean. data stays null until it is set.
 */
package net.quarora.crm.data.entity.workflow;

import net.quarora.crm.data.entity.BaseResponseEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkflowCanWithDrawEntity extends BaseResponseEntity {

    private DataBean data;

    @Override
    protected String createArgs(Object... objects) {
        String caseid = (String) objects[0];
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("CaseId",caseid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();

    }

    @Override
    protected String makeUrl() {
        return "http://server.example:701/api/workflow/canwithdraw";
    }

    public String request(String caseid) {
        return  handleResponseWithOutCheckVersion(requestJson(caseid), new OnResponseListener<WorkflowCanWithDrawEntity>() {
            @Override
            public void onSuccess(String responseJson, WorkflowCanWithDrawEntity entity) {
                // The error and timeout callbacks are empty, so a failed call leaves the stored
                // DataBean as it was.
                setData(entity.data);
            }

            @Override
            public void onError(int errorcode, String errorMessage) {

            }

            @Override
            public void onTimeout() {

            }
        });
    }


    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Holds the single canwithdraw flag, which reads false until it is set.
     */
    public static class DataBean {
        private boolean canwithdraw;

        public boolean isCanwithdraw() {
            return canwithdraw;
        }

        public void setCanwithdraw(boolean canwithdraw) {
            this.canwithdraw = canwithdraw;
        }
    }

}
