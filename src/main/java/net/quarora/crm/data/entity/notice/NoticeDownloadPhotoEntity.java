/*
 * Downloads one notice image into the current account's notice folder. It then rewrites that
 * notice's saved index.html so the matching img tags point at the local file. The paths are built
 * from the account and the notice id and are checked with isInside before anything is downloaded.
 * The returned status is null if a check fails or an exception occurs; otherwise it is the
 * download result.
 */
package net.quarora.crm.data.entity.notice;

import java.io.File;
import java.io.IOException;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.corelib.constant.Constant;
import net.quarora.crm.corelib.util.CoreFileUtils;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;
import net.quarora.crm.util.PhotoUtils;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import net.quarora.crm.data.entity.BaseResponseEntity;

public class NoticeDownloadPhotoEntity extends ResponseEntity{

	public String request(String xwnoticeId, String imageUrl){
		
		// The download URL comes from PhotoUtils.getThumPhoto with size argument 1000, while the
		// local file name uses the original imageUrl followed by _dat.
		String url = PhotoUtils.getThumPhoto(imageUrl, 1000);
		String status = null;
		try{
			String accountPath = Constant.NOTICEPATH + "/" +  CrmAppContext.getInstance().getLastAccount();
			String filePath = accountPath + "/" + xwnoticeId;
			String fileName = filePath + "/" + imageUrl + "_dat";
			// Both checks compare canonical paths, so a notice id or image name containing ".." or
			// separators that resolve outside the folder makes request return null without
			// downloading.
			if(!isInside(accountPath, filePath) || !isInside(filePath, fileName)){
				return status;
			}
			status = HttpUtil.downloadFile(url, filePath, fileName, null);
			if(BaseResponseEntity.TAG_SUCCESS.equals(status)){
				// 把公告页面中对应图片的地址替换为本地文件
				String htmlPath = Constant.NOTICEPATH + "/" +  CrmAppContext.getInstance().getLastAccount() + "/" + xwnoticeId + "/index.html";
				String html = CoreFileUtils.readFromFile(htmlPath);
				Document doc = Jsoup.parse(html);
				Elements imgs = doc.getElementsByTag("img");
				for (Element img : imgs) {
					// Images are matched by their alt attribute equal to imageUrl, and their src
					// is replaced with the local file path.
					String src = img.attr("alt");
					if(src.equals(imageUrl)){
						img.attr("src", fileName);
					}
				}
				CoreFileUtils.writeFile(doc.html(), htmlPath);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return status;
	}

	private static boolean isInside(String base, String path) throws IOException {
		String basePath = new File(base).getCanonicalPath();
		String targetPath = new File(path).getCanonicalPath();
		// Adding the separator stops a sibling folder from passing the check. For example, base
		// /n/u and path /n/u2/x gives "/n/u2/x".startsWith("/n/u/"), which is false. A path equal
		// to the base also fails.
		return targetPath.startsWith(basePath + File.separator);
	}
}
