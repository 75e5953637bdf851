/*
 * Downloads a voice clip by file id into the voice folder. It returns HttpUtil.downloadFile's
 * result, or null when the target path would leave that folder or any exception is thrown. request
 * builds the target path and the download URL from the same id, checks the path, then downloads.
 */
package net.quarora.crm.data.entity.chatmessage;

import java.io.File;
import java.io.IOException;

import net.quarora.crm.corelib.constant.Constant;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

public class VoiceDownloadEntity extends ResponseEntity {

    public String request(String soundfileid){
        String url = getUrl(soundfileid);
        String filepath = null;
        try {
            filepath = Constant.VOICEPATH;
            // An id containing "amr" is used as the file name unchanged; any other id gets ".amr"
            // added. "abc" becomes VOICEPATH/abc.amr.
            String targetpath = soundfileid.contains("amr") ? filepath + "/"+soundfileid : filepath + "/"+soundfileid + ".amr";
            // Canonical paths resolve "..", so an id like "../x" that lands outside the folder is
            // rejected.
            if (!isWithinFolder(filepath, targetpath)) {
                return null;
            }
            return HttpUtil.downloadFile(url, filepath, targetpath, null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static boolean isWithinFolder(String folder, String path) throws IOException {
        String base = new File(folder + "/").getCanonicalPath();
        // The trailing separator stops a sibling folder that shares the name prefix, such as
        // "voice2" next to "voice", from passing the prefix test.
        if (!base.endsWith(File.separator)) {
            base += File.separator;
        }
        return new File(path).getCanonicalPath().startsWith(base);
    }

    private String getUrl(String soundfileid){
        // For an id containing "amr", only the part before the first dot is sent, so "abc.amr"
        // asks for "abc".
        return "http://chatserver.example:701/api/fileservice/read?fileid="+(soundfileid.contains("amr")? soundfileid.split("\\.")[0]: soundfileid);
    }
}
