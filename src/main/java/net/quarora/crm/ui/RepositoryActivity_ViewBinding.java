package net.quarora.crm.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarora.widgetlib.xrecyclerview.XRecyclerView;

import net.quarora.crm.R;
import net.quarora.crm.widget.repository.NavigationBar;

public class RepositoryActivity_ViewBinding implements Unbinder {
  private RepositoryActivity target;

  @UiThread
  public RepositoryActivity_ViewBinding(RepositoryActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RepositoryActivity_ViewBinding(RepositoryActivity target, View source) {
    this.target = target;

    target.mFileXRecyclerView = Utils.findRequiredViewAsType(source, R.id.repository_filelist, "field 'mFileXRecyclerView'", XRecyclerView.class);
    target.mNavigation = Utils.findRequiredViewAsType(source, R.id.repository_navigationbar, "field 'mNavigation'", NavigationBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RepositoryActivity target = this.target;
    // unbind works once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFileXRecyclerView = null;
    target.mNavigation = null;
  }
}
