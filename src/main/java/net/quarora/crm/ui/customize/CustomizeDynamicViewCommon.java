/*
 * Turns server JSON and template descriptions into rows added to a caller-supplied LinearLayout,
 * and renders a record's comment thread with reply dialogs. The field methods pick an image,
 * address or text widget from each field's control type and fill it from the data object. The
 * user-list method adds labelled name rows and may set an approval hint. The comment methods build
 * one coloured TextView per comment; tapping it, or the comment button, opens a CommentAddView
 * whose submit posts through CustomizeAddDynamicCommentsEntity and passes a locally built
 * CommentItem to the caller's OnCommentReplyListener.
 */
package net.quarora.crm.ui.customize;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.UserDalex;
import net.quarora.crm.data.entity.customize.CustomizeAddDynamicCommentsEntity;
import net.quarora.crm.data.model.TemplateContentModel;
import net.quarora.crm.data.model.customize.DynamicItem;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.widget.CommentAddView;
import net.quarora.crm.widget.dynamic.customize.ViewStubDynamicAdress;
import net.quarora.crm.widget.dynamic.customize.ViewStubDynamicImage;
import net.quarora.crm.widget.dynamic.customize.ViewStubDynamicText;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomizeDynamicViewCommon {

    /**
     * Receives a CommentItem assembled locally from the text the user entered and the id returned
     * by the post, so the caller can show it without reloading the list.
     */
    public interface OnCommentReplyListener {
        void onReply(DynamicItem.CommentItem item);
    }

    /**
     * Returns the same layout it was given, with one child added per rendered field. Entries whose
     * fieldname is empty or the literal text "null" are skipped.
     */
    public static LinearLayout setDynamicView(Context mContext, JSONObject dataobj, JSONArray linelist, LinearLayout dynamicItemLayout) {
        if (linelist == null || dataobj == null)
            return dynamicItemLayout;
        // The try wraps the whole loop, so one entry missing fieldname, fieldlabel or controltype
        // stops the loop and later entries are not rendered.
        try {
            for (int i = 0; i < linelist.length(); i++) {
                JSONObject item = linelist.getJSONObject(i);
                String fieldname = item.getString("fieldname");
                if (TextUtils.isEmpty(fieldname) || "null".equals(fieldname))
                    continue;
                String fieldlabel = item.getString("fieldlabel");
                int controltype = item.getInt("controltype");
                dynamicItemLayout = addDynamicViewItem(mContext, fieldname, fieldlabel, controltype, dataobj, dynamicItemLayout);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dynamicItemLayout;
    }

    /**
     * 模板动态转子布局
     */
    public static LinearLayout setDynamicView(Context mContext, JSONObject dataobj, List<TemplateContentModel> linelist, LinearLayout dynamicItemLayout) {
        // Unlike the JSON overload, fieldname is not checked for empty or "null" here; each
        // template entry goes straight to addDynamicViewItem.
        if (linelist == null || dataobj == null)
            return dynamicItemLayout;
        for (TemplateContentModel item : linelist) {
            dynamicItemLayout = addDynamicViewItem(mContext, item.fieldname, item.fieldlabel, item.controltype, dataobj, dynamicItemLayout);
        }
        return dynamicItemLayout;
    }

    /**
     * 用户列表转为视图
     */
    public static LinearLayout setUsersView(Context mContext, JSONArray linelist, LinearLayout dynamicItemLayout, TextView view_approvalHint) {
        // The current account is compared with each row's userids to decide whether the hint view
        // shows a role for this user.
        String originalAccount = CrmAppContext.getInstance().getLastOriginalAccount();
        if (linelist != null) {
            for (int i = 0; i < linelist.length(); i++) {
                JSONObject item = linelist.optJSONObject(i);
                if (item != null) {
                    // optString gives an empty string for a missing key, so a row without userids
                    // is skipped below instead of throwing.
                    String fieldlabel = item.optString("name");
                    String fieldvalue = item.optString("users");
                    String hintuseridsvalue = item.optString("userids");
                    if (!TextUtils.isEmpty(hintuseridsvalue)) {
                        // Names are shown separated by two spaces instead of commas, e.g.
                        // "Ann,Bob" becomes "Ann  Bob".
                        String names = fieldvalue.replaceAll(",", "  ");
                        // The first row sets the hint to the approval label and every later row to
                        // the copy label. Rows are checked in order, so if the user appears in
                        // several rows the last match decides the hint text.
                        if (i == 0) {
                            String[] useridsArray = hintuseridsvalue.split(",");
                            List<String> useridsList = Arrays.asList(useridsArray);//转换成List给判断包含方法
                            if (useridsList.contains(originalAccount))
                                view_approvalHint.setText("批阅");
                        } else {
                            String[] approvalValue = hintuseridsvalue.split(",");
                            List<String> useridValue = Arrays.asList(approvalValue);
                            if (useridValue.contains(originalAccount))
                                view_approvalHint.setText(mContext.getString(R.string.email_copyer));
                        }
                        // Inflated with a null parent, so the row is attached only by the addView
                        // call below.
                        View view = LayoutInflater.from(mContext).inflate(R.layout.item_dynamic_users, null);
                        TextView tv_dynamicitem_usersLabel = (TextView) view.findViewById(R.id.item_dynamic_userslabel);
                        TextView tv_dynamicitem_users = (TextView) view.findViewById(R.id.item_dynamic_users);
                        tv_dynamicitem_usersLabel.setText(fieldlabel);
                        tv_dynamicitem_users.setText(names);
                        dynamicItemLayout.addView(view);
                    }
                }
            }
        }
        return dynamicItemLayout;
    }

    /**
     * 动态视图布局每条数据的视图
     */
    public static LinearLayout addDynamicViewItem(Context mContext, String fieldname, String fieldlabel, int controltype,
                                                  JSONObject dataobj, LinearLayout dynamicItemLayout) {

        // Control type 0 adds nothing. Types 22 and 15 give an image widget and types 13 and 14 an
        // address widget. Any other value falls through to a plain text row.
        if (controltype == 0) {
            // 类型为0时不显示
        } else if (controltype == 22 || controltype == 15) {
            ViewStubDynamicImage imageview = new ViewStubDynamicImage(mContext);
            imageview.setTitle(fieldlabel);
            try {
                // The raw field string goes to setImages unparsed. If the key is missing,
                // getString throws and no image view is added.
                imageview.setImages(dataobj.getString(fieldname));
                dynamicItemLayout.addView(imageview);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (controltype == 13 || controltype == 14) {
            ViewStubDynamicAdress adressview = new ViewStubDynamicAdress(mContext);
            adressview.setTitle(fieldlabel);
            try {
                // The field must be a nested object. If it is missing or not an object, the outer
                // catch runs and no address view is added.
                JSONObject fieldvalueobj = dataobj.getJSONObject(fieldname);
                String lat = "";
                String lon = "";
                String address = "";
                // Keys are read in the order lat, lon, address. The first missing key stops the
                // reads, so, for example, a missing lon leaves lat filled and lon and address
                // empty, and the view is still added.
                try {
                    lat = fieldvalueobj.getString("lat");
                    lon = fieldvalueobj.getString("lon");
                    address = fieldvalueobj.getString("address");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                adressview.setAddress(lat, lon, address);
                dynamicItemLayout.addView(adressview);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            ViewStubDynamicText textview = new ViewStubDynamicText(mContext);
            textview.setTitle(fieldlabel);
            try {
                String fieldvalue = dataobj.getString(fieldname);
                // A field stored as the text "null" is shown as empty content. A missing key
                // throws and adds no text row.
                textview.setContent("null".equals(fieldvalue) ? "" : fieldvalue);
                dynamicItemLayout.addView(textview);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return dynamicItemLayout;
    }


    /**
     * 评论
     */
    public static void setCommentButton(final Context mContext, LinearLayout commentbutton, final String dynamicid,
                                        final String hint, final String loadingtext, final OnCommentReplyListener replyListener) {
        // Each click builds a new dialog and a new entity, so no request state carries over
        // between submissions.
        commentbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new CommentAddView(mContext).show(dynamicid, hint, loadingtext, new CommentAddView.OnSubmitAction() {
                    CustomizeAddDynamicCommentsEntity entity = new CustomizeAddDynamicCommentsEntity();

                    @Override
                    public String onSubmit(String content) {
                        // An empty parent id marks the post as a top-level comment rather than a
                        // reply.
                        return entity.request(dynamicid, "", content);
                    }

                    @Override
                    public void onResult(String content, boolean success, String errMsg) {
                        if (success) {
                            DynamicItem.CommentItem item = new DynamicItem.CommentItem();
                            // entity.data is read after the request and used as the new comment's
                            // id.
                            item.setCommentsid(entity.data);
                            item.setDynamicid(dynamicid);
                            // This parent id is the same constant setComment checks to treat a
                            // comment as top-level, so the new item is drawn without a reply
                            // target.
                            item.setPcommentsid("00000000-0000-0000-0000-000000000000");
                            item.setComments(content);
                            item.setReccreator(CrmAppContext.getInstance().getLastOriginalAccount());
                            // The author name is looked up from the local user store by the
                            // current account id rather than taken from the server response.
                            item.setReccreator_name(UserDalex.get().findById(CrmAppContext.getInstance().getLastOriginalAccount()).getUsername());
                            item.setTocomments(null);
                            item.setTocommentor(null);
                            if (replyListener != null)
                                replyListener.onReply(item);
                        } else {
                            ((BasicSherlockActivity) mContext).onToastErrorMsg(errMsg);
                        }
                    }
                });
            }
        });
    }

    /**
     * Rebuilds the container from scratch on each call. listitems must not be null, because its
     * size is read before any check.
     */
    public static void setCommentLayout(final Context mContext, final String dynamicId, final List<DynamicItem.CommentItem> listitems,
                                        LinearLayout linearLayout, final OnCommentReplyListener replyListener) {
        if (linearLayout == null)
            return;
        // Clearing first keeps earlier comments from being duplicated when the list is redrawn.
        linearLayout.removeAllViews();
        // An empty list hides the container instead of leaving an empty block in the layout.
        if (listitems.size() == 0) {
            linearLayout.setVisibility(View.GONE);
            return;
        } else {
            linearLayout.setVisibility(View.VISIBLE);
        }
        for (final DynamicItem.CommentItem commentitem : listitems) {
            // Each row gets a wrapper that forwards to the caller's listener. A null caller
            // listener just drops the reply result.
            View comment = setComment(mContext, dynamicId, commentitem, new OnCommentReplyListener() {
                @Override
                public void onReply(DynamicItem.CommentItem item) {
                    if (replyListener != null)
                        replyListener.onReply(item);
                }
            });
            linearLayout.addView(comment);
        }
    }


    private static View setComment(Context mContext, final String dynamicId, final DynamicItem.CommentItem commentitem,
                                   final OnCommentReplyListener replyListener) {
        // The reply target is blanked for top-level comments, which selects the "from: content"
        // format below. getPcommentsid must not be null, since equals is called on it.
        String replyName = commentitem.getTocommentor();
        if (commentitem.getPcommentsid().equals("00000000-0000-0000-0000-000000000000")) {
            replyName = "";
        }
        final String fromName = commentitem.getReccreator_name();
        String contentInfo = commentitem.getComments();

        TextView commentText = new TextView(mContext);
        // setTextSize with one argument uses scaled-pixel units. The top padding is in raw pixels.
        commentText.setTextSize(13);
        commentText.setPadding(0, 5, 0, 0);
        if (!TextUtils.isEmpty(replyName)) {
            String reply = mContext.getString(R.string.email_reply);

            // The text is laid out as from, reply word, target, ": ", content, and each span below
            // uses offsets counted from these parts.
            String commentsStr = fromName + reply + replyName + ": " + contentInfo;
            SpannableString message = new SpannableString(commentsStr); //需要为其设置显示样式的字符串

            ForegroundColorSpan from = new ForegroundColorSpan(mContext.getResources().getColor(R.color.font_blue));
            // Worked example: with fromName "Ann", a two-character reply word and replyName "Bob",
            // the spans are blue 0–3, black 3–5, blue 5–8, and black from 9 to the end.
            message.setSpan(from, 0, fromName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan black = new ForegroundColorSpan(mContext.getResources().getColor(R.color.black));
            message.setSpan(black, fromName.length(), fromName.length() + reply.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan to = new ForegroundColorSpan(mContext.getResources().getColor(R.color.font_blue));
            message.setSpan(to, fromName.length() + reply.length(), fromName.length() + reply.length() + replyName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan body = new ForegroundColorSpan(mContext.getResources().getColor(R.color.black));
            // The body span starts one character past the target name, at the space. The colon at
            // that index gets no span and keeps the TextView's default colour.
            message.setSpan(body, fromName.length() + reply.length() + 1 + replyName.length(), commentsStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            commentText.setText(message);
        } else {
            ForegroundColorSpan from = new ForegroundColorSpan(mContext.getResources().getColor(R.color.font_blue));
            ForegroundColorSpan black = new ForegroundColorSpan(mContext.getResources().getColor(R.color.black));
            // Without a reply target, only the author's name is blue. The black span starts at
            // fromName.length()+1, so the colon keeps the default colour.
            String str = fromName + ": " + contentInfo;
            SpannableStringBuilder builder = new SpannableStringBuilder(str);
            builder.setSpan(from, 0, fromName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(black, fromName.length() + 1, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            commentText.setText(builder);
        }
        commentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog hint is the reply word followed by this comment's author name, and
                // the loading text is the reply word alone.
                new CommentAddView(mContext).show(dynamicId, mContext.getString(R.string.email_reply) + commentitem.getReccreator_name(), mContext.getString(R.string.email_reply), new CommentAddView.OnSubmitAction() {
                    CustomizeAddDynamicCommentsEntity entity = new CustomizeAddDynamicCommentsEntity();

                    @Override
                    public String onSubmit(String content) {
                        // The tapped comment's id is sent as the parent, which makes the post a
                        // reply to it.
                        return entity.request(dynamicId, commentitem.getCommentsid(), content);
                    }

                    @Override
                    public void onResult(String content, boolean success, String errMsg) {
                        if (success) {
                            DynamicItem.CommentItem item = new DynamicItem.CommentItem();
                            item.setCommentsid(entity.data);
                            item.setDynamicid(commentitem.getDynamicid());
                            // Because the parent id is the tapped comment's id, setComment later
                            // draws this item with the tapped author as the reply target.
                            item.setPcommentsid(commentitem.getCommentsid());
                            item.setComments(content);
                            item.setReccreator(CrmAppContext.getInstance().getLastOriginalAccount());
                            item.setReccreator_name(UserDalex.get().findById(CrmAppContext.getInstance().getLastOriginalAccount()).getUsername());
                            // The replied-to text and author are copied from the tapped comment so
                            // the new item can be drawn as "from reply target: content".
                            item.setTocomments(commentitem.getComments());
                            item.setTocommentor(commentitem.getReccreator_name());

                            if (replyListener != null)
                                replyListener.onReply(item);
                        } else {
                            ((BasicSherlockActivity) mContext).onToastErrorMsg(errMsg);
                        }
                    }
                });
            }
        });
        return commentText;
    }
}
