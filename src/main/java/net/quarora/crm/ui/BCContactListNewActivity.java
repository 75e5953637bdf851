/*
 * Shows a contact list that subclasses fill through refreshBySearch, with letter jumping,
 * filtering, delete on long press and several ways to add a contact. onCreate binds the views and
 * wires the filter bus. It then reads the intent extras, builds the adapter and starts the first
 * load, and last registers a broadcast receiver that reloads the list. Every load goes through
 * refreshListView, which maps each search item to a BizCustContactDALEx, sorts the list and
 * rebuilds the side-bar letters. Row taps and card-scan results both pass through one Handler into
 * handleMessage. The scan path runs addByScan, the camera listener, UICore.eventTask, execute
 * (compress, upload, recognise) and handleMessage, which opens the card-add screen.
 */
package net.quarora.crm.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tbruyelle.rxpermissions.RxPermissions;
import com.quarora.widgetlib.common.MenuDialog;
import com.quarora.widgetlib.common.SideBar;
import com.quarora.widgetlib.common.sweet.SweetAlertDialog;
import com.quarora.widgetlib.media.photo.QuaroraPhotoService;
import com.quarora.widgetlib.xrecyclerview.ArrowRefreshHeader;
import com.quarora.widgetlib.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.base.CrmObjectCache;
import net.quarora.crm.corelib.store.orm.SqliteBaseDALEx;
import net.quarora.crm.corelib.util.CoreTimeUtils;
import net.quarora.crm.corelib.util.SerializableParams;
import net.quarora.crm.data.dalex.BizCustContactDALEx;
import net.quarora.crm.data.dalex.FileDALEx;
import net.quarora.crm.data.dalex.basedata.EntityDALEx;
import net.quarora.crm.data.dalex.basedata.EntityTypeDALEx;
import net.quarora.crm.data.dalex.basedata.UserFunctionDALEx;
import net.quarora.crm.data.entity.BaseResponseEntity;
import net.quarora.crm.data.entity.customize.CustomizeDynamicDeleteEntity;
import net.quarora.crm.data.entity.vcard.VCardEntity;
import net.quarora.crm.data.model.customizeform.CustomizeListItem;
import net.quarora.crm.data.service.FileService;
import net.quarora.crm.data.service.VCardService;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.ui.adapter.EntityContactListAdapter;
import net.quarora.crm.ui.customize.CustomizeAddActivity;
import net.quarora.crm.util.BasicUIEvent;
import net.quarora.crm.util.PhotoUtils;
import net.quarora.crm.util.UICore;
import net.quarora.crm.widget.filterfield.DefaultConditionView;
import net.quarora.crm.widget.filterfield.base.BaseFilterEvent;
import net.quarora.crm.widget.filterfield.base.FilterLabelContainerView;
import net.quarora.crm.widget.filterfield.base.FilterLabelScrollBar;
import net.quarora.crm.widget.filterfield.model.expand.BCContactNavigationFilterLabelButton;
import net.quarora.crm.widget.listview.CustomizeXRecyclerView;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;
import net.quarora.crm.receiver.BroadcastConstants;
import net.quarora.crm.data.dalex.basedata.EntityCompomentDALEx;
import android.Manifest;

/**
 * 联系人列表新版
 */
public abstract class BCContactListNewActivity extends BasicSherlockActivity implements BasicUIEvent,
        Handler.Callback {

    /**
     * Intent extra keys read in init(); a caller opening this list for a related record puts the
     * entity id, record id, related-record id and related entity id under these names.
     */
    public static final String TAG_ENTITY_ID = "entityId";
    public static final String TAG_RECID = "recid";
    public static final String TAG_RECRELATEID = "recrelateid";
    public static final String TAG_RELA_ENTITY_ID = "relaentityid";
    /**
     * Key of this activity's filter event bus in CrmObjectCache, registered in initFilter and
     * removed in onDestroy; it is built from this class literal, so every subclass and instance
     * uses the same key.
     */
    private String busid = BCContactListNewActivity.class.getSimpleName();
    /**
     * Rows shown by the adapter; refreshListView clears and refills this same list on each load,
     * then passes it to adapter.refreshData when it is non-empty.
     */
    protected List<BizCustContactDALEx> listdata = new ArrayList<>();
    /**
     * Raw items of the latest search result, replaced wholesale on each load and mapped into
     * listdata.
     */
    protected List<CustomizeListItem> resdata = new ArrayList<>();

    // 这个activity对应实体变量
    protected String entityid;

    protected EntityContactListAdapter adapter;
    /**
     * Set true by the refresh broadcast receiver just before it reloads the list.
     */
    protected boolean hasInit = false;
    protected String recid = "";// 如果是关联joinrelationship，通过joinrelationship跳转到的联系人列表，需要传入joinrelationship关联的实体id和记录id
    /**
     * Related entity id, sent as relateentityid with recid when a contact is added from a list
     * opened for a related record.
     */
    protected String relaentityid = "";

    /**
     * ButterKnife fills these fields in onCreate; they are null until ButterKnife.bind runs, so
     * init and initFilter must come after it.
     */
    @BindView(R.id.customer_bizcustcontact_listview) CustomizeXRecyclerView contactListView;
    @BindView(R.id.customer_bizcustcontact_layoutempty) LinearLayout layout_empty;
    @BindView(R.id.contact_list_filtertabbar_container) FilterLabelContainerView filter_container;
    @BindView(R.id.contact_list_scrollbar) FilterLabelScrollBar filter_scrollbar;

    /**
     * Divider height handed to the list's DivItemDecoration in init.
     */
    private int divHeight = 3;

    // 筛选组件控件
    BCContactNavigationFilterLabelButton filter_button;
    /**
     * Filter state passed to refreshBySearch on every load; its refreshPage triggers the list's
     * pull refresh, which reloads through refreshListView.
     */
    BaseFilterEvent filterEvent;
    DefaultConditionView filter_condition;

    /**
     * Letter index at the side; touching a letter shows it in overlay and scrolls to the row the
     * adapter's alpha index gives for that letter.
     */
    @BindView(R.id.filter_letters) SideBar filter_letters;
    @BindView(R.id.tv_letter) TextView overlay;
    // 记住拍照时的图像地址
    protected String cameraUri;
    /**
     * OCR parameter of the chosen card-scan input method, stored by addByScan and forwarded to the
     * card-add screen; starts as an empty string.
     */
    private String carOrcParam = "";

    /**
     * Related-record id from the intent; when it or recid is non-empty, all three add flows attach
     * relateentityid and relaterecid to the new contact.
     */
    protected String recrelateid;
    /**
     * Server URL of the uploaded card photo, set in execute after a successful upload and passed
     * as icon to the card-add screen.
     */
    protected String iconUrl;
    /**
     * Record taken from the intent extra entity; like id below, it is only forwarded unchanged to
     * the phone-contact picker.
     */
    protected SqliteBaseDALEx entity;
    protected String id;
    protected String from;
    /**
     * The latest list load, kept so a newer load and onDestroy can cancel it.
     */
    private SimpleDialogTask refreshTask;

    /**
     * Event code of the scan path: UICore.eventTask hands it to execute, and execute sends it back
     * through the handler so handleMessage can open the card-add screen.
     */
    private static final int UI_Event_Scan = 0x65;

    /**
     * Layout and ButterKnife binding come first because the later steps use the bound views.
     * initFilter must run before init, because init's first load passes filterEvent to
     * refreshBySearch. setActionBar needs filter_button, which initFilter creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bizcustcontact_list);
        ButterKnife.bind(this);
        // The Handler is created on the thread running onCreate, so item clicks and scan results
        // sent to it are handled there.
        handler = new Handler(this);
        initFilter();
        init();
        setActionBar();
        // The receiver is registered last, so a refresh broadcast cannot reach refreshListView
        // before the adapter exists.
        filter.addAction(BroadcastConstants.REFRESH_BIZCUSTCONTACT);
        registerReceiver(receiver, filter);
    }

    /**
     * The filter bus is removed first; unregistering the receiver and cancelling a pending load
     * sit in a try block, so an exception such as unregistering a receiver that is no longer
     * registered is printed instead of crashing teardown.
     */
    @Override protected void onDestroy() {
        super.onDestroy();
        CrmObjectCache.getInstance().removeFilterEventBus(busid);
        try {
            unregisterReceiver(receiver);
            receiver = null;
            cancelTask(refreshTask);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Source tag that subclasses may override; here it always returns From_Business.
     */
    protected String getFrom() {
        return "From_Business";
    }

    /**
     * 初始化Action栏
     */
    protected void setActionBar() {
        // Inflates a custom action-bar view: the left button closes the screen, the right image
        // opens the add menu and the second right button opens the filter panel.
        LayoutInflater inflator = LayoutInflater.from(this);
        View customNav = inflator.inflate(R.layout.actionbar_layout_bccontactlist, null);
        View actionbar_back = customNav.findViewById(R.id.actionbar_btn_left);
        View actionbar_add = customNav.findViewById(R.id.actionbar_img_right);
        View actionbar_filter = customNav.findViewById(R.id.actionbar_btn_right2);
        actionbar_back.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });
        actionbar_add.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                showPickMenu();
            }
        });
        actionbar_filter.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                filter_button.clickButton();
            }
        });
        // The add button is visible only when the user's function list for the contact entity
        // contains the data-add right.
        if (!UserFunctionDALEx.get().getListFuncByEntityId(EntityDALEx.Entity_Contact)
                .contains(EntityCompomentDALEx.EntityDataAdd)) {
            actionbar_add.setVisibility(View.GONE);
        } else {
            actionbar_add.setVisibility(View.VISIBLE);
        }
        setNavigation(customNav);
    }

    private void init() {
        final LinearLayoutManager layoutmanager = new LinearLayoutManager(this);
        layoutmanager.setOrientation(LinearLayoutManager.VERTICAL);
        contactListView.setLayoutManager(layoutmanager);
        contactListView.setRefreshProgressStyle(22);
        contactListView.setLoadingMoreProgressStyle(7);
        contactListView.addItemDecoration(new XRecyclerView.DivItemDecoration(this, divHeight, false));
        contactListView.setRefreshHeaderStyle(ArrowRefreshHeader.White_Style);
        // Paging is off and only pull-to-refresh is enabled; every load asks for offset 1, so
        // onLoadMore is left empty.
        contactListView.setLoadingMoreEnabled(false);
        contactListView.setPullRefreshEnabled(true);
        contactListView.setEmptyView(layout_empty);

        // 侧边栏绑定设置
        filter_letters.setTextView(overlay);
        filter_letters.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override public void onTouchingLetterChanged(String s) {
                // Blank letters are ignored, and a letter missing from the adapter's alpha index
                // only updates the overlay.
                if (s != null && s.trim().length() > 0) {
                    overlay.setText(s);
                    if (adapter.getAlphaIndexer().get(s) != null) {
                        int position = adapter.getAlphaIndexer().get(s);
                        // The index is shifted by one, so an indexed position of 4 scrolls list
                        // position 5 to the top with zero offset.
                        layoutmanager.scrollToPositionWithOffset(position + 1, 0);
                    }
                }
            }
        });

        // Pull refreshes, and the refresh() calls made after a delete or a filter change, land
        // here and reload through refreshListView.
        contactListView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override public void onRefresh() {
                refreshListView();
            }

            @Override public void onLoadMore() {

            }
        });

        // getStringExtra returns null for a missing key, so recid and relaentityid can become null
        // despite their empty-string defaults; TextUtils.isEmpty treats null and empty alike in
        // the add flows.
        id = getIntent().getStringExtra("id");
        entity = (SqliteBaseDALEx) getIntent().getSerializableExtra("entity");

        entityid = getIntent().getStringExtra(TAG_ENTITY_ID);
        recid = getIntent().getStringExtra(TAG_RECID);
        recrelateid = getIntent().getStringExtra(TAG_RECRELATEID);
        relaentityid = getIntent().getStringExtra(TAG_RELA_ENTITY_ID);

        // The adapter is built over listdata, and its tap and long-press callbacks are the two
        // listeners defined below.
        adapter = new EntityContactListAdapter(this, listdata, false, false, true);
        adapter.setOnItemClickListener(itemOnClick);
        adapter.setOnItemLongClickListener(itemLongClick);
        contactListView.setAdapter(adapter);

        // The letters are set once here and again after every load in refreshListView.
        filter_letters.setLettersList(adapter.getAlphaList());
        refreshListView();
    }

    /**
     * A tap opens nothing directly: the contact is put in a Bundle and posted as an OnClick
     * message, and handleMessage passes it to the subclass's showInfo.
     */
    EntityContactListAdapter.OnItemClickListener itemOnClick = new EntityContactListAdapter.OnItemClickListener() {

        @Override public void onitemclick(View view, BizCustContactDALEx contact) {
            Bundle data = new Bundle();
            data.putSerializable("contact", contact);
            Message msg = new Message();
            msg.what = OnClick;
            msg.setData(data);
            handler.sendMessage(msg);
        }
    };

    /**
     * Long press deletes the contact on the server after confirmation, but only when the user's
     * function list for contacts contains EntityDataDelete; otherwise the press does nothing.
     */
    EntityContactListAdapter.OnItemLongClickListener itemLongClick = new EntityContactListAdapter.OnItemLongClickListener() {
        @Override public void onitemlongclick(final View view, final BizCustContactDALEx contact) {
            if (!UserFunctionDALEx.get().getListFuncByEntityId(EntityDALEx.Entity_Contact)
                    .contains("EntityDataDelete")) {
                return;
            }
            SweetAlertDialog pDialog = new SweetAlertDialog(BCContactListNewActivity.this, 3);
            pDialog.setTitleText(getString(R.string.alert_deleteconfirm));
            pDialog.setConfirmText(getString(R.string.common_confirm));
            pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @SuppressLint("StaticFieldLeak")
                @Override public void onClick(SweetAlertDialog sDialog) {
                    // The confirm dialog is closed before the delete request task starts.
                    sDialog.cancel();
                    new SimpleDialogTask(BCContactListNewActivity.this) {
                        CustomizeDynamicDeleteEntity entity = new CustomizeDynamicDeleteEntity();

                        // Returns the raw response of the delete request for this contact's id;
                        // onResult casts it to a String and parses it.
                        @Override public Object onAsync() {
                            return entity.request(EntityDALEx.Entity_Contact, contact.getXwcontactid());
                        }

                        @Override public void onResult(Object o) {
                            String jsonstr = (String) o;
                            entity.handleResponse(jsonstr, new BaseResponseEntity.OnResponseListener() {
                                @Override public void onError(int errorcode, String msg) {
                                    onToastErrorMsg(msg);
                                }

                                // The list is not edited locally; contactListView.refresh() starts
                                // a pull refresh whose listener reloads the whole list through
                                // refreshListView.
                                @Override public void onSuccess(String result, BaseResponseEntity entity) {
                                    setDismissCallback(getString(R.string.common_success));

                                    contactListView.refresh();
                                }

                                // Timeouts get their own message, separate from error codes
                                // reported by the server response.
                                @Override public void onTimeout() {
                                    onToastErrorMsg(getString(R.string.alert_deletetimeout));
                                }
                            });

                        }
                    }.startTask();
                }
            });
            pDialog.setCancelText(getString(R.string.common_cancel));
            pDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override public void onClick(SweetAlertDialog sDialog) {
                    sDialog.cancel();
                }
            });

            pDialog.show();
        }
    };

    /**
     * The filter gets its only action in onCreate, just before the receiver is registered.
     */
    IntentFilter filter = new IntentFilter();
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override public void onReceive(Context context, Intent intent) {
            try {
                // Other actions are ignored; an exception while reloading, including a null
                // action, is printed and reported with a query-failed toast.
                if (intent.getAction().equals(BroadcastConstants.REFRESH_BIZCUSTCONTACT)) {
                    hasInit = true;
                    refreshListView();
                }
            } catch (Exception e) {
                e.printStackTrace();
                onToast(getString(R.string.alert_queryfailed));
            }
        }
    };

    /**
     * Created in onCreate; sethandleMessage checks for null because it is unset before that.
     */
    private Handler handler;

    /**
     * The contact condition view goes into the label container and becomes the content of the
     * filter button, and filterEvent's refreshPage reloads the list. All four parts are registered
     * on the bus for busid, which onDestroy removes.
     */
    private void initFilter() {
        filter_button = new BCContactNavigationFilterLabelButton(this);
        filter_condition = new DefaultConditionView(this, EntityDALEx.Entity_Contact);
        filter_container.addContentView(filter_condition.getViewId(), filter_condition);
        filter_button.setContentView(filter_condition);
        filterEvent = new BaseFilterEvent() {
            @Override public void refreshPage() {
                contactListView.refresh();
            }
        };
        CrmObjectCache.getInstance()
                .getFilterEventBus(busid)
                .register(filter_container, filter_button, filter_scrollbar, filterEvent);
    }

    /**
     * OnClick shows the tapped contact, and UI_Event_Scan turns the recognition response into the
     * card-add screen. Returning false means Handler.handleMessage also runs afterwards, which
     * does nothing by default.
     */
    @Override public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case OnClick:
                showInfo((BizCustContactDALEx) msg.getData().getSerializable("contact"));
                break;
            // 名片识别结果返回后跳转到名片新增
            case UI_Event_Scan:
                // msg.obj holds the card recognition response posted by execute through
                // sethandleMessage; it is parsed here as a VCardEntity response.
                String path = (String) msg.obj;
                new VCardEntity().handleResponse(path, new BaseResponseEntity.OnResponseListener<VCardEntity>() {
                    // Errors and timeouts both open the retry dialog, which reruns the whole scan
                    // on the saved cameraUri.
                    @Override public void onError(int errorcode, String msg) {
                        showRetryDialog();
                    }

                    @SuppressLint("NewApi") @Override public void onSuccess(String result, VCardEntity vcardEntity) {
                        Map<String, Object> map = new HashMap<String, Object>();

                        // Related-record data is added only when this list was opened for a
                        // related record, so the new contact is linked to it.
                        if (!TextUtils.isEmpty(recrelateid) || !TextUtils.isEmpty(recid)) {
                            map.put("relateentityid", relaentityid);
                            map.put("relaterecid", recid);
                        }
                        // The form id is the category of the first entity type returned for
                        // contacts; get(0) needs at least one type to exist.
                        List<EntityTypeDALEx> typeDALEx = EntityTypeDALEx.get().queryEntityTypeById(EntityDALEx.Entity_Contact);
                        String categoryId = typeDALEx.get(0).getCategoryid();
                        Intent intent = new Intent(BCContactListNewActivity.this, BCContactVCardAddActivity.class);
                        intent.putExtra("icon", iconUrl);
                        // The raw recognition result, the photo URL and the OCR parameter go to
                        // the card-add screen along with the usual add-form extras.
                        intent.putExtra(BCContactVCardAddActivity.TAG_VCARDDATA, result);
                        intent.putExtra("carOrcParam", carOrcParam);
                        intent.putExtra(CustomizeAddActivity.TAG_ENTITY_ID, EntityDALEx.Entity_Contact);
                        intent.putExtra(CustomizeAddActivity.TAG_TITLE, getString(R.string.addnewcontact));
                        intent.putExtra(CustomizeAddActivity.TAG_FORM_ID, categoryId);
                        intent.putExtra(CustomizeAddActivity.TAG_ENTRADATA, new SerializableParams(map));
                        startActivity(intent);
                    }

                    @Override public void onTimeout() {
                        showRetryDialog();
                    }
                });
                break;
        }
        return false;
    }

    /**
     * For UI_Event_Scan, param is the camera URI. The photo is compressed under a fresh UUID file
     * id and uploaded. Its server URL is then looked up, recognition is requested for that URL,
     * and the response is posted to the handler.
     */
    @Override public void execute(int eventcode, Object param) {
        switch (eventcode) {
            case UI_Event_Scan:
                String url = (String) param;//返回地址
                FileDALEx fileInfo;
                String fileId = UUID.randomUUID().toString();
                try {
                    fileInfo = PhotoUtils.makeCompressFile(url, fileId, 40);
                } catch (Exception e) {
                    e.printStackTrace();
                    // If compression throws, an error toast is shown and nothing is uploaded.
                    onToastErrorMsg(getString(R.string.alert_compressimagefailed));
                    return;
                }
                String response = FileService.newFileUpload(fileInfo, "");
                // Only a response equal to BaseResponseEntity.TAG_SUCCESS counts as uploaded; any
                // other value shows a retry toast and leaves iconUrl unchanged.
                if (BaseResponseEntity.TAG_SUCCESS.equals(response)) {
                    // The uploaded file's URL is read back through FileDALEx by the file id given
                    // to makeCompressFile.
                    iconUrl = FileDALEx.get().queryById(fileInfo.getFileid()).getUrl();
                    sethandleMessage(UI_Event_Scan, VCardService.vcard("", iconUrl));
                } else {
                    // The failure toast is posted with runOnUiThread, so it is shown on the main
                    // thread whichever thread execute runs on.
                    this.runOnUiThread(new Runnable() {
                        @Override public void run() {
                            onToast(getString(R.string.alert_linkedfailedtryagain));
                        }
                    });
                }
                break;
        }
    }

    /**
     * The contact entity's Android input-method setting decides the add flow: a non-empty value
     * builds a menu of add methods, and an empty one opens the plain add form.
     */
    protected void showPickMenu() {
        EntityDALEx entityDALEx = (EntityDALEx) EntityDALEx.get().findById(EntityDALEx.Entity_Contact);
        String data = entityDALEx.getInputmethodandroid();
        if (!TextUtils.isEmpty(data)) {
            inputMethodAdd(data);
        } else {
            addByNormal();
        }
    }

    /**
     * Reads the setting as a JSON object whose every value is an object with Title, InputMethod
     * and optional CarOrcParam. It fills three parallel lists in the same order, so choosing menu
     * row 1 reads inputMethods.get(1) and carOrcParams.get(1).
     */
    private void inputMethodAdd(String data) {
        final List<String> titles = new ArrayList<>();
        final List<String> carOrcParams = new ArrayList<>();
        final List<Integer> inputMethods = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(data);
            Iterator<String> iter = jsonObject.keys();
            while (iter.hasNext()) {
                // getJSONObject is the only call here that can throw, and it runs before any add,
                // so the three lists stay the same length even when parsing stops partway.
                JSONObject son = jsonObject.getJSONObject(iter.next());
                titles.add(son.optString("Title"));
                // A missing InputMethod becomes -1; any value matching none of the cases below
                // falls back to the plain add form.
                inputMethods.add(son.optInt("InputMethod", -1));
                JSONObject json_CarOrcParams = son.optJSONObject("CarOrcParam");
                // A missing CarOrcParam is stored as an empty string so every row still has a
                // parameter.
                carOrcParams.add(json_CarOrcParams == null ? "" : json_CarOrcParams.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // When nothing could be parsed, the plain add form opens instead of an empty menu.
        if (titles.size() == 0) {
            addByNormal();
        } else {
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, final int which) {
                    dialog.dismiss();
                    switch (inputMethods.get(which)) {
                        case EntityDALEx.INPUTMETHOD_ADD: // 手工输入新增
                            addByNormal();
                            break;
                        case EntityDALEx.INPUTMETHOD_CARDSCAN: // OCR识别
                            addByScan(carOrcParams.get(which));
                            break;
                        case EntityDALEx.INPUTMETHOD_CONTACTLIST: // 本地通讯录
                            // On Android 6.0 and later, contacts and storage permissions are
                            // requested at runtime, and the picker opens only if both are granted;
                            // below that they are granted at install.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                RxPermissions.getInstance(BCContactListNewActivity.this)
                                        .request(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_EXTERNAL_STORAGE)
                                        .subscribe(new Action1<Boolean>() {
                                            @Override public void call(Boolean b) {
                                                if (b)
                                                    addByLocalContact(carOrcParams.get(which)); // param传card
                                            }
                                        });
                            } else {
                                addByLocalContact(carOrcParams.get(which));
                            }
                            break;
                        default:
                            addByNormal();
                            break;
                    }
                }
            };
            Context ctx = this;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                //android 3.0之后，切换了默认图标
                ctx = new ContextThemeWrapper(this, android.R.style.Theme_Light);
            }
            MenuDialog alert = new MenuDialog.Builder(ctx).setTitle(getString(R.string.addnewcontact)) //"新建联系人"
                    .setItems(titles.toArray(new String[titles.size()]), listener)
                    .create();
            alert.setCanceledOnTouchOutside(true);
            alert.show();
        }

    }

    /**
     * Wraps what and param in a Message for the handler; calls made before onCreate creates the
     * handler are dropped. execute uses it to hand the recognition response to the handler's
     * thread.
     */
    public void sethandleMessage(int what, Object param) {
        if (handler != null) {
            handler.sendMessage(Message.obtain(handler, what, param));
        }
    }

    /**
     * Stores the chosen OCR parameter for the card-add screen, then opens the camera; the photo
     * comes back through onPhotoListener.
     */
    protected void addByScan(String param) {
        carOrcParam = param;
        QuaroraPhotoService.cameraPhoto(this, onPhotoListener);
    }

    /**
     * 这个是拍照、从相册中选取用的listener
     */
    private QuaroraPhotoService.OnPhotoListener onPhotoListener = new QuaroraPhotoService.OnPhotoListener() {
        // Saves the photo URI so showRetryDialog can rerun the scan, then starts UI_Event_Scan
        // with a scanning message, and the URI reaches execute as its param.
        @Override public void onCamera(String path, String uri) {
            cameraUri = uri;
            UICore.eventTask(BCContactListNewActivity.this,
                    BCContactListNewActivity.this,
                    UI_Event_Scan,
                    getString(R.string.alert_cardscannow) + "……",
                    uri);//这个param是要传递cameraUri
        }

        // Album picks are ignored; the scan flow only uses camera photos.
        @Override public void onSelectedAlbum(String[] images, String[] thumbnails) {}
    };

    /**
     * Opens the generic add form for contacts, using the first contact type's category as the form
     * id and adding the related-record data when present. If
     * CustomizeAddActivity.isSimpleEntityNeedApprovel returns true, the form is not opened.
     */
    protected void addByNormal() {
        List<EntityTypeDALEx> typeDALEx = EntityTypeDALEx.get().queryEntityTypeById(EntityDALEx.Entity_Contact);
        String categoryId = typeDALEx.get(0).getCategoryid();
        Map<String, Object> map = new HashMap<>();
        if (!TextUtils.isEmpty(recrelateid) || !TextUtils.isEmpty(recid)) {
            map.put("relateentityid", relaentityid);
            map.put("relaterecid", recid);
        }

        if (CustomizeAddActivity.isSimpleEntityNeedApprovel(EntityDALEx.Entity_Contact, BCContactListNewActivity.this))
            return;

        Intent intent = new Intent(this, CustomizeAddActivity.class);
        intent.putExtra(CustomizeAddActivity.TAG_ENTITY_ID, EntityDALEx.Entity_Contact);
        intent.putExtra(CustomizeAddActivity.TAG_FORM_ID, categoryId);
        intent.putExtra(CustomizeAddActivity.TAG_TITLE, getString(R.string.addnewcontact));
        intent.putExtra(CustomizeAddActivity.TAG_ENTRADATA, new SerializableParams(map));
        startActivity(intent);

    }

    /**
     * Opens the phone-contact picker tagged From_Contact, forwarding the intent's id and entity,
     * the OCR parameter and the related-record map under extradata.
     */
    protected void addByLocalContact(String param) {
        Map<String, Object> map = new HashMap<>();
        if (!TextUtils.isEmpty(recrelateid) || !TextUtils.isEmpty(recid)) {
            map.put("relateentityid", relaentityid);
            map.put("relaterecid", recid);
        }

        Intent intent = new Intent(this, ContactSelectFromPhoneActivity.class);
        intent.putExtra("from", "From_Contact");
        intent.putExtra("id", id);
        intent.putExtra("entity", entity);
        intent.putExtra("carOrcParam", param);
        intent.putExtra("extradata", new SerializableParams(map));
        startActivity(intent);
    }

    /**
     * Loads offset 1 through the subclass's refreshBySearch with the current filter, shows a
     * loading message while it runs and rebuilds the whole list from the result.
     */
    @SuppressLint("StaticFieldLeak")
    protected final void refreshListView() {
        // A load still in flight is cancelled before the next one starts. Only the newest result
        // then rewrites the list, and refreshTask always names the task that onDestroy cancels.
        if (checkTaskIsRunning(refreshTask))
            refreshTask.cancel(true);
        refreshTask = new SimpleDialogTask(this) {
            @Override public Object onAsync() {
                return refreshBySearch(1, filterEvent);
            }

            @Override public void onResult(Object o) {
                // The pull-refresh header is closed with the server time formatted by
                // CoreTimeUtils, whether or not the load found anything.
                contactListView.refreshComplete(CoreTimeUtils.getTime(CrmAppContext.getInstance().getServiceTime()));

                // The result is cast unchecked to a list of CustomizeListItem; refreshBySearch
                // must not return null, since resdata.size() is read next.
                resdata = (List<CustomizeListItem>) o;

                listdata.clear();
                // Fields map by fixed keys: key1 name, key2 contact type, key3 customer name, key4
                // telephone, key5 pinyin and headicon image path; the item id becomes the contact
                // id.
                for (int i = 0; i < resdata.size(); i++) {
                    CustomizeListItem item = resdata.get(i);
                    BizCustContactDALEx bizCustContactDALEx = new BizCustContactDALEx();
                    bizCustContactDALEx.setXwcontactid(item.getItemId());
                    bizCustContactDALEx.setXwimagepath(item.getValue().get("headicon"));
                    bizCustContactDALEx.setXwcontactname(item.getValue().get("key1"));
                    bizCustContactDALEx.setXwcontacttype(BizCustContactDALEx.ContactType.getType(item.getValue()
                            .get("key2")));
                    bizCustContactDALEx.setXwcustname(item.getValue().get("key3"));
                    bizCustContactDALEx.setXwtelephone(item.getValue().get("key4"));
                    bizCustContactDALEx.setXwpinyin(item.getValue().get("key5"));
                    listdata.add(bizCustContactDALEx);
                }

                // The adapter is notified right after the refill; for a non-empty list the rows
                // are then sorted by BizCustContactDALEx's natural order and handed to
                // refreshData, while an empty result gets only the notify.
                adapter.notifyDataSetChanged();

                if (listdata.size() > 0) {
                    Collections.sort(listdata);
                    adapter.refreshData(listdata);
                }
                // The side-bar letters are rebuilt from the adapter after every load, including an
                // empty one.
                filter_letters.setLettersList(adapter.getAlphaList());
            }
        };
        refreshTask.startTask(getString(R.string.alert_loaddatanow));
    }

    /**
     * Supplied by subclasses to fetch contacts for an offset and filter; the returned list
     * replaces the whole list, and refreshListView always passes 1.
     */
    protected abstract List<CustomizeListItem> refreshBySearch(int offset, BaseFilterEvent filterEvent);

    /**
     * Supplied by subclasses to show a tapped contact; called from handleMessage on the handler's
     * thread.
     */
    protected abstract void showInfo(BizCustContactDALEx item);

    /**
     * 提示上传失败
     */
    public void showRetryDialog() {
        // Shown when card recognition fails or times out: cancel just closes it, and confirm
        // reruns UI_Event_Scan on the saved cameraUri, so the same photo is compressed, uploaded
        // and recognised again.
        SweetAlertDialog retryDialog = new SweetAlertDialog(this, 3);
        retryDialog.setTitleText(getString(R.string.alert_uploadcardfailed));
        retryDialog.setCancelText(getString(R.string.common_cancel));
        retryDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismiss();
            }
        });
        retryDialog.setConfirmText("重新上传");
        retryDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismiss();
                UICore.eventTask(BCContactListNewActivity.this,
                        BCContactListNewActivity.this,
                        UI_Event_Scan,
                        getString(R.string.alert_cardscannow) + "……",
                        cameraUri);//这个param是要传递cameraUri
            }
        });
        retryDialog.show();
    }

    /**
     * Message code for row taps, shared by itemOnClick and handleMessage; it must differ from
     * UI_Event_Scan because both use the same handler.
     */
    public static final int OnClick = 14142;

}
