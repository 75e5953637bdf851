/*
 * Builds the read-only views of a dynamic feed entry inside LinearLayouts supplied by the caller.
 * Template fields become text, image or address rows read from a JSON record, the reviewer and
 * copy-recipient lists become labelled name rows, and comments become coloured TextViews.
 * setDynamicView walks the template list and hands each field to addDynamicViewItem, while
 * setCommentLayout rebuilds the comment list through setComment. The comment button and each
 * comment both open a CommentAddView whose submit action posts the text, builds a local
 * CommentItem from the reply and hands it to OnCommentReplyListener, so the caller decides how to
 * insert and redraw it.
 */
package net.quarora.crm.ui.customize;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.ContactDALExNew;
import net.quarora.crm.data.dalex.UserDalex;
import net.quarora.crm.data.entity.customize.CustomizeAddPageDynamicCommentsEntity;
import net.quarora.crm.data.model.TemplateContentModel;
import net.quarora.crm.data.model.customize.PageDynamicItem;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.widget.CommentAddView;
import net.quarora.crm.widget.dynamic.customize.ViewStubDynamicAdress;
import net.quarora.crm.widget.dynamic.customize.ViewStubDynamicImage;
import net.quarora.crm.widget.dynamic.customize.ViewStubDynamicText;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 动态列表初始化工具类
 */

public class CustomizePageDynamicViewCommon {

    /**
     * Receives the CommentItem built locally after a comment or reply post succeeds; it is not
     * called when the post fails.
     */
    public interface OnCommentReplyListener {
        void onReply(PageDynamicItem.CommentItem commentItem);
    }

    /**
     * Adds one row per template entry, in list order, to contentLayout and returns that same
     * layout. A null template list or a null JSON record adds nothing, and addDynamicViewItem may
     * add no view for an entry without stopping the loop.
     */
    public static LinearLayout setDynamicView(Context mContext, JSONObject jsonObject, List<TemplateContentModel> childTemplateContentList, LinearLayout contentLayout) {

        if (childTemplateContentList == null || jsonObject == null) {
            return contentLayout;
        }

        for (TemplateContentModel model : childTemplateContentList) {
            addDynamicViewItem(mContext, model.fieldname, model.fieldlabel, model.controltype, jsonObject, contentLayout);
        }
        return contentLayout;
    }

    /**
     * Adds up to two rows to contentlayout, reviewers first and copy recipients second, each with
     * a label and the matching contact names joined by commas. A null list adds no row, and an
     * empty list still adds a row with no names. Ids with no local contact record are left out of
     * the names. statusView changes only when the current account's id is in a list, and since the
     * copy list is handled last, an account in both lists ends up with the copy-recipient text.
     */
    public static void setUsersView(Context mContext, List<Integer> copyusers, List<Integer> checkusers, LinearLayout contentlayout, TextView statusView) {
        // The signed-in account id as a string, compared with each user id turned into text.
        String lastAccount = CrmAppContext.getInstance().getLastOriginalAccount();
        if(checkusers != null) {
            List<String> names = new ArrayList<>();
            for(int uid : checkusers) {
                if(lastAccount.equals(""+uid)) {
                    // Sets the reviewer-case status text, which the copy-recipient loop below may
                    // overwrite.
                    statusView.setText("\u6279\u9605");
                }
                // findById takes the id as a string; a null result means no local contact, and
                // that id is skipped.
                ContactDALExNew contact = (ContactDALExNew) ContactDALExNew.get().findById("" + uid);
                if (contact != null) {
                    names.add(contact.getUsername());
                }
            }
            // Inflated with no parent and then added, so each list gets its own new row view.
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_dynamic_users, null);
            TextView userslabel = (TextView) itemView.findViewById(R.id.item_dynamic_userslabel);
            TextView userslayout = (TextView) itemView.findViewById(R.id.item_dynamic_users);
            userslabel.setText(mContext.getString(R.string.report_checkuser));
            userslayout.setText(TextUtils.join(",", names));
            contentlayout.addView(itemView);

        }
        if(copyusers != null) {
            List<String> names = new ArrayList<>();
            for(int uid : copyusers) {
                if(lastAccount.equals(""+uid)) {
                    statusView.setText(mContext.getString(R.string.email_copyer));
                }
                ContactDALExNew contact = (ContactDALExNew) ContactDALExNew.get().findById("" + uid);
                if (contact != null) {
                    names.add(contact.getUsername());
                }
            }
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_dynamic_users, null);
            TextView userslabel = (TextView) itemView.findViewById(R.id.item_dynamic_userslabel);
            TextView userslayout = (TextView) itemView.findViewById(R.id.item_dynamic_users);
            userslabel.setText(mContext.getString(R.string.report_copyuser));

            userslayout.setText(TextUtils.join(",", names));
            contentlayout.addView(itemView);

        }

    }

    /**
     * Adds one read-only view for a single field, chosen by controlType, and returns
     * contentLayout. Type 0 adds nothing, 22 and 15 become an image view fed the field's string,
     * 13 and 14 become an address view fed a nested object, and every other type becomes a text
     * view. For the image and address types a missing or wrongly typed value is logged and no view
     * is added, while the text type always adds a view.
     */
    public static LinearLayout addDynamicViewItem(Context mContext, String fieldname, String fieldlable, int controlType, JSONObject jsonObject_fail, LinearLayout contentLayout) {

        switch (controlType) {
            case 0:

                break;
            case 22:
            case 15:

                ViewStubDynamicImage viewStubInput_Image = new ViewStubDynamicImage(mContext);
                viewStubInput_Image.setTitle(fieldlable);
                try {
                    // getString throws when the key is absent, which jumps past addView so no
                    // empty image row appears.
                    viewStubInput_Image.setImages(jsonObject_fail.getString(fieldname));
                    contentLayout.addView(viewStubInput_Image);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;

            case 13:
            case 14:

                ViewStubDynamicAdress viewStubAdress = new ViewStubDynamicAdress(mContext);
                viewStubAdress.setTitle(fieldlable);

                try {
                    String back_lat = "";
                    String back_lon = "";
                    String back_address = "";

                    // Throws when the field is missing or is not an object, which leaves the
                    // address view unadded.
                    JSONObject createJson = jsonObject_fail.getJSONObject(fieldname);
                    // Keys are read in the order lat, lon, address, and the first missing one
                    // stops the reads, so it and any later values stay empty while the view is
                    // still added. For example, an object with lat and address but no lon gives
                    // lat set and both lon and address empty.
                    try {
                        back_lat = createJson.getString("lat");
                        back_lon = createJson.getString("lon");
                        back_address = createJson.getString("address");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    viewStubAdress.setAddress(back_lat, back_lon, back_address);
                    contentLayout.addView(viewStubAdress);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            default:

                ViewStubDynamicText viewStubInput_Text = new ViewStubDynamicText(mContext);
                viewStubInput_Text.setTitle(fieldlable);
                // optString gives an empty string for a missing key but the text "null" for a JSON
                // null, so that text is mapped to empty below; a stored literal "null" is cleared
                // too.
                String back_dcont = jsonObject_fail.optString(fieldname);
                if ("null".equals(back_dcont)) {
                    back_dcont = "";
                }
                viewStubInput_Text.setContent(back_dcont);
                contentLayout.addView(viewStubInput_Text);
                break;
        }
        return contentLayout;
    }

    /**
     * Makes a click on clickLayout open a CommentAddView for a new top-level comment on dynamicid,
     * with replyhint and loadingRemindLabel as its texts. mContext must be a
     * BasicSherlockActivity, since a failed post is reported through its toast method. On success
     * the new comment goes to replyListener if one is given.
     */
    public static void setCommentButton(final Context mContext, LinearLayout clickLayout, final String dynamicid, final String replyhint, final String loadingRemindLabel, final OnCommentReplyListener replyListener) {
        clickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommentAddView commentAddView = new CommentAddView(mContext);
                commentAddView.show(dynamicid, replyhint, loadingRemindLabel, new CommentAddView.OnSubmitAction() {
                // One entity per dialog: the request in onSubmit fills its data field, which
                // onResult then reads as the new comment id.
                CustomizeAddPageDynamicCommentsEntity addDyicCommentsEntity = new CustomizeAddPageDynamicCommentsEntity();

                @Override
                public String onSubmit(String content) {
                    // An empty parent id posts a top-level comment rather than a reply.
                    return addDyicCommentsEntity.request(dynamicid, "", content);
                }

                @Override
                public void onResult(final String content, boolean isSuccess, String errormsg) {
                    if(isSuccess) {
                        PageDynamicItem.CommentItem commentItem = new PageDynamicItem.CommentItem();
                        commentItem.setCommentsid(addDyicCommentsEntity.data);
                        commentItem.setDynamicid(dynamicid);
                        // The same constant that setComment compares against, so this item is
                        // drawn without a reply-to name.
                        commentItem.setPcommentsid("00000000-0000-0000-0000-000000000000");
                        commentItem.setComments(content);
                        // The creator fields come from the signed-in account and its local user
                        // record; only the new id is taken from the response.
                        commentItem.setReccreator(CrmAppContext.getInstance().getLastOriginalAccount());
                        commentItem.setReccreator_name(UserDalex.get().findById(CrmAppContext.getInstance().getLastOriginalAccount()).getUsername());
                        // No reply target, matching the top-level parent id set above.
                        commentItem.setTocomments(null);
                        commentItem.setTocommentor(null);
                        if(replyListener != null) {
                            replyListener.onReply(commentItem);
                        }
                    } else {
                        ((BasicSherlockActivity)mContext).onToastErrorMsg(errormsg);
                    }
                }
            });
            }
        });
    }


    /**
     * Clears commentlayout and refills it with one TextView per comment, in list order. It hides
     * the layout when the list is empty and does nothing when the layout is null. Because the
     * layout is cleared first, calling this again after a new comment arrives redraws the whole
     * list without duplicates.
     */
    public static void setCommentLayout(final Context context, final String dynamicId, List<PageDynamicItem.CommentItem> comments, LinearLayout commentlayout, final OnCommentReplyListener replyListener) {
        if(commentlayout == null) return;
        commentlayout.removeAllViews();
        if(comments.size() == 0) {
            commentlayout.setVisibility(View.GONE);
            return;
        } else {
            commentlayout.setVisibility(View.VISIBLE);
        }

        for(PageDynamicItem.CommentItem comment : comments) {
            // Each row gets a wrapper that forwards a posted reply to replyListener only when that
            // listener is not null.
            View commentview = setComment(context, dynamicId, comment,new OnCommentReplyListener() {
                @Override
                public void onReply(PageDynamicItem.CommentItem commentItem) {
                    if(replyListener != null) {
                        replyListener.onReply(commentItem);
                    }
                }
            });
            commentlayout.addView(commentview);

        }
    }

    /**
     * Builds the TextView for one comment, and a click on it opens a reply editor for that
     * comment. A comment whose parent id is the top-level constant shows as name, colon and text.
     * Any other comment shows the name, the reply word, the name from getTocommentor, a colon and
     * the text, with names in blue and the rest in black.
     */
    private static View setComment(final Context mContext,final String dynamicId, final PageDynamicItem.CommentItem comment,final OnCommentReplyListener replyListener) {
        String reponame = "";
        String title = "";

        // When the parent id differs but getTocommentor is empty or null, reponame is empty and
        // the plain form below is used.
        if("00000000-0000-0000-0000-000000000000".equals(comment.getPcommentsid())) {
            reponame = "";
        }else {
            reponame = comment.getTocommentor();
        }
        String nickname = comment.getReccreator_name();
        String content = comment.getComments();
        TextView textView = new TextView(mContext);
        // 13 is in the default unit of setTextSize, scaled pixels; the top padding of 5 is in
        // pixels.
        textView.setTextSize(13);
        textView.setPadding(0,5,0,0);
        if(!TextUtils.isEmpty(reponame)) {
            String reply = mContext.getString(R.string.email_reply);
            title = nickname + reply + reponame + ": " + content;
            SpannableString spannableString = new SpannableString(title);
            // Offsets follow the concatenation. With nickname "Ann", a reply word of 4 characters
            // and reponame "Bo", the spans are 0–3 blue, 3–7 black, 7–9 blue and black from 10 to
            // the end, so the colon at 9 keeps the default colour while the space and content are
            // black.
            spannableString.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.font_blue)), 0, nickname.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.black)), nickname.length(), (nickname.length()+reply.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.font_blue)), (nickname.length()+reply.length()), (nickname.length()+reply.length()+reponame.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.black)), (nickname.length()+reply.length()+1+reponame.length()), title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(spannableString);
        }else {
            ForegroundColorSpan fcsOwner = new ForegroundColorSpan(mContext.getResources().getColor(R.color.font_blue));
            ForegroundColorSpan fcsContact = new ForegroundColorSpan(mContext.getResources().getColor(R.color.black));
            title = nickname+": "+content;
            SpannableStringBuilder style=new SpannableStringBuilder(title);
            style.setSpan(fcsOwner, 0, nickname.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Starting at nickname.length()+1 skips the colon: for "Ann: hi" the name at 0–3 is
            // blue, the colon at 3 is uncoloured and 4–7 is black.
            style.setSpan(fcsContact, nickname.length()+1, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(style);
        }


        textView.setOnClickListener(new View.OnClickListener() {



            @Override
            public void onClick(View v) {

                CommentAddView replyEdt = new CommentAddView(mContext);
                // The hint is the reply word followed by this comment's creator name, and the
                // reply word is also passed as the dialog's third text.
                replyEdt.show(dynamicId, mContext.getString(R.string.email_reply)+comment.getReccreator_name() , mContext.getString(R.string.email_reply), new CommentAddView.OnSubmitAction() {
                CustomizeAddPageDynamicCommentsEntity addDyicCommentsEntity =new CustomizeAddPageDynamicCommentsEntity();

                @Override
                public String onSubmit(String content) {
                    // Posts with this comment's id as the parent, which makes the new item a reply
                    // to it.
                    return addDyicCommentsEntity.request(dynamicId, comment.getCommentsid(), content);
                }

                @Override
                public void onResult(String content, boolean isSuccess, String errormsg) {
                    if(isSuccess) {
                        PageDynamicItem.CommentItem commentItem = new PageDynamicItem.CommentItem();
                        commentItem.setCommentsid(addDyicCommentsEntity.data);
                        // Unlike the top-level path, the dynamic id comes from the replied-to
                        // comment and not from the dynamicId parameter.
                        commentItem.setDynamicid(comment.getDynamicid());
                        commentItem.setPcommentsid(comment.getCommentsid());
                        commentItem.setComments(content);
                        commentItem.setReccreator(CrmAppContext.getInstance().getLastOriginalAccount());
                        commentItem.setReccreator_name(UserDalex.get().findById(CrmAppContext.getInstance().getLastOriginalAccount()).getUsername());
                        // Copying the parent's text and creator name lets setComment show the new
                        // item as a reply to that person, as long as the parent's id is not the
                        // top-level constant.
                        commentItem.setTocomments(comment.getComments());
                        commentItem.setTocommentor(comment.getReccreator_name());
                        if(replyListener != null) {
                            replyListener.onReply(commentItem);
                        }

                    } else {
                        ((BasicSherlockActivity)mContext).onToastErrorMsg(errormsg);
                    }
                }
            });

            }
        });
        return textView;
    }

}
