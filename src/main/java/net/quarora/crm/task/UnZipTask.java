/*
 * Extracts zip archives into a directory, either in the background from a file path or directly
 * from an app asset. doInBackground takes the zip path and target directory from params and runs
 * unZipAndInstall; on any exception it returns false, which makes onPostExecute call the
 * doUnZipFailed hook. unZipAndInstall sends each ZipFile entry through unzipEntry, while
 * unZipFromAsset streams entries from a ZipInputStream. Both paths resolve each entry against the
 * output directory and pass it to checkInsideDir, which throws when the entry's canonical path
 * leaves that directory.
 */
package net.quarora.crm.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import net.quarora.crm.corelib.util.CoreFileUtils;

public class UnZipTask extends AsyncTask<String, Integer, Boolean> {
    Context context;

    public UnZipTask(Context context) {
        this.context = context;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            // Needs at least two params: params[0] is the zip path and params[1] the target
            // directory. With fewer, the index throws and the task returns false.
            String zipPath = params[0];
            String targetPath = params[1];
            unZipAndInstall(context, zipPath, targetPath);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (!result) {
            doUnZipFailed();
        }
    }


    /**
     * 解压asset里的压缩文件
     *
     * @param context
     * @param assetName
     * @param outputDirectory
     * @param isReWrite
     * @throws IOException
     */
    public static void unZipFromAsset(Context context, String assetName, String outputDirectory, boolean isReWrite) throws IOException {

        // 创建解压目标目录
        File file = new File(outputDirectory);
        // 如果目标目录不存在，则创建
        if (!file.exists()) {
            file.mkdirs();
        }

        // 打开压缩文件
        InputStream inputStream = context.getAssets().open(assetName);
        // Closing the ZipInputStream in the outer finally also closes the asset stream it wraps.
        ZipInputStream zipInputStream = new ZipInputStream(inputStream);
        try {
        // 读取一个进入点
        ZipEntry zipEntry = zipInputStream.getNextEntry();
        // 使用1Mbuffer
        byte[] buffer = new byte[1024 * 1024];
        // 如果进入点为空说明已经遍历完所有压缩包中文件和目录
        while (zipEntry != null) {
            // 如果是一个目录
            if (zipEntry.isDirectory()) {

                // 解压至文件夹
                File f = new File(outputDirectory + File.separator + zipEntry.getName());
                // The check runs before mkdir. An entry such as "../x" under "/data/out" resolves
                // to "/data/x" and throws before anything is created.
                checkInsideDir(new File(outputDirectory + File.separator), f, zipEntry.getName());
                // Without isReWrite, existing directories and files are left as they are. For a
                // skipped file, its bytes are never read, and getNextEntry moves past them.
                if (isReWrite || !f.exists()) {
                    f.mkdir();
                }

            } else {
                // 解压成文件
                File f = new File(outputDirectory + File.separator + zipEntry.getName());
                checkInsideDir(new File(outputDirectory + File.separator), f, zipEntry.getName());
                // 如果文件不存在，或者支持文件覆盖
                if (isReWrite || !f.exists()) {
                    // 创建文件
                    f.getParentFile().mkdirs();
                    // If the file already exists (the rewrite case), createNewFile does nothing.
                    // The FileOutputStream below then truncates the file before writing.
                    f.createNewFile();
                    // 将解压的内容写到创建的文件中
                    FileOutputStream fos = new FileOutputStream(f);
                    try {
                    int length = 0;
                    // read returns only the current entry's bytes and -1 at its end, so each file
                    // gets exactly its own content.
                    while ((length = zipInputStream.read(buffer)) > 0) {
                        fos.write(buffer, 0, length);
                    }
                    } finally {
                    // 关闭流
                    fos.close();
                    }
                }
            }
            // 定位到下一个文件入口
            zipEntry = zipInputStream.getNextEntry();
        }
        } finally {
        zipInputStream.close();
        }

    }


    /**
     * @param context       Context
     * @param zipFileString name of zip file
     * @param outPutDir     name of output direction
     * @throws Exception
     * @brief unzip a zip file to a direction
     */
    public static void unZipAndInstall(Context context, String zipFileString, String outPutDir) throws Exception {
        File zipFile = new File(zipFileString);
        try {
            ZipFile zipfile = new ZipFile(zipFile);
            try {
            for (Enumeration entries = zipfile.entries(); entries.hasMoreElements(); ) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                try {
                    unzipEntry(zipfile, entry, outPutDir);
                } catch (Exception e) {
                    // The first failing entry stops the whole extraction; the finally still closes
                    // the archive.
                    throw e;
                }
            }
            } finally {
                zipfile.close();
            }
        } catch (Exception e) {
            // Logged and rethrown, so doInBackground sees the failure and returns false.
            Log.e("uzip", "Error while extracting file " + zipFile, e);
            throw e;
        }
    }


    /**
     * @param zipfile:zip file
     * @param entry:      it's each entry in zip file
     * @param outputDir:  output director
     * @throws IOException
     * @brief unzip each entry
     */
    private static void unzipEntry(ZipFile zipfile, ZipEntry entry, String outputDir) throws IOException {

        File outputFile = new File(outputDir, entry.getName());
        // The base is the output directory itself; the check precedes any directory creation or
        // file write.
        checkInsideDir(new File(outputDir, ""), outputFile, entry.getName());
        if (entry.isDirectory()) {
            createDir(outputFile);
            return;
        }
        // Parent directories are created here because an archive may list a file without a
        // separate entry for its directory.
        if (!outputFile.getParentFile().exists()) {
            createDir(outputFile.getParentFile());
        }

        // The nested finally blocks close the output stream first and the input stream after, even
        // when the copy throws.
        BufferedInputStream inputStream = new BufferedInputStream(zipfile.getInputStream(entry));
        try {
        BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(outputFile));
        try {
            CoreFileUtils.Copy(inputStream, outputStream);
        } finally {
            outputStream.close();
        }
        } finally {
            inputStream.close();
        }
    }

    private static void checkInsideDir(File dir, File target, String entryName) throws IOException {
        String dirPath = dir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        // The trailing separator stops "/out" from accepting "/outside/x". The equals test lets an
        // entry that resolves to the directory itself, such as "./", pass.
        String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
        if (!targetPath.equals(dirPath) && !targetPath.startsWith(prefix)) {
            throw new IOException("Zip entry is outside of the target dir: " + entryName);
        }
    }

    private static void createDir(File dir) {
        if (dir.exists()) {
            return;
        }
        // Failure to create a directory raises a RuntimeException. unZipAndInstall's catch logs it
        // and rethrows it like any other error.
        if (!dir.mkdirs()) {
            throw new RuntimeException("Can not create dir " + dir);
        }
    }


    /**
     * Called on the main thread after a failed extraction; empty here, so a subclass overrides it
     * to react.
     */
    public void doUnZipFailed() {

    }

}
