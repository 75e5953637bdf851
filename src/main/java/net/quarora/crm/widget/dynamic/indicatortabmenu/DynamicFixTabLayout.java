/*
 * Builds the tab buttons for one record of a dynamic entity by filtering the entity's locally
 * stored relations. initModels reads the local relations and calls check, which posts the entity
 * id and record id to the server. On success the list is narrowed to relations whose relid appears
 * in the returned reltablist; on a failed request the local list is used unchanged. Both paths go
 * to addModel, which keeps relations permitted in the user's page tabs, maps each tab type to a
 * button model, stores the models in mModels and fires the callback. refreshView then lays out the
 * collected buttons, or hides the layout when none are left.
 */
package net.quarora.crm.widget.dynamic.indicatortabmenu;

import android.content.Context;
import android.util.AttributeSet;

import com.alibaba.fastjson.JSON;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.quarora.crm.data.dalex.basedata.EntityRelateDALEx;
import net.quarora.crm.data.dalex.basedata.UserFunctionDALEx;
import net.quarora.crm.util.okgoUtol.OkGoUtil;
import net.quarora.crm.widget.dynamic.indicatortabmenu.entitybuttonmodel.ChatButtonModel;
import net.quarora.crm.widget.dynamic.indicatortabmenu.entitybuttonmodel.ContactButtonModel;
import net.quarora.crm.widget.dynamic.indicatortabmenu.entitybuttonmodel.CustRelateButtonModel;
import net.quarora.crm.widget.dynamic.indicatortabmenu.entitybuttonmodel.DocButtonModel;
import net.quarora.crm.widget.dynamic.indicatortabmenu.entitybuttonmodel.MoneyRecordButtonModel;
import net.quarora.crm.widget.dynamic.indicatortabmenu.entitybuttonmodel.RelationButtonModel;
import net.quarora.crm.widget.dynamic.indicatortabmenu.entitybuttonmodel.RelationEntityButtonModel;
import net.quarora.crm.widget.dynamic.indicatortabmenu.entitybuttonmodel.WorkFlowButtonModel;

public class DynamicFixTabLayout extends FixTabLayout {

    //类型：0表示实体关联的实体、1表示系统文档、2表示系统消息、3表示系统联系人、4表示系统任务、5表示资金记录、6表示自定义关联、7表示客户标签、10表示工作流关联
    private final static int TabType_Entity        = 0;
    private final static int TabType_Document      = 1;
    private final static int TabType_Chat          = 2;
    private final static int TabType_Contact       = 3;
    private final static int TabType_Mission       = 4;
    private final static int TabType_Moneyrecord   = 5;
    private final static int TabType_Relate        = 6;
    private final static int TabType_CustomerRelate = 7;
    /**
     * Types 8 and 9 have no constant here; like type 4 and any unknown value, they produce no
     * button.
     */
    private final static int TabType_WorkFlow      = 10;

    /**
     * Models from the last addModel pass, plus any appended through addModel(TabButtonModel). They
     * are read by refreshView, refreshButtonModels and getModuleSize.
     */
    private List<TabButtonModel> mModels = new ArrayList<>();


    public DynamicFixTabLayout(Context context) {
        super(context);
    }

    public DynamicFixTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The models are built inside the request's success or error handler, which ends by calling
     * callBack.refresh. Callers should wait for that callback rather than read the models right
     * after this call.
     */
    public void initModels(final String entitytype, final String recId,final CallBack callBack) {
        //本地库
        final List<EntityRelateDALEx> entityRelateDALExes = EntityRelateDALEx.get().queryListByEntityId(entitytype);
        check(entitytype, recId, entityRelateDALExes, callBack);



    }

    private void addModel(List<EntityRelateDALEx> entityRelateDALExes, String entitytype, String recId, CallBack callBack) {
        // Clearing first makes each pass replace the list, which also drops models appended
        // earlier through addModel(TabButtonModel).
        mModels.clear();
        //没有权限的按钮做排除
        List<String> tabsList = UserFunctionDALEx.get().getEntityPageTabByEntityId(entitytype);

        for (int i = 0; i < entityRelateDALExes.size(); i++) {
            TabButtonModel buttonModel = null;
            EntityRelateDALEx entityRelateDALEx = entityRelateDALExes.get(i);
            // A relation is kept only if its relid is among the permitted tab ids. For example,
            // relids A, B and C with permitted tabs B and C give buttons for B and C only.
            if (tabsList.contains(entityRelateDALEx.getRelid())) {
                // Type 4 and unknown types leave buttonModel null, and the null check below skips
                // them.
                switch (entityRelateDALExes.get(i).getTabtype()){
                    case TabType_Entity:
                        // Entity relation buttons carry the current entity id and record id, plus
                        // the relation's entity id, relid, name, many-to-many flag and source
                        // title. Most other types get only text and an icon.
                        buttonModel = new RelationEntityButtonModel(getContext());
                        RelationEntityButtonModel relationEntityButtonModel = (RelationEntityButtonModel) buttonModel;
                        relationEntityButtonModel.setIconUrl(entityRelateDALExes.get(i).getIcon());
                        relationEntityButtonModel.setEntityid(entitytype);
                        relationEntityButtonModel.setRecid(recId);
                        relationEntityButtonModel.setText(entityRelateDALExes.get(i).getRelname());
                        relationEntityButtonModel.setRelEntityId(entityRelateDALExes.get(i).getRelentityid());
                        relationEntityButtonModel.setRelId(entityRelateDALExes.get(i).getRelid());
                        relationEntityButtonModel.setRelname(entityRelateDALExes.get(i).getRelname());
                        relationEntityButtonModel.setIsMany2Many(entityRelateDALExes.get(i).getIsmanytomany());
                        relationEntityButtonModel.setSrctitle(entityRelateDALExes.get(i).getSrctitle());
                        break;
                    case TabType_Document:
                        buttonModel = new DocButtonModel(getContext());
                        buttonModel.setText(entityRelateDALEx.getRelname());
                        buttonModel.setIconUrl(entityRelateDALEx.getIcon());
                        break;
                    case TabType_Contact:
                        buttonModel = new ContactButtonModel(getContext());
                        buttonModel.setText(entityRelateDALEx.getRelname());
                        buttonModel.setIconUrl(entityRelateDALEx.getIcon());
                        break;
                    case TabType_Mission:
                        break;
                    case TabType_CustomerRelate:
                        buttonModel = new CustRelateButtonModel(getContext());
                        buttonModel.setText(entityRelateDALEx.getRelname());
                        buttonModel.setIconUrl(entityRelateDALEx.getIcon());
                        break;
                    case TabType_Relate:
                        buttonModel = new RelationButtonModel(getContext());
                        buttonModel.setText(entityRelateDALEx.getRelname());
                        buttonModel.setIconUrl(entityRelateDALEx.getIcon());
                        break;
                    case TabType_Chat:
                        buttonModel = new ChatButtonModel(getContext());
                        buttonModel.setText(entityRelateDALEx.getRelname());
                        buttonModel.setIconUrl(entityRelateDALEx.getIcon());
                        break;
                    case TabType_Moneyrecord:
                        buttonModel = new MoneyRecordButtonModel(getContext());
                        buttonModel.setText(entityRelateDALEx.getRelname());
                        buttonModel.setIconUrl(entityRelateDALEx.getIcon());
                        break;
                    case TabType_WorkFlow:
                        // Workflow buttons also receive the relid, besides text and icon.
                        buttonModel = new WorkFlowButtonModel(getContext());
                        WorkFlowButtonModel workFlowButtonModel = (WorkFlowButtonModel) buttonModel;
                        workFlowButtonModel.setText(entityRelateDALEx.getRelname());
                        workFlowButtonModel.setIconUrl(entityRelateDALEx.getIcon());
                        workFlowButtonModel.setRelId(entityRelateDALExes.get(i).getRelid());

                        break;
                    default:
                        break;
                }
                if (buttonModel != null) {
                    mModels.add(buttonModel);
                }
            }

        }

        // Fires even when no button was created; refreshView then hides the layout.
        if (callBack!=null){
            callBack.refresh();
        }
    }


    private void check(final String entitytype, final String recId,
                       final List<EntityRelateDALEx> entityRelateDALExes, final CallBack callBack) {
        //判断有没有服务器上面的权限，请求失败时使用本地库
        QueryDyEntity queryDyEntity = new QueryDyEntity();
        queryDyEntity.setEntityId(entitytype).setRecid(recId);
        String jsonString = JSON.toJSONString(queryDyEntity);
        // The body is the JSON form of QueryDyEntity, carrying its entityId and recid.
        OkGoUtil.creare().post("http://crm.example:701/api/dynamicentity/queryreltablistbyrole", jsonString, new OkGoUtil.CallBackListener() {
            @Override
            public void success(Response<String> response) {
                // Starts as a copy of the local list, so a parse failure or a non-zero error_code
                // leaves every local relation in place.
                List<EntityRelateDALEx> newRelateDALExes = new ArrayList<>();
                newRelateDALExes.addAll(entityRelateDALExes);
                try {
                    QueryDyRequestEntity tabListStatusResponse = JSON.parseObject(response.body(), QueryDyRequestEntity.class);
                    if (tabListStatusResponse != null && tabListStatusResponse.getError_code() == 0) {
                        List<QueryDyRequestEntity.DataBean.ReltablistBean> reltablist = tabListStatusResponse.getData().getReltablist();
                        // A non-null reltablist replaces the copy, and an empty one removes every
                        // tab. When reltablist is null the copy is not cleared, so the full local
                        // list ends up being used.
                        if (reltablist != null) {
                            newRelateDALExes.clear();
                        }
                        // Walks the local list backwards, so kept relations come out in reverse
                        // order. For example, local A, B, C with server relids A and C give C then
                        // A. A relid listed twice by the server adds its relation twice.
                        for (int i = entityRelateDALExes.size() - 1;i>=0;i--) {
                            for (QueryDyRequestEntity.DataBean.ReltablistBean bean:reltablist) {
                                if (entityRelateDALExes.get(i).getRelid().equals(bean.getRelid())) {
                                    newRelateDALExes.add(entityRelateDALExes.get(i));
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // On any failure, addModel gets whatever newRelateDALExes holds at that point.
                    e.printStackTrace();
                }
                addModel(newRelateDALExes, entitytype, recId, callBack);
            }

            @Override
            public void error(Response<String> response) {
                // After a failed request, the unfiltered local relations are used.
                addModel(entityRelateDALExes, entitytype, recId, callBack);
            }
        });
    }


    /**
     * Hides the whole layout when there are no models; otherwise builds the pages from mModels
     * through FixTabLayout.initView.
     */
    public void refreshView(){
        if (mModels.size()!=0){
            initView(mModels);
        }else{
            setVisibility(GONE);
        }

    }

    //添加按钮后，重新修改
    public void addModel(TabButtonModel buttonModel){
        // Appends without rebuilding. The model appears only after the next refreshView, and the
        // next addModel pass from initModels clears it.
        mModels.add(buttonModel);
    }


    /**
     * 刷新按钮的角标数字
     *
     * @param counts
     */
    public void refreshButtonModels(Map<String, Object> counts) {
        // Passes the same counts map to every model; each model decides how to read it.
        for (TabButtonModel model : mModels) {
            model.refreshButton(counts);
        }
    }



    /**
     * Counts the models, including those appended through addModel(TabButtonModel).
     */
    public int getModuleSize(){
        return mModels.size();
    }


    /**
     * Notified once the models have been rebuilt from either the server-filtered or the local
     * relations.
     */
    public interface CallBack{
        void refresh();
    }
}
