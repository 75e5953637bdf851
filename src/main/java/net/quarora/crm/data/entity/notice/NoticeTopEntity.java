/*
 * Fetches the summary of pinned notices. request posts an empty body using the last account and
 * session, and returns the raw reply, or null on any exception. ResponseParam describes the
 * reply's shape: a pinned count, an unread count and an array of notices. fakeJson builds a
 * separate sample entity with six notices and serializes it with Gson into that same shape.
 */
package net.quarora.crm.data.entity.notice;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.NoticeDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeTopEntity extends ResponseEntity{

    /**
     * Wraps a notice id as xwnoticeid in a JSON body string.
     */
    private String createArgs(String xwNoticeId){
        JSONObject json = new JSONObject();
        try {
            json.put("xwnoticeid", xwNoticeId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public String request(){
        String response = null;
        try {
            String account = CrmAppContext.getInstance().getLastAccount();
            // The request body is an empty string, so no parameters are sent.
            String args = "";
            response = HttpUtil.interactPostWithServer("http://server.example:701/api/notice/getTopmostNoticesInfo", args, UUID.fromString(CrmAppContext.getInstance().getLastSession()), account, "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return response;
    }

    public ResponseParam response_params;

    /**
     * Gson maps these fields by name, so the JSON keys are topcount, unreadcount and noticeInfo.
     */
    public class ResponseParam implements Serializable{
        public int topcount;
        public int unreadcount;
        public NoticeDALEx[] noticeInfo;
    }

    /**
     * Builds its output on a new NoticeTopEntity rather than on this instance, so this object's
     * response_params is left untouched.
     */
    private String fakeJson(){
        NoticeTopEntity topEntity = new NoticeTopEntity();
        topEntity.response_params = new NoticeTopEntity.ResponseParam();
        List<String> headImgs = new ArrayList<>();
        headImgs.add("http://h.hiphotos.baidu.com/zhidao/wh%3D450%2C600/sign=bd67fe878ed4b31cf0699cbfb2e60b49/c9fcc3cec3fdfc0365cf067cd13f8794a5c226bb.jpg");
        headImgs.add("http://img2.imgtn.bdimg.com/it/u=1505105870,2208930786&fm=21&gp=0.jpg");
        headImgs.add("http://picture.youth.cn/dmzb/201305/W020130514542662922703.jpg");
        headImgs.add("http://img02.tooopen.com/images/20141231/sy_78327074576.jpg");
        headImgs.add("http://img0.imgtn.bdimg.com/it/u=3739894305,1601713903&fm=21&gp=0.jpg");
        headImgs.add("http://img2.imgtn.bdimg.com/it/u=1505105870,2208930786&fm=21&gp=0.jpg");

        // The unread count is fixed at 7, independent of the number of notices.
        topEntity.response_params.unreadcount = 7;
        // topcount follows the image list size, so adding an image changes the count and the array
        // length together; with six images, both are 6.
        topEntity.response_params.topcount = headImgs.size();
        NoticeDALEx[] noticeList = new NoticeDALEx[headImgs.size()];
        for(int i=0 ; i<headImgs.size() ; i++){
            NoticeDALEx noticeDALEx = new NoticeDALEx();
            // Each notice i gets placeholder id, title, time and description text carrying its
            // index, plus image i as its head image.
            noticeDALEx.setXwnoticeid("Xwnoticeid: " + i);
            noticeDALEx.setXwtitle("Xwtitle:这是我的标题 " + i);
            noticeDALEx.setXwsendtime("2016-10-12 12:11:1"+i);
            noticeDALEx.setXwcreatetime("Xwcreatetime: " + i);
            noticeDALEx.setXwheadimg(headImgs.get(i));
            noticeDALEx.setXwdescript("Xwdescript: " + i + "随着移动互联网时代的大潮，越来越多的App不光是需要和网络服务器进行数据传输和交互，也需要和其他" +
                    " App 进行数据传递。承担App与网络来进行传输和存储数据的一般是XML或者JSON。在移动互联网时代，XML和JSON很重要。");
            noticeList[i] = noticeDALEx;
        }
        topEntity.response_params.noticeInfo = noticeList;

        // Gson serializes the whole entity, nesting the notices under response_params.
        return new Gson().toJson(topEntity);
    }
}
