/*
 * Keeps one row per local file to be uploaded. createFileDALEx reads the file's name, size and
 * bytes to derive its extension, guessed MIME type, chunk count and MD5, then saves the row under
 * fileid. The DAO from get() answers lookups by fileid (the primary key) or by stored filename.
 * url and the chunk fields have setters so a row can be updated after upload.
 */
package net.quarora.crm.data.dalex;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.util.List;

import net.quarora.crm.corelib.store.orm.SqliteBaseDALEx;
import net.quarora.crm.corelib.store.orm.annotation.DatabaseField;
import net.quarora.crm.corelib.store.orm.annotation.SqliteDao;

/**
 * 本地文件记录：上传前按文件建立（分片大小、片数、md5），上传成功后 url 为服务端返回的文件地址
 */
public class FileDALEx extends SqliteBaseDALEx {

	private static final long serialVersionUID = 1L;

	// 每片的最大长度，与 FileService 的分片一致
	public static final int CHUNK_SIZE = 307200;

	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR, primaryKey = true)
	private String fileid;
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String filename;// fileid.扩展名
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String path;
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String fileType;
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String contenttype;
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String md5;
	@DatabaseField(Type = DatabaseField.FieldType.INT)
	private long length;
	@DatabaseField(Type = DatabaseField.FieldType.INT)
	private int chunksize;
	@DatabaseField(Type = DatabaseField.FieldType.INT)
	private int chunktotal;
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String url;

	private List<String> uploadchunks;

	public static FileDALEx get() {
		return SqliteDao.getDao(FileDALEx.class, true);
	}

	/**
	 * 文件名去掉扩展名，如 "a1b2.amr" 得 "a1b2"
	 */
	public static String cropFileName(String fileName) {
		int dot = fileName.lastIndexOf('.');
		// The test is dot > 0, not >= 0, so a name whose only dot comes first, such as ".amr", is
		// returned whole, as is a name without a dot.
		return dot > 0 ? fileName.substring(0, dot) : fileName;
	}

	/**
	 * Records the local file at path under fileid and returns the saved record; null when the file
	 * does not exist.
	 */
	public FileDALEx createFileDALEx(String fileid, String path) {
		File file = new File(path);
		if (!file.exists()) {
			return null;
		}
		FileDALEx dalex = new FileDALEx();
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		dalex.fileid = fileid;
		dalex.path = path;
		// Takes what follows the last dot, so "a.tar.gz" gives "gz"; with no dot the type is empty
		// and fileid "f1" yields filename "f1.".
		dalex.fileType = dot >= 0 ? name.substring(dot + 1) : "";
		dalex.filename = fileid + "." + dalex.fileType;
		dalex.contenttype = URLConnection.guessContentTypeFromName(name);
		dalex.length = file.length();
		dalex.chunksize = CHUNK_SIZE;
		// Ceiling division: 700000 bytes gives (700000 + 307199) / 307200 = 3 chunks, the last one
		// partial; an empty file gives 0.
		dalex.chunktotal = (int) ((dalex.length + CHUNK_SIZE - 1) / CHUNK_SIZE);
		dalex.md5 = md5(file);
		dalex.saveOrUpdate();
		return dalex;
	}

	/**
	 * Streams the file through MD5 in 8 KB reads; any exception prints its stack trace and yields
	 * an empty string instead of propagating.
	 */
	private static String md5(File file) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			InputStream in = new FileInputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) != -1) {
					digest.update(buffer, 0, read);
				}
			} finally {
				in.close();
			}
			// Signum 1 reads the 16 digest bytes as unsigned, and %032x zero-pads so a hash with
			// leading zero bytes still has 32 hex digits.
			return String.format("%032x", new BigInteger(1, digest.digest()));
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public FileDALEx queryById(String fileid) {
		return findById(fileid);
	}

	public FileDALEx queryByFilename(String filename) {
		return findOne("select * from " + TABLE_NAME + " where filename=?", new String[] { filename });
	}

	public File getFile(FileDALEx dalex) {
		return new File(dalex.getPath());
	}

	public boolean isFileExists(FileDALEx dalex) {
		return dalex.getPath() != null && new File(dalex.getPath()).exists();
	}

	public String getFileid() {
		return fileid;
	}

	public String getPath() {
		return path;
	}

	public String getFileType() {
		return fileType;
	}

	public String getContenttype() {
		return contenttype;
	}

	public String getMd5() {
		return md5;
	}

	public long getLength() {
		return length;
	}

	public int getChunksize() {
		return chunksize;
	}

	public void setChunksize(int chunksize) {
		this.chunksize = chunksize;
	}

	public int getChunktotal() {
		return chunktotal;
	}

	public void setChunktotal(int chunktotal) {
		this.chunktotal = chunktotal;
	}

	public List<String> getUploadchunks() {
		return uploadchunks;
	}

	public void setUploadchunks(List<String> uploadchunks) {
		this.uploadchunks = uploadchunks;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
