/*
 * Loads the company's department list and saves it into the local department table. request posts
 * an empty JSON body. On success, handleResponse's callback saves the parsed response_params, and
 * the overridden onSuccess does the same save.
 */
package net.quarora.crm.data.entity.office;

import net.quarora.crm.data.dalex.DepartmentDALEx;
import net.quarora.crm.data.entity.ResponseEntity;

public class CompanyDepartmentListEntity extends ResponseEntity<CompanyDepartmentListEntity> {

    public DepartmentDALEx[] response_params;

    @Override
    protected String makeUrl() {
        return "http://server.example:701/api/office/CompanyDepartmentList";
    }

    @Override
    protected String createArgs(Object[] args) {
        return "{}";
    }

    /**
     * 获取部门列表
     */
    public String request() {
        String response = null;
        try {
            // An empty argument array is enough because createArgs ignores its arguments and
            // always sends an empty object.
            response = requestString(new Object[0]);
            return handleResponse(response, new OnResponseListener() {
                @Override
                public void onSuccess(String response, ResponseEntity entity) {
                    CompanyDepartmentListEntity departmentsEntity = (CompanyDepartmentListEntity) entity;
                    DepartmentDALEx.get().saveOrUpdate(departmentsEntity.response_params);

                }

                @Override
                public void onError(String errorcode, String errormsg) {

                }

                @Override
                public void onTimeout() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception. It returns the raw reply, or null if requestString
        // itself threw.
        return response;
    }

    @Override
    public void onSuccess(CompanyDepartmentListEntity entity) throws Exception {
        DepartmentDALEx.get().saveOrUpdate(entity.response_params);
    }

}
