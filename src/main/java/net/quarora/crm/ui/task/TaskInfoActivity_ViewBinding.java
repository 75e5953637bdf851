/*
 * Binds the activity's comment container and bottom bar to their views by id, after the parent
 * binding has done its own fields. unbind clears both fields and then calls the parent's unbind; a
 * second call throws IllegalStateException.
 */
package net.quarora.crm.ui.task;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.internal.Utils;

import net.quarora.crm.R;
import net.quarora.crm.ui.customize.CustomizeInfoActivity_ViewBinding;
import net.quarora.crm.ui.schedule.ScheduleInfoBottomLayout;

public class TaskInfoActivity_ViewBinding extends CustomizeInfoActivity_ViewBinding {
    private TaskInfoActivity target;

    @UiThread
    public TaskInfoActivity_ViewBinding(TaskInfoActivity target) {
        // With no source view given, the window's decor view is searched for the ids.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public TaskInfoActivity_ViewBinding(TaskInfoActivity target, View source) {
        super(target, source);

        this.target = target;

        // findRequiredViewAsType fails when the id is missing or the view has a different type;
        // the quoted text names the field in that error.
        target.layout_comment = Utils.findRequiredViewAsType(source, R.id.item__commentlayout, "field 'layout_comment'", LinearLayout.class);
        target.bottomLayout = Utils.findRequiredViewAsType(source, R.id.layout_bottom, "field 'bottomLayout'", ScheduleInfoBottomLayout.class);
    }

    @Override
    public void unbind() {
        TaskInfoActivity target = this.target;
        // The target is set to null before the fields are cleared, so a repeated unbind is
        // detected by this check.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.layout_comment = null;
        target.bottomLayout = null;

        super.unbind();
    }
}
