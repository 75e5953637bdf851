/*
 * Posts an empty argument string to the draft list endpoint and returns the raw reply text. It
 * signs the request with the last account and last session taken from CrmAppContext.
 * response_params is only a holder for a draft list that callers set and read themselves.
 */
package net.quarora.crm.data.entity.draft;

import java.util.List;
import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.data.model.draft.Draft;
import net.quarora.crm.util.HttpUtil;

public class DraftListEntiry extends ResponseEntity{
    
    private List<Draft> response_params;
    
    public String request(){
        // Stays null when the stored session is not a valid UUID or the post throws, so a null
        // return means the call failed.
        String result = null;
        String url = "http://crm.example:701/api/draft/list";
        String args = "";
        String xwp = "";
        try {
            String xwa = CrmAppContext.getInstance().getLastAccount();
            result = HttpUtil.interactPostWithServer(url, args, UUID.fromString(CrmAppContext.getInstance().getLastSession()), xwa, xwp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public List<Draft> getResponseParams() {
        return response_params;
    }

    public void setResponseParams(List<Draft> response_params) {
        this.response_params = response_params;
    }
    
}
