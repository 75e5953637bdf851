/*
 * Builds a vertical form from field descriptions by putting each visible field into a
 * FormFieldContentGroup, keeping the groups in let_group in insertion order, and passes value,
 * rule and validation calls on to those groups. It also connects the form to a script engine.
 * Entity scripts loaded by initGlobalJSDataByEntityid run when the form enters add, copy, info or
 * edit state, and field events arrive through jsValidListener. Scripts call back through
 * ukjsEngineListener to read fields and to post view changes to the UI thread. Scripts that
 * contain app.request run as background tasks with their own engine, while all others share one
 * engine on the calling thread.
 */
package net.quarora.crm.widget.expandfield;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.quarora.widgetlib.QuaroraBasicActivity;
import com.quarora.widgetlib.common.sweet.SweetAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.corelib.store.orm.SqliteBaseDALEx;
import net.quarora.crm.corelib.util.CoreCommonUtil;
import net.quarora.crm.data.dalex.basedata.EntityDALEx;
import net.quarora.crm.data.dalex.basedata.EntityFieldDALEx;
import net.quarora.crm.data.entity.customize.CustomizeJsEntity;
import net.quarora.crm.data.model.TemporarySaveModel;
import net.quarora.crm.data.model.customize.CustomizeItem;
import net.quarora.crm.task.JsTaskManager;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.util.UKEngineUtil.UKJSEngine;
import net.quarora.crm.util.UKEngineUtil.UKJSUtils;
import net.quarora.crm.widget.expandfield.factory.AbsFieldFactory;
import net.quarora.crm.widget.expandfield.factory.FormFieldViewFactory;
import net.quarora.crm.widget.expandfield.fieldview.IFormField;
import net.quarora.crm.widget.expandfield.fieldview.IFormFieldUpload;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentBase;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentContactMultiSelect;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentContactSingleSelect;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentDecimal;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentDepartmentMulti;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentDepartmentSingle;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentEntityMultiSelect;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentEntitySingleSelect;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentGroup;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentMultiSelect;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentProductMulti;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentProductSeriesMulti;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentProductSeriesSingle;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentProductSingle;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentRegion;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentSingleSelect;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentTable;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldReferenceObject;
import net.quarora.crm.widget.expandfield.operateprotocal.fieldrelation.FieldRelationBus;
import net.quarora.crm.widget.expandfield.operateprotocal.fieldrelationrule.FieldRelationRuleBase;
import net.quarora.crm.widget.expandfield.operateprotocal.fieldrelationrule.FieldRelationRuleReference;
import net.quarora.crm.widget.expandfield.protocol.FieldDescriptModel;
import net.quarora.crm.widget.expandfield.protocol.ViewConfigModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import net.quarora.crm.data.entity.BaseResponseEntity;

/**
 * Most public accessors walk let_group in insertion order and delegate to each group. When two
 * groups hold the same key, the map-building methods keep the later group's entry, while getField
 * and getFieldValue return the first match they find.
 */
public class FormFieldContainer extends LinearLayout {

    /**
     * Created lazily by the four-argument addLabel and reused by later calls to it. Every field is
     * registered on it under its field name, and it is closed in onDetachedFromWindow.
     */
    private FieldRelationBus fieldRelationBus;

    /**
     * The three convenience addLabel overloads build their controls with this factory.
     */
    private AbsFieldFactory defaultFactory = FormFieldViewFactory.getInstance();

    /**
     * A LinkedHashMap, so iteration follows the order in which addLabel added the groups, which is
     * also their order in the layout. That order decides which message validate returns first. The
     * overridden removeAllViews clears this map.
     */
    private Map<String/*group key*/, FormFieldContentGroup> let_group = new LinkedHashMap<String, FormFieldContentGroup>();

    /**
     * Lookup table used only by the script bridge. It is copied from getAllFieldMap the first time
     * a script runs while it is empty, and emptied by removeAllViews. It is refilled only when
     * empty, so fields added after it is filled are not visible to scripts until the views are
     * removed again.
     */
    private Map<String/*数据库字段*/, IFormField> allFormFields = new HashMap<String, IFormField>();

    /**
     * Only the script setVisible callback changes this set, on the UI thread. getAllFieldValue,
     * getAllFieldValueTemporarySave and getAllFieldValueByGroup drop these keys;
     * getAllFieldValueWithoutHidden and refreshByTemporaryFieldRule do not consult it.
     */
    private HashSet<String> hiddenFieldKeys = new HashSet<String>();    //被js隐藏的字段key
    /**
     * Snapshot of the first map passed to setFieldValue or reSetFieldValue; later calls leave it
     * unchanged. The script getValue callback falls back to it for keys that have no control on
     * the form.
     */
    private Map<String, Object> allFieldValues;
    private Map<String, String> jsPrivateDataMap;
    /**
     * Per-mode entity scripts filled by initGlobalJSDataByEntityid. Each is joined as script + two
     * spaces + commonJS before running, so the joined text is never empty: an empty script with an
     * empty commonJS still gives a two-character string.
     */
    private String globalAddJS = "";
    private String globalEditJS = "";
    private String globalInfoJS = "";
    private String globalCopyJS = "";
    private String commonJS = "";//公共js

    /**
     * Returned to scripts by getMainFormID. setRelEntityInfo stores these and turns null into an
     * empty string.
     */
    private String relEntityId = ""/*相关实体id*/, relEntityRecId = ""/*相关记录id*/, relEntityTypeId = "";//相关记录typeId
    /**
     * Returned to scripts by getCurrentFormID. currentTypeId also becomes the rectype of the
     * parent form info, and currentEntityId scopes the relation-rule lookup in addLabel.
     */
    private String currentEntityId = ""/*当前实体id*/, currentRecId = ""/*当前记录id*/, currentTypeId = "";//当前记录typeId
    /**
     * getMainFormID parses this text into a nested JSON object. setRelEntityInfo replaces an empty
     * value with an empty JSON object, but the initial empty string fails to parse, and the
     * exception drops the entitydetail key.
     */
    private String entitydetailjson = "";//相关实体数据json
    /**
     * Taken from the data transmission listener and handed to scripts unparsed by getParentForm.
     */
    private String parentformjson = "";//主实体数据json

    /**
     * Set by addLabel and switched on by entranceJsOperator. A switch on a null enum throws
     * NullPointerException, so addLabel must run before any setFieldValue overload that runs
     * scripts.
     */
    private FormFieldLabelContainer.Mode mode;
    /**
     * Set only by addLabelFromGroup and never reset. When true, runAddJs(mode) runs no copy script
     * for a copied form unless isClickAdd is set.
     */
    private boolean isEnterInFormFieldGroup = false;         //如果子表中新增 则不执行列表复制js

    /**
     * In addLabel this flag is copied to every table field, and it chooses between the copy and
     * add scripts in runAddJs(mode). It therefore has to be set before addLabel.
     */
    private boolean isCopy = false;

    /**
     * Takes effect only for later addLabel calls, since tables receive the flag and runAddJs reads
     * it during addLabel.
     */
    public void setCopy(boolean copy) {
        isCopy = copy;
    }


    /**
     * Used only when the form is a copy in ADD mode: true makes runAddJs(mode) run the add script
     * instead of the copy script.
     */
    private boolean isClickAdd = false;

    public boolean isClickAdd() {
        return isClickAdd;
    }

    public void setClickAdd(boolean clickAdd) {
        isClickAdd = clickAdd;
    }

    /**
     * Table fields call this to obtain the whole form as a JSON string. It is built from
     * getAllFieldValue, so JS-hidden keys are absent. A JSONException stops the copy partway, and
     * the object built so far is still returned.
     */
    private net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentTable.OnGetParentFormInfoListener parentFormInfoListener = new net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentTable.OnGetParentFormInfoListener() {
        @Override
        public String onParentFormInfoListener() {
            JSONObject jsonObject = new JSONObject();
            try {
                Map<String, Object> allFieldValue = getAllFieldValue();
                Iterator<String> iterator = allFieldValue.keySet().iterator();
                while (iterator.hasNext()) {
                    String field = iterator.next();
                    jsonObject.put(field, allFieldValue.get(field));
                }
                // Put after the loop, so it overwrites any form field that is itself named
                // rectype.
                jsonObject.put("rectype",currentTypeId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject.toString();
        }
    };

    /**
     * Entry point for scripts raised by individual fields. Both methods route a script the same
     * way as runGlobalJS and share its background task manager and inline engine.
     */
    private net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentBase.JSValidListener jsValidListener = new net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentBase.JSValidListener() {

        @Override
        public void onJSValidListener(final String jsStr) {
            // While a background global script is still running, field scripts are dropped rather
            // than queued, and they are not replayed once it finishes.
            if (globalJSFutureTask != null && !globalJSFutureTask.isDone()) {
                return;
            }

            // Scripts reach fields only through allFormFields, so the cache is filled before the
            // first run.
            if (allFormFields.size() == 0) {
                allFormFields.putAll(getAllFieldMap());
            }
            Log.i("UK", "触发进入 js执行语句 : " + jsStr);

            // A plain substring test: any script that mentions app.request, even in a comment, is
            // sent to the task manager. There it runs on a new engine, which is exited after that
            // single run.
            if (jsStr.contains("app.request")) {
                FutureTask task = new FutureTask(new Callable() {
                    @Override
                    public Object call() throws Exception {
                        UKJSEngine engine = new UKJSEngine(ukjsEngineListener);
                        engine.runScript(jsStr);
                        engine.exit();
                        return null;
                    }
                });
                // Created on first use and shared by field and global background scripts;
                // onDetachedFromWindow shuts it down.
                if (taskManager == null) {
                    taskManager = new JsTaskManager();
                }
                Log.i("mytest", "添加 request线程   " + Thread.currentThread().getId());
                taskManager.submit(task);
            } else {
                // Created on first use and reused for every later inline script, running on the
                // caller's thread. It is exited on detach.
                if (commonUkjsEngine == null) {
                    commonUkjsEngine = new UKJSEngine(ukjsEngineListener);
                }
                commonUkjsEngine.runScript(jsStr);
            }
        }

        @Override
        public void onJSValidListenerCallBack(final String jsStr, final FormFieldContentBase.JsCallBack jsFunc) {
            if (globalJSFutureTask != null && !globalJSFutureTask.isDone()) {
                return;
            }

            if (allFormFields.size() == 0) {
                allFormFields.putAll(getAllFieldMap());
            }
            Log.i("UK", "触发进入 js执行语句 : " + jsStr);

            if (jsStr.contains("app.request")) {
                FutureTask task = new FutureTask(new Callable() {
                    @Override
                    public Object call() throws Exception {
                        UKJSEngine engine = new UKJSEngine(ukjsEngineListener);
                        engine.runScript(jsStr);
                        engine.exit();
                        //线程结束后调用回调
                        jsFunc.callback();
                        return null;
                    }
                });
                if (taskManager == null) {
                    taskManager = new JsTaskManager();
                }
                Log.i("mytest", "添加 request线程   " + Thread.currentThread().getId());
                taskManager.submit(task);
            } else {
                if (commonUkjsEngine == null) {
                    commonUkjsEngine = new UKJSEngine(ukjsEngineListener);
                }
                commonUkjsEngine.runScript(jsStr);
                // Runs synchronously after the inline script, on the same thread that triggered
                // it.
                jsFunc.callback();
            }
        }
    };

    /**
     * Returns null until the first app.request script has been submitted.
     */
    public JsTaskManager getTaskManager() {
        return taskManager;
    }

    /**
     * Field and global background tasks share this manager. onDetachedFromWindow shuts it down and
     * does not reset the reference.
     */
    private JsTaskManager taskManager;
    private UKJSEngine commonUkjsEngine;
    /**
     * Holds only the latest background global script. Field scripts check isDone on it to stay
     * silent while it runs, and detach cancels it.
     */
    private FutureTask globalJSFutureTask = null;

    /**
     * Cleared on detach. Only the alert callback checks it, so no dialog is built for a detached
     * form.
     */
    private boolean isAttachToWindow = true;

    //js引擎回调：js通过这些方法读写表单控件
    private UKJSEngine.UKJSEngineListener ukjsEngineListener = new UKJSEngine.UKJSEngineListener() {
        // Script numbers arrive as Double, so a row index of 2.0 becomes 2. Any non-Double index,
        // such as an omitted argument, falls back to row 0, and an unknown or non-table sheet
        // gives an empty array.
        @Override
        public Object[] getTableHeader(String sheetName, Object rowIndex) {
            int index = rowIndex instanceof Double ? (int) ((Double) rowIndex).doubleValue() : 0;
            IFormField formField = allFormFields.get(sheetName);
            if (formField instanceof FormFieldContentTable) {
                return formField.getTableHeader(index);
            }
            return new Object[0];
        }

        // The value is normalised first (integral Doubles to Integers, script-native objects to
        // Java objects). The write is posted through the hosting activity, so the container's
        // context must be a BasicSherlockActivity or the cast throws.
        @Override
        public void setRowValue(String sheetName, Object rowIndex, Object rowValue) {
            final int index = rowIndex instanceof Double ? (int) ((Double) rowIndex).doubleValue() : 0;
            final Object value = UKJSUtils.argsNativeObjectAdjust(UKJSUtils.argsDouble2IntegerAdjust(rowValue));
            final IFormField formField = allFormFields.get(sheetName);
            // Unknown sheets and values that normalise to null are ignored without touching the
            // UI.
            if (formField == null || value == null) return;

            if (formField instanceof FormFieldContentTable) {
                ((BasicSherlockActivity) getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        formField.setRowValue(index, value);
                    }
                });
            }
        }

        // Returns a type/value envelope as a JSON string. It defaults to non-JSON "[]" when the
        // sheet is unknown.
        @Override
        public String getRowValue(String sheetName, Object rowIndex) {
            int index = rowIndex instanceof Double ? (int) ((Double) rowIndex).doubleValue() : 0;
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(UKJSEngine.VALUETYPE, UKJSEngine.VALUETYPE_NOTJSON);
                jsonObject.put(UKJSEngine.VALUE, "[]");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            IFormField formField = allFormFields.get(sheetName);
            if (formField != null) {
                String rowValue = formField.getRowValue(index);
                String type;
                try {
                    // Only a JSON array counts as JSON here. A row value such as {"a":1} is
                    // reported as non-JSON and returned as raw text.
                    new JSONArray(rowValue);
                    type = UKJSEngine.VALUETYPE_JSON;
                } catch (JSONException e) {
                    e.printStackTrace();
                    type = UKJSEngine.VALUETYPE_NOTJSON;
                }
                try {
                    jsonObject.put(UKJSEngine.VALUETYPE, type);
                    jsonObject.put(UKJSEngine.VALUE, rowValue);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            Log.d("UKJSEngine", "getRowValue() ： " + jsonObject.toString());
            return jsonObject.toString();
        }

        // Returns 0 for an unknown sheet, a non-table field or a table whose item list is null.
        @Override
        public int getTableRowCount(String sheetName) {
            IFormField formField = allFormFields.get(sheetName);
            if (formField instanceof FormFieldContentTable) {
                List<CustomizeItem> itemList = ((FormFieldContentTable) formField).getCustomizeItemList();
                return itemList != null ? itemList.size() : 0;
            }
            return 0;
        }

        // Ignores empty or unknown keys. decimalDigits is the string undefined when the script
        // omits it; otherwise it is taken as a Double digit count.
        @Override
        public void setValue(Object fieldKey, Object value, Object decimalDigits) {
            if (fieldKey == null || TextUtils.isEmpty(fieldKey.toString())) return;

            final IFormField formField = allFormFields.get(fieldKey.toString());
            if (formField == null) return;

            // Normalised as in setRowValue, so a whole-number Double such as 5.0 may no longer be
            // a Double. In that case the decimal formatting below is skipped.
            Object newValue = UKJSUtils.argsNativeObjectAdjust(UKJSUtils.argsDouble2IntegerAdjust(value));
            //小数控件按指定位数格式化
            if (!decimalDigits.equals("undefined") && formField instanceof FormFieldContentDecimal) {
                // Only a decimal field receiving a Double is formatted, e.g. 3.14159 with
                // decimalDigits 2.0 goes through decimal2Str with 2 digits; other field types keep
                // the raw value.
                int digits = (int) ((Double) decimalDigits).doubleValue();
                if (newValue instanceof Double) {
                    newValue = CoreCommonUtil.decimal2Str(((Double) newValue).doubleValue(), digits);
                }
            }
            // Null and empty old and new values both normalise to the empty string, so setting an
            // empty value on an empty field is a no-op, as is setting the same text again.
            Object oldValue = formField.getValue();
            if (oldValue == null || TextUtils.isEmpty(oldValue.toString())) {
                oldValue = "";
            }
            if (newValue == null || TextUtils.isEmpty(newValue.toString())) {
                newValue = "";
            }
            //值没有变化则不处理
            if (oldValue.toString().equals(newValue.toString())) return;

            // A non-empty value goes through setValueByJS; an empty one clears the field. Both run
            // on the UI thread, while the comparison above runs on the script's thread.
            final Object finalValue = newValue;
            if (!TextUtils.isEmpty(finalValue.toString())) {
                ((BasicSherlockActivity) getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        formField.setValueByJS(finalValue);
                    }
                });
            } else {
                ((BasicSherlockActivity) getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        formField.clearValue();
                    }
                });
            }
        }

        // With two arguments, title and content are shown as given. With one, content is the
        // string undefined, so the title argument is shown as the content under an empty title.
        @Override
        public void alert(Object title, Object content) {
            String titleStr = "";
            String contentStr;
            //只有一个参数时作为内容显示
            if (!content.equals("undefined")) {
                // Strings and Integers are used as they are; any other object is first converted
                // with argsNativeObjectAdjust.
                contentStr = content instanceof String || content instanceof Integer
                        ? content.toString() : UKJSUtils.argsNativeObjectAdjust(content).toString();
                titleStr = title.toString();
            } else {
                contentStr = title instanceof String || title instanceof Integer
                        ? title.toString() : UKJSUtils.argsNativeObjectAdjust(title).toString();
            }
            final String finalTitle = titleStr;
            final String finalContent = contentStr;
            ((QuaroraBasicActivity) getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked on the UI thread when the post runs, so a form detached after the
                    // script called alert shows nothing.
                    if (!isAttachToWindow) return;
                    SweetAlertDialog dialog = new SweetAlertDialog(getContext(), 0);
                    dialog.setTitleText(finalTitle);
                    dialog.setContentText(finalContent);
                    dialog.show();
                }
            });
        }

        // A null or unknown field is ignored; otherwise the flag is applied on the UI thread
        // through the hosting activity.
        @Override
        public void setReadOnly(String fieldKey, final Boolean isReadOnly) {
            final IFormField formField = allFormFields.get(fieldKey);
            if (formField != null) {
                ((BasicSherlockActivity) getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        formField.setIsreadonlyByJs(isReadOnly);
                    }
                });
            }
        }

        // The index is converted as in getTableHeader, and the change applies to one cell of one
        // table row on the UI thread.
        @Override
        public void setRowFieldReadOnly(String sheetName, Object rowIndex, final String fieldName, final Boolean isReadOnly) {
            final int index = rowIndex instanceof Double ? (int) ((Double) rowIndex).doubleValue() : 0;
            final IFormField formField = allFormFields.get(sheetName);
            if (formField instanceof FormFieldContentTable) {
                ((BasicSherlockActivity) getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((FormFieldContentTable) formField).setRowFieldReadOnly(index, fieldName, isReadOnly);
                    }
                });
            }
        }

        // Returns an envelope whose value is the related record as a JSON string with keys
        // entityid, recid, typeid and entitydetail.
        @Override
        public Object getMainFormID() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("entityid", relEntityId);
                jsonObject.put("recid", relEntityRecId);
                jsonObject.put("typeid", relEntityTypeId);
                // Parsed so that entitydetail nests as an object rather than a quoted string. If
                // it fails to parse, the three ids above are already in place and only
                // entitydetail is missing.
                jsonObject.put("entitydetail", new JSONObject(entitydetailjson));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONObject result = new JSONObject();
            try {
                result.put(UKJSEngine.VALUETYPE, UKJSEngine.VALUETYPE_JSON);
                result.put(UKJSEngine.VALUE, jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result.toString();
        }

        // Applies the required flag to a known field on the UI thread; unknown keys are ignored.
        @Override
        public void setRequired(String fieldKey, final Boolean isRequired) {
            final IFormField formField = allFormFields.get(fieldKey);
            if (formField != null) {
                ((BasicSherlockActivity) getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        formField.setRequiredByJs(isRequired);
                    }
                });
            }
        }

        @Override
        public void setRowFieldRequired(String sheetName, Object rowIndex, final String fieldName, final Boolean isRequired) {
            final int index = rowIndex instanceof Double ? (int) ((Double) rowIndex).doubleValue() : 0;
            final IFormField formField = allFormFields.get(sheetName);
            if (formField instanceof FormFieldContentTable) {
                ((BasicSherlockActivity) getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((FormFieldContentTable) formField).setRowFieldRequired(index, fieldName, isRequired);
                    }
                });
            }
        }

        // Unlike getMainFormID, the keys are camel-case names of the current record, and nothing
        // here is parsed, so this cannot lose a key.
        @Override
        public Object getCurrentFormID() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("currentEntityId", currentEntityId);
                jsonObject.put("currentRecId", currentRecId);
                jsonObject.put("currentTypeId", currentTypeId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONObject result = new JSONObject();
            try {
                result.put(UKJSEngine.VALUETYPE, UKJSEngine.VALUETYPE_JSON);
                result.put(UKJSEngine.VALUE, jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result.toString();
        }

        // Skips empty data sources and field names. The row index is converted with
        // argsDouble2IntegerAdjust and cast to Integer, and the table is called directly on the
        // script's thread rather than posted.
        @Override
        public void designateRowFieldDataSource(String sheetName, String fieldName, Object rowIndex, Object dataSource) {
            if (dataSource == null || TextUtils.isEmpty(dataSource.toString()) || TextUtils.isEmpty(fieldName)) return;

            Object index = UKJSUtils.argsDouble2IntegerAdjust(rowIndex);
            Object source = UKJSUtils.argsNativeObjectAdjust(dataSource);
            IFormField formField = allFormFields.get(sheetName);
            if (formField instanceof FormFieldContentTable) {
                ((FormFieldContentTable) formField).designateRowFieldDataSource(sheetName, fieldName, (Integer) index, source.toString());
            }
        }

        // Passes the node path and sub-node flag straight to a table field on the calling thread;
        // other fields are ignored.
        @Override
        public void designateRowFieldNode(String sheetName, String fieldName, String nodePath, Boolean includeSubNode) {
            IFormField formField = allFormFields.get(sheetName);
            if (formField instanceof FormFieldContentTable) {
                ((FormFieldContentTable) formField).designateRowFieldNode(sheetName, fieldName, nodePath, includeSubNode);
            }
        }

        // Same guards and conversions as designateRowFieldDataSource, but sets the table's filter
        // data source.
        @Override
        public void designateRowFieldFilterDataSource(String sheetName, String fieldName, Object rowIndex, Object dataSource) {
            if (dataSource == null || TextUtils.isEmpty(dataSource.toString()) || TextUtils.isEmpty(fieldName)) return;

            Object index = UKJSUtils.argsDouble2IntegerAdjust(rowIndex);
            Object source = UKJSUtils.argsNativeObjectAdjust(dataSource);
            IFormField formField = allFormFields.get(sheetName);
            if (formField instanceof FormFieldContentTable) {
                ((FormFieldContentTable) formField).designateRowFieldFilterDataSource(sheetName, fieldName, (Integer) index, source.toString());
            }
        }

        // Unlike the other row designations, this one is posted to the UI thread.
        @Override
        public void designateRowFieldFilterNodes(final String sheetName, final String fieldName, final String namepaths) {
            final IFormField formField = allFormFields.get(sheetName);
            if (formField instanceof FormFieldContentTable) {
                ((BasicSherlockActivity) getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((FormFieldContentTable) formField).designateRowFieldFilterNodes(sheetName, fieldName, namepaths);
                    }
                });
            }
        }

        // parentformjson is tagged as JSON without being parsed, so any text stored there reaches
        // the script with that tag.
        @Override
        public Object getParentForm() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(UKJSEngine.VALUETYPE, UKJSEngine.VALUETYPE_JSON);
                jsonObject.put(UKJSEngine.VALUE, parentformjson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject.toString();
        }

        // Wraps the value of getLastOriginalAccount as a non-JSON string.
        @Override
        public String getCurrentUserID() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(UKJSEngine.VALUETYPE, UKJSEngine.VALUETYPE_NOTJSON);
                jsonObject.put(UKJSEngine.VALUE, CrmAppContext.getInstance().getLastOriginalAccount());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject.toString();
        }

        // setVisibleByJs's result decides the bookkeeping: true removes the key from
        // hiddenFieldKeys, false adds it, so later value reads drop that field.
        @Override
        public void setVisible(final String fieldKey, final Boolean isVisible) {
            final IFormField formField = allFormFields.get(fieldKey);
            if (formField != null) {
                ((BasicSherlockActivity) getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //记录被隐藏的字段，取值时去掉
                        if (formField.setVisibleByJs(isVisible)) {
                            hiddenFieldKeys.remove(fieldKey);
                        } else {
                            hiddenFieldKeys.add(fieldKey);
                        }
                    }
                });
            }
        }

        // Row-level visibility is applied to the table on the UI thread and, unlike setVisible,
        // does not touch hiddenFieldKeys.
        @Override
        public void setRowFieldVisible(String sheetName, Object rowIndex, final String fieldName, final Boolean isVisible) {
            final int index = rowIndex instanceof Double ? (int) ((Double) rowIndex).doubleValue() : 0;
            final IFormField formField = allFormFields.get(sheetName);
            if (formField instanceof FormFieldContentTable) {
                ((BasicSherlockActivity) getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((FormFieldContentTable) formField).setRowFieldVisibleByJs(index, fieldName, isVisible);
                    }
                });
            }
        }

        // Returns an envelope that starts as an empty non-JSON value; it is only filled when a
        // request is made and succeeds.
        @Override
        public Object request(String url, String method, Object params, Object headers) {
            Object requestParams = UKJSUtils.argsNativeObjectAdjust(UKJSUtils.argsDouble2IntegerAdjust(params));
            Object requestHeaders = UKJSUtils.argsNativeObjectAdjust(UKJSUtils.argsDouble2IntegerAdjust(headers));
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(UKJSEngine.VALUETYPE, UKJSEngine.VALUETYPE_NOTJSON);
                jsonObject.put(UKJSEngine.VALUE, "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Tests the raw params, not the normalised ones, so a script call without params makes
            // no request and gets the empty envelope.
            if (params != null) {
                CustomizeJsEntity entity = new CustomizeJsEntity();
                String code = entity.request(url, method, requestParams, requestHeaders);
                // Any code other than TAG_SUCCESS is shown to the user through alert, and the
                // empty envelope is returned.
                if (code.equals(BaseResponseEntity.TAG_SUCCESS)) {
                    String type = "";
                    boolean isArray = false;
                    try {
                        // The response is tried first as a JSON array, then as an object. If it is
                        // neither, for example plain text, the type is left as an empty string
                        // rather than the non-JSON tag.
                        new JSONArray(entity.getJsonResult());
                        isArray = true;
                        type = UKJSEngine.VALUETYPE_JSON;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (!isArray) {
                        try {
                            new JSONObject(entity.getJsonResult());
                            type = UKJSEngine.VALUETYPE_JSON;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        jsonObject.put(UKJSEngine.VALUETYPE, type);
                        jsonObject.put(UKJSEngine.VALUE, entity.getJsonResult());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    alert("js-request请求异常", code);
                }
            }
            return jsonObject.toString();
        }

        // An empty key returns a bare empty string, not an envelope.
        @Override
        public Object getValue(String fieldKey) {
            if (TextUtils.isEmpty(fieldKey)) return "";

            IFormField formField = allFormFields.get(fieldKey);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(UKJSEngine.VALUETYPE, UKJSEngine.VALUETYPE_NOTJSON);
                jsonObject.put(UKJSEngine.VALUE, "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A key with a control uses its current value, with null turned into an empty string.
            // Otherwise the key is looked up in the allFieldValues snapshot, which is null before
            // any setFieldValue.
            Object value = null;
            if (formField != null) {
                value = formField.getValue() == null ? "" : formField.getValue();
            } else if (allFieldValues != null) {
                value = allFieldValues.get(fieldKey);
            }
            if (value != null && !TextUtils.isEmpty(value.toString())) {
                String type;
                try {
                    // Only a JSON object counts as JSON here; a value like [1,2] is reported as
                    // non-JSON. The value is stored as the original object, not its string form.
                    new JSONObject(value.toString());
                    type = UKJSEngine.VALUETYPE_JSON;
                } catch (JSONException e) {
                    e.printStackTrace();
                    type = UKJSEngine.VALUETYPE_NOTJSON;
                }
                try {
                    jsonObject.put(UKJSEngine.VALUETYPE, type);
                    jsonObject.put(UKJSEngine.VALUE, value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return jsonObject.toString();
        }

        // Only acts on the select, region, product, series and department controls listed below;
        // any other field type is ignored.
        @Override
        public void setValueByName(String fieldKey, Object name) {
            if (TextUtils.isEmpty(fieldKey)) return;

            final IFormField formField = allFormFields.get(fieldKey);
            if (formField == null) return;

            Object oldValue = formField.getValue();
            if (oldValue == null || TextUtils.isEmpty(oldValue.toString())) {
                oldValue = "";
            }
            Object newName = name;
            if (newName == null || TextUtils.isEmpty(newName.toString())) {
                newName = "";
            }
            // A non-empty name is applied with setValueByName and an empty one clears the field,
            // both on the UI thread; unlike setValue there is no unchanged-value check.
            if (formField instanceof FormFieldContentSingleSelect
                    || formField instanceof FormFieldContentMultiSelect
                    || formField instanceof FormFieldContentContactSingleSelect
                    || formField instanceof FormFieldContentContactMultiSelect
                    || formField instanceof FormFieldContentRegion
                    || formField instanceof FormFieldContentProductSeriesSingle
                    || formField instanceof FormFieldContentProductSeriesMulti
                    || formField instanceof FormFieldContentDepartmentSingle
                    || formField instanceof FormFieldContentDepartmentMulti
                    || formField instanceof FormFieldContentProductSingle
                    || formField instanceof FormFieldContentProductMulti) {
                final Object finalName = newName;
                if (!TextUtils.isEmpty(finalName.toString())) {
                    ((BasicSherlockActivity) getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            formField.setValueByName(finalName);
                        }
                    });
                } else {
                    ((BasicSherlockActivity) getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            formField.clearValue();
                        }
                    });
                }
            }
        }

        // Calls clearFilter directly on the script's thread for any known field type.
        @Override
        public void clearFilter(String fieldKey) {
            if (TextUtils.isEmpty(fieldKey)) return;

            IFormField formField = allFormFields.get(fieldKey);
            if (formField != null) {
                formField.clearFilter();
            }
        }

        // Same type gate as designateNode, but calls the control's designateNodes.
        @Override
        @Deprecated
        public void designateNodes(String fieldKey, String nodePath, Boolean includeSubNode) {
            if (TextUtils.isEmpty(fieldKey) || TextUtils.isEmpty(nodePath)) return;

            IFormField formField = allFormFields.get(fieldKey);
            if (formField instanceof FormFieldContentRegion
                    || formField instanceof FormFieldContentProductSeriesSingle
                    || formField instanceof FormFieldContentProductSeriesMulti
                    || formField instanceof FormFieldContentDepartmentSingle
                    || formField instanceof FormFieldContentDepartmentMulti
                    || formField instanceof FormFieldContentProductSingle
                    || formField instanceof FormFieldContentProductMulti) {
                formField.designateNodes(nodePath, includeSubNode);
            }
        }

        // Restricts a tree-based control to a node path, optionally with sub-nodes. Empty keys or
        // paths and other field types are ignored.
        @Override
        public void designateNode(String fieldKey, String nodePath, Boolean includeSubNode) {
            if (TextUtils.isEmpty(fieldKey) || TextUtils.isEmpty(nodePath)) return;

            IFormField formField = allFormFields.get(fieldKey);
            if (formField instanceof FormFieldContentRegion
                    || formField instanceof FormFieldContentProductSeriesSingle
                    || formField instanceof FormFieldContentProductSeriesMulti
                    || formField instanceof FormFieldContentDepartmentSingle
                    || formField instanceof FormFieldContentDepartmentMulti
                    || formField instanceof FormFieldContentProductSingle
                    || formField instanceof FormFieldContentProductMulti) {
                formField.designateNode(nodePath, includeSubNode);
            }
        }

        // Passes the filter paths to the same tree-based controls; nothing is posted to the UI
        // thread.
        @Override
        public void designateFilterNodes(String fieldKey, String nodePaths) {
            if (TextUtils.isEmpty(fieldKey) || TextUtils.isEmpty(nodePaths)) return;

            IFormField formField = allFormFields.get(fieldKey);
            if (formField instanceof FormFieldContentRegion
                    || formField instanceof FormFieldContentProductSeriesSingle
                    || formField instanceof FormFieldContentProductSeriesMulti
                    || formField instanceof FormFieldContentDepartmentSingle
                    || formField instanceof FormFieldContentDepartmentMulti
                    || formField instanceof FormFieldContentProductSingle
                    || formField instanceof FormFieldContentProductMulti) {
                formField.designateFilterNodes(nodePaths);
            }
        }

        // Accepts six control types, including the entity selects. The filter and by-name variants
        // below accept only the four contact and option selects.
        @Override
        public void designateDataSource(String fieldKey, Object dataSource) {
            if (dataSource == null || TextUtils.isEmpty(dataSource.toString()) || TextUtils.isEmpty(fieldKey)) return;

            Object source = UKJSUtils.argsNativeObjectAdjust(UKJSUtils.argsDouble2IntegerAdjust(dataSource));
            IFormField formField = allFormFields.get(fieldKey);
            if (formField instanceof FormFieldContentContactSingleSelect
                    || formField instanceof FormFieldContentContactMultiSelect
                    || formField instanceof FormFieldContentMultiSelect
                    || formField instanceof FormFieldContentSingleSelect
                    || formField instanceof FormFieldContentEntitySingleSelect
                    || formField instanceof FormFieldContentEntityMultiSelect) {
                formField.designateDataSource(source);
            }
        }

        // Same normalisation and guards as designateDataSource, but narrows options through a
        // filter and skips entity selects.
        @Override
        public void designateFilterDataSource(String fieldKey, Object dataSource) {
            if (dataSource == null || TextUtils.isEmpty(dataSource.toString()) || TextUtils.isEmpty(fieldKey)) return;

            Object source = UKJSUtils.argsNativeObjectAdjust(UKJSUtils.argsDouble2IntegerAdjust(dataSource));
            IFormField formField = allFormFields.get(fieldKey);
            if (formField instanceof FormFieldContentContactSingleSelect
                    || formField instanceof FormFieldContentContactMultiSelect
                    || formField instanceof FormFieldContentMultiSelect
                    || formField instanceof FormFieldContentSingleSelect) {
                formField.designateFilterDataSource(source);
            }
        }

        // Same guards and four-type gate as the filter variant, but designates options by name.
        @Override
        public void designateDataSourceByName(String fieldKey, Object dataSource) {
            if (dataSource == null || TextUtils.isEmpty(dataSource.toString()) || TextUtils.isEmpty(fieldKey)) return;

            Object source = UKJSUtils.argsNativeObjectAdjust(UKJSUtils.argsDouble2IntegerAdjust(dataSource));
            IFormField formField = allFormFields.get(fieldKey);
            if (formField instanceof FormFieldContentContactSingleSelect
                    || formField instanceof FormFieldContentContactMultiSelect
                    || formField instanceof FormFieldContentMultiSelect
                    || formField instanceof FormFieldContentSingleSelect) {
                formField.designateDataSourceByName(source);
            }
        }

        // Filter counterpart of designateDataSourceByName, with the same guards and type gate.
        @Override
        public void designateFilterDataSourceByName(String fieldKey, Object dataSource) {
            if (dataSource == null || TextUtils.isEmpty(dataSource.toString()) || TextUtils.isEmpty(fieldKey)) return;

            Object source = UKJSUtils.argsNativeObjectAdjust(UKJSUtils.argsDouble2IntegerAdjust(dataSource));
            IFormField formField = allFormFields.get(fieldKey);
            if (formField instanceof FormFieldContentContactSingleSelect
                    || formField instanceof FormFieldContentContactMultiSelect
                    || formField instanceof FormFieldContentMultiSelect
                    || formField instanceof FormFieldContentSingleSelect) {
                formField.designateFilterDataSourceByName(source);
            }
        }
    };

    /**
     * Delegates so both construction paths share the same setup.
     */
    public FormFieldContainer(Context context) {
        this(context, null);
    }

    /**
     * Field initialisers have already run when the body starts, so the overridden removeAllViews
     * can clear both maps.
     */
    public FormFieldContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Goes through the override below, so it also empties let_group and allFormFields.
        removeAllViews();
    }

    /**
     * Records the mode and builds with the default factory; the copy flag keeps whatever value it
     * had.
     */
    public void addLabel(final Context context, final List<FieldDescriptModel> list, FormFieldLabelContainer.Mode mode) {
        this.mode = mode;
        addLabel(context, list, defaultFactory, mode);
    }

    //子表 新增界面  不执行复制js
    public void addLabelFromGroup(final Context context, final List<FieldDescriptModel> list, FormFieldLabelContainer.Mode mode) {
        // The flag must be set before the shared addLabel, because that call reaches
        // runAddJs(mode), which reads it to skip the copy script.
        this.mode = mode;
        isEnterInFormFieldGroup = true;
        addLabel(context, list, defaultFactory, mode);
    }

    /**
     * The copy flag is stored first so the table fields and runAddJs(mode) inside the shared
     * addLabel see it.
     */
    public void addLabel(final Context context, final List<FieldDescriptModel> list, FormFieldLabelContainer.Mode mode, boolean copy) {
        this.isCopy = copy;
        this.mode = mode;
        addLabel(context, list, defaultFactory, mode);
    }

    //初始化controls 并执行addjs
    public void addLabel(final Context context, final List<FieldDescriptModel> list, AbsFieldFactory factory, FormFieldLabelContainer.Mode mode) {
        // A null list returns before any script runs or any relation rule is set up; an empty list
        // still runs the add script and registers existing fields.
        if (list == null) return;

        // Fields that come before the first group control go into one synthetic default group with
        // this key.
        String preGroupKey = "defaultGroup";
        for (int i = 0; i < list.size(); i++) {
            FieldDescriptModel fieldDescriptModel = list.get(i);

            //去掉不显示的
            if (0 == fieldDescriptModel.getXwstatus() || fieldDescriptModel.getViewrules().getIsvisible() == 0) {
                // Fields with status 0 or an invisible view rule get no control at all, so they
                // never appear in any value map.
                continue;
            }

            //分组控件新建分组；其它控件在group不存在时， 加入一个defaultgroup, 并把preKey设置为default
            if (fieldDescriptModel.getControltype() == 20 || fieldDescriptModel.getControltype() == 998) {
                // Control types 20 and 998 open a new group, and following fields go into it until
                // the next group control.
                FormFieldContentGroup group = (FormFieldContentGroup) factory.initByType(getContext(), fieldDescriptModel, mode);
                group.setMode(mode);
                // put replaces any earlier group with the same field name in the map.
                let_group.put(fieldDescriptModel.getFieldname(), group);
                preGroupKey = fieldDescriptModel.getFieldname();
                this.addView(group);
            } else {
                // The default group is only built when no group exists under the current key. For
                // the list A, G(type 20), B, field A lands in defaultGroup and B in G.
                if (let_group.get(preGroupKey) == null) {
                    FieldDescriptModel model = new FieldDescriptModel();
                    model.setFieldlabel("默认分组");
                    model.setFieldname("defaultGroup");
                    Map<String, Object> viewConfigMap = new HashMap<String, Object>();
                    // The synthetic group is not foldable and its title bar is hidden.
                    viewConfigMap.put("foldable", 0);
                    model.setViewconfig(new ViewConfigModel(viewConfigMap));
                    FormFieldContentGroup group = new FormFieldContentGroup(context, model, mode);
                    group.setMode(mode);
                    group.hideGroupName(true);
                    let_group.put(model.getFieldname(), group);
                    preGroupKey = model.getFieldname();
                    this.addView(group);
                }
                FormFieldContentGroup preGroup = let_group.get(preGroupKey);
                preGroup.addLabel(fieldDescriptModel);
            }
        }
        this.mode = mode;

        // Wires every field of every group, including groups from earlier addLabel calls, to the
        // script listener. Table fields also get the copy flag and the parent form info source.
        Iterator<FormFieldContentGroup> formFieldContentGroupIterator = let_group.values().iterator();
        while (formFieldContentGroupIterator.hasNext()) {
            FormFieldContentGroup formFieldContentGroup = formFieldContentGroupIterator.next();
            List<IFormField> groupFields = formFieldContentGroup.getAllField();
            for (IFormField formfield : groupFields) {
                //设置formfieldcontentbase js监听
                formfield.setJSValidListener(jsValidListener);

                if (formfield instanceof FormFieldContentTable) {
                    FormFieldContentTable sheetView = (FormFieldContentTable) formfield;
                    sheetView.setCopy(isCopy);
                    sheetView.setParentFormInfoListener(parentFormInfoListener);

                }
            }
        }


        // Only does anything in ADD mode; the add script is posted with a delay, while the copy
        // script runs at once.
        runAddJs(mode);

        //初始化改变关联字段的规则总线，添加规则，没有规则的不添加
        if (fieldRelationBus == null) {
            fieldRelationBus = new FieldRelationBus();
        }
        // Builds a fresh map from the groups rather than using allFormFields, so fields added by
        // this call are included.
        Map<String, IFormField> fieldMap = getAllFieldMap();
        for (String field : fieldMap.keySet()) {
            IFormField formField = fieldMap.get(field);
            // A reference field's control field is looked up among currentEntityId's fields. This
            // lookup needs the entity id set before addLabel; otherwise no rule is added.
            if (formField instanceof FormFieldReferenceObject) {
                FormFieldReferenceObject formFieldReferenceObject = (FormFieldReferenceObject) formField;
                String controlField = formFieldReferenceObject.getModel().getViewconfig().getControlField();
                // If the controlling field exists, a one-rule list is registered under the
                // controlling field's name, linking it to this field.
                EntityFieldDALEx entityField = EntityFieldDALEx.get().queryByEntityId(currentEntityId, controlField);
                List<FieldRelationRuleBase> ruleList = new ArrayList<FieldRelationRuleBase>();
                if (entityField != null) {
                    ruleList.add(new FieldRelationRuleReference(field, entityField.getFieldname()));
                    fieldRelationBus.addRelationRule(entityField.getFieldname(), ruleList);
                }
            }
            // Every field, reference or not, is registered under its name.
            fieldRelationBus.register(field, formField);
        }
    }


    /**
     * In ADD mode: not a copy runs the add script; a copy with isClickAdd runs the add script; a
     * copy without it runs the copy script unless opened from a group form. Other modes run
     * nothing.
     */
    public void runAddJs(FormFieldLabelContainer.Mode mode) {
        //执行addjs
        if (mode == FormFieldLabelContainer.Mode.ADD) {
            if (isCopy) {
                if(isClickAdd) {
                    runAddJs();
                }else if(!isEnterInFormFieldGroup){//如果子表新增不执行复制js
                    runCopyJs();
                }

            } else {
                runAddJs();
            }
        }
    }



    /**
     * 新增状态下运行addjs和commonjs
     */
    public void runAddJs() {
        // new Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one, normally the UI thread. The script is read 250 ms later, not at call time.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Turns a null script from the entity record into an empty string; otherwise
                // concatenation would insert the text null.
                globalAddJS = TextUtils.isEmpty(globalAddJS) ?
                        "" : globalAddJS;
                // Because of the two-space separator the string is never empty, so the check below
                // always passes and the runner is always called.
                final String globalAndCommonJS = globalAddJS + "  " + commonJS;
                if (!TextUtils.isEmpty(globalAndCommonJS)) {
                    Log.i("UK", "表单新增 - globalAddJs + 公共js ： " + globalAndCommonJS);
                    runGlobalJS(globalAndCommonJS);
                }
            }
        },250);
    }

    /**
     * 复制状态下运行copyjs和commonjs
     */
    public void runCopyJs() {
        // Unlike runAddJs, the copy script runs immediately on the calling thread.
        globalCopyJS = TextUtils.isEmpty(globalCopyJS) ?
                "" : globalCopyJS;
        final String globalAndCommonJS = globalCopyJS + "  " + commonJS;
        if (!TextUtils.isEmpty(globalAndCommonJS)) {
            Log.i("UK", "表单复制 - globalCopyJS + 公共js ： " + globalAndCommonJS);
            runGlobalJS(globalAndCommonJS);
        }
    }

    /**
     * Picks the background or inline path for an entity-level script without a completion
     * listener.
     */
    private void runGlobalJS(final String globalAndCommonJS) {

        if (allFormFields.size() == 0) {
            allFormFields.putAll(getAllFieldMap());
        }

        // A background global script is stored in globalJSFutureTask, so field scripts are dropped
        // until it completes.
        if (globalAndCommonJS.contains("app.request")) {
            globalJSFutureTask = new FutureTask(new Callable() {
                @Override
                public Object call() throws Exception {
                    UKJSEngine engine = new UKJSEngine(ukjsEngineListener);
                    engine.runScript(globalAndCommonJS);
                    engine.exit();
                    return null;
                }
            });
            if (taskManager == null) {
                taskManager = new JsTaskManager();
            }
            Log.i("mytest", "添加 request线程   " + Thread.currentThread().getId());
            taskManager.submit(globalJSFutureTask);
        } else {
            // The inline path goes through jsValidListener, so it is itself dropped while an
            // earlier background global script is still running.
            jsValidListener.onJSValidListener(globalAndCommonJS);
        }

    }

    /**
     * Tears down script execution: the shared engine is exited, the task manager shut down, the
     * running global task cancelled with interruption and the relation bus closed.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (commonUkjsEngine != null) {
            commonUkjsEngine.exit();
        }
        if (taskManager != null) {
            taskManager.shutdown();
        }
        if (globalJSFutureTask != null) {
            globalJSFutureTask.cancel(true);
        }
        if (fieldRelationBus != null) {
            fieldRelationBus.close();
        }
        // Set last; background callbacks other than alert can still post UI work after this point.
        isAttachToWindow = false;
    }

    /**
     * Concatenates the groups' field lists in group order; an empty form gives an empty list.
     */
    public List<IFormField> getAllField() {
        List<IFormField> formFieldList = new ArrayList<IFormField>();
        Iterator<FormFieldContentGroup> formFieldGroupIterator = let_group.values().iterator();
        List<IFormField> list;
        while (formFieldGroupIterator.hasNext()) {
            list = (formFieldGroupIterator.next()).getAllField();
            if (list.size() > 0) {
                formFieldList.addAll(list);
            }
        }

        return formFieldList;
    }

    /**
     * Keyed by field name; a key found in two groups keeps the later group's field.
     */
    public Map<String, IFormField> getAllFieldMap() {
        Map<String, IFormField> map = new HashMap<String, IFormField>();
        Iterator<FormFieldContentGroup> formFieldGroupIterator = let_group.values().iterator();
        Map<String, IFormField> groupFieldMap = null;
        while (formFieldGroupIterator.hasNext()) {
            groupFieldMap = (formFieldGroupIterator.next()).getAllFieldMap();
            if (groupFieldMap.size() > 0) {
                map.putAll(groupFieldMap);
            }
        }
        return map;
    }

    /**
     * Same merge as getAllFieldMap, using each group's id-keyed map, so later groups win on
     * duplicate keys.
     */
    public Map<String, IFormField> getAllFieldIdMap() {
        Map<String, IFormField> map = new HashMap<String, IFormField>();
        Iterator<FormFieldContentGroup> formFieldGroupIterator = let_group.values().iterator();
        Map<String, IFormField> groupFieldMap = null;
        while (formFieldGroupIterator.hasNext()) {
            groupFieldMap = (formFieldGroupIterator.next()).getAllFieldIdMap();
            if (groupFieldMap.size() > 0) {
                map.putAll(groupFieldMap);
            }
        }
        return map;
    }

    /**
     * 获取某一个field
     *
     * @param key fieldName 数据库字段名
     */
    public IFormField getField(String key) {
        // The first group that returns a field wins; null when no group has the key.
        Iterator<FormFieldContentGroup> formFieldGroupIterator = let_group.values().iterator();
        IFormField field = null;
        while (formFieldGroupIterator.hasNext()) {
            field = formFieldGroupIterator.next().getField(key);
            if (field != null) {
                break;
            }
        }

        return field;
    }

    /**
     * 设置各分组的值，并执行入口js
     *
     * @param fieldValues
     */
    public void setFieldValue(Map<String, Object> fieldValues) {
        // Only the first call stores a snapshot for the script getValue fallback. Later calls
        // still set the controls but leave the snapshot as it was.
        if (allFieldValues == null) {
            allFieldValues = new HashMap<String, Object>();
            allFieldValues.putAll(fieldValues);
        }

        Iterator<FormFieldContentGroup> formFieldGroupIterator = let_group.values().iterator();
        FormFieldContentGroup group = null;
        while (formFieldGroupIterator.hasNext()) {
            group = formFieldGroupIterator.next();
            // Every group receives the whole map.
            group.setFieldValue(fieldValues);
        }

        // Runs the info or edit script after the values are in place, so scripts read the loaded
        // values.
        entranceJsOperator();
    }


    /**
     * 按分组赋值，key为分组key
     *
     * @param fieldValues
     */
    public void setGroupFieldValue(Map<String/*group key*/, Map<String/*fieldname*/, Object>> fieldValues) {
        // Values are routed by group key; keys with no matching group are ignored and no script
        // runs.
        if (fieldValues == null || fieldValues.size() == 0) return;

        Iterator<String> id = fieldValues.keySet().iterator();
        while (id.hasNext()) {
            String realId = id.next();
            Map<String, Object> tempMap = fieldValues.get(realId);
            FormFieldContentGroup group = let_group.get(realId);
            if (group != null) {
                group.setFieldValue(tempMap);
            }
        }
    }


    /**
     * Picks the entry script by mode. In ADD or any other mode the text stays empty and nothing
     * runs; in INFO or EDIT the separator makes it non-empty, so it always runs.
     */
    private void entranceJsOperator() {
        String globalAndCommonJS = "";
        // Throws NullPointerException if mode is still null, so addLabel must come first.
        switch (mode) {
            case INFO:
                globalInfoJS = TextUtils.isEmpty(globalInfoJS) ? "" : globalInfoJS;
                globalAndCommonJS = globalInfoJS + "  " + commonJS;
                break;
            case EDIT:
                globalEditJS = TextUtils.isEmpty(globalEditJS) ? "" : globalEditJS;
                globalAndCommonJS = globalEditJS + "  " + commonJS;
                break;
            default:
                break;
        }
        if (!TextUtils.isEmpty(globalAndCommonJS)) {
            Log.i("mytest", " 入口js ： " + globalAndCommonJS);
            runGlobalJS(globalAndCommonJS);
        }
    }


    /**
     * Unlike the map overload, this takes no snapshot into allFieldValues.
     */
    public <T extends SqliteBaseDALEx> void setFieldValue(T entity) {
        Iterator<FormFieldContentGroup> formFieldGroupIterator = let_group.values().iterator();
        FormFieldContentGroup group = null;
        while (formFieldGroupIterator.hasNext()) {
            group = formFieldGroupIterator.next();
            group.setFieldValue(entity);
        }

        entranceJsOperator();
    }

    /**
     * Passes one key to every group, then runs the whole entry script again, so each single-field
     * set repeats the info or edit script.
     */
    public void setFieldValue(String key, String value) {
        Iterator<FormFieldContentGroup> formFieldGroupIterator = let_group.values().iterator();
        FormFieldContentGroup group;
        while (formFieldGroupIterator.hasNext()) {
            group = formFieldGroupIterator.next();
            group.setFieldValue(key, value);
        }

        entranceJsOperator();
    }

    /**
     * 设置value后 触发js
     *
     * @param fieldValues
     * @param runJsListener
     */
    public void setFieldValue(Map<String, Object> fieldValues, IFormFieldRunJsListener runJsListener) {
        // Same snapshot rule as the other map overload: only the first call is kept.
        if (allFieldValues == null) {
            allFieldValues = new HashMap<String, Object>();
            allFieldValues.putAll(fieldValues);
        }

        Iterator<FormFieldContentGroup> formFieldGroupIterator = let_group.values().iterator();
        FormFieldContentGroup group = null;
        while (formFieldGroupIterator.hasNext()) {
            group = formFieldGroupIterator.next();
            group.setFieldValue(fieldValues);
        }

        // The listener is told when the entry script completes, or at once when there is none.
        entranceJsOperator(runJsListener);
    }

    /**
     * The empty branch calls success without a null check, so callers must pass a non-null
     * listener. In ADD mode the listener fires immediately.
     */
    private void entranceJsOperator(IFormFieldRunJsListener runJsListener) {
        String globalAndCommonJS = "";
        switch (mode) {
            case INFO:
                globalInfoJS = TextUtils.isEmpty(globalInfoJS) ? "" : globalInfoJS;
                globalAndCommonJS = globalInfoJS + "  " + commonJS;
                break;
            case EDIT:
                globalEditJS = TextUtils.isEmpty(globalEditJS) ? "" : globalEditJS;
                globalAndCommonJS = globalEditJS + "  " + commonJS;
                break;
            default:
                break;
        }
        if (!TextUtils.isEmpty(globalAndCommonJS)) {
            Log.i("mytest", " 入口js ： " + globalAndCommonJS);
            runGlobalJS(globalAndCommonJS, runJsListener);
        } else {
            runJsListener.success();
        }
    }

    /**
     * Unlike the private overload, the inline branch runs on the shared engine directly and is not
     * dropped while a background global task is active.
     */
    public void runGlobalJS(final String globalAndCommonJS, final IFormFieldRunJsListener runJsListener) {

        if (allFormFields.size() == 0) {
            allFormFields.putAll(getAllFieldMap());
        }

        if (globalAndCommonJS.contains("app.request")) {
            globalJSFutureTask = new FutureTask(new Callable() {
                @Override
                public Object call() throws Exception {
                    UKJSEngine engine = new UKJSEngine(ukjsEngineListener);
                    engine.runScript(globalAndCommonJS);
                    engine.exit();
                    // In the background branch the listener fires on the worker thread after the
                    // engine has exited.
                    if (runJsListener != null) {
                        runJsListener.success();
                    }
                    return null;
                }
            });
            if (taskManager == null) {
                taskManager = new JsTaskManager();
            }
            Log.i("mytest", "添加 request线程   " + Thread.currentThread().getId());
            taskManager.submit(globalJSFutureTask);
        } else {
            // Inline scripts share one engine, created here if no other path has done so yet.
            if (commonUkjsEngine == null) {
                commonUkjsEngine = new UKJSEngine(ukjsEngineListener);
            }
            commonUkjsEngine.runScript(globalAndCommonJS);
            if (runJsListener != null) {
                runJsListener.success();
            }
        }

    }

    /**
     * Same as the map setFieldValue but runs no script, so it can refill values without triggering
     * entity logic.
     */
    public void reSetFieldValue(Map<String, Object> fieldValues) {
        if (allFieldValues == null) {
            allFieldValues = new HashMap<String, Object>();
            allFieldValues.putAll(fieldValues);
        }

        Iterator<FormFieldContentGroup> formFieldGroupIterator = let_group.values().iterator();
        FormFieldContentGroup group = null;
        while (formFieldGroupIterator.hasNext()) {
            group = formFieldGroupIterator.next();
            group.setFieldValue(fieldValues);
        }
    }

    //获取控件raw value
    public Object getFieldValue(String key) {
        Iterator<FormFieldContentGroup> formFieldGroupIterator = let_group.values().iterator();
        FormFieldContentGroup group;
        // Starts as an empty string, so a form with no groups returns it. Otherwise the result is
        // the first non-null group value, or the last group's null when no group has the key.
        Object o = "";
        while (formFieldGroupIterator.hasNext()) {
            group = formFieldGroupIterator.next();
            o = group.getFieldValue(key);
            if (o != null) {
                break;
            }
        }
        return o;
    }

    //获取控件展示value
    public String getShowValue(String key) {
        Iterator<FormFieldContentGroup> formFieldGroupIterator = let_group.values().iterator();
        FormFieldContentGroup group;
        // Returns the first non-empty display text; when none is found it is the last group's
        // result, which may be empty or null.
        String o = "";
        while (formFieldGroupIterator.hasNext()) {
            group = formFieldGroupIterator.next();
            o = group.getShowValue(key);
            if (!TextUtils.isEmpty(o)) {
                break;
            }
        }
        return o;
    }

    //返回所有上传控件
    public Map<String, IFormFieldUpload> getAllPicField() {
        // Merges each group's upload fields by key, skipping null or empty group maps.
        Map<String, IFormFieldUpload> formFields = new HashMap<String, IFormFieldUpload>();
        Iterator<FormFieldContentGroup> formFieldGroupIterator = let_group.values().iterator();
        FormFieldContentGroup group;
        Map<String, IFormFieldUpload> map = null;
        while (formFieldGroupIterator.hasNext()) {
            group = formFieldGroupIterator.next();
            map = group.getAllPicField();
            if (map != null && map.size() != 0) {
                formFields.putAll(map);
            }
        }
        return formFields;
    }

    /**
     * fields ID : value
     */
    public Map<String, Object> getAllFieldValue() {
        // Merges group values after removing JS-hidden keys; a key in two groups keeps the later
        // group's value.
        Iterator<FormFieldContentGroup> formFieldGroupIterator = let_group.values().iterator();
        FormFieldContentGroup group;
        Map<String, Object> groupValues = null;
        Map<String, Object> fieldValues = new HashMap<String, Object>();
        while (formFieldGroupIterator.hasNext()) {
            group = formFieldGroupIterator.next();
            groupValues = group.getAllFieldValue();

            //去掉被隐藏的属性
            Iterator<Map.Entry<String, Object>> iterator = groupValues.entrySet().iterator();
            // Removal goes through the iterator, which changes the group's returned map itself
            // before it is merged.
            while (iterator.hasNext()) {
                Map.Entry<String, Object> entry = iterator.next();
                if (hiddenFieldKeys.contains(entry.getKey())) {
                    iterator.remove();
                }
            }
            fieldValues.putAll(groupValues);
        }
        return fieldValues;
    }

    //单独处理临时保存模块
    public Map<String, Object> getAllFieldValueTemporarySave() {
        // Same hidden-key filtering as getAllFieldValue, but reads each group's temporary-save
        // values.
        Iterator<FormFieldContentGroup> formFieldGroupIterator = let_group.values().iterator();
        FormFieldContentGroup group;
        Map<String, Object> groupValues = null;
        Map<String, Object> fieldValues = new HashMap<String, Object>();
        while (formFieldGroupIterator.hasNext()) {
            group = formFieldGroupIterator.next();
            groupValues = group.getAllFieldValueTemporarySave();

            //去掉被隐藏的属性
            Iterator<Map.Entry<String, Object>> iterator = groupValues.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Object> entry = iterator.next();
                if (hiddenFieldKeys.contains(entry.getKey())) {
                    iterator.remove();
                }
            }
            fieldValues.putAll(groupValues);
        }
        return fieldValues;
    }

    /**
     * 按分组返回字段值，去掉被隐藏的字段
     */
    public Map<String/*group key*/, Map<String/*fieldname*/, Object>> getAllFieldValueByGroup() {

        // Keyed by group key in a HashMap, so the result does not keep let_group's order.
        Map<String, Object> map;
        Map<String, Map<String, Object>> fieldValues = new HashMap<String, Map<String, Object>>();

        Iterator<String> iterator = let_group.keySet().iterator();
        while (iterator.hasNext()) {
            String formid = iterator.next();
            map = let_group.get(formid).getAllFieldValue();

            Iterator<Map.Entry<String, Object>> entryIterator = map.entrySet().iterator();
            while (entryIterator.hasNext()) {
                Map.Entry<String, Object> entry = entryIterator.next();
                if (hiddenFieldKeys.contains(entry.getKey())) {
                    entryIterator.remove();
                }
            }

            fieldValues.put(formid, map);

        }
        return fieldValues;
    }

    /**
     * Keeps group order through a LinkedHashMap and does not consult hiddenFieldKeys, so JS-hidden
     * fields are included.
     */
    public Map<String, Object> getAllFieldValueWithoutHidden() {
        Map<String, Object> map = null;
        Map<String, Object> fieldValues = new LinkedHashMap<String, Object>();
        Iterator<FormFieldContentGroup> formFieldGroupIterator = let_group.values().iterator();
        while (formFieldGroupIterator.hasNext()) {
            FormFieldContentGroup group = formFieldGroupIterator.next();
            map = group.getAllFieldValue();
            fieldValues.putAll(map);
        }
        return fieldValues;
    }

    /**
     * 校验所有分组，校验不通过的分组展开，返回第一个不为空的结果
     */
    public String validate() {
        // Validates every group without stopping early, so each failing group is opened.
        String validResult = "";
        Iterator<FormFieldContentGroup> formFieldGroupIterator = let_group.values().iterator();
        String result;
        while (formFieldGroupIterator.hasNext()) {
            FormFieldContentGroup group = formFieldGroupIterator.next();
            result = group.validate();
            // For groups A passing, B failing with x and C failing with y, both B and C are opened
            // and x is returned.
            if (!TextUtils.isEmpty(result))
                group.openGroup();
            // Keeps the first non-empty message in group order; an empty or null earlier result is
            // replaced.
            if (TextUtils.isEmpty(validResult)) {
                validResult = result;
            }
        }

        return validResult;
    }

    //判断是否全空
    public boolean validateAllEmpty() {
        // Stops at the first group that is not all empty; a form with no groups counts as empty.
        Iterator<FormFieldContentGroup> formFieldGroupIterator = let_group.values().iterator();
        while (formFieldGroupIterator.hasNext()) {
            boolean bool = formFieldGroupIterator.next().validateAllEmpty();
            if (!bool) {
                return false;
            }
        }
        return true;
    }

    /**
     * Clears every group's values without running scripts; hiddenFieldKeys and the allFieldValues
     * snapshot remain.
     */
    public void clearValue() {
        Iterator<FormFieldContentGroup> formFieldGroupIterator = let_group.values().iterator();
        while (formFieldGroupIterator.hasNext()) {
            formFieldGroupIterator.next().clearValue();
        }
    }

    /**
     * Also called from the constructor and usable to rebuild the form.
     */
    @Override
    public void removeAllViews() {
        super.removeAllViews();
        // Only the group map and the script field cache are reset; the relation bus, hidden keys,
        // value snapshot and mode keep their state.
        let_group.clear();
        allFormFields.clear();
    }

    public void setPrivateJsData(Map<String, String> jsPrivateDataMap) {
        this.jsPrivateDataMap = jsPrivateDataMap;
    }

    /**
     * Also sets currentEntityId, which addLabel uses for relation rules, so this should run before
     * addLabel.
     */
    public void initGlobalJSDataByEntityid(String entityid) {
        currentEntityId = entityid;
        EntityDALEx entityDALEx = (EntityDALEx) EntityDALEx.get().findById(entityid);
        // When no entity record is found the scripts keep their previous values.
        if (entityDALEx != null) {
            globalAddJS = entityDALEx.getAddJs();
            globalInfoJS = entityDALEx.getInfoJs();
            globalEditJS = entityDALEx.getEditJs();

            globalCopyJS = entityDALEx.getCopyloadJs();
        }

    }
    /**
     * Nulls become empty strings so scripts never receive JSON null ids.
     */
    public void setCurrentEntityInfo(String currentEntityId, String currentRecId, String currentTypeId) {
        this.currentEntityId = currentEntityId == null ? "" : currentEntityId;
        this.currentRecId = currentRecId == null ? "" : currentRecId;
        this.currentTypeId = currentTypeId == null ? "" : currentTypeId;
    }

    /**
     * Stores the related record for getMainFormID, turning nulls into empty strings.
     */
    public void setRelEntityInfo(String relEntityId, String relEntityRecId, String relEntityTypeId, String entitydetail) {
        this.relEntityId = relEntityId == null ? "" : relEntityId;
        this.relEntityTypeId = relEntityTypeId == null ? "" : relEntityTypeId;
        this.relEntityRecId = relEntityRecId == null ? "" : relEntityRecId;
        this.entitydetailjson = entitydetail == null ? "" : entitydetail;
        // An empty detail becomes an empty JSON object so getMainFormID can always parse and nest
        // it.
        if (TextUtils.isEmpty(this.entitydetailjson)) {
            this.entitydetailjson = new JSONObject().toString();
        }
    }

    /**
     * Stored for reference; the parent info and saved rules are pulled from it once, in
     * setDataTransmissionListener.
     */
    private IDataTransmission dataTransmissionListener;

    /**
     * Reads the parent form JSON and saved rules at call time and applies them to fields that
     * already exist, so this belongs after addLabel. A null listener is only stored.
     */
    public void setDataTransmissionListener(IDataTransmission dataTransmissionListener, boolean isSubForm, int index) {
        this.dataTransmissionListener = dataTransmissionListener;
        //获取主实体数据信息
        if (dataTransmissionListener != null) {
            // Captured once; later changes in the parent form do not reach scripts unless this is
            // called again.
            parentformjson = dataTransmissionListener.getParentFormInfo();
            Map<String, TemporarySaveModel.TemporarySavaFieldRule> temporarySavaFieldRuleMap = dataTransmissionListener.getTemporaryFieldRule(isSubForm, index);
            if (temporarySavaFieldRuleMap != null)
                refreshByTemporaryFieldRule(temporarySavaFieldRuleMap);
        }
    }

    //临时保存功能 应用保存的字段规则
    private void refreshByTemporaryFieldRule(Map<String, TemporarySaveModel.TemporarySavaFieldRule> temporarySavaFieldRuleMap) {
        // Null or empty rule maps leave every field unchanged.
        if (temporarySavaFieldRuleMap == null || temporarySavaFieldRuleMap.size() <= 0) return;

        // A fresh map from the groups; rules for keys with no field are skipped.
        Map<String, IFormField> allFieldMap = getAllFieldMap();
        Iterator<String> stringIterator = temporarySavaFieldRuleMap.keySet().iterator();
        while (stringIterator.hasNext()) {
            final String fieldKey = stringIterator.next();
            TemporarySaveModel.TemporarySavaFieldRule temporaryFieldRule = temporarySavaFieldRuleMap.get(fieldKey);
            final IFormField formField = allFieldMap.get(fieldKey);
            if (formField == null) continue;

            // Each flag is applied only when the saved rule holds a non-null value for it.
            if (temporaryFieldRule.getIsReadOnly() != null) {
                formField.setIsreadonlyByJs(temporaryFieldRule.isReadOnly());
            }
            if (temporaryFieldRule.getIsRequired() != null) {
                formField.setRequiredByJs(temporaryFieldRule.isRequired());
            }
            // Hiding goes through setVisibleByJs directly, so hiddenFieldKeys is not updated and
            // the value getters still return these fields.
            if (temporaryFieldRule.getIsHidden() != null) {
                formField.setVisibleByJs(!temporaryFieldRule.isHidden());
            }
            // Both designations are applied unconditionally and directly on the calling thread,
            // before the by-name and data-source steps below.
            formField.designateDataSource(temporaryFieldRule.getDesignateDataSelect());
            formField.designateFilterDataSource(temporaryFieldRule.getDesignateFilterDataSource());

            // The by-name option list is used only when there is no saved option selection by
            // value.
            if (TextUtils.isEmpty(temporaryFieldRule.getDesignateDataSelect()) && !TextUtils.isEmpty(temporaryFieldRule.getDesignateDataSelectByName()))
                formField.designateDataSourceByName(temporaryFieldRule.getDesignateDataSelectByName());
            if (!TextUtils.isEmpty(temporaryFieldRule.getDesignateFilterDataSourceByName()))
                formField.designateFilterDataSourceByName(temporaryFieldRule.getDesignateFilterDataSourceByName());

            // A saved data source is applied after the selection above, so it is the last
            // data-source call made.
            if (temporaryFieldRule.getDesignateDataSource() != null)
                formField.designateDataSource(temporaryFieldRule.getDesignateDataSource());
            // Each saved node range is applied in list order; empty or null lists are skipped.
            if (temporaryFieldRule.getDesignateNodeList() != null && temporaryFieldRule.getDesignateNodeList().size() > 0) {
                for (TemporarySaveModel.NodeRangeFieldRule nodeRangeFieldRule : temporaryFieldRule.getDesignateNodeList()) {
                    formField.designateNode(nodeRangeFieldRule.getNodePath(), nodeRangeFieldRule.isIncludeSubNode());
                }
            }
            if (temporaryFieldRule.getDesignateFilterNodesList() != null && temporaryFieldRule.getDesignateFilterNodesList().size() > 0) {
                for (TemporarySaveModel.NodeRangeFieldRule nodeRangeFieldRule : temporaryFieldRule.getDesignateFilterNodesList()) {
                    formField.designateFilterNodes(nodeRangeFieldRule.getNodePath());
                }
            }

        }

    }

    /**
     * Supplies a host form's JSON and the saved per-field rules for a form or a sub-form at a
     * given index.
     */
    public interface IDataTransmission {
        public String getParentFormInfo();

        public Map<String, TemporarySaveModel.TemporarySavaFieldRule> getTemporaryFieldRule(boolean isSubForm, int index);
    }

    /**
     * Snapshot of the current rule state of every field, keyed by field name, in the format that
     * refreshByTemporaryFieldRule reads back.
     */
    public Map<String, TemporarySaveModel.TemporarySavaFieldRule> getFieldRuleMap() {
        Map<String, TemporarySaveModel.TemporarySavaFieldRule> ruleMap = new HashMap<String, TemporarySaveModel.TemporarySavaFieldRule>();
        List<IFormField> formFieldList = getAllField();
        TemporarySaveModel.TemporarySavaFieldRule temporarySavaFieldRule;
        for (IFormField formField : formFieldList) {
            // Every field must be a FormFieldContentBase, otherwise the cast throws
            // ClassCastException.
            FormFieldContentBase formFieldContentBase = (FormFieldContentBase) formField;
            // Hidden is 1 only for View.GONE, so an INVISIBLE field counts as shown. The state
            // comes from the view, not from hiddenFieldKeys, and the last two arguments are always
            // null.
            temporarySavaFieldRule = new TemporarySaveModel.TemporarySavaFieldRule(formFieldContentBase.getVisibility() == View.GONE ? 1/*隐藏*/ : 0,
                    formFieldContentBase.validIsReadOnly() ? 1/*只读*/ : 0,
                    formFieldContentBase.isRequired() ? 1/*必填*/ : 0,
                    formFieldContentBase.getDesignateDataSelect(),
                    formFieldContentBase.getDesignateFilterDataSource(),
                    formFieldContentBase.getDesignateNode(),
                    formFieldContentBase.getDesignateFilterNodes(),
                    formFieldContentBase.getDesignateDataSource(), null, null);
            ruleMap.put(formFieldContentBase.getModel().getFieldname(), temporarySavaFieldRule);
        }

        return ruleMap;
    }


    /**
     * Same rule state as getFieldRuleMap, as JSON keyed by field id rather than field name; table
     * fields also carry their global and per-row sheet rule status.
     */
    public JSONObject getFieldsRuleJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            List<IFormField> formFieldList = getAllField();
            for (IFormField formField : formFieldList) {
                // Every field is cast to FormFieldContentBase; any other implementation would
                // throw ClassCastException.
                FormFieldContentBase formFieldContentBase = (FormFieldContentBase) formField;
                JSONObject fieldRuleJson = new JSONObject();
                fieldRuleJson.put("isHidden", formFieldContentBase.getVisibility() == View.GONE ? 1 : 0);//隐藏
                fieldRuleJson.put("isReadOnly", formFieldContentBase.validIsReadOnly() ? 1 : 0);//只读
                fieldRuleJson.put("isRequired", formFieldContentBase.isRequired() ? 1 : 0);//必填

                fieldRuleJson.put("designateDataSource", formFieldContentBase.getDesignateDataSource());//选项设定
                fieldRuleJson.put("designateDataSelect", formFieldContentBase.getDesignateDataSelect());
                fieldRuleJson.put("designateFilterDataSource", formFieldContentBase.getDesignateFilterDataSource());
                fieldRuleJson.put("designateNode", formFieldContentBase.getDesignateNode());
                fieldRuleJson.put("designateFilterNodes", formFieldContentBase.getDesignateFilterNodes());

                if (formFieldContentBase instanceof FormFieldContentTable) {
                    //子表 global 和 specific
                    FormFieldContentTable formFieldContentTable = (FormFieldContentTable) formFieldContentBase;
                    fieldRuleJson.put("sheetfieldglobal", formFieldContentTable.getSheetFieldGlobalRuleStatus());
                    fieldRuleJson.put("sheetfield", formFieldContentTable.getSheetFieldRuleStatus());
                }

                // A JSONException on any field stops the loop, and the object built so far is
                // returned.
                jsonObject.put(formFieldContentBase.getModel().getFieldid(), fieldRuleJson);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }
}
