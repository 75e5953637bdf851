/*
 * Downloads one full-size team photo into the team's local folder and points the cached index.html
 * at it. The file is saved as the photo id plus _dat. Every img whose alt equals the photo id gets
 * that file name as its src, which replaces the placeholder written when the page was created.
 */
package net.quarora.crm.data.entity.crmteam;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.corelib.util.CoreFileUtils;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;
import net.quarora.crm.util.PhotoUtils;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import net.quarora.crm.data.entity.BaseResponseEntity;

public class CRMTeamDownloadPhotoEntity extends ResponseEntity {

    public String request(String groupid,String photoId) {
        String fileId = PhotoUtils.getDetailPhoto(photoId, 1000);
        String response = null;
        try {
            String filePath = CrmAppContext.CRMTEAMPATH + "/" + CrmAppContext.getInstance().getLastAccount() + "/" + groupid;
            response = HttpUtil.downloadFile(fileId, filePath, filePath + "/" + photoId + "_dat", null);
            if (BaseResponseEntity.TAG_SUCCESS.equals(response)) {
                String path = CrmAppContext.CRMTEAMPATH + "/" + CrmAppContext.getInstance().getLastAccount() + "/" + groupid + "/index.html";
                String htmlStr = CoreFileUtils.readFromFile(path);
                Document document = Jsoup.parse(htmlStr);
                Elements elements = document.getElementsByTag("img");
                for (Element element : elements) {
                    if (element.attr("alt").equals(photoId)) {
                        element.attr("src", photoId + "_dat");
                    }
                }
                CoreFileUtils.writeFile(document.html(),path);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns the download result unchanged. It is null when an exception comes before
        // downloadFile returns, and it is TAG_SUCCESS even if rewriting the HTML fails afterwards.
        return response;
    }
}
