/*
 * Starts adding a record of one entity by letting the user pick an entity type, then an input
 * method, and sends them to a plain form, a business-card photo scan, or an import from phone
 * contacts. The constructor loads the entity's name and its type list. onStart chooses a type and
 * hands it to addType. addType reads the entity's Android input-method JSON, caches it in
 * inputMethod, and either shows a method picker or opens the plain form. For the scan path,
 * addByScan stores the chosen type and its parameters, then opens the camera with this object as
 * listener. onCamera calls submit, which compresses, uploads and recognises the photo, then opens
 * the card add screen or shows a retry dialog that resubmits the cached photo.
 */
package net.quarora.crm.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.tbruyelle.rxpermissions.RxPermissions;
import com.quarora.widgetlib.common.sweet.SweetAlertDialog;
import com.quarora.widgetlib.media.photo.QuaroraPhotoService;
import com.quarora.widgetlib.pickViews.PickerView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.FileDALEx;
import net.quarora.crm.data.dalex.basedata.EntityDALEx;
import net.quarora.crm.data.dalex.basedata.EntityTypeDALEx;
import net.quarora.crm.data.entity.BaseResponseEntity;
import net.quarora.crm.data.entity.vcard.VCardEntity;
import net.quarora.crm.data.model.customize.DynamicEntityBean;
import net.quarora.crm.data.service.FileService;
import net.quarora.crm.data.service.VCardService;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.ui.BCContactVCardAddActivity;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.ui.ContactSelectFromPhoneActivity;
import net.quarora.crm.ui.customize.CustomizeAddActivity;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

public class EntityAddWay implements QuaroraPhotoService.OnPhotoListener {
    private Context context;
    private String entityname;
    /**
     * Kept so addType can look the entity up again when it reads the input-method JSON.
     */
    private String entityId = "";
    /**
     * Type chosen for a card scan, set by addByScan before the camera opens; submit's success
     * handler reads its category id, so it must be set before any photo is submitted.
     */
    private EntityTypeDALEx scanDalex;
    /**
     * Last camera photo, kept so the retry dialog can submit the same image again.
     */
    private String cameraUri;
    /**
     * Written on the background thread in onAsync after a successful upload, then read by
     * onSuccess to pass the uploaded image URL on.
     */
    private String iconUrl;
    /**
     * 输入方式
     */
    private String inputMethod;
    /**
     * JSON text of the chosen method's CarOrcParam object, or "" when that method has none; passed
     * as an extra to the card add screen.
     */
    private String carOrcParam = "";
    private List<EntityTypeDALEx> typelist;
    private DynamicEntityBean entityBean;
    private String readOnlyFieldName;

    /**
     * Types are queried with the entity id taken from the loaded record, not with the id passed
     * in, so the two ids can differ.
     */
    public EntityAddWay(String entityId, Context context) {
        this.context = context;
        this.entityId = entityId;
        EntityDALEx entityDALEx = EntityDALEx.get().findById(entityId);
        entityname = entityDALEx.getEntityname();
        typelist = EntityTypeDALEx.get().queryEntityTypeById(entityDALEx.getEntityid());
    }

    public void onStart() {
        // With no types only a toast is shown; with one type the picker is skipped.
        if (typelist.size() == 0) {
            Toast.makeText(context, "无法新增，不存在类型", Toast.LENGTH_LONG).show();
            return;
        } else if (typelist.size() == 1) {
            addType(typelist.get(0));
        } else {
            List<String> typeNames = new ArrayList<>();
            for (EntityTypeDALEx entitytype : typelist) {
                typeNames.add(entitytype.getCategoryname());
            }
            // Picker rows are built in typelist order, so the index returned selects the matching
            // type.
            PickerView.builder().setTitle(context.getString(R.string.alert_selecttype)).setSingleContents(typeNames).setContext(context).setPickerType(2).build().showPickView(new PickerView.singleContent() {
                @Override
                public void data(String result, int index) {
                    addType(typelist.get(index));
                }
            });
        }
    }

    public void setEntityBean(DynamicEntityBean entityBean) {
        this.entityBean = entityBean;
    }

    public void setReadOnlyFieldName(String readOnlyFieldName) {
        this.readOnlyFieldName = readOnlyFieldName;
    }

    public void addType(EntityTypeDALEx entitytype) {
        // The JSON is fetched only while the cached value is empty, so an entity with no methods
        // is looked up again on every call.
        if (TextUtils.isEmpty(inputMethod))
            inputMethod = ((EntityDALEx) EntityDALEx.get().findById(entityId)).getInputmethodandroid();

        // A missing or empty method setting goes straight to the plain form.
        if (!TextUtils.isEmpty(inputMethod))
            inputMethodAdd(entitytype, inputMethod);
        else
            addByNormal(entitytype);
    }

    /**
     * 添加操作 (多个方式)
     *
     * @param dalex           类型
     * @param inputMethodJson 添加方式JSON
     */
    private void inputMethodAdd(EntityTypeDALEx dalex, String inputMethodJson) {
        // Three parallel lists: position i in each comes from the same key of the JSON object, so
        // the picker index can select from all three.
        List<String> single_contents = new ArrayList<>();
        final List<String> finalCarOrcParams = new ArrayList<>();
        final List<Integer> finalInputMethods = new ArrayList<>();
        try {
            // Expected shape is an object of objects such as
            // {"k":{"Title":"A","InputMethod":2,"CarOrcParam":{...}}}, giving titles ["A"],
            // methods [2] and params ["{...}"]; a missing InputMethod becomes -1 and so reaches
            // addSwitch's default branch.
            JSONObject jsonObject = new JSONObject(inputMethodJson);
            Iterator<String> iterkey = jsonObject.keys();
            while (iterkey.hasNext()) {
                JSONObject jobj = jsonObject.getJSONObject(iterkey.next());
                single_contents.add(jobj.optString("Title"));
                finalInputMethods.add(jobj.optInt("InputMethod", -1));
                JSONObject obj = jobj.optJSONObject("CarOrcParam");
                finalCarOrcParams.add(obj == null ? "" : obj.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // No usable entries falls back to the plain form instead of showing an empty picker.
        if (single_contents.size() == 0) {
            addByNormal(dalex);
        } else {
            PickerView.builder().setTitle("请选择新增方式").setSingleContents(single_contents).setContext(context).setPickerType(2).build().showPickView(new PickerView.singleContent() {
                @Override
                public void data(String result, int index) {
                    addSwitch(index, finalInputMethods, dalex, finalCarOrcParams);
                }
            });
        }
    }

    /**
     * 新增类型转发器
     *
     * @param list             新增方式list
     * @param finalCarOrcParam json
     */
    private void addSwitch(int index, List<Integer> list, final EntityTypeDALEx dalex, final List<String> finalCarOrcParam) {
        // Dispatches on the InputMethod code at the picked index; unknown codes open the plain
        // form.
        switch (list.get(index)) {
            case EntityDALEx.INPUTMETHOD_ADD:
                addByNormal(dalex);
                break;
            case EntityDALEx.INPUTMETHOD_CARDSCAN:
                addByScan(dalex, finalCarOrcParam.get(index));
                break;
            case EntityDALEx.INPUTMETHOD_CONTACTLIST:
                // On Android 6 and later, contacts and storage are requested at runtime; the
                // import runs only if the request reports granted, otherwise nothing happens.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    RxPermissions.getInstance(context).request(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_EXTERNAL_STORAGE)
                            .subscribe(new Action1<Boolean>() {
                                @Override
                                public void call(Boolean aBoolean) {
                                    if (aBoolean) {
                                        addByLocalContacts(dalex, finalCarOrcParam.get(index));
                                    }
                                }
                            });
                } else {
                    addByLocalContacts(dalex, finalCarOrcParam.get(index));
                }
                break;
            default:
                addByNormal(dalex);
        }
    }

    @SuppressLint("StaticFieldLeak")
    protected void submit(final String uri) {
        new SimpleDialogTask((BasicSherlockActivity) context) {
            @Override
            public Object onAsync() {
                FileDALEx dalex = null;
                // A fresh random UUID is passed as makeCompressFile's md5 argument, so each
                // attempt, including retries, gets a new value.
                String md5 = UUID.randomUUID().toString();
                try {
                    dalex = PhotoUtils.makeCompressFile(uri, md5, 40);
                } catch (Exception e) {
                    e.printStackTrace();
                    return "压缩图片失败";
                }
                if (BaseResponseEntity.TAG_SUCCESS.equals(FileService.newFileUpload(dalex, ""))) {
                    // The file record is read again by id after the upload to get its URL.
                    dalex = FileDALEx.get().queryById(dalex.getFileid());
                    iconUrl = dalex.getUrl();
                    return VCardService.vcard("", iconUrl);
                } else {
                    return "亲，网络似乎出现异常，请稍后再试";
                }
            }

            @Override
            public void onResult(Object result) {
                final String vcarddata = (String) result;
                VCardEntity vCardEntity = new VCardEntity();
                vCardEntity.handleResponse(vcarddata, new BaseResponseEntity.OnResponseListener<VCardEntity>() {
                    @Override
                    public void onError(int type, String errmsg) {
                        showRetryDialog();
                    }

                    @Override
                    public void onTimeout() {
                        showRetryDialog();
                    }

                    @Override
                    public void onSuccess(String msg, VCardEntity result) {
                        // The recognised card text (msg) goes to the card add screen together with
                        // the form id of the type stored in scanDalex.
                        Intent intent = new Intent(context, BCContactVCardAddActivity.class);
                        intent.putExtra("icon", iconUrl);
                        intent.putExtra(BCContactVCardAddActivity.TAG_VCARDDATA, msg);
                        intent.putExtra(CustomizeAddActivity.TAG_ENTITY_ID, entityId);
                        intent.putExtra(CustomizeAddActivity.TAG_TITLE, String.format(context.getString(R.string.common_addtitle), entityname));
                        intent.putExtra(CustomizeAddActivity.TAG_FORM_ID, scanDalex.getCategoryid());
                        intent.putExtra("carOrcParam", carOrcParam);
                        intent.putExtra(CustomizeAddActivity.TAG_ENTITY_BEANDATA, entityBean);
                        intent.putExtra(CustomizeAddActivity.TAG_READONLY, readOnlyFieldName);
                        context.startActivity(intent);
                    }
                });
            }
        }.startTask("名片正在识别中……");
    }

    @Override
    public void onCamera(String name, final String cameraUri) {
        // Stored before submitting so a later retry can reuse this photo.
        this.cameraUri = cameraUri;
        submit(cameraUri);
    }

    @Override
    public void onSelectedAlbum(String[] ids, String[] paths) {

    }

    /**
     * 本地联系人类型新增
     */
    private void addByLocalContacts(EntityTypeDALEx dalex, String carOrcParam) {
        // Unlike submit, these extras use literal key strings instead of the screen's constants.
        Intent intent = new Intent(context, ContactSelectFromPhoneActivity.class);
        intent.putExtra("typeid", dalex.getCategoryid());
        intent.putExtra("typeName", dalex.getCategoryname());
        intent.putExtra("entityname", entityname);
        intent.putExtra("entityid", dalex.getEntityid());
        intent.putExtra("carOrcParam", carOrcParam);
        intent.putExtra("entity_beandata", entityBean);
        intent.putExtra("onlyreadfield", readOnlyFieldName);
        context.startActivity(intent);
    }

    private void addByScan(EntityTypeDALEx dalex, String carOrcParam) {
        // State is stored first because the photo arrives later through onCamera, which has no
        // other way to know the type or parameters.
        scanDalex = dalex;
        this.carOrcParam = carOrcParam;
        QuaroraPhotoService.cameraPhoto((BasicSherlockActivity) context, EntityAddWay.this);
    }

    /**
     * The title comes from the common_addtitle format string filled with the entity name.
     */
    private void addByNormal(EntityTypeDALEx dalex) {
        String typeid = dalex.getCategoryid();
        String entityid = dalex.getEntityid();
        String title = String.format(context.getString(R.string.common_addtitle), entityname);
        CustomizeAddActivity.startCustomizeAddActivityWithBeanData(context, entityid, typeid, title, entityBean, readOnlyFieldName);
    }

    private void showRetryDialog() {
        // Cancel only dismisses; confirm dismisses and runs submit again with the cached
        // cameraUri, so a retry starts over with compression and upload.
        SweetAlertDialog dialog = new SweetAlertDialog(context, 3);
        dialog.setTitleText(context.getString(R.string.alert_uploadcardfailed));
        dialog.setCancelText("取消");
        dialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismiss();
            }
        });
        dialog.setConfirmText("重新上传");
        dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismiss();
                submit(cameraUri);
            }
        });
        dialog.show();
    }
}
