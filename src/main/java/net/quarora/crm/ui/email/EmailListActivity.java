/*
 * Shows one mail folder as a paged, searchable list and runs star, read and delete actions on
 * single mails from a long-press menu. Every refresh requests the page index just reset by
 * refreshList with the search box text, and stores that text in searchKeyword so load-more pages
 * ask for the same search. The menuid chosen at launch picks between two request entities, and
 * handleResult uses the size of each page to decide whether more pages exist. Each mail action
 * runs one background task, and its success dialog refreshes the list when dismissed. A
 * REFRESH_EMAIL_LIST broadcast also triggers a refresh while the screen is alive.
 */
package net.quarora.crm.ui.email;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarora.widgetlib.common.MenuDialog;
import com.quarora.widgetlib.common.SearchView;
import com.quarora.widgetlib.common.sweet.OnDismissCallbackListener;
import com.quarora.widgetlib.common.sweet.SweetAlertDialog;
import com.quarora.widgetlib.xrecyclerview.XRecyclerView;
import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.corelib.util.CoreCommonUtil;
import net.quarora.crm.corelib.util.CoreTimeUtils;
import net.quarora.crm.data.entity.BaseResponseEntity;
import net.quarora.crm.data.entity.email.EmailDeleteEntity;
import net.quarora.crm.data.entity.email.EmailInsideMailListEntity;
import net.quarora.crm.data.entity.email.EmailListEntity;
import net.quarora.crm.data.entity.email.EmailReadEntity;
import net.quarora.crm.data.entity.email.EmailRecoveryEntity;
import net.quarora.crm.data.entity.email.EmailTagEntity;
import net.quarora.crm.data.model.email.Email;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.task.SimpleTask;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.ui.adapter.email.EmailListAdapter;
import net.quarora.crm.widget.listview.CustomizeXRecyclerView;
import net.quarora.crm.widget.listview.ListViewEmptyLayout;

import org.json.JSONException;
import org.json.JSONObject;
import net.quarora.crm.receiver.BroadcastConstants;
import net.quarora.crm.data.model.email.EmailCatalog;

/**
 * Implements OnClickListener so the custom action bar's buttons, wired in setActionBar, all route
 * to onClick.
 */
public class EmailListActivity extends BasicSherlockActivity implements View.OnClickListener {
    @BindView(R.id.email_list_view)
    CustomizeXRecyclerView emailListView;
    @BindView(R.id.search_view)
    SearchView searchView;
    @BindView(R.id.empty_view)
    ListViewEmptyLayout emptyView;
    /**
     * Created once in refreshView; results from both refresh and load-more reach it only through
     * handleResult.
     */
    private EmailListAdapter emailAdapter;
    /**
     * Folder id sent with regular mailbox requests; the inside-mail request does not take it.
     */
    private String catalogId;
    private String catalogName;
    /**
     * Folder type; it decides which entries the long-press menu offers and is also passed to the
     * adapter and the detail screen.
     */
    private String ctype;
    /**
     * Mailbox kind, set to Menu_Mymailbox in initView when empty. Menu_Inside switches requests to
     * EmailInsideMailListEntity, and Menu_Submailbox turns off the long-press menu.
     */
    private String menuid;
    /**
     * Taken from the intent, or from the last original account when the intent gives no positive
     * id.
     */
    private int userId;
    /**
     * Load-more task; refreshList cancels it so a page fetched before a reset is not appended
     * afterwards.
     */
    private SimpleTask loadDataTask;
    /**
     * Shared by the star, read and recovery actions, so while one of them runs the others return
     * without starting; delete tasks are not kept here.
     */
    private SimpleDialogTask actionTask;
    /**
     * Refresh task; a new refresh request is ignored while this one is still running.
     */
    private SimpleDialogTask refreshDataTask;
    /**
     * Keyword of the search whose results are shown; load-more pages ask for this keyword.
     */
    private String searchKeyword = "";

    /**
     * Intent extra keys, written by startEmailListActivity and read back in initView.
     */
    public static final String Tag_CatalogId = "CATALOGID";
    public static final String Tag_CatalogName = "CATALOGNAME";
    public static final String Tag_CatalogType = "CATALOGTYPE";
    public static final String Tag_UserId = "USERID";
    public static final String Tag_MenuId = "MenuId";

    /**
     * Values compared against menuid; an empty or missing menu id becomes Menu_Mymailbox.
     */
    public static final String Menu_Mymailbox = "mymailbox";//我的邮箱
    public static final String Menu_Inside = "insidemail";//站内邮件

    /**
     * In this mailbox kind a long press does nothing.
     */
    public static final String Menu_Submailbox = "submailbox";//子邮箱

    /**
     * Starts the list for one folder. A userId of zero or less makes the screen use the last
     * original account, and a null or empty menuid becomes Menu_Mymailbox.
     */
    public static void startEmailListActivity(Context context, String catalogId, String catalogName, int userId, String menuid, String ctype) {
        Intent intent = new Intent(context, EmailListActivity.class);
        intent.putExtra(Tag_CatalogId, catalogId);
        intent.putExtra(Tag_CatalogName, catalogName);
        intent.putExtra(Tag_CatalogType, ctype);
        intent.putExtra(Tag_UserId, userId);

        intent.putExtra(Tag_MenuId, menuid);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set and views bound before initView, because initView reads
        // searchView, emptyView and emailListView.
        setContentView(R.layout.activity_email_list);
        ButterKnife.bind(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passes the stored list and action tasks to cancelTask; delete tasks are not stored in a
        // field, so they are not in this call.
        cancelTask(loadDataTask, actionTask, refreshDataTask);
        // The receiver registered in initView is unregistered once, and the field is cleared so a
        // repeated call skips it.
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
    }

    private void initView() {
        catalogId = getIntent().getStringExtra(Tag_CatalogId);
        catalogName = getIntent().getStringExtra(Tag_CatalogName);
        ctype = getIntent().getStringExtra(Tag_CatalogType);
        menuid = getIntent().getStringExtra(Tag_MenuId);
        userId = getIntent().getIntExtra(Tag_UserId, 0);
        // A missing extra reads as 0, so any non-positive id falls back to the last original
        // account, parsed from its string form; a non-numeric value there makes Integer.valueOf
        // throw NumberFormatException.
        if (userId <= 0) {
            userId = Integer.valueOf(CrmAppContext.getInstance().getLastOriginalAccount());
        }
        if (TextUtils.isEmpty(menuid)) {
            menuid = Menu_Mymailbox;
        }
        // Builds the UI and starts the first load before the broadcast receiver is registered
        // below.
        refreshView();
        //注册广播
        IntentFilter filter = new IntentFilter();
        // Any broadcast with this action refreshes the list until onDestroy unregisters the
        // receiver.
        filter.addAction(BroadcastConstants.REFRESH_EMAIL_LIST);
        registerReceiver(receiver, filter);
    }

    private void refreshView() {
        setActionBar(catalogName);
        // The hint is the search label followed by the folder name, and input is capped at 20
        // characters.
        searchView.setHint(getString(R.string.common_search) + catalogName);
        searchView.setMaxLength(20);
        // The search button hides the keyboard and refreshes; the refresh reads the box text
        // itself, so each search restarts at the first page.
        searchView.setTextButton(getString(R.string.common_search), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CoreCommonUtil.keyboardControl(EmailListActivity.this, false, v);
                emailListView.refresh();
            }
        });
        // Tapping the empty view retries the load.
        emptyView.setOnEmptyListener(new ListViewEmptyLayout.OnEmptyListener() {
            @Override
            public void onEmptyClick() {
                emailListView.refresh();
            }
        });
        emailListView.setEmptyView(emptyView);
        // Pull-to-refresh calls refreshList, and reaching the end of the list calls loadMoreList.
        emailListView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                refreshList();
            }

            @Override
            public void onLoadMore() {
                loadMoreList();
            }
        });
        // The adapter starts empty; the refresh() call at the end fills it through the loading
        // listener.
        List<Email> emails = new ArrayList<>();
        emailAdapter = new EmailListAdapter(this, emails);
        emailAdapter.setOnItemClickListener(onItemClickListener);
        emailAdapter.setOnItemLongClickLitener(longClickLitener);
        emailAdapter.setCatoLogType(ctype);
        emailListView.setAdapter(emailAdapter);
        emailListView.refresh();
    }

    @Override
    public void onClick(View v) {
        // The second right button also has this listener but falls to the default branch, so it
        // does nothing.
        switch (v.getId()) {
            case R.id.actionbar_btn_left:
                finish();
                break;
            case R.id.actionbar_btn_right:
                EmailAddActivity.startActivity(this);
                break;
            default:
                break;
        }
    }

    /**
     * Inflates a custom action bar, sends all three buttons to this activity's onClick, and leaves
     * the title, the add-mail icon, and the left and first right buttons visible.
     */
    private void setActionBar(String title) {
        View customActionView = LayoutInflater.from(this).inflate(R.layout.actionbar_layout_repository, null);
        View actionbar_btn_right = customActionView.findViewById(R.id.actionbar_btn_right);
        View actionbar_btn_left = customActionView.findViewById(R.id.actionbar_btn_left);
        View actionbar_btn_right2 = customActionView.findViewById(R.id.actionbar_btn_right2);
        TextView tv_right = (TextView) customActionView.findViewById(R.id.actionbar_tv_right);
        TextView actionbar_title = (TextView) customActionView.findViewById(R.id.actionbar_title);
        ImageView actionbar_img_right = (ImageView) customActionView.findViewById(R.id.actionbar_img_right);
        actionbar_btn_left.setOnClickListener(this);
        actionbar_btn_right.setOnClickListener(this);
        actionbar_btn_right2.setOnClickListener(this);
        setNavigation(customActionView);
        actionbar_title.setText(title);
        tv_right.setVisibility(View.GONE);
        actionbar_img_right.setImageResource(R.drawable.add_email_icon);
        actionbar_btn_right2.setVisibility(View.GONE);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only this action triggers a refresh; the null check guards the bound view field
            // before use.
            if (intent.getAction().equals(BroadcastConstants.REFRESH_EMAIL_LIST)) {
                if (emailListView != null) {
                    emailListView.refresh();
                }
            }
        }
    };

    /**
     * Starts a load from a reset page index. It returns early while a refresh is running.
     * Otherwise it cancels any load-more, ends its spinner, resets the page index and turns
     * load-more off until results arrive, so a scroll cannot ask for a later page against stale
     * data.
     */
    private void refreshList() {
        if (refreshDataTask != null && refreshDataTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        cancelTask(loadDataTask);
        emailListView.loadMoreComplete();
        emailListView.resetPageIndex();
        emailListView.setLoadingMoreEnabled(false);
        refreshDataTask = new SimpleDialogTask(this) {
            EmailListEntity entity;
            EmailInsideMailListEntity entityInside;//站内邮件
            // These defaults are replaced in onPreExecute, which captures the view values before
            // onAsync runs in the background.
            int pageIndex = 1;
            String keyword = "";

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pageIndex = emailListView.getPageIndex();
                keyword = searchView.getEditText().getText().toString();
                // Saved so later load-more pages query this same search, even if the box text
                // changes in the meantime.
                searchKeyword = keyword;
                // Only the entity matching menuid is created; the other stays null and is not
                // read, because every later branch tests menuid the same way.
                if (Menu_Inside.equals(menuid)) {
                    entityInside = new EmailInsideMailListEntity();
                } else {
                    entity = new EmailListEntity();
                }
            }

            @Override
            public Object onAsync() {
                if (Menu_Inside.equals(menuid)) {
                    return entityInside.request(userId, pageIndex, keyword);
                }
                return entity.request(catalogId, userId, pageIndex, keyword);
            }

            @Override
            public void onResult(Object object) {
                String result = (String) object;
                // Ends the pull-to-refresh state and labels it with the service time, whether or
                // not the request succeeded.
                emailListView.refreshComplete(CoreTimeUtils.getTime(CrmAppContext.getInstance().getServiceTime()));
                emailListView.setEmptyView(emptyView);
                // TAG_SUCCESS means the entity filled its list. Any other non-empty result is
                // shown as an error message, and an empty result gets a generic refresh-failed
                // toast.
                if (BaseResponseEntity.TAG_SUCCESS.equals(result)) {
                    //判断是否为站内邮件
                    if (Menu_Inside.equals(menuid)) {
                        // isRefresh true makes handleResult replace the adapter contents instead
                        // of appending.
                        handleResult(emailListView, emailAdapter, true, entityInside.datalist);
                    } else {
                        handleResult(emailListView, emailAdapter, true, entity.datalist);
                    }
                } else {
                    if (!TextUtils.isEmpty(result)) {
                        onToastErrorMsg(result);
                        emailAdapter.notifyDataSetChanged();
                    } else {
                        onToast(getString(R.string.alert_refreshlistfailed));
                        emailAdapter.notifyDataSetChanged();
                    }
                }
            }
        };
        refreshDataTask.startTask(getString(R.string.alert_loaddatanow));
    }

    private void loadMoreList() {
        // A second load-more while one is running is dropped.
        if (loadDataTask != null && loadDataTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        loadDataTask = new SimpleTask() {
            EmailListEntity entity;
            EmailInsideMailListEntity entityInside;//站内邮件
            int pageIndex = 1;
            String keyword = "";

            @Override
            protected void onPreExecute() {
                // Uses the page index advanced by the last full page and the keyword saved by the
                // last refresh, not the current box text. For example, after a refresh returned 20
                // mails, the index was advanced once, so this asks for the next page.
                pageIndex = emailListView.getPageIndex();
                keyword = searchKeyword;
                if (Menu_Inside.equals(menuid)) {
                    entityInside = new EmailInsideMailListEntity();
                } else {
                    entity = new EmailListEntity();
                }
            }

            @Override
            protected String doInBackground(String... strings) {
                if (Menu_Inside.equals(menuid)) {
                    return entityInside.request(userId, pageIndex, keyword);
                }
                return entity.request(catalogId, userId, pageIndex, keyword);
            }

            @Override
            protected void onPostExecute(Object object) {
                String result = (String) object;
                // Ends the load-more spinner on both success and failure.
                emailListView.loadMoreComplete();
                if (BaseResponseEntity.TAG_SUCCESS.equals(result)) {
                    if (Menu_Inside.equals(menuid)) {
                        handleResult(emailListView, emailAdapter, false, entityInside.datalist);
                    } else {
                        handleResult(emailListView, emailAdapter, false, entity.datalist);
                    }
                } else {
                    // On failure the list and page index stay as they were, so the next scroll
                    // asks for the same page again.
                    onToast(getString(R.string.alert_loadmoredatafailed));
                }
            }
        };
        loadDataTask.startTask();
    }

    /**
     * Applies one page of results. A null list changes nothing. A refresh replaces the adapter
     * contents, and a load-more appends to them. A page of fewer than 20 mails is taken as the
     * last page and turns load-more off; a full page advances the index and keeps it on. Example:
     * a refresh returning 20 mails moves the index one step, and a following page of 7 appends
     * them and stops further loads. A final page of exactly 20 leads to one more request.
     */
    private void handleResult(CustomizeXRecyclerView listView, EmailListAdapter adapter, boolean isRefresh, List<Email> list) {
        if (list == null) return;
        if (isRefresh) {
            adapter.refreshList(list);
            listView.setLoadingMoreEnabled(true);
        } else {
            adapter.addList(list);
        }
        if (list.size() < 20) {
            listView.setLoadingMoreEnabled(false);
        } else {
            listView.addPageIndex();
            listView.setLoadingMoreEnabled(true);
        }
    }

    private EmailListAdapter.OnItemClickListener onItemClickListener = new EmailListAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(Email email) {
            // Opens the detail screen with the mail id plus the current menu id and folder type.
            EmailDetailActivity.startEmailDetailActivity(EmailListActivity.this, email.getMailid(), menuid, ctype);
        }
    };

    private BaseRecyclerViewAdapter.OnItemLongClickLitener longClickLitener = new BaseRecyclerViewAdapter.OnItemLongClickLitener<Email>() {
        @Override
        public void onItemLongClick(View view, Email item) {
            // Sub-mailboxes get no action menu on long press.
            if (Menu_Submailbox.equals(menuid))
                return;
            showPickMenu(item, ctype);
        }
    };

    /**
     * Builds the action labels for this folder type, then maps the tapped position back to an
     * action. The star and read labels show the opposite of the mail's current state. The deleted
     * folder offers star and complete delete, the sent-type folders add a normal delete, and every
     * other folder also offers a read toggle.
     */
    private void showPickMenu(final Email email, final String ctype) {
        // The menu dialog is built on a light-themed context instead of the activity theme.
        Context contextThemeWrapper = new ContextThemeWrapper(this, android.R.style.Theme_Light);
        List<String> tags = new ArrayList<>();
        switch (ctype) {
            case EmailCatalog.DELETED:
                if (email.getIstag() == 1) {
                    tags.add("取消标星");
                } else {
                    tags.add(getString(R.string.email_markstar));
                }
                tags.add(getString(R.string.email_thoroughlydelete));
                break;
            case EmailCatalog.SENDBOX:
            case EmailCatalog.OUTBOX:
            case EmailCatalog.CUST_SEND:
            case EmailCatalog.PERSON_SEND:
            case EmailCatalog.UNKNOW_SEND:
            case EmailCatalog.CUSTTYPE_SEND:
            case EmailCatalog.CUSTDYN_SEND:
            case EmailCatalog.PERSONDYN_SEND:
                if (email.getIstag() == 1) {
                    tags.add("取消标星");
                } else {
                    tags.add(getString(R.string.email_markstar));
                }
                tags.add(getString(R.string.schedule_delete));
                tags.add(getString(R.string.email_thoroughlydelete));
                break;
            default:
                if (email.getIstag() == 1) {
                    tags.add("取消标星");
                } else {
                    tags.add(getString(R.string.email_markstar));
                }
                if (email.getIsread() == 1) {
                    tags.add(getString(R.string.email_marktounread));
                } else {
                    tags.add("标记为已读");
                }
                tags.add(getString(R.string.schedule_delete));
                tags.add(getString(R.string.email_thoroughlydelete));
                break;
        }
        // The array keeps the list order, so an entry's position here is the which index the click
        // handler receives.
        final String[] items = new String[tags.size()];
        tags.toArray(items);
        MenuDialog dialog = new MenuDialog.Builder(contextThemeWrapper)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The "which" index is a position in the tags list built above. The case
                        // groups and the order of these branches must mirror that list exactly, or
                        // a tap runs the wrong action. For DELETED, 0 toggles the star and 1
                        // deletes completely. For the sent and outbox group, 0 is star, 1 is normal
                        // delete and 2 is complete delete. In all other folders, 0 is star, 1
                        // toggles read, 2 is normal delete and 3 is complete delete.
                        switch (ctype) {
                            case EmailCatalog.DELETED:
                                switch (which) {
                                    case 0:
                                        tagMail(email);
                                        break;
                                    case 1://彻底删除
                                        deleteNormal(email, 0);
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case EmailCatalog.SENDBOX:
                            case EmailCatalog.OUTBOX:
                            case EmailCatalog.CUST_SEND:
                            case EmailCatalog.PERSON_SEND:
                            case EmailCatalog.UNKNOW_SEND:
                            case EmailCatalog.CUSTTYPE_SEND:
                            case EmailCatalog.CUSTDYN_SEND:
                            case EmailCatalog.PERSONDYN_SEND:
                                switch (which) {
                                    case 0:
                                        tagMail(email);
                                        break;
                                    case 1://逻辑删除
                                        deleteNormal(email, 1);
                                        break;
                                    case 2://彻底删除
                                        deleteNormal(email, 0);
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            default:
                                switch (which) {
                                    case 0:
                                        tagMail(email);
                                        break;
                                    case 1://标记已读/未读
                                        readMail(email);
                                        break;
                                    case 2://逻辑删除
                                        deleteNormal(email, 1);
                                        break;
                                    case 3://彻底删除
                                        deleteNormal(email, 0);
                                        break;
                                    default:
                                        break;
                                }
                                break;
                        }
                    }
                }).create();
        // Tapping outside closes the menu without running any action.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    //普通删除或回收站删除
    //isNormal:1普通删除,0彻底删除
    private void deleteNormal(final Email email, final int isNormal) {
        // Asks for confirmation first. isNormal 1 shows the normal delete prompt, and any other
        // value shows the complete delete prompt; only the confirm button sends a request.
        SweetAlertDialog dialog = new SweetAlertDialog(this, 3);
        if (isNormal == 1) {
            dialog.setTitleText(getString(R.string.alert_deleteconfirm));
        } else {
            dialog.setTitleText(getString(R.string.alert_deletecompletely));
        }
        dialog.setConfirmText(getString(R.string.common_confirm));
        dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                // Closes the prompt before the task opens its own progress dialog.
                sweetAlertDialog.cancel();
                new SimpleDialogTask(EmailListActivity.this) {
                    EmailDeleteEntity entity = new EmailDeleteEntity();

                    @Override
                    public Object onAsync() {
                        // isRegain is true only for isNormal 0; for example the deleted folder's
                        // second menu entry passes 0, so it asks for a complete delete.
                        boolean isRegain = isNormal == 0;//是否彻底删除
                        return entity.request(isRegain, email.getMailid());
                    }

                    @Override
                    public void onResult(Object object) {
                        String result = (String) object;
                        entity.handleResponse(result, new BaseResponseEntity.OnResponseListener() {

                            @Override
                            public void onError(int statuscode, String error) {
                                onToastErrorMsg(error);
                            }

                            @Override
                            public void onSuccess(String responseString, BaseResponseEntity baseEntity) {
                                // The list is refreshed only when the success dialog is dismissed,
                                // and the deleted mail disappears then.
                                OnDismissCallbackListener listener = new OnDismissCallbackListener(getString(R.string.common_success)) {
                                    @Override
                                    public void onCallback() {
                                        emailListView.refresh();
                                    }
                                };
                                setDismissCallback(listener);
                            }

                            @Override
                            public void onTimeout() {
                                onToastErrorMsg(getString(R.string.alert_requesttimeout));
                            }
                        });
                    }
                }.startTask("正在删除中,请稍候...");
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

    //邮件恢复
    private void recoveryMail(final Email email) {
        // Returns without starting if a star, read or recovery task is still running, since all of
        // them share actionTask.
        if (actionTask != null && actionTask.getStatus() == AsyncTask.Status.RUNNING) return;
        final EmailRecoveryEntity entity = new EmailRecoveryEntity();
        actionTask = new SimpleDialogTask(this) {
            @Override
            public Object onAsync() {
                return entity.request(email.getMailid(), 1);
            }

            @Override
            public void onResult(Object object) {
                String result = (String) object;
                entity.handleResponse(result, new BaseResponseEntity.OnResponseListener() {

                    @Override
                    public void onError(int statusCode, String error) {
                        onToastErrorMsg(error);
                    }

                    @Override
                    public void onSuccess(String responseString, BaseResponseEntity baseEntity) {
                        // If the response has no data.tipmsg, the exception is printed and the
                        // dialog shows an empty message; the list still refreshes on dismiss.
                        String tipMsg = "";
                        try {
                            JSONObject jsonObject = new JSONObject(responseString).getJSONObject("data");
                            tipMsg = jsonObject.getString("tipmsg");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        OnDismissCallbackListener listener = new OnDismissCallbackListener(tipMsg) {
                            @Override
                            public void onCallback() {
                                emailListView.refresh();
                            }
                        };
                        setDismissCallback(listener);
                    }

                    @Override
                    public void onTimeout() {
                        onToastErrorMsg(getString(R.string.alert_requesttimeout));
                    }
                });
            }
        };
        actionTask.startTask("邮件恢复中...");
    }

    //切换标星
    private void tagMail(final Email email) {
        // Returns without starting while another shared action task runs.
        if (actionTask != null && actionTask.getStatus() == AsyncTask.Status.RUNNING) return;
        final EmailTagEntity entity = new EmailTagEntity();
        actionTask = new SimpleDialogTask(this) {
            @Override
            public Object onAsync() {
                // Sends the opposite of the current star state: a mail with istag 1 sends 0, and
                // any other value sends 1.
                int istag = email.getIstag() == 1 ? 0 : 1;//0不标星 1标星
                return entity.request(istag, email.getMailid());
            }

            @Override
            public void onResult(Object object) {
                String result = (String) object;
                entity.handleResponse(result, new BaseResponseEntity.OnResponseListener() {

                    @Override
                    public void onError(int statusCode, String error) {
                        onToastErrorMsg(error);
                    }

                    @Override
                    public void onSuccess(String responseString, BaseResponseEntity baseEntity) {
                        String succMsg = email.getIstag() == 1 ? getString(R.string.common_success) : getString(R.string.common_success);
                        // The refresh on dismiss reloads the mail with its new star state.
                        OnDismissCallbackListener listener = new OnDismissCallbackListener(succMsg) {
                            @Override
                            public void onCallback() {
                                emailListView.refresh();
                            }
                        };
                        setDismissCallback(listener);
                    }

                    @Override
                    public void onTimeout() {
                        onToastErrorMsg(getString(R.string.alert_requesttimeout));
                    }
                });
            }
        };
        // Starts without a progress message, unlike the delete and recovery tasks.
        actionTask.startTask();
    }

    //切换已读/未读
    private void readMail(final Email email) {
        // Returns without starting while another shared action task runs.
        if (actionTask != null && actionTask.getStatus() == AsyncTask.Status.RUNNING) return;
        final EmailReadEntity entity = new EmailReadEntity();
        actionTask = new SimpleDialogTask(this) {
            @Override
            public Object onAsync() {
                // Sends the opposite of the read state: isread 1 sends 0, and any other value
                // sends 1. This request takes the mail id first, while the star request takes it
                // last.
                int isread = email.getIsread() == 1 ? 0 : 1;//0未读 1已读
                return entity.request(email.getMailid(), isread);
            }

            @Override
            public void onResult(Object object) {
                String result = (String) object;
                entity.handleResponse(result, new BaseResponseEntity.OnResponseListener() {

                    @Override
                    public void onError(int statusCode, String error) {
                        onToastErrorMsg(error);
                    }

                    @Override
                    public void onSuccess(String responseString, BaseResponseEntity baseEntity) {
                        String succMsg = email.getIsread() == 1 ? getString(R.string.common_success) : getString(R.string.common_success);
                        OnDismissCallbackListener listener = new OnDismissCallbackListener(succMsg) {
                            @Override
                            public void onCallback() {
                                // The refresh on dismiss reloads the mail with its new read state.
                                emailListView.refresh();
                            }
                        };
                        setDismissCallback(listener);
                    }

                    @Override
                    public void onTimeout() {
                        onToastErrorMsg(getString(R.string.alert_requesttimeout));
                    }
                });
            }
        };
        // Starts without a progress message, like the star task.
        actionTask.startTask();
    }

}
