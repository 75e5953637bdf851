/*
 * Connects a ChatRoomTabLayout to its three buttons. For each id it finds the view under source,
 * casts it to LinearLayout, stores it in the matching target field and installs a listener that
 * forwards clicks to target.click. The views are kept so that unbind can later detach their
 * listeners and clear the target's fields. unbind works once; a second call throws.
 */
package net.quarora.crm.widget.chatroom;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.quarora.crm.R;

public class ChatRoomTabLayout_ViewBinding implements Unbinder {
  private ChatRoomTabLayout target;

  private View picView;
  private View locationView;
  private View cameraView;

  @UiThread
  public ChatRoomTabLayout_ViewBinding(ChatRoomTabLayout target) {
    // The layout itself serves as the root for the id lookups.
    this(target, target);
  }

  @UiThread
  public ChatRoomTabLayout_ViewBinding(final ChatRoomTabLayout target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent, and the description string names the field and
    // method in that error.
    view = Utils.findRequiredView(source, R.id.chatroom_more_pic, "field 'btn_more_pic' and method 'click'");
    target.btn_more_pic = Utils.castView(view, R.id.chatroom_more_pic, "field 'btn_more_pic'", LinearLayout.class);
    picView = view;
    // The debouncing listener filters repeated clicks that arrive in quick succession before they
    // reach click.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.click(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.chatroom_more_location, "field 'btn_more_location' and method 'click'");
    target.btn_more_location = Utils.castView(view, R.id.chatroom_more_location, "field 'btn_more_location'", LinearLayout.class);
    locationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.click(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.chatroom_more_camera, "field 'btn_more_camera' and method 'click'");
    target.btn_more_camera = Utils.castView(view, R.id.chatroom_more_camera, "field 'btn_more_camera'", LinearLayout.class);
    cameraView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.click(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ChatRoomTabLayout target = this.target;
    // target is cleared first, so any later unbind call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btn_more_pic = null;
    target.btn_more_location = null;
    target.btn_more_camera = null;

    // Removing each listener drops the view's reference to the target through the forwarding
    // listener.
    picView.setOnClickListener(null);
    picView = null;
    locationView.setOnClickListener(null);
    locationView = null;
    cameraView.setOnClickListener(null);
    cameraView = null;
  }
}
