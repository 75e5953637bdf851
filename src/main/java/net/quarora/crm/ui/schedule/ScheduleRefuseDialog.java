/*
 * A dialog that builds its own layout in code: a reason box of at least three lines above two
 * buttons of equal width. Setting view ids that match the @BindView and @OnClick annotations lets
 * ButterKnife bind the fields and clicks to the views made here. Refuse hands the trimmed reason
 * to the listener and closes; cancel only closes.
 */
package net.quarora.crm.ui.schedule;

import android.app.DialogFragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import net.quarora.crm.R;

/**
 * Asks why a schedule or task is refused; the reason typed goes to the listener.
 */
public class ScheduleRefuseDialog extends DialogFragment {

    public interface OnRefuseDialogClickListener {
        void onRefuse(String reason);
    }

    @BindView(R.id.edittext_schedule_refusereason)
    EditText refuseReasonEditText;
    @BindView(R.id.button_schedulerefuse_cancel)
    Button cancelButton;
    @BindView(R.id.button_schedulerefuse_refuse)
    Button refuseButton;

    /**
     * Read only when refuse is clicked. A caller can therefore set it after show(), and if it is
     * never set, refuse simply closes the dialog.
     */
    private OnRefuseDialogClickListener listener;
    private Unbinder unbinder;

    public void setRefuseDialogClickListener(OnRefuseDialogClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The dialog's title is set before the content view is returned.
        getDialog().setTitle(R.string.schedule_refuse);
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        EditText reason = new EditText(getActivity());
        // This id lets ButterKnife bind refuseReasonEditText below.
        reason.setId(R.id.edittext_schedule_refusereason);
        reason.setMinLines(3);
        root.addView(reason, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout buttons = new LinearLayout(getActivity());
        // A width of 0 with weight 1 for each button splits the row in half.
        buttons.addView(button(R.id.button_schedulerefuse_cancel, R.string.common_cancel), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(button(R.id.button_schedulerefuse_refuse, R.string.schedule_refuse), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        // Must come after every view with a bound id has been added to root, or those views would
        // not be found. The Unbinder is kept for onDestroyView.
        unbinder = ButterKnife.bind(this, root);
        return root;
    }

    private Button button(int id, int text) {
        Button button = new Button(getActivity());
        button.setId(id);
        button.setText(text);
        return button;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bound views when the dialog's view is destroyed.
        unbinder.unbind();
    }

    @OnClick(R.id.button_schedulerefuse_cancel)
    void toCancel() {
        // Cancel closes without calling the listener.
        dismiss();
    }

    /**
     * Sends the reason (trimmed, may be empty) and closes.
     */
    @OnClick(R.id.button_schedulerefuse_refuse)
    void toRefuse() {
        String reason = refuseReasonEditText.getText().toString().trim();
        if (listener != null) {
            listener.onRefuse(TextUtils.isEmpty(reason) ? "" : reason);
        }
        dismiss();
    }
}
