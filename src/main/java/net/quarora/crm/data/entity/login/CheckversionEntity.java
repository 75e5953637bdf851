/*
 * Asks the server about client builds and versions: request sends the current build and version
 * numbers, always with the Android client type, through the inherited requestJson and
 * handleResponseWithOutCheckVersion helpers. On success it copies the parsed reply's data into
 * this instance. createArgs reads its three values in the order request passes them.
 */
package net.quarora.crm.data.entity.login;

import java.util.Iterator;
import java.util.List;

import net.quarora.crm.data.entity.BaseResponseEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckversionEntity extends BaseResponseEntity {

    public ResponseParams data;

    public static int ClientType_IOS = 1;
    public static int ClientType_Android = 2;

    /**
     * Returns whatever handleResponseWithOutCheckVersion returns; data changes only when the
     * success callback runs.
     */
    public String request(int buildno,int versionno) {
        return handleResponseWithOutCheckVersion(requestJson(buildno,versionno, ClientType_Android), new OnResponseListener<CheckversionEntity>() {

            @Override
            public void onSuccess(String responseInfo, CheckversionEntity result) {
                data = result.data;
            }

            @Override
            public void onError(int code, String responseInfo) {

            }

            @Override
            public void onTimeout() {

            }
        });
    }

    @Override
    protected String makeUrl() {
        return "http://crm.example:701/api/account/updatesoftware";
    }

    @Override
    protected String createArgs(Object... args) {
        // args must be build number, version number and client type in that order, each a boxed
        // Integer; a null or non-Integer value makes the cast throw.
        int buildno = (int)args[0];
        int versionno = (int)args[1];
        int clienttype = (int)args[2];
        JSONObject jobject = new JSONObject();
        try {
            jobject.put("BuildNo",buildno);
            jobject.put("VersionNo",versionno);
            jobject.put("ClientType",clienttype);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jobject.toString();
    }

    public class ResponseParams {
        public int buildno;
        public int versionno;
        public int clienttype;
        public String clienttypename;
        public String versionname;
        public boolean enforceupdate;
        public List<String> remarks;
        public String updateurl;
        public int versionstatus;
        public String recid;

        /**
         * Appends a newline after every entry, so remarks "a" and "b" give "a\nb\n"; a null list
         * gives an empty string.
         */
        public String getRemark() {
            StringBuilder sb = new StringBuilder();
            if (remarks != null) {
                Iterator<String> iterator = remarks.iterator();
                while (iterator.hasNext()) {
                    sb.append(iterator.next() + "\n");
                }
            }

            return sb.toString();
        }
    }
}
