/*
 * Syncs folders and documents into the local store, either for the knowledge repository or for one
 * business record's attachments. request keeps its arguments in fields, and createArgs reads them
 * back along with locally held version numbers for the request body. onSuccess saves the returned
 * folders and documents. For the repository it also stores the versions it got, so the next
 * request sends them.
 */
package net.quarora.crm.data.entity.repository;

import android.text.TextUtils;

import net.quarora.crm.data.dalex.DocumentDALEx;
import net.quarora.crm.data.dalex.RepositoryFolderDALEx;
import net.quarora.crm.data.dalex.basedata.VersionDALEx;
import net.quarora.crm.data.entity.BaseResponseEntity;

import org.json.JSONException;
import org.json.JSONObject;
import net.quarora.crm.data.dalex.basedata.EntityDALEx;

public class RepositoryEntity extends BaseResponseEntity {

    public class TempData {
        public RepositoryFolderDALEx[] folders;
        public DocumentDALEx[] documents;
    }

    /**
     * Always sent as datacategory, whatever value request receives.
     */
    public static final int DATACATEGORY_ALL = 2;  //（全量获取）

    private String entityid;
    private String businessid;
    private String folderid;
    private int datacategory;

    public TempData data;

    /**
     * Values sent as documenttype: 0 for a business entity's documents and 1 for the repository
     * itself.
     */
    private int DOCUMENTTYPE_ENTITY = 0;
    private int DOCUMENTTYPE_REPOSITORY = 1;

    private String folderId = "";
    /**
     * These are overwritten on every createArgs call and hold the values from the last request
     * body.
     */
    private int documenttype = 1;
    private int folderrecversion = 0;
    private int docversion = 0;

    public String request(String entityid, String businessid, String folderId, int datacategory) {
        this.entityid = entityid;
        this.businessid = businessid;
        this.folderId = folderId;
        this.datacategory = datacategory;


        // Called without arguments because createArgs reads the fields set just above, so they
        // must be set first.
        String responseStr = requestJson();
        return handleResponse(responseStr, new OnResponseListener<RepositoryEntity>() {
            @Override
            public void onSuccess(String status, RepositoryEntity response) {
                // Folders are saved only when the array is non-empty. For the repository,
                // folders[0]'s recversion is stored under RepositoryFolderSync; if it is 18, the
                // next repository request sends folderrecversion 18.
                if (response != null && response.data.folders.length > 0) {
                    RepositoryFolderDALEx.get().saveOrUpdate(response.data.folders);
                    if (entityid.equals(EntityDALEx.Entity_Repositoty)) {    //知识库实体需要保持版本号
                        VersionDALEx folderversion = new VersionDALEx();
                        folderversion.setSynckey(VersionDALEx.RepositoryFolderSync);
                        folderversion.setRecversion(response.data.folders[0].getRecversion());
                        folderversion.setVersionid(VersionDALEx.RepositoryFolderSync);
                        folderversion.setVersionname("知识库目录配置");
                        folderversion.saveOrUpdate();
                    }
                }
                // Same pattern for documents: the version is stored under RepositoryDocumentSync
                // and read back as docversion.
                if (response != null && response.data.documents.length > 0) {
                    DocumentDALEx.get().saveOrUpdate(response.data.documents);
                    if (entityid.equals(EntityDALEx.Entity_Repositoty)) {    //知识库实体需要保持版本号
                        VersionDALEx documentversion = new VersionDALEx();
                        documentversion.setSynckey(VersionDALEx.RepositoryDocumentSync);
                        documentversion.setRecversion(response.data.documents[0].getRecversion());
                        documentversion.setVersionid(VersionDALEx.RepositoryDocumentSync);
                        documentversion.setVersionname("知识库文档配置");
                        documentversion.saveOrUpdate();
                    }
                }
            }

            @Override
            public void onError(int errorCode, String message) {

            }

            @Override
            public void onTimeout() {

            }
        });
    }

    @Override
    protected String createArgs(Object... args) {
        JSONObject jsonObject = new JSONObject();
        try {
            // entityid must not be null here, since equals is called on it.
            if (!entityid.equals(EntityDALEx.Entity_Repositoty)) {
                jsonObject.put("entityid", entityid);
                jsonObject.put("businessid", businessid);
                // For a business entity the versions come from the local folder table (by
                // entityid) and the document table (by businessid).
                folderrecversion = RepositoryFolderDALEx.get().getLatestFolderVersion(entityid);
                docversion = DocumentDALEx.get().getLatestDocVersion(businessid);
                documenttype = DOCUMENTTYPE_ENTITY;
            } else {
                VersionDALEx folderversion = VersionDALEx.get().queryBySynckey(VersionDALEx.RepositoryFolderSync);
                // This local shadows the int field, so the field is written through
                // this.docversion below.
                VersionDALEx docversion = VersionDALEx.get().queryBySynckey(VersionDALEx.RepositoryDocumentSync);
                // With no stored version record, the version sent is 0.
                folderrecversion = folderversion == null ? 0 : folderversion.getRecversion();
                this.docversion = docversion == null ? 0 : docversion.getRecversion();
                documenttype = DOCUMENTTYPE_REPOSITORY;
            }

            // A null folder id becomes an empty string, because putting null into the JSONObject
            // would drop the folderid key.
            if (TextUtils.isEmpty(folderId)) {
                folderId = "";
            }
            jsonObject.put("documenttype", documenttype);
            jsonObject.put("folderid", folderId);
            jsonObject.put("datacategory", DATACATEGORY_ALL);
            jsonObject.put("folderrecversion", folderrecversion);
            jsonObject.put("docversion", docversion);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    @Override
    protected String makeUrl() {
        return "http://server.example:701/api/documents/documentlist";
    }

}
