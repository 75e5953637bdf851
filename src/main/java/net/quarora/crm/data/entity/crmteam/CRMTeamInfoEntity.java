/*
 * Fetches a team message's detail and keeps a local HTML copy of each message under the current
 * account's folder. request posts the id with the saved session and passes the reply to
 * handleResponse, with this object as the listener. onSuccess walks the returned items: it deletes
 * the folder of any item flagged as deleted and writes index.html for any new one. Every folder
 * built from a server id is checked with isInsideDir first.
 */
package net.quarora.crm.data.entity.crmteam;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.corelib.util.CoreFileUtils;
import net.quarora.crm.corelib.util.CoreTimeUtils;
import net.quarora.crm.data.dalex.CRMTeamDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class CRMTeamInfoEntity extends ResponseEntity implements ResponseEntity.OnResponseListener {

    public CRMTeamDALEx[] response_params;

    public String request(String groupid) {
        String response = null;
        try {
            String args = createArgs(groupid);
            String account = CrmAppContext.getInstance().getLastAccount();
            // UUID.fromString throws on a session string that is not in UUID form; the catch below
            // then makes request return null.
            response = HttpUtil.interactPostWithServer("http://app-server.example:701/api/crmteam/getDetail", args, UUID.fromString(CrmAppContext.getInstance().getLastSession()), account, "");
            response = handleResponse(response, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    private String createArgs(String groupid) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("xwcrmteamid", groupid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    @Override
    public void onTimeout() {

    }

    @Override
    public void onSuccess(String response, ResponseEntity responseEntity) {
        CRMTeamInfoEntity entity = (CRMTeamInfoEntity) responseEntity;
        for (CRMTeamDALEx dalex : entity.response_params) {
            String path = CrmAppContext.CRMTEAMPATH + "/" + CrmAppContext.getInstance().getLastAccount() + "/" + dalex.getXwcrmteamid();
            File dir = new File(path);
            // Skips any id whose resolved folder would fall outside the account folder, for
            // example an id containing ../.
            if (!isInsideDir(new File(CrmAppContext.CRMTEAMPATH + "/" + CrmAppContext.getInstance().getLastAccount()), dir)) {
                continue;
            }
            if (dalex.getXwdelflag() > 0) {
                //如果被删除，就删除本地数据
                if (dir.exists()) {
                    CoreFileUtils.deleteFile(dir);
                }
            } else {
                //写html文件操作
                if (dir.exists()) {
                    // An existing folder counts as already written, so a changed item's page is
                    // not rewritten here.
                    continue;
                }
                String teamHtmlPath = CrmAppContext.CRMTEAMPATH + "/" + CrmAppContext.getInstance().getLastAccount() + "/" + dalex.getXwcrmteamid();
                File pathFile = new File(teamHtmlPath);
                if (!pathFile.exists()) {
                    writeHtmlFile(dalex);
                }
            }
        }
    }

    @Override
    public void onError(String errCode, String errMsg) {

    }

    private static boolean isInsideDir(File base, File target) {
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            // Compares canonical paths with a trailing separator so that a sibling sharing a
            // prefix does not pass. For example, base /data/a and target /data/ab compare /data/ab
            // against /data/a/, which fails. A target equal to the base itself also fails.
            return targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private void checkDirRoot(){
        String rootPath = CrmAppContext.CRMTEAMPATH;
        String filesDir = rootPath + "/" + CrmAppContext.getInstance().getLastAccount();
        File rootPathFile = new File(rootPath);
        if (!rootPathFile.exists()) {
            rootPathFile.mkdirs();
        }

        File filesPath = new File(filesDir);
        // Assets are copied only when the account folder is first created, so later changes to the
        // bundled notice files do not reach a folder that already exists.
        if(!filesPath.exists()){
            //为创建才拷贝
            filesPath.mkdirs();
            CoreFileUtils.CopyAssets(CrmAppContext.getContext(), "notice", filesDir+"/");
        }
    }

    protected void writeHtmlFile(CRMTeamDALEx data) {
        long st=System.currentTimeMillis();
        String rootPath = CrmAppContext.CRMTEAMPATH+"/"+CrmAppContext.getInstance().getLastAccount();
        checkDirRoot();
        System.out.println("checkDirRoot "+(System.currentTimeMillis()-st));
        String coverPath = rootPath + "/" + data.getXwcrmteamid() + "/index.html";
        String filesDir = rootPath + "/" + data.getXwcrmteamid();
        File filesPath = new File(filesDir);
        if (!isInsideDir(new File(rootPath), filesPath)) {
            return;
        }
        if (!filesPath.exists()) {
            filesPath.mkdirs();
        }
        String htmlStr = CoreFileUtils.readFromAsset(CrmAppContext.getContext(), "notice/index.html");
        Document doc = Jsoup.parse(htmlStr);
        // Jsoup's append parses its argument as HTML, so markup in the title or content becomes
        // real elements. A template missing any of these ids makes getElementById return null and
        // throw here.
        doc.getElementById("detailTitle").append(data.getXwtitle());
        doc.getElementById("updateTime").append(CoreTimeUtils.dateToFormat("yyyy-MM-dd HH:mm", data.getXwsendertime()));
        doc.getElementById("createName").append(data.getXwcreatorname());
        doc.getElementById("detailContent").append(data.getXwcontent() == null ? "" : data.getXwcontent());
        Elements elements = doc.select("img");
        for (int i = 0; i < elements.size(); i++) {
            Element element = elements.get(i);
            // Every image, including those from the content, points at a placeholder one level up,
            // in the account folder where checkDirRoot copies the assets. The photo download later
            // swaps in the real file, matching the image by its alt.
            element.attr("src", "../blank.png");
        }
        CoreFileUtils.writeFile(doc.html(), coverPath);
        System.out.println("writeHtml "+(System.currentTimeMillis()-st));
    }
}
