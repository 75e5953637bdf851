/*
 * Builds a request for a case's next workflow node: createArgs sends the case id as CaseId. The
 * nested classes are non-static inner classes, so each instance needs an enclosing
 * WorkflowNextNodeEntity. No method in this class fills data.
 */
package net.quarora.crm.data.entity.workflow;

import java.util.List;

import net.quarora.crm.data.dalex.ContactDALExNew;
import net.quarora.crm.data.entity.BaseResponseEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkflowNextNodeEntity extends BaseResponseEntity {
    public TempData data;

    /**
     * Non-static, so creating one outside an instance method requires an existing
     * WorkflowNextNodeEntity.
     */
    public class TempData {
        public List<NodeModel> node;
        public List<ContactDALExNew> user;
    }

    /**
     * steptypeid is a String here, while the NodeInfo holders in the pre-audit classes declare it
     * as int.
     */
    public class NodeModel {
        public String nodeid;
        public int allowmulti;
        public int flowtype;
        public int auditnum;
        public int nodetype;
        public String nodename;
        public String steptypeid;
        public int stoped;
        public int nodenum;
    }

    public class ColumnConfig{
        public List<ConfigModel> config;
    }
    public class ConfigModel{
        public List<FieldModel> fields;
        public String entityId;
    }
    public class FieldModel{
        public String fieldId;
        public int isRequired;
    }
    @Override
    protected String createArgs(Object... objects) {
        // Only the first argument is read; any extra ones are ignored.
        String _caseid = (String) objects[0];
        JSONObject obj = new JSONObject();
        try {
            obj.put("CaseId", _caseid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    @Override
    protected String makeUrl() {
        return "http://api-server.example:701/api/workflow/nextnodedata";
    }
}
