/*
 * Builds local paths for cached photos and signed request URLs for detail and thumbnail images. It
 * also compresses a source image into the local photo folder and records the result as a
 * FileDALEx. Each URL uses only the last path segment of the given path, the current Unix time in
 * seconds and a size or type value. It ends with an MD5 signature over that path-and-query text
 * plus a fixed suffix.
 */
package net.quarora.crm.util;

import java.io.File;
import java.io.IOException;

import net.quarora.crm.corelib.constant.Constant;
import net.quarora.crm.corelib.util.CoreMD5Util;
import net.quarora.crm.corelib.util.CorePhotoUtils;
import net.quarora.crm.data.dalex.FileDALEx;

public class PhotoUtils {


    public static String getPhotoPath(String fileKey){
        // For example, the key "abc" gives the base path followed by "/abc.dat".
        return getBasePath()+"/"+fileKey+".dat";
    }

    public static String getBasePath() {
        return Constant.IMAGEPATH;
    }

    public static String getDetailPhoto(String path,int width){
        // Only the text after the last "/" is kept, so "a/b/img.jpg" yields "img.jpg" and a path
        // without "/" is used whole.
        String im = path.split("/")[path.split("/").length-1];
        long x = System.currentTimeMillis()/1000;
        String s = String.format("/b/%s?ts=%d&ex=%d", im,x,width);
        String finalUrl = "http://photos.example:701"+s+"&si=";
        // The signature covers only the path and query in s, not the host, so any change to the
        // name, time or width gives a different si.
        String si = CoreMD5Util.stringToMD5(s+"SIGN_SALT_PLACEHOLDER");
        finalUrl+=si;
        return finalUrl;
    }

    public static String getDetailPhoto(String path){
        String im = path.split("/")[path.split("/").length-1];
        long x = System.currentTimeMillis()/1000;
        // Same as the overload above, with the width fixed at 300.
        String s = String.format("/b/%s?ts=%d&ex=%d", im,x,300);
        String finalUrl = "http://photos.example:701"+s+"&si=";
        String si = CoreMD5Util.stringToMD5(s+"SIGN_SALT_PLACEHOLDER");
        finalUrl+=si;
        return finalUrl;
    }

    public static String getThumPhoto(String path,int type){
        String im = path.split("/")[path.split("/").length-1];
        long x = System.currentTimeMillis()/1000;
        // Thumbnails use the "/bs/" path, pass the type as sc and fix ex at 300.
        String s = String.format("/bs/%s?ts=%d&sc=%d&ex=%d", im,x,type,300);
        String finalUrl = "http://photos.example:701"+s+"&si=";
        String si = CoreMD5Util.stringToMD5(s+"SIGN_SALT_PLACEHOLDER");
        finalUrl+=si;
        return finalUrl;
    }

    public static FileDALEx makeCompressFile(String path, String photoKey) {
        // Uses a default quality of 80.
        return makeCompressFile(path, photoKey, 80);
    }

    public static FileDALEx makeCompressFile(String path, String photoKey, int q){
        File src = new File(path);
        // Returns null when the source file does not exist.
        if (null == src || !src.exists()) {
            return null;
        }
        File f = new File(PhotoUtils.getBasePath());
        if (!f.exists()) {
            // If the folder cannot be created, there is nowhere to write, so null is returned.
            if (!f.mkdirs() || !f.isDirectory()) {
                return null;
            }
        }
        String compressPath = PhotoUtils.getPhotoPath(photoKey);
        File file = new File(compressPath);
        if (!file.exists()){
            try {
                // A failure to pre-create the file is only logged, and compression is still
                // attempted.
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        FileDALEx fileDALEx = null;
        try {
            CorePhotoUtils.compressBitmapToFile(path, compressPath, q);
            // The record is created only if compression did not throw. Otherwise null is returned.
            fileDALEx = FileDALEx.get().createFileDALEx(photoKey, compressPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileDALEx;
    }
}
