/*
 * Fetches the manager list with a GET, using the last account and session id. It prints the raw
 * reply and returns it unparsed. response_params describes the expected shape, but request does
 * not fill it.
 */
package net.quarora.crm.data.entity.office;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

public class ManagersEntity extends ResponseEntity {
    /**
     * 获得管理员列表
     */
    public String request() {
        String json = null;
        try {
            String account = CrmAppContext.getInstance().getLastAccount();
            // UUID.fromString throws on a missing or malformed stored session. That exception is
            // caught, and request returns null.
            json = HttpUtil.interactGetWithServer(
                    "http://server.example:701/api/office/Managers",
                    UUID.fromString(CrmAppContext.getInstance()
                            .getLastSession()), account, "");
            System.out.println(json);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return json;
    }

    public ResponseParams[] response_params;

    public class ResponseParams {

        public int usernumber;
        public String username;
        public String logourl;

    }

}
