/*
 * Uploads locally recorded files to the server in fixed chunks of 307200 bytes, blocking the
 * calling thread. uploadFile is the usual path: fileQuery sends the file's metadata, copies the
 * server's chunk size, chunk total, uploaded chunks and url into the record and saves it. If a url
 * is already present the upload is skipped; otherwise fileUpload reads the file chunk by chunk and
 * posts each chunk. newFileUpload is a second chunk loop for another endpoint, keyed by a
 * caller-given UUID. Success is judged by a non-empty url on the record afterwards.
 */
package net.quarora.crm.data.service;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.FileDALEx;
import net.quarora.crm.data.entity.BaseResponseEntity;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 所有的接口均是同步的，限定在异步线程中使用
 *
 */
public class FileService {

	// 每片的最大长度
	private static final int CHUNK_MAX_LENGTH = 307200;

	/**
	 * Gson targets; response_params takes the file record the server sends back.
	 */
	class FileQueryResponse extends ResponseEntity {
		FileDALEx response_params;
	}
	
	class FileUploadResponse extends ResponseEntity {
		FileDALEx response_params;
	}

	/**
							client								server
		1.UUID
		2.MD5
		3.fileName
		4.contenttype
		5.length
		6.chunksize		-->		file query		-->		file upload		-->		uploadchunks
																				chunksize
																				chunktotal
																				url
																				
		
	 */

	public static String newFileUpload(FileDALEx filedalex,String getUUID){

		// A missing file ends the call with null before any network work.
		File mfile = FileDALEx.get().getFile(filedalex);
		if (!mfile.exists()) {
			System.out.println("文件已经不存在");
			return null;
		}
		try {
			String account = CrmAppContext.getInstance().getLastToken();
			
			//最后一片的长度
			long finallenth = filedalex.getLength() - ((long)(CHUNK_MAX_LENGTH * (filedalex.getChunktotal()-1)));
			
			
			// The stream is read in order, so chunk i starts where chunk i-1 ended.
			FileInputStream fis = new FileInputStream(mfile);
			try {
			int count = 0;
			for (int i = 0; i < filedalex.getChunktotal(); i++) {
				int module = CHUNK_MAX_LENGTH;
				
				//最后一片
				if(i == filedalex.getChunktotal()-1){
					if(finallenth != CHUNK_MAX_LENGTH)
						module = (int) finallenth; 
				}
				byte[] data = new byte[module];
				
				++count;

				fis.read(data);
				
				System.out.println("fileUpload buffersize = "+data.length);
				String url = "http://crm-server.example:701/api/fileservice/uploadchunk";

				// Chunk indexes sent here start at 0 (count-1), unlike fileUpload, which sends
				// 1-based counts.
				String response = HttpUtil.interactUploadWithServer(url, data, getUUID, count-1, filedalex, account);
				
				System.out.println("fileUpload response : \n" + response);
				JSONObject json_obj = new JSONObject(response);
				// "data" is read before error_code; if it is absent a JSONException ends the
				// method with null.
				String url_ = json_obj.getString("data");
				if(json_obj.getInt("error_code") != BaseResponseEntity.Code_Sucess){
					// On a server error the url is cleared and saved, so the final check returns
					// null.
					filedalex.setUrl("");
					filedalex.saveOrUpdate();
					break;
				}
					
				filedalex.setUrl(url_);
				filedalex.saveOrUpdate();
				
			}
			} finally {
				fis.close();
			}
			if(filedalex.getUrl()!=null&&!filedalex.getUrl().equals("")){
				return BaseResponseEntity.TAG_SUCCESS;
			}else{
				return null;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
		
	}
	/**
	 * @param filedalex 本地file对象
	 */
	public static String fileUpload(FileDALEx filedalex) {
		File mfile = FileDALEx.get().getFile(filedalex);
		if (!mfile.exists()) {
			System.out.println("文件已经不存在");
			return null;
		}
		try {
		    // The session id here is sent with each chunk; fileQuery parses the same value as a
		    // UUID.
		    String sessionID = CrmAppContext.getInstance().getLastSession();
			
		    String publicinfo = CrmAppContext.getInstance().getLastAccount();
			//最后一片的长度
			long finallenth = filedalex.getLength() - ((long)(CHUNK_MAX_LENGTH * (filedalex.getChunktotal()-1)));
			
			
			List<String> uploadchunks = new ArrayList<String>();
			
			FileInputStream fis = new FileInputStream(mfile);
			try {
			int count = 0;
			for (int i = 0; i < filedalex.getChunktotal(); i++) {
				int module = CHUNK_MAX_LENGTH;
				
				//最后一片
				if(i == filedalex.getChunktotal()-1){
					if(finallenth != CHUNK_MAX_LENGTH)
						module = (int) finallenth; 
				}
				byte[] data = new byte[module];
				
				++count;
				// Start offsets are 1-based and ranges are inclusive. For 700000 bytes the three
				// ranges are 1-307200, 307201-614400 and 614401-700000.
				int start = (count - 1) * CHUNK_MAX_LENGTH + 1;
				String rangeStr;
				if (filedalex.getLength() < count * module) {
					// 最后一片
					rangeStr = start + "-" + filedalex.getLength();
				} else {
					// 中间片
					rangeStr = start + "-" + (start + module - 1);
				}
				
				fis.read(data);
				
				System.out.println("data buffer = "+data.length);
				String url = "http://crm-server.example:701/api/file/upload";
				
				String response = HttpUtil.interactUploadWithServer(url, data, rangeStr, count, filedalex, sessionID, publicinfo);
				
				System.out.println("fileUpload response : \n" + response);
				
				
				FileUploadResponse fres = new Gson().fromJson(response, FileUploadResponse.class);
				// Any error_code in the parsed reply stops the loop, leaving the chunks before it
				// recorded.
				if (response == null || fres.error_code != null) {
					break;
				}
				// Records the 1-based number of each accepted chunk and saves after every chunk,
				// so progress is stored even if a later chunk fails.
				uploadchunks.add(count+"");
				
				filedalex.setUploadchunks(uploadchunks);
				// The url is overwritten by each accepted chunk; the check after the loop uses
				// whatever the last one set.
				filedalex.setUrl(fres.response_params.getUrl());
				filedalex.saveOrUpdate();
				
			}
			} finally {
				fis.close();
			}
			if(filedalex.getUrl()!=null&&!filedalex.getUrl().equals("")){
				return BaseResponseEntity.TAG_SUCCESS;
			}else{
				return null;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
		
	}

	/**
	 * @param fileDALEx filedalex 本地file对象
	 */
	public static String fileQuery(FileDALEx fileDALEx){
		// Result: null on an exception or null reply, "" on an empty reply, the server's error_msg
		// on error, TAG_SUCCESS otherwise.
		String response = null;
		
//		 {"fileobj":{"fileid":"xxxxx", "md5":xxxx, "filename":xxxx, 
//		 	"length":xxx, "contenttype":xxx, "chunksize":xxx}
//		 }
		
		String args = createFileQueryArgs(fileDALEx.getFileid(),
									fileDALEx.getMd5(),
									fileDALEx.getFileid() + "." + fileDALEx.getFileType(),
									fileDALEx.getLength(),
									fileDALEx.getContenttype(),
									fileDALEx.getChunksize() );
	
		try {
			String publicinfo = CrmAppContext.getInstance().getLastAccount();
			// The session string must parse as a UUID; if it does not, the exception is caught and
			// null is returned.
			response = HttpUtil.interactPostWithServer(
								"http://crm-server.example:701/api/file/query",
								args,
								UUID.fromString(CrmAppContext.getInstance().getLastSession()),
								publicinfo,
								"");
			
			if (response != null && !response.equals("")) {
				FileQueryResponse fres = new Gson().fromJson(response, FileQueryResponse.class);
				if (fres.error_code != null && !fres.error_code.equals("")) {
					response = fres.error_msg;
				} else {
					// Server values replace the local chunk layout, so the upload loop uses the
					// server's chunk total.
					fileDALEx.setUploadchunks(fres.response_params.getUploadchunks());
					fileDALEx.setChunksize(fres.response_params.getChunksize());
					fileDALEx.setChunktotal(fres.response_params.getChunktotal());
					fileDALEx.setUrl(fres.response_params.getUrl());
					
					//更新本地数据库
					fileDALEx.saveOrUpdate();
					response = BaseResponseEntity.TAG_SUCCESS;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	private static String createFileQueryArgs(String fileid,
										String md5, 
										String fileName, 
										long length, 
										String contentType, 
										int chunkSize) {
		// A JSONException is only logged, so the string may lack some fields.
		JSONObject json_obj = new JSONObject();
		
		try {
			JSONObject fileobj = new JSONObject();
			fileobj.put("fileid", fileid);
			fileobj.put("md5", md5);
			fileobj.put("length", length);
			fileobj.put("filename", fileName);
			fileobj.put("contenttype", contentType);
			fileobj.put("chunksize", chunkSize);
			json_obj.put("fileobj", fileobj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json_obj.toString();
	}
	
	/**
	 * An instance method, unlike the rest. Returns TAG_SUCCESS when a url exists or the upload
	 * sets one, otherwise null.
	 */
	public String uploadFile(String fileid){
		String result = null;
		try {
			FileDALEx fileDALEx = FileDALEx.get().queryById(fileid);
			
			result = fileQuery(fileDALEx);
			if (BaseResponseEntity.TAG_SUCCESS.equals(result)) {
				// Reloads the record so the url check sees what fileQuery saved.
				fileDALEx = FileDALEx.get().queryById(fileDALEx.getFileid());
				if(fileDALEx.getUrl() != null && !TextUtils.isEmpty(fileDALEx.getUrl()) )	{
					result = BaseResponseEntity.TAG_SUCCESS;
					System.out.println("文件已上传，有返回文件url");
				}else{
					System.out.println("文件准备上传");
					result = fileUpload(fileDALEx);
				}
			} else {
				System.out.println("查询文件信息失败,文件无法上传");
				result = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("文件异常，result==null");
			result = null;
		}
		
		return result;
		
	}
	
}
