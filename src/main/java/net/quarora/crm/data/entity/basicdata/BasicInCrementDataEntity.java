/*
 * Fetches incremental metadata from the server and writes it to the local database. createArgs
 * turns the caller's version records into a JSON array that forms the request body. After the
 * response is parsed into DataModel, handleJson goes through each section of BasicFieldData, saves
 * each non-null, non-empty list it handles through that section's DAL singleton, and queues the
 * version row the server returned for that section. Before saving, some sections copy nested JSON
 * objects from the raw response text onto the parsed objects as strings, matched by id. Last, the
 * queued version rows are saved, and either the keys marked as having more data are returned or
 * the per-entity versions map is written.
 */
package net.quarora.crm.data.entity.basicdata;

import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.ContactDALExNew;
import net.quarora.crm.data.dalex.NotifyMessageDALEx;
import net.quarora.crm.data.dalex.PluginDALEx;
import net.quarora.crm.data.dalex.PluginEntityDALEx;
import net.quarora.crm.data.dalex.UserDalex;
import net.quarora.crm.data.dalex.basedata.DataVersionDALEx;
import net.quarora.crm.data.dalex.basedata.EntityCompomentDALEx;
import net.quarora.crm.data.dalex.basedata.EntityConditionDALEx;
import net.quarora.crm.data.dalex.basedata.EntityDALEx;
import net.quarora.crm.data.dalex.basedata.EntityDataDicDALEx;
import net.quarora.crm.data.dalex.basedata.EntityDeptDALEx;
import net.quarora.crm.data.dalex.basedata.EntityEmailBoxDALEx;
import net.quarora.crm.data.dalex.basedata.EntityFieldDALEx;
import net.quarora.crm.data.dalex.basedata.EntityFuncActiveDALEx;
import net.quarora.crm.data.dalex.basedata.EntityListConfigDALEx;
import net.quarora.crm.data.dalex.basedata.EntityMenuDALEx;
import net.quarora.crm.data.dalex.basedata.EntityMenuEntryDALEx;
import net.quarora.crm.data.dalex.basedata.EntityMsgGroupDALEx;
import net.quarora.crm.data.dalex.basedata.EntityPageConfDALEx;
import net.quarora.crm.data.dalex.basedata.EntityProductDALEx;
import net.quarora.crm.data.dalex.basedata.EntityProductSeriesDALEx;
import net.quarora.crm.data.dalex.basedata.EntityRegionDALEx;
import net.quarora.crm.data.dalex.basedata.EntityRelateDALEx;
import net.quarora.crm.data.dalex.basedata.EntityRulesDALEx;
import net.quarora.crm.data.dalex.basedata.EntitySearchDALEx;
import net.quarora.crm.data.dalex.basedata.EntityStageDALEx;
import net.quarora.crm.data.dalex.basedata.EntityTemplateDALEx;
import net.quarora.crm.data.dalex.basedata.EntityTypeDALEx;
import net.quarora.crm.data.dalex.basedata.EntityVocationDALEx;
import net.quarora.crm.data.dalex.basedata.EntityVocationRulesDALEx;
import net.quarora.crm.data.dalex.basedata.EntityWorkflowDALEx;
import net.quarora.crm.data.dalex.basedata.EntityYearWeekDALEx;
import net.quarora.crm.data.dalex.basedata.UserFunctionDALEx;
import net.quarora.crm.data.dalex.basedata.VersionDALEx;
import net.quarora.crm.data.entity.BaseResponseEntity;
import net.quarora.crm.data.model.VersionTypeModel;
import net.quarora.crm.receiver.CRMTeamObserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import net.quarora.crm.receiver.BroadcastConstants;

/**
 * Response type for the incremental sync call: makeUrl and createArgs build the request.
 * handleJson then reads both responseObj.data and this object's data, so it needs a parsed
 * response.
 */
public class BasicInCrementDataEntity extends BaseResponseEntity {

    /**
     * Parsed response payload; handleJson takes the section lists, the returned version models and
     * the hasmoredata keys from here.
     */
    public DataModel data;

    /**
     * Fixed endpoint of the incremental metadata request; the URL takes no parameters, so every
     * version key to fetch goes in the body built by createArgs.
     */
    @Override
    protected String makeUrl() {
        return "http://crm.example:701/api/MetaData/getincrementdata";
    }

    @Override
    protected String createArgs(Object... params) {
        // params[0] must be a List of VersionTypeModel. The cast is unchecked: a non-List fails
        // here, and a List of another type fails when the loop reads an element. An empty list
        // gives the body "[]".
        List<VersionTypeModel> lastModels = (List<VersionTypeModel>) params[0];
        JSONArray arrCon = new JSONArray();
        for (VersionTypeModel model : lastModels) {
            JSONObject objCon = new JSONObject();
            try {
                // Entry, product series and condition versions are set to -1 on the caller's own
                // model objects, so the caller still sees -1 after this method returns. handleJson
                // also empties the local tables of these three sections before saving them.
                if(model.getVersionKey().equals(VersionDALEx.EntityEntrySync)
                        ||model.getVersionKey().equals(VersionDALEx.ProductSeriesSync)
                        ||model.getVersionKey().equals(VersionDALEx.EntityConditionSync)) {
                    model.setRecVersion(-1);
                }
                // Each model becomes one object with VersionType, VersionKey and RecVersion. A
                // model stored at version 5 is sent with RecVersion 5, but an entry-sync model is
                // sent with -1.
                objCon.put("VersionType", model.getVersionType());
                objCon.put("VersionKey", model.getVersionKey());
                objCon.put("RecVersion", model.getRecVersion());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            arrCon.put(objCon);
        }

        return arrCon.toString();
    }

    /**
     * 处理返回数据
     *
     * @param responseJson 返回的原始json
     * @param responseObj  解析后的返回对象
     * @param versions     数据版本key key是实体名称,value是实体版本号
     */
    public List<VersionTypeModel> handleJson(String responseJson, BasicInCrementDataEntity responseObj, Map<String, String> versions) {
        // Filled only at the very end, from the hasmoredata keys, so every early return hands back
        // this list while it is still empty.
        List<VersionTypeModel> updateVersions = new ArrayList<VersionTypeModel>();//存放返回数据中有更多数据的一些VersionTypeModel
        // responseObj.data itself is dereferenced here before any check, so it must be non-null.
        BasicFieldData fieldData = responseObj.data.data;
        // If there are no sections or no returned versions, nothing is written, not even version
        // rows.
        if (fieldData == null || responseObj.data.version == null || responseObj.data.version.size() == 0)//如果为空说明此次拉取的数据是无效数据
            return updateVersions;
        JSONObject jsonObject = null;
        try {
            // The raw text is parsed a second time so nested objects can be read straight from it.
            // If parsing fails, jsonObject stays null and every enrichment block below is skipped.
            // The parsed lists are then saved without the copied strings.
            jsonObject = new JSONObject(responseJson).getJSONObject("data").getJSONObject("data");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Set by the vocation, vocation-function and entry sections. It triggers one
        // notifyDynamicEntity after all sections and versions are saved, instead of one per
        // section.
        boolean refrechVocation = false;
        // dalVersions maps each returned version key to a new version row built from the response.
        // versionTypeModels keeps the original models under the same keys for the hasmoredata
        // lookup. If a key appears twice, the later model replaces the earlier one in both maps.
        Map<String, VersionDALEx> dalVersions = new HashMap<String, VersionDALEx>();
        Map<String, VersionTypeModel> versionTypeModels = new HashMap<String, VersionTypeModel>();
        // Rows are queued here only for sections that actually carried data, so a key returned
        // without data keeps its stored version.
        List<VersionDALEx> updateDalVersions = new ArrayList<VersionDALEx>();
        for (VersionTypeModel versionTypeModel : responseObj.data.version) {
            VersionDALEx dalEx = new VersionDALEx();
            dalEx.setSynckey(versionTypeModel.getVersionKey());
            dalEx.setRecversion(versionTypeModel.getRecVersion());
            dalEx.setVersionname(versionTypeModel.getVersionkeyname());
            dalVersions.put(versionTypeModel.getVersionKey(), dalEx);
            versionTypeModels.put(versionTypeModel.getVersionKey(), versionTypeModel);
        }
        // Regions are the only section that looks up its stored version row and deletes it by id
        // before queuing the new row.
        if (fieldData.regionsync != null && fieldData.regionsync.size() != 0) {
            EntityRegionDALEx.get().saveOrUpdateQuick(responseObj.data.data.regionsync);
            VersionDALEx oldVersion = VersionDALEx.get().queryBySynckey(VersionDALEx.RegionSync);
            if(oldVersion != null)
                VersionDALEx.get().deleteById(oldVersion.getVersionid());
            updateDalVersions.add(dalVersions.get(VersionDALEx.RegionSync));
        }
        // Departments, year weeks, templates, products, mailboxes, search, list and page configs
        // follow the plain pattern: the parsed list is saved as is and its version queued, with no
        // raw JSON read.
        if (fieldData.deptsync != null && fieldData.deptsync.size() > 0) {
            EntityDeptDALEx.get().saveOrUpdateQuick(fieldData.deptsync);
            updateDalVersions.add(dalVersions.get(VersionDALEx.DeptSync));
        }

        if (fieldData.yearweeksync != null && fieldData.yearweeksync.size() > 0) {
            EntityYearWeekDALEx.get().saveOrUpdateQuick(fieldData.yearweeksync);
            updateDalVersions.add(dalVersions.get(VersionDALEx.YearWeekSync));
        }
        // Vocations and vocation functions are replaced wholesale. The table is emptied first, so
        // any row missing from this response is gone afterwards. Both sections set
        // refrechVocation.
        if (fieldData.vocationsync != null && fieldData.vocationsync.size() > 0) {
            EntityVocationDALEx.get().deleteTable();
            EntityVocationDALEx.get().saveOrUpdateQuick(fieldData.vocationsync);
            updateDalVersions.add(dalVersions.get(VersionDALEx.VocationSync));
            refrechVocation = true;
        }
        if (fieldData.vocationfunctionsync != null && fieldData.vocationfunctionsync.size() > 0) {
            UserFunctionDALEx.get().deleteTable();
            UserFunctionDALEx.get().saveOrUpdateQuick(fieldData.vocationfunctionsync);
            updateDalVersions.add(dalVersions.get(VersionDALEx.VocationFunctionSync));
            refrechVocation = true;
        }
        // Function activations send notifyFuncActive right after saving, instead of waiting for
        // the refrechVocation notice at the end.
        if (fieldData.funcactivesync != null && fieldData.funcactivesync.size() > 0) {
            if (jsonObject != null) {
                // Parsed objects are indexed by anafuncid so that raw elements can be matched to
                // them. If two objects share an id, only the second stays in the map and receives
                // the copied strings, though both are still saved.
                Map<String, EntityFuncActiveDALEx> datadic = new LinkedHashMap<String, EntityFuncActiveDALEx>();
                for (EntityFuncActiveDALEx model : fieldData.funcactivesync) {
                    datadic.put(model.getAnafuncid(), model);
                }
                try {
                    JSONArray array = jsonObject.optJSONArray("funcactivesync");
                    // A non-empty parsed list with an empty or missing raw array ends the whole
                    // method here. This section and all later ones are skipped, and earlier
                    // sections stay saved. No version row or DataVersionDALEx row from this call
                    // is written.
                    if (array == null || array.length() == 0) {
                        return updateVersions;//结束，不更新版本
                    }
                    for (int i = 0; i < array.length(); i++) {
                        // The cast throws ClassCastException for an element that is not an object,
                        // and the JSONException catch does not handle it.
                        JSONObject objData = (JSONObject) array.get(i);
                        // getString throws JSONException if an element lacks anafuncid. The catch
                        // then ends the loop for the remaining elements, but the list is still
                        // saved and its version queued.
                        EntityFuncActiveDALEx dicDal = datadic.get(objData.getString("anafuncid"));
                        JSONObject jsonObjectLang = objData.optJSONObject("anafuncname_lang");
                        JSONObject jsonObjectGroupmarkLang = objData.optJSONObject("groupmark_lang");
                        // Elements whose anafuncid has no parsed match are skipped.
                        if (dicDal != null) {
                            // Each language object is stored as its JSON text in the android
                            // field. A missing key makes optJSONObject return null and leaves the
                            // field as parsed.
                            if (jsonObjectLang != null && !jsonObjectLang.toString().equals("null")) {
                                dicDal.setAnafuncnamelang_android(jsonObjectLang.toString());
                            }
                            if (jsonObjectGroupmarkLang != null && !jsonObjectGroupmarkLang.toString().equals("null")) {
                                dicDal.setGroupmarklang_android(jsonObjectGroupmarkLang.toString());
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            // Saving comes after enrichment so the stored rows carry the copied strings; when
            // jsonObject is null, the list is saved without them.
            EntityFuncActiveDALEx.get().saveOrUpdateQuick(fieldData.funcactivesync);
            updateDalVersions.add(dalVersions.get(VersionDALEx.FuncActiveSync));
            CRMTeamObserver.notifyFuncActive(CrmAppContext.getContext());//通知
        }
        if (fieldData.templatesync != null && fieldData.templatesync.size() > 0) {
            EntityTemplateDALEx.get().saveOrUpdate(fieldData.templatesync);
            updateDalVersions.add(dalVersions.get(VersionDALEx.TemplateSync));
        }
        if (fieldData.usersync != null && fieldData.usersync.size() > 0) {
            // Every user row is saved first; the scan below then looks for the signed-in account
            // so its own stored profile can be refreshed.
            ContactDALExNew.get().saveOrUpdateQuick(fieldData.usersync);
            updateDalVersions.add(dalVersions.get(VersionDALEx.UserSync));
            for (ContactDALExNew contactDALExNew : fieldData.usersync) {
                //更新我的信息和头像信息
                if(contactDALExNew.getUserid()== Integer.valueOf(CrmAppContext.getInstance().getLastOriginalAccount())){
                    // The stored record is fetched with the same account string and used without a
                    // null check, so it must exist whenever that account appears in the user list.
                    UserDalex userDalex = UserDalex.get().getUserByUserId(CrmAppContext.getInstance().getLastOriginalAccount());
                    userDalex.setUsername(contactDALExNew.getUsername());
                    userDalex.setDeptname(contactDALExNew.getDeptname());
                    userDalex.setUsericon(contactDALExNew.getUsericon());
                    userDalex.setUserphone(contactDALExNew.getUserphone());
                    userDalex.setUserjob(contactDALExNew.getUserjob());
                    userDalex.setDeptid(contactDALExNew.getDeptid());
                    userDalex.setDeptname(contactDALExNew.getDeptname());
                    userDalex.setWorkcode(contactDALExNew.getWorkcode());
                    userDalex.setUseremail(contactDALExNew.getUseremail());
                    userDalex.setUsertel(contactDALExNew.getUsertel());
                    userDalex.setUsersex(contactDALExNew.getUsersex());
                    userDalex.saveOrUpdate();
                    // After saving, the app context broadcasts REFRESH_MYICON, and break ends the
                    // scan at the first matching user.
                    CrmAppContext.getContext().sendBroadcast(new Intent(BroadcastConstants.REFRESH_MYICON));
                    break;
                }
            }
        }
        if (fieldData.datadicsync != null && fieldData.datadicsync.size() > 0) {
            // Dictionary entries are keyed by dicid and receive the dataval_lang text. The
            // looked-up object is used directly, so each raw element's dicid must exist in the
            // parsed list.
            if (jsonObject != null) {
                Map<String, EntityDataDicDALEx> datadic = new LinkedHashMap<String, EntityDataDicDALEx>();
                for (EntityDataDicDALEx model : fieldData.datadicsync) {
                    datadic.put(model.getDicid(), model);
                }
                try {
                    JSONArray array = jsonObject.optJSONArray("datadicsync");
                    if (array == null || array.length() == 0) {
                        return updateVersions;//结束，不更新版本
                    }
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject objData = (JSONObject) array.get(i);
                        EntityDataDicDALEx dicDal = datadic.get(objData.getString("dicid"));
                        JSONObject jsonObjectLang = objData.optJSONObject("dataval_lang");
                        if (jsonObjectLang != null && !jsonObjectLang.toString().equals("null")) {
                            dicDal.setDatavallang_android(jsonObjectLang.toString());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            EntityDataDicDALEx.get().saveOrUpdateQuick(fieldData.datadicsync);
            updateDalVersions.add(dalVersions.get(VersionDALEx.DataDicSync));
        }
        if (fieldData.productsync != null && fieldData.productsync.size() > 0) {
            EntityProductDALEx.get().saveOrUpdateQuick(fieldData.productsync);
            updateDalVersions.add(dalVersions.get(VersionDALEx.ProductSync));
        }
        if (fieldData.productserialsync != null && fieldData.productserialsync.size() > 0) {
            // Product series are emptied with clearAllData before saving, so the stored set
            // becomes exactly this response's list.
            EntityProductSeriesDALEx.get().clearAllData();
            EntityProductSeriesDALEx.get().saveOrUpdateQuick(fieldData.productserialsync);
            updateDalVersions.add(dalVersions.get(VersionDALEx.ProductSeriesSync));
        }
        if (fieldData.mailboxsync != null && fieldData.mailboxsync.size() > 0) {
            EntityEmailBoxDALEx.get().saveOrUpdateQuick(fieldData.mailboxsync);
            updateDalVersions.add(dalVersions.get(VersionDALEx.MailBoxSync));
        }
        if (fieldData.entitysync != null && fieldData.entitysync.size() > 0) {
            // Entities are matched by entityid. They take four nested objects from the raw
            // element: servicesjson, inputmethod, entityname_lang and funcbtnlanguage. Each is
            // stored as JSON text when present; a missing key leaves that field as parsed.
            if (jsonObject != null) {
                Map<String, EntityDALEx> entity = new LinkedHashMap<String, EntityDALEx>();
                for (EntityDALEx model : fieldData.entitysync) {
                    entity.put(model.getEntityid(), model);
                }
                try {
                    JSONArray array = jsonObject.optJSONArray("entitysync");
                    if (array == null || array.length() == 0) {
                        return updateVersions;//结束，不更新版本
                    }
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject objData = (JSONObject) array.get(i);
                        EntityDALEx entityDalEx = entity.get(objData.getString("entityid"));
                        JSONObject servicesjson = objData.optJSONObject("servicesjson");
                        JSONObject inputmethod = objData.optJSONObject("inputmethod");
                        JSONObject entitynamelang = objData.optJSONObject("entityname_lang");
                        JSONObject funcBtnLanguage = objData.optJSONObject("funcbtnlanguage");
                        if (servicesjson != null && !servicesjson.toString().equals("null")) {
                            entityDalEx.setServicesjson_android(servicesjson.toString());
                        }
                        if (inputmethod != null && !inputmethod.toString().equals("null")) {
                            entityDalEx.setInputmethodandroid(inputmethod.toString());
                        }
                        if (entitynamelang != null && !entitynamelang.toString().equals("null")) {
                            entityDalEx.setEntitynamelangandroid(entitynamelang.toString());
                        }
                        if (funcBtnLanguage != null && !funcBtnLanguage.toString().equals("null")) {
                            entityDalEx.setFuncbtnlanguageandroid(funcBtnLanguage.toString());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            EntityDALEx.get().saveOrUpdateQuick(fieldData.entitysync);
            updateDalVersions.add(dalVersions.get(VersionDALEx.EntitySync));
        }
        if (fieldData.entityentrysync != null && fieldData.entityentrysync.size() > 0) {
            // Menu entries replace the whole table and set refrechVocation, so the dynamic-entity
            // notice fires at the end.
            EntityMenuEntryDALEx.get().deleteTable();
            EntityMenuEntryDALEx.get().saveOrUpdateQuick(fieldData.entityentrysync);
            updateDalVersions.add(dalVersions.get(VersionDALEx.EntityEntrySync));
            refrechVocation = true;
        }
        if (fieldData.entityconditionsync != null && fieldData.entityconditionsync.size() > 0) {
            // The table is emptied first, so afterwards only this response's conditions remain.
            // Each row's primaryid is set from its entity id and field id before the save.
            EntityConditionDALEx.get().deleteTable();
            for(EntityConditionDALEx dalEx : fieldData.entityconditionsync){
                dalEx.setPrimaryid(dalEx.getEntityid()+dalEx.getFieldid());
            }
            EntityConditionDALEx.get().saveOrUpdate(fieldData.entityconditionsync);
            updateDalVersions.add(dalVersions.get(VersionDALEx.EntityConditionSync));

        }
        // For each deleted entity, its row is removed, and its menu entry, found with
        // queryEntranceByEntityId, is removed too. flag records whether any entry was removed.
        if(fieldData.deleteentitysync!=null&&fieldData.deleteentitysync.size()>0){
            boolean flag =false;
            for(EntityDelete deleteEntity : fieldData.deleteentitysync){
                //删除实体及其入口
                if(EntityDALEx.get()!=null){
                    EntityDALEx.get().deleteById(deleteEntity.entityid);
                    if(EntityMenuEntryDALEx.get() !=null){
                        EntityMenuEntryDALEx entranceDALEx = EntityMenuEntryDALEx.get().queryEntranceByEntityId(deleteEntity.entityid);
                        if(entranceDALEx!=null){
                            EntityMenuEntryDALEx.get().deleteById(entranceDALEx.getEntranceid());
                            flag = true;
                        }
                    }

                }
            }
            // The version is queued even when no entry was found, but the notice below fires only
            // if at least one menu entry was deleted. For two deleted entities where only one had
            // an entry, the notice fires once.
            updateDalVersions.add(dalVersions.get(VersionDALEx.DeleteEntitySync));
            if(flag) {
                CRMTeamObserver.notifyDynamicEntity(CrmAppContext.getContext());//通知
            }
        }

        if (fieldData.entityfieldsync != null && fieldData.entityfieldsync.size() > 0) {
            // Fields are matched by fieldid. When the raw element carries an object under
            // fieldconfig, its text replaces the parsed fieldconfig; fieldlabel_lang goes to the
            // android label field.
            if (jsonObject != null) {
                Map<String, EntityFieldDALEx> entity = new LinkedHashMap<String, EntityFieldDALEx>();
                for (EntityFieldDALEx model : fieldData.entityfieldsync) {
                    entity.put(model.getFieldid(), model);
                }
                try {
                    JSONArray array = jsonObject.optJSONArray("entityfieldsync");
                    if (array == null || array.length() == 0) {
                        return updateVersions;//结束，不更新版本
                    }
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject objData = (JSONObject) array.get(i);
                        EntityFieldDALEx fieldDalEx = entity.get(objData.getString("fieldid"));
                        JSONObject fieldconfig = objData.optJSONObject("fieldconfig");
                        JSONObject fieldlabellang = objData.optJSONObject("fieldlabel_lang");
                        if (fieldconfig != null && !fieldconfig.toString().equals("null")) {
                            fieldDalEx.setFieldconfig(fieldconfig.toString());
                        }
                        if (fieldlabellang != null && !fieldlabellang.toString().equals("null")) {
                            fieldDalEx.setFieldlabellang_android(fieldlabellang.toString());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            EntityFieldDALEx.get().saveOrUpdateQuick(fieldData.entityfieldsync);
            updateDalVersions.add(dalVersions.get(VersionDALEx.EntityFieldSync));
        }
        if (fieldData.entitycategorysync != null && fieldData.entitycategorysync.size() > 0) {
            // Categories are matched by categoryid and take the categoryname_lang text.
            if (jsonObject != null) {
                Map<String, EntityTypeDALEx> entity = new LinkedHashMap<String, EntityTypeDALEx>();
                for (EntityTypeDALEx model : fieldData.entitycategorysync) {
                    entity.put(model.getCategoryid(), model);
                }
                try {
                    JSONArray array = jsonObject.optJSONArray("entitycategorysync");
                    if (array == null || array.length() == 0) {
                        return updateVersions;//结束，不更新版本
                    }
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject objData = (JSONObject) array.get(i);
                        EntityTypeDALEx typeDalEx = entity.get(objData.getString("categoryid"));
                        JSONObject categorynamelang = objData.optJSONObject("categoryname_lang");
                        if (categorynamelang != null && !categorynamelang.toString().equals("null")) {
                            typeDalEx.setCategorynamelang_android(categorynamelang.toString());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            EntityTypeDALEx.get().saveOrUpdateQuick(fieldData.entitycategorysync);
            updateDalVersions.add(dalVersions.get(VersionDALEx.EntityCategorySync));
        }
        if (fieldData.entityfieldrulesync != null && fieldData.entityfieldrulesync.size() > 0) {
            // Field rules are matched by fieldrulesid. viewrules, validrules and relaterules are
            // each copied only when present as an object, so a rule that carries only viewrules
            // keeps the parsed values of the other two.
            if (jsonObject != null) {
                Map<String, EntityRulesDALEx> entity = new LinkedHashMap<String, EntityRulesDALEx>();
                for (EntityRulesDALEx model : fieldData.entityfieldrulesync) {
                    entity.put(model.getFieldrulesid(), model);
                }
                try {
                    JSONArray array = jsonObject.optJSONArray("entityfieldrulesync");
                    if (array == null || array.length() == 0) {
                        return updateVersions;//结束，不更新版本
                    }
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject objData = (JSONObject) array.get(i);
                        EntityRulesDALEx rulesDalEx = entity.get(objData.getString("fieldrulesid"));
                        JSONObject viewrules = objData.optJSONObject("viewrules");
                        JSONObject validrules = objData.optJSONObject("validrules");
                        JSONObject relaterules = objData.optJSONObject("relaterules");
                        if (viewrules != null && !viewrules.toString().equals("null")) {
                            rulesDalEx.setViewrules(viewrules.toString());
                        }
                        if (validrules != null && !validrules.toString().equals("null")) {
                            rulesDalEx.setValidrules(validrules.toString());
                        }
                        if (relaterules != null && !relaterules.toString().equals("null")) {
                            rulesDalEx.setRelaterules(relaterules.toString());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            EntityRulesDALEx.get().saveOrUpdateQuick(fieldData.entityfieldrulesync);
            updateDalVersions.add(dalVersions.get(VersionDALEx.EntityFieldRuleSync));
        }
        if (fieldData.entityfieldrulevocationsync != null && fieldData.entityfieldrulevocationsync.size() > 0) {
            // Vocation field rules use the same fieldrulesid key, but only viewrules is copied,
            // through setViewRules.
            if (jsonObject != null) {
                Map<String, EntityVocationRulesDALEx> entity = new LinkedHashMap<String, EntityVocationRulesDALEx>();
                for (EntityVocationRulesDALEx model : fieldData.entityfieldrulevocationsync) {
                    entity.put(model.getFieldrulesid(), model);
                }
                try {
                    JSONArray array = jsonObject.optJSONArray("entityfieldrulevocationsync");
                    if (array == null || array.length() == 0) {
                        return updateVersions;//结束，不更新版本
                    }
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject objData = (JSONObject) array.get(i);
                        EntityVocationRulesDALEx rulesDalEx = entity.get(objData.getString("fieldrulesid"));
                        JSONObject viewrules = objData.optJSONObject("viewrules");
                        if (viewrules != null && !viewrules.toString().equals("null")) {
                            rulesDalEx.setViewRules(viewrules.toString());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            EntityVocationRulesDALEx.get().saveOrUpdateQuick(fieldData.entityfieldrulevocationsync);
            updateDalVersions.add(dalVersions.get(VersionDALEx.EntityFieldRuleVocationSync));
        }
        if (fieldData.entitymenusync != null && fieldData.entitymenusync.size() > 0) {
            // Menus are matched by menuid and take the menuname_lang text.
            if (jsonObject != null) {
                Map<String, EntityMenuDALEx> entity = new LinkedHashMap<String, EntityMenuDALEx>();
                for (EntityMenuDALEx model : fieldData.entitymenusync) {
                    entity.put(model.getMenuid(), model);
                }
                try {
                    JSONArray array = jsonObject.optJSONArray("entitymenusync");
                    if (array == null || array.length() == 0) {
                        return updateVersions;//结束，不更新版本
                    }
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject objData = (JSONObject) array.get(i);
                        EntityMenuDALEx menuDalEx = entity.get(objData.getString("menuid"));
                        JSONObject menunamelang = objData.optJSONObject("menuname_lang");
                        if (menunamelang != null && !menunamelang.toString().equals("null")) {
                            menuDalEx.setMenunamelang_android(menunamelang.toString());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            EntityMenuDALEx.get().saveOrUpdateQuick(fieldData.entitymenusync);
            updateDalVersions.add(dalVersions.get(VersionDALEx.EntityMenuSync));
        }
        if (fieldData.entitysearchsync != null && fieldData.entitysearchsync.size() > 0) {
            EntitySearchDALEx.get().saveOrUpdateQuick(fieldData.entitysearchsync);
            updateDalVersions.add(dalVersions.get(VersionDALEx.EntitySearchSync));
        }
        if (fieldData.moblistviewconfsync != null && fieldData.moblistviewconfsync.size() > 0) {
            EntityListConfigDALEx.get().saveOrUpdateQuick(fieldData.moblistviewconfsync);
            updateDalVersions.add(dalVersions.get(VersionDALEx.MobListViewConfSync));
        }
        if (fieldData.entitypageconfigsync != null && fieldData.entitypageconfigsync.size() > 0) {
            EntityPageConfDALEx.get().saveOrUpdateQuick(fieldData.entitypageconfigsync);
            updateDalVersions.add(dalVersions.get(VersionDALEx.EntityPageConfigSync));
        }
        if (fieldData.entitycompomentsync != null && fieldData.entitycompomentsync.size() > 0) {
            // Components are matched by comptid and take the comptname_lang text.
            if (jsonObject != null) {
                Map<String, EntityCompomentDALEx> entity = new LinkedHashMap<String, EntityCompomentDALEx>();
                for (EntityCompomentDALEx model : fieldData.entitycompomentsync) {
                    entity.put(model.getComptid(), model);
                }
                try {
                    JSONArray array = jsonObject.optJSONArray("entitycompomentsync");
                    if (array == null || array.length() == 0) {
                        return updateVersions;//结束，不更新版本
                    }
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject objData = (JSONObject) array.get(i);
                        EntityCompomentDALEx compomentDalEx = entity.get(objData.getString("comptid"));
                        JSONObject comptnamelang = objData.optJSONObject("comptname_lang");
                        if (comptnamelang != null && !comptnamelang.toString().equals("null")) {
                            compomentDalEx.setComptnamelang_android(comptnamelang.toString());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            EntityCompomentDALEx.get().saveOrUpdateQuick(fieldData.entitycompomentsync);
            updateDalVersions.add(dalVersions.get(VersionDALEx.EntityCompomentSync));
        }
        if (fieldData.entityrelatesync != null && fieldData.entityrelatesync.size() > 0) {
            // Relations are matched by relid and take the relname_lang text.
            if (jsonObject != null) {
                Map<String, EntityRelateDALEx> entity = new LinkedHashMap<String, EntityRelateDALEx>();
                for (EntityRelateDALEx model : fieldData.entityrelatesync) {
                    entity.put(model.getRelid(), model);
                }
                try {
                    JSONArray array = jsonObject.optJSONArray("entityrelatesync");
                    if (array == null || array.length() == 0) {
                        return updateVersions;//结束，不更新版本
                    }
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject objData = (JSONObject) array.get(i);
                        EntityRelateDALEx relateDalEx = entity.get(objData.getString("relid"));
                        JSONObject relnamelang = objData.optJSONObject("relname_lang");
                        if (relnamelang != null && !relnamelang.toString().equals("null")) {
                            relateDalEx.setRelnamelang_android(relnamelang.toString());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            EntityRelateDALEx.get().saveOrUpdateQuick(fieldData.entityrelatesync);
            updateDalVersions.add(dalVersions.get(VersionDALEx.EntityRelateSync));
        }
        if (fieldData.workflowsync != null && fieldData.workflowsync.size() > 0) {
            // Workflows are matched by flowid; the whole config object is stored as text, and its
            // entrance value is lifted out separately.
            if (jsonObject != null) {
                Map<String, EntityWorkflowDALEx> workflow = new LinkedHashMap<String, EntityWorkflowDALEx>();
                for (EntityWorkflowDALEx model : fieldData.workflowsync) {
                    workflow.put(model.getFlowid(), model);
                }
                try {
                    JSONArray array = jsonObject.optJSONArray("workflowsync");
                    if (array == null || array.length() == 0) {
                        return updateVersions;//结束，不更新版本
                    }
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject objData = (JSONObject) array.get(i);
                        EntityWorkflowDALEx workflowDalEx = workflow.get(objData.getString("flowid"));
                        JSONObject config = objData.optJSONObject("config");
                        if (config != null && !config.toString().equals("null")) {
                            workflowDalEx.setConfig(config.toString());
                            // optString gives an empty string when entrance is missing, and the
                            // check skips it, so entrance then keeps its parsed value.
                            String entrance = config.optString("entrance");
                            if(entrance!=null&&!entrance.equals(""))
                                workflowDalEx.setEntrance(entrance);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            EntityWorkflowDALEx.get().saveOrUpdateQuick(fieldData.workflowsync);
            updateDalVersions.add(dalVersions.get(VersionDALEx.WorkflowSync));
        }

        if (fieldData.entitystagesettingsync != null && fieldData.entitystagesettingsync.size() > 0) {
            // Stage settings, like templates and conditions, are saved with saveOrUpdate rather
            // than saveOrUpdateQuick.
            EntityStageDALEx.get().saveOrUpdate(fieldData.entitystagesettingsync);
            updateDalVersions.add(dalVersions.get(VersionDALEx.EntityStageSync));
        }
        if (fieldData.pluginsync != null && fieldData.pluginsync.size() > 0) {
            // Plugins and plugin entities are saved with save. Their version rows are looked up
            // under the literal keys pluginsync and pluginentitysync, so the server's version keys
            // must match these strings exactly.
            PluginDALEx.get().save(fieldData.pluginsync.toArray(new PluginDALEx[0]));
            updateDalVersions.add(dalVersions.get("pluginsync"));
        }
        if (fieldData.pluginentitysync != null && fieldData.pluginentitysync.size() > 0) {
            PluginEntityDALEx.get().save(fieldData.pluginentitysync);
            updateDalVersions.add(dalVersions.get("pluginentitysync"));
        }
        if (fieldData.msggroupsync != null && fieldData.msggroupsync.size() > 0) {
            if (jsonObject != null) {
                Map<String, EntityMsgGroupDALEx> entityMsgGroup = new LinkedHashMap<String, EntityMsgGroupDALEx>();
                for (EntityMsgGroupDALEx model : fieldData.msggroupsync) {
                    // The numeric id is turned into a string with + "" so it matches the text from
                    // getString. An id of 7 becomes the key "7", which is what getString returns
                    // for a numeric 7 in the raw element.
                    entityMsgGroup.put(model.getMsggroupid() + "", model);
                }
                try {
                    JSONArray array = jsonObject.optJSONArray("msggroupsync");
                    if (array == null || array.length() == 0) {
                        return updateVersions;//结束，不更新版本
                    }
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject objData = (JSONObject) array.get(i);
                        EntityMsgGroupDALEx msggroupDalEx = entityMsgGroup.get(objData.getString("msggroupid"));
                        JSONObject msggroupnamelang = objData.optJSONObject("msggroupname_lang");
                        if (msggroupnamelang != null && !msggroupnamelang.toString().equals("null")) {
                            msggroupDalEx.setMsggroupnamelang_android(msggroupnamelang.toString());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            EntityMsgGroupDALEx.get().saveOrUpdateQuick(fieldData.msggroupsync);
            updateDalVersions.add(dalVersions.get(VersionDALEx.MsgGroupSync));
        }
        // Clearing the map leaves updateDalVersions intact, because the list holds its own
        // references to the rows. All queued rows are saved in one call, and only when no early
        // return happened.
        dalVersions.clear();
        VersionDALEx.get().saveOrUpdateQuick(updateDalVersions);
        // This reads hasmoredata from this object's own data, not from responseObj, so the two
        // must be the same parsed response.
        if (this.data.hasmoredata != null && this.data.hasmoredata.size() > 0) {
            //如果hasmoredata集合中有数据则返回相应的VersionTypeModel
            for (String key : this.data.hasmoredata) {
                // Each flagged key is mapped back to the model the server returned for it,
                // carrying its new version, and that model is added to the returned list.
                updateVersions.add(versionTypeModels.get(key));
            }
        } else {
            // With no more data pending, every entry of versions is written as a DataVersionDALEx
            // row. An existing row is loaded by key, or a new one is created. Only values of an
            // optional minus sign followed by digits are stored: "12" gives 12 and "-1" gives -1,
            // while "abc" leaves the version unchanged. A digit string beyond int range makes
            // Integer.valueOf throw.
            List<DataVersionDALEx> updateArray = new ArrayList<DataVersionDALEx>();
            for (String key : versions.keySet()) {
                DataVersionDALEx dalEx = (DataVersionDALEx) DataVersionDALEx.get().findById(key);
                if (dalEx == null) {
                    dalEx = new DataVersionDALEx();
                    dalEx.setVersionkey(key);
                }
                if (versions != null && versions.get(key).matches("-?\\d+")) {
                    dalEx.setRecversion(Integer.valueOf(versions.get(key)));
                }
                updateArray.add(dalEx);
            }
            DataVersionDALEx.get().saveOrUpdateQuick(updateArray);
        }
        // Fired once here, after versions are saved, when vocations, vocation functions or menu
        // entries were replaced.
        if (refrechVocation) {
            CRMTeamObserver.notifyDynamicEntity(CrmAppContext.getContext());//通知
        }
        return updateVersions;
    }

    /**
     * Element of deleteentitysync; handleJson reads only entityid from it.
     */
    protected class EntityDelete{
            public String entityid;
          public int recstatus;
        public int recversion;
    }
    /**
     * Top-level shape of the response data: the section lists, the version models returned by the
     * server, and the version keys that still have more data to fetch.
     */
    public class DataModel {
        public BasicFieldData data;
        public List<VersionTypeModel> version;
        public List<String> hasmoredata;
    }

    /**
     * One list per sync section. handleJson acts on a list only when it is non-null and non-empty,
     * so a section left out of the response keeps its table and its stored version.
     */
    public class BasicFieldData {
        List<EntityRegionDALEx> regionsync;//国家省市区
        List<EntityDeptDALEx> deptsync;//部门
        List<EntityVocationDALEx> vocationsync;//岗位
        List<UserFunctionDALEx> vocationfunctionsync;//岗位功能
        List<EntityYearWeekDALEx> yearweeksync;//年周
        List<EntityFuncActiveDALEx> funcactivesync;//功能激活
        List<EntityTemplateDALEx> templatesync;//模板
        List<ContactDALExNew> usersync;//用户
        List<EntityDataDicDALEx> datadicsync;//下拉框
        List<EntityProductDALEx> productsync;//产品
        List<EntityProductSeriesDALEx> productserialsync;//产品系列
        List<EntityEmailBoxDALEx> mailboxsync;//邮箱
        List<EntityDALEx> entitysync;//实体
        List<EntityMenuEntryDALEx> entityentrysync;//入口
        List<EntityConditionDALEx> entityconditionsync;//条件
        List<EntityFieldDALEx> entityfieldsync;//字段
        List<EntityTypeDALEx> entitycategorysync;//实体分类
        List<EntityRulesDALEx> entityfieldrulesync;//字段规则
        List<EntityVocationRulesDALEx> entityfieldrulevocationsync;//岗位字段规则
        List<EntityMenuDALEx> entitymenusync;//菜单
        List<EntitySearchDALEx> entitysearchsync;//快捷查询
        List<EntityListConfigDALEx> moblistviewconfsync;//列表配置
        List<EntityPageConfDALEx> entitypageconfigsync;//详细界面配置
        List<EntityCompomentDALEx> entitycompomentsync;//模块
        List<EntityRelateDALEx> entityrelatesync;//关系
        List<EntityStageDALEx> entitystagesettingsync;
        List<PluginDALEx> pluginsync;//插件
        List<PluginEntityDALEx> pluginentitysync;//插件实体及其字段
        List<EntityWorkflowDALEx> workflowsync;
        List<EntityMsgGroupDALEx> msggroupsync;
        List<NotifyMessageDALEx> msgnotifysync;
        List<EntityDelete> deleteentitysync;
    }
}
