/*
 * Builds the same body as WorkflowEntityAddCaseEntity but posts it to the documents add-case
 * endpoint with the version check. dataType picks whether entityModel or caseModel is parsed into
 * the body. On success request returns TAG_SUCCESS and keeps nothing from the reply.
 */
package net.quarora.crm.data.entity.workflow;

import net.quarora.crm.data.entity.BaseResponseEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkflowEntityAddDocCaseEntity extends BaseResponseEntity {
    /**
     * This is a separate nested type with the same name and fields as
     * WorkflowEntityAddCaseEntity's Args, and the two cannot be swapped. request here accepts only
     * this one, and createArgs would throw ClassCastException if given the other.
     */
    public static class WorkflowEntityAddCaseEntityArgs {
        public String handleuser;
        public String copyuser;
        public String entityModel;
        public String caseModel;

        public String nodeId;

        public int dataType;
    }

    /**
     * @param objects 参数，使用WorkflowEntityAddCaseEntityArgs
     *                1.dataType     0：实体；其他：案例
     *                2.entityModel   实体模型
     *                3.copyuser     抄送
     *                4.handleuser   审批人
     *                5.nodeId       节点
     *                6.caseModel     案例模型
     *
     * @return 请求参数
     */
    @Override
    protected String createArgs(Object... objects) {
        WorkflowEntityAddCaseEntityArgs args = (WorkflowEntityAddCaseEntityArgs) objects[0];
        String cacheid = (String) objects[1];
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cacheid", cacheid);
            jsonObject.put("DataType", args.dataType);
            jsonObject.put("CopyUser", args.copyuser);
            jsonObject.put("HandleUser", args.handleuser);
            jsonObject.put("NodeId", args.nodeId);
            // A dataType of 0 sends EntityModel, and any other value sends CaseModel; the model
            // string that is not chosen is never read. If parsing fails, the exception is printed
            // and the body goes out without a model key.
            if (args.dataType == 0) {
                jsonObject.put("EntityModel", new JSONObject(args.entityModel));
            } else {
                jsonObject.put("CaseModel", new JSONObject(args.caseModel));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    @Override
    protected String makeUrl() {
        return "http://server.example:701/api/documents/addcase";
    }

    public String request(WorkflowEntityAddCaseEntityArgs args, String cacheid) {
        return handleResponseWithCheckVersion(requestJson(args, cacheid), new OnResponseCheckVersionListener<WorkflowEntityAddDocCaseEntity>() {
            @Override
            public void onError(int errorcode, String errorMessage) {

            }

            @Override
            public String onSuccess(String responseJson, WorkflowEntityAddDocCaseEntity entity) {
                return BaseResponseEntity.TAG_SUCCESS;
            }

            @Override
            public void onTimeout() {

            }
        });
    }
}
