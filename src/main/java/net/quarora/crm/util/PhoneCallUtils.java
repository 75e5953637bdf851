/*
 * Dials a phone number after reducing it to digits, either at once or after the user picks local
 * or online dialing in a PickerView. The online path runs a DJCloudCallEntity request on a
 * SimpleDialogTask, passing the signed-in user's own phone and the target number. It then reports
 * the outcome through the hosting activity, so the context must be a BasicSherlockActivity for
 * that path.
 */
package net.quarora.crm.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.quarora.widgetlib.pickViews.PickerView;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.corelib.util.CoreCommonUtil;
import net.quarora.crm.data.dalex.UserDalex;
import net.quarora.crm.djcloud.DJCloudCallEntity;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.data.entity.BaseResponseEntity;

public class PhoneCallUtils {

    /**
     * When showPicker is false the number is dialed locally with no choice shown.
     */
    public static void usePhoneCall(final Context context, final String phone, boolean showPicker){
        // Every non-digit is removed, including '+', spaces and dashes, so "(010) 555-12" becomes
        // "01055512". Null or digit-free input ends at the empty check below.
        final String telStr = phone == null ? "" : phone.replaceAll("[^0-9]", "").trim();

        if (TextUtils.isEmpty(telStr)){
            Toast.makeText(context, "手机号码为空，请检查", Toast.LENGTH_SHORT).show();
            return;
        }

        if (showPicker){
            List<String> list = new ArrayList<>();
            list.add(context.getString(R.string.alert_localdialing));
            list.add(context.getString(R.string.alert_onlinedialing));
            // The current user is looked up once, before the picker opens, and the callback uses
            // that value.
            final UserDalex me = UserDalex.get().getUserByUserId(CrmAppContext.getInstance().getLastOriginalAccount());
            PickerView.builder()
                    .setTitle(context.getString(R.string.alert_selecttype))
                    .setSingleContents(list)
                    .setContext(context)
                    .setPickerType(2)
                    .build()
                    .showPickView(new PickerView.singleContent() {
                        @Override
                        public void data(String content, int postion) {
                            // The position follows the list order above: 0 is local dialing and
                            // any other value is online dialing.
                            getCall(context, postion, me, telStr);
                        }
                    });
        }
        else{
            CoreCommonUtil.usePhoneCall(context, telStr);
        }
    }

    @SuppressLint("StaticFieldLeak")
    private static void getCall(final Context context, int postion, final UserDalex me, final String telStr){
        if (postion == 0){
            CoreCommonUtil.usePhoneCall(context, telStr);
        }
        else {
            // This cast needs a BasicSherlockActivity context; any other context type throws
            // ClassCastException here.
            new SimpleDialogTask((BasicSherlockActivity) context){
                DJCloudCallEntity entity = new DJCloudCallEntity();

                @Override
                public Object onAsync() {
                    // Runs off the main thread, and its return value is what onResult compares
                    // with TAG_SUCCESS.
                    return entity.request(me.getUserphone(), telStr);
                }

                @Override
                public void onResult(Object result) {
                    if (BaseResponseEntity.TAG_SUCCESS.equals((String)result)){
                        // A success tag with a nonzero result code shows no message at all.
                        if (entity.data.result.code == 0){
                            // The message shows the user's own number, which is the number passed
                            // first to the cloud request.
                            setDismissCallback(String.format(context.getString(R.string.alert_willgetphonecall), me.getUserphone()));
                        }
                    }
                    else {
                        ((BasicSherlockActivity) context).onToastErrorMsg("请求云拨号失败!");
                    }
                }
            }.startTask("正在请求中...");
        }
    }
}
