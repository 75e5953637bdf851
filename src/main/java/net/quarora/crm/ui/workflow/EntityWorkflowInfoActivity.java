package net.quarora.crm.ui.workflow;

import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import net.quarora.crm.R;

/**
 * The workflow case screen in its earlier form: EntityWorkflowInfoActivityNew (which the app
 * opens, and which the audit screens close when a case ends) plus a row of handle buttons
 * (agree, refuse, return, stop, edit) bound by its ViewBinding; the new screen offers these
 * choices through its approval button.
 */
public class EntityWorkflowInfoActivity extends EntityWorkflowInfoActivityNew {

    @BindView(R.id.layout_worfklow_handlebuttons)
    LinearLayout layout_handlebuttons;

    @BindView(R.id.workflow_handle_agree)
    TextView handlerBtnAgree;

    @BindView(R.id.workflow_handle_refuse)
    TextView handlerBtnRefuse;

    @BindView(R.id.workflow_handle_return)
    TextView handlerBtnReturn;

    @BindView(R.id.workflow_handle_stop)
    TextView handlerBtnStop;

    @BindView(R.id.workflow_handle_edit)
    TextView handlerBtnEdit;
}
