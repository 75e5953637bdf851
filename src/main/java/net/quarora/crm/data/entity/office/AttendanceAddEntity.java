/*
 * Submits one attendance sign-in to the server as JSON. If the record has no image URL yet,
 * submitPhoto runs first. It uploads the record's stored file, writes the resulting URL into the
 * record and saves it locally. Only after that is the sign-in posted, because createArgs reads
 * that same image URL into the body.
 */
package net.quarora.crm.data.entity.office;

import android.text.TextUtils;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.AttendanceDALEx;
import net.quarora.crm.data.dalex.FileDALEx;
import net.quarora.crm.data.entity.BaseResponseEntity;
import net.quarora.crm.data.service.FileService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 考勤签到的请求方法
 *
 */
public class AttendanceAddEntity extends BaseResponseEntity{

    public String data;

    @Override
    protected String makeUrl() {
        return "http://server.example:701/api/attendance/sign";
    }

    @Override
    protected String createArgs(Object... args) {
        // The record must be the only positional argument, which matches request's call to
        // requestJson(attendance).
        AttendanceDALEx attendance = (AttendanceDALEx) args[0];
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("SignImg", attendance.getXwimage());
            jsonObject.put("cardtype", attendance.getCardtype());
            jsonObject.put("SignType", String.valueOf(attendance.getXwattendtype()));
            jsonObject.put("SignTime", attendance.getXwattendtime());
            // The location is kept as a JSON string and parsed again so it is sent as a nested
            // object. A malformed string throws JSONException, so SignMark is never added.
            jsonObject.put("Locations", new JSONObject(attendance.getLocation()));
            jsonObject.put("SignMark", attendance.getXwremark());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public String request(AttendanceDALEx attendance) {
        String code = null;
        // An empty image URL means the photo is not uploaded yet. A failed upload returns its
        // message, and the sign-in is then never sent.
        if (TextUtils.isEmpty(attendance.getXwimage())){
            code = submitPhoto(attendance);
            if (!BaseResponseEntity.TAG_SUCCESS.equals(code)){
                return code;
            }
        }
        return requestJson(attendance);
    }

    private String submitPhoto(AttendanceDALEx attendance) {
        FileDALEx fileDALEx = FileDALEx.get().queryById(attendance.getFileid());
        String code = FileService.newFileUpload(fileDALEx, "");
        if (BaseResponseEntity.TAG_SUCCESS.equals(code)) {
            // The file row is read again after the upload to get its URL. The record is then
            // saved, so a later request with this record skips the upload.
            attendance.setXwimage(FileDALEx.get().queryById(fileDALEx.getFileid()).getUrl());
            attendance.saveOrUpdate();
        } else {
            // Any non-success upload code is replaced by a localized upload-failure message.
            return CrmAppContext.getContext().getString(R.string.alert_uploadpicturefailed);
        }
        return BaseResponseEntity.TAG_SUCCESS;
    }
}
