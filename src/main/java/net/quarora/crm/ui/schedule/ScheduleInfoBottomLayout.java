package net.quarora.crm.ui.schedule;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import net.quarora.crm.R;
import net.quarora.crm.ui.BasicSherlockActivity;

/**
 * Bottom bar for a schedule: shows either the comment input row or the accept/refuse row, never
 * both at once.
 */
public class ScheduleInfoBottomLayout extends RelativeLayout {

    LinearLayout editLayout;
    RelativeLayout unconfirmLayout;
    LinearLayout commentLayout;
    EditText editText;
    Button sendButton;
    TextView acceptButton;
    TextView refuseButton;
    private OnBottomLayoutListener onBottomLayoutListener;

    public ScheduleInfoBottomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // Inflates with this view as parent, so the findViewById calls below find the layout's
        // children.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_scheduleinfobottomlayout, this);
        editLayout = (LinearLayout) findViewById(R.id.layout_comment_edit);
        unconfirmLayout = (RelativeLayout) findViewById(R.id.layout_unconfirm);
        commentLayout = (LinearLayout) findViewById(R.id.layout_commenticon);
        editText = (EditText) findViewById(R.id.edt_content);
        sendButton = (Button) findViewById(R.id.btn_send);
        acceptButton = (TextView) findViewById(R.id.tv_unconfirm_accept);
        refuseButton = (TextView) findViewById(R.id.tv_unconfirm_refuse);

        commentLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setCommentLayoutVisible(true);
                // Focusability is turned on before requestFocus, because requestFocus does not
                // give focus to a view that is not focusable.
                editText.setFocusable(true);
                editText.setFocusableInTouchMode(true);
                // The next line casts the context to BasicSherlockActivity, so this view must be
                // hosted in one or a tap here throws ClassCastException.
                editText.requestFocus();
                ((BasicSherlockActivity)getContext()).keyboardControl(true, editText);
            }
        });

        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = editText.getText().toString();
                // Null or zero-length text shows a toast and stops before the listener.
                // Whitespace-only text is not empty here and is sent.
                if(TextUtils.isEmpty(content)){
                    Toast.makeText(getContext(),getContext().getString(R.string.alert_cannotsendemptycontent),Toast.LENGTH_SHORT).show();
                    return;
                }
                // The listener is optional. With none set, taps on send, accept and refuse do
                // nothing.
                if(onBottomLayoutListener != null){
                    onBottomLayoutListener.onSendMessage(content);
                }

            }
        });

        acceptButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onBottomLayoutListener != null){
                    onBottomLayoutListener.onAccept();
                }
            }
        });

        refuseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onBottomLayoutListener != null){
                    onBottomLayoutListener.onRefuse();
                }
            }
        });
    }

    /**
     * true shows the input row and hides the accept/refuse row; false does the reverse.
     */
    public void setCommentLayoutVisible (boolean visible){
        editLayout.setVisibility(visible ? VISIBLE : GONE);
        unconfirmLayout.setVisibility(visible ? GONE : VISIBLE);
    }

    public void requestEditTextFocus() {
        editText.requestFocus();
    }

    public void setOnBottomLayoutListener(OnBottomLayoutListener listener){
        onBottomLayoutListener = listener;
    }

    public interface OnBottomLayoutListener{
        void onSendMessage(String content);
        void onAccept();
        void onRefuse();
    }

}
