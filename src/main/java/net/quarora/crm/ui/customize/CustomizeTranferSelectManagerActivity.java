/*
 * Lets the user pick one contact from a local, letter-indexed, searchable list as the new manager
 * for records chosen on the entity-selection screen, then confirm and submit the transfer. The
 * intent carries the entity id and a serialized map from each selected record key to its current
 * manager id. After confirmation transferMananger drops records the chosen contact already
 * manages, sends the rest in one request, and on success notifies customized lists and finishes
 * both this screen and the entity-selection screen through the activity cache. Tapping a phone
 * icon logs a recent-contact request in the background and starts a call.
 */
package net.quarora.crm.ui.customize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarora.widgetlib.common.SearchView;
import com.quarora.widgetlib.common.SideBar;
import com.quarora.widgetlib.common.sweet.OnDismissCallbackListener;
import com.quarora.widgetlib.common.sweet.SweetAlertDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmObjectCache;
import net.quarora.crm.corelib.util.CoreCommonUtil;
import net.quarora.crm.corelib.util.SerializableParams;
import net.quarora.crm.data.dalex.ContactDALExNew;
import net.quarora.crm.data.entity.BaseResponseEntity;
import net.quarora.crm.data.entity.contact.ContactsRecentlyEntity;
import net.quarora.crm.data.entity.customize.CustomizeTransferEntity;
import net.quarora.crm.receiver.CustomizeObserver;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.task.SimpleTask;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.ui.adapter.ContactListAdapter;
import net.quarora.crm.util.PhoneCallUtils;
import net.quarora.crm.widget.listview.CustomizeXRecyclerView;

public class CustomizeTranferSelectManagerActivity extends BasicSherlockActivity {

    @BindView(R.id.contact_single_listview)
    CustomizeXRecyclerView contactListView;
    @BindView(R.id.filter_letters)
    SideBar filter_letters;
    @BindView(R.id.tv_letter)
    TextView overlay;
    @BindView(R.id.searchview)
    com.quarora.widgetlib.common.SearchView searchView_contact;

    private SimpleTask phoneCallTask;

    protected List<ContactDALExNew> listData_contacts = new ArrayList<ContactDALExNew>();
    protected ContactListAdapter contactAdapter = null;
    /**
     * Record key to current manager id, filled once in onCreate and read by transferMananger.
     */
    protected Map<String, String> selectentity = new LinkedHashMap<String, String>();

    String entityId;
    public static final String Tag_EntityID = "entityid";
    public static final String Tag_SelectedEntity="SelectedEntity";




    public static void startCustomizeTranferSelectManagerActivity(Context c, Map<String, String> selected,String entityId) {
        Intent intent = new Intent(c, CustomizeTranferSelectManagerActivity.class);
        intent.putExtra(Tag_EntityID, entityId);
        intent.putExtra(Tag_SelectedEntity, new SerializableParams(selected));
        c.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tranfermanger_singlechoice);
        ButterKnife.bind(this);
        getDefaultNavigation().setTitle(getString(R.string.alert_choosenewleader));
        entityId = getIntent().getStringExtra(Tag_EntityID);
        // If the extra is missing the map stays empty, so a later confirmation sends no request
        // and goes straight to the success path.
        SerializableParams data = (SerializableParams) getIntent().getSerializableExtra(Tag_SelectedEntity);
        if(data!=null){
            selectentity.clear();
            selectentity.putAll((Map<String,String>) data.get());
        }

        filter_letters.setTextView(overlay);
        // All contacts come from the local store in one query, so paging and pull-to-refresh are
        // turned off.
        contactListView.setLoadingMoreEnabled(false);
        contactListView.setPullRefreshEnabled(false);
        searchView_contact.setOnSearchListener(searchListener);
        contactAdapter = new ContactListAdapter(this, listData_contacts, false, true, true);
        contactAdapter.setOnItemClickListener(itemClickLitener);
        contactAdapter.setOnPhoneClickListener(new ContactListAdapter.OnPhoneClickListener() {
            @Override
            public void onPhoneClick(final ContactDALExNew contact) {
                // A tap while the previous recent-contact request still runs is ignored
                // completely, including the phone call.
                if (checkTaskIsRunning(phoneCallTask))
                    return;

                phoneCallTask = new SimpleTask() {
                    @Override
                    protected Object doInBackground(String... params) {
                        return new ContactsRecentlyEntity().request(contact.getUserid());
                    }
                };
                // The call starts right away and does not wait for the recent-contact request to
                // finish.
                phoneCallTask.startTask();
                final String phone = contact.getUserphone();
                PhoneCallUtils.usePhoneCall(CustomizeTranferSelectManagerActivity.this, phone, true);
            }
        });
        contactListView.setAdapter(contactAdapter);
        filter_letters.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String letter) {
                // 该字母首次出现的位置
                if (letter == null || letter.trim().length() <= 0)
                    return;
                // The overlay shows every touched letter, but the list scrolls only when the
                // adapter's index holds a position for it.
                overlay.setText(letter);
                if (contactAdapter.getAlphaIndexer().get(letter) == null)
                    return;
                // For example, a letter whose first contact sits at adapter position 5 scrolls the
                // list to position 7.
                int position = contactAdapter.getAlphaIndexer().get(letter);
                //如果ListView有HeaderView, scrollToPosition所使用的position应保留两位（各占一位），一位留给headerView，一位算作position=0的位置
                contactListView.scrollToPosition(position + 1 + 1);
            }
        });

        searchView_contact.setOnSearchListener(searchListener);
        searchView_contact.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    CoreCommonUtil.keyboardControl(CustomizeTranferSelectManagerActivity.this, false, v);
                }
            }
        });
        // Touching the list clears the search box focus, which the focus listener turns into
        // hiding the keyboard; returning false lets the list still handle the touch.
        contactListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                searchView_contact.getEditText().clearFocus();
                return false;
            }
        });
        refreshListView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a pending recent-contact request so it does not outlive the screen.
        cancelTask(phoneCallTask);
    }

    protected void refreshListView() {
        // An empty query loads every contact; the sidebar letters are rebuilt from the adapter
        // only after its data is replaced, so they match the rows shown.
        contactAdapter.replaceData(ContactDALExNew.get().queryBySearch(""));
        filter_letters.setLettersList(contactAdapter.getAlphaList());
    }

    SearchView.OnSearchListener searchListener = new SearchView.OnSearchListener() {
        @Override
        public void onSearchEmpty() {
            refreshListView();
        }

        @Override
        public void onSearchChange(String query) {
            // Each change re-queries the local store and rebuilds the sidebar in the same order as
            // refreshListView.
            contactAdapter.replaceData(ContactDALExNew.get().queryBySearch(query));
            filter_letters.setLettersList(contactAdapter.getAlphaList());
        }
    };


    ContactListAdapter.OnItemClickListener itemClickLitener = new ContactListAdapter.OnItemClickListener() {
        @Override
        public void onitemclick(View v, final ContactDALExNew contact) {

            final SweetAlertDialog dialog = new SweetAlertDialog(CustomizeTranferSelectManagerActivity.this, 3);
            dialog.setTitleText(String.format(getString(R.string.alert_transferconfirm), contact.getUsername()));
            dialog.setConfirmText(getString(R.string.common_confirm));
            dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.cancel();
                    // The user id is turned into a string so it can be compared with the map's
                    // manager values.
                    transferMananger(contact.getUserid() + "");
                }
            });
            dialog.setCancelText(getString(R.string.common_cancel));
            dialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.cancel();
                }
            });
            dialog.show();
        }
    };

    private void transferMananger(final String contactid) {
        new SimpleDialogTask(this) {

            // Filled in onAsync and read again in onResult to pick the branch, so both run on the
            // same task instance.
            List<String> recids = new ArrayList<String>();

            @Override
            public Object onAsync() {
                // For example, with {A→"7", B→"9"} and contact 7 chosen, only B is kept and the
                // request sends "B"; if every record already belongs to the contact, nothing is
                // sent.
                for (String key:selectentity.keySet()) {
                    if(contactid.equals(selectentity.get(key))){
                        continue;
                    }
                    recids.add(key);
                }

                // Returning success with no request lets onResult take the local success path.
                if(recids.size()==0){
                    return BaseResponseEntity.TAG_SUCCESS;
                }
                CustomizeTransferEntity entity = new CustomizeTransferEntity();
                return entity.request(entityId, TextUtils.join(",", recids), contactid);
            }

            @Override
            public void onResult(Object data) {
                if(recids.size()==0){
                    // When the success message is dismissed, the entity-selection activity is
                    // looked up in the cache, removed and finished, then this screen finishes,
                    // returning the user past both.
                    OnDismissCallbackListener callback = new OnDismissCallbackListener(getString(R.string.common_success)) {
                        @Override
                        public void onCallback() {
                            CrmObjectCache cacheInstance = CrmObjectCache.getInstance();
                            Activity ref = cacheInstance.getActivityInTree(CustomizeTranferSelectEntityActivity.class.getName());
                            if (ref != null) {
                                cacheInstance.removeActivityInTree(ref.getClass().getName());
                                ref.finish();
                            }
                            finish();
                        }
                    };
                    setDismissCallback(callback);
                }else{
                    // The raw response string is parsed by handleResponse, which reports through
                    // exactly one of the listener callbacks below.
                    String result = (String) data;
                    CustomizeTransferEntity response = new CustomizeTransferEntity();
                    response.handleResponse(result, new BaseResponseEntity.OnResponseListener() {
                        @Override
                        public void onError(int errcode, String message) {
                            onToastErrorMsg(message);
                        }

                        @Override
                        public void onSuccess(String msg, BaseResponseEntity responseEntity) {

                            /**通知自定义列表页面*/
                            CustomizeObserver.notifyCustomizeList(CustomizeTranferSelectManagerActivity.this);

                            // Same teardown as the no-request branch, run after the list
                            // notification.
                            OnDismissCallbackListener callback = new OnDismissCallbackListener(getString(R.string.common_success)) {
                                @Override
                                public void onCallback() {
                                    CrmObjectCache cacheInstance = CrmObjectCache.getInstance();
                                    Activity ref = cacheInstance.getActivityInTree(CustomizeTranferSelectEntityActivity.class.getName());
                                    if (ref != null) {
                                        cacheInstance.removeActivityInTree(ref.getClass().getName());
                                        ref.finish();
                                    }
                                    finish();
                                }
                            };

                            setDismissCallback(callback);

                        }

                        @Override
                        public void onTimeout() {
                            // On timeout or error only a message is shown and the screen stays
                            // open, so the user can pick again.
                            onToastErrorMsg(getString(R.string.alert_requesttimeout));

                        }
                    });
                }

            }
        }.startTask(getString(R.string.alert_submitandwait));
    }
}
