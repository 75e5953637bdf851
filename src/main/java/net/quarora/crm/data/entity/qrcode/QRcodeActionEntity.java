/*
 * Asks the server what to do with a scanned code, sending the code text and whether it came from a
 * barcode or a QR code. It returns the server's JSON text as is, or an empty string when
 * requestJson gives null. The public constants give the numeric values for code, action and view
 * types.
 */
package net.quarora.crm.data.entity.qrcode;

import net.quarora.crm.data.entity.BaseResponseEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class QRcodeActionEntity extends BaseResponseEntity {
    public static final int CODETYPE_BARCODE = 1;
    public static final int CODETYPE_QRCODE = 2;
    public static final int ACTIONTYPE_NOTHING = 0;
    public static final int ACTIONTYPE_SIMPLEMESSAGE = 1;
    public static final int ACTIONTYPE_ENTITY = 2;
    public static final int VIEWTYPE_ADD = 1;
    public static final int VIEWTYPE_INFO = 2;
    public static final int VIEWTYPE_EDIT = 3;

    public class TempData {
        public String actiontype;
        public int codetype; //（必填，1、条码,2、二维码）
    }

    public String request(String code, int codeType) {
        String responseStr = requestJson(code, codeType);
        return responseStr == null ? "" : responseStr;
    }


    @Override
    protected String createArgs(Object... args) {
        String code = (String) args[0];
        int codeType = (Integer) args[1];

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Code", code);
            // CodeType should be CODETYPE_BARCODE (1) or CODETYPE_QRCODE (2); the value is sent
            // without any check.
            jsonObject.put("CodeType", codeType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    @Override
    protected String makeUrl() {
        return "http://server.example:701/api/QRCode/qrcodeaction";
    }

}
