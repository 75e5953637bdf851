/*
 * Wires BaseChatRoomActivity's chat-room widgets to its fields, and routes taps on the voice icon,
 * the more icon, the text box and the send button to one click(View) handler, each through a
 * debouncing listener. The two-argument constructor looks the views up under a given source view;
 * the one-argument form uses the activity window's decor view. unbind() nulls the activity's
 * fields, detaches the four listeners and drops the held views. It works once only: a second call
 * throws IllegalStateException.
 */
package net.quarora.crm.ui.chat;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quarora.widgetlib.common.FrameButton;
import com.quarora.widgetlib.media.voicerecord.VoiceFrameButton;
import com.quarora.widgetlib.xrecyclerview.XRecyclerView;

import net.quarora.crm.R;
import net.quarora.crm.widget.chatroom.ChatRoomTabLayout;

public class BaseChatRoomActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are filled in; unbind() sets it to null, and that null also marks the
   * bindings as already cleared.
   */
  private BaseChatRoomActivity target;

  /**
   * The four clickable views are kept here so unbind() can still remove their listeners after the
   * activity's own fields have been nulled.
   */
  private View voiceView;

  private View moreView;

  private View contentView;

  private View submitView;

  @UiThread
  public BaseChatRoomActivity_ViewBinding(BaseChatRoomActivity target) {
    // Searches the whole window content, so the activity must have set its layout before this
    // runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BaseChatRoomActivity_ViewBinding(final BaseChatRoomActivity target, View source) {
    this.target = target;

    // Reused for each clickable lookup so the raw View can be stored for listener removal as well
    // as cast into the typed field.
    View view;
    // findRequiredView throws if the id is absent under source, and castView throws if the view is
    // not an ImageView; the quoted description names the field in the error message.
    target.img_voice = Utils.castView(view = Utils.findRequiredView(source, R.id.chatroom_img_voice, "field 'img_voice' and method 'click'"), R.id.chatroom_img_voice, "field 'img_voice'", ImageView.class);
    voiceView = view;
    // The debouncing listener drops rapid repeat taps, so a quick double tap reaches click only
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // All four views share this handler, and the passed view is what lets click tell which one
        // was tapped.
        target.click(clicked);
      }
    });
    target.img_more = Utils.castView(view = Utils.findRequiredView(source, R.id.chatroom_img_more, "field 'img_more' and method 'click'"), R.id.chatroom_img_more, "field 'img_more'", ImageView.class);
    moreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.click(clicked);
      }
    });
    // layout_more, btn_voice, the recording views and the message list only get a typed lookup
    // here, with no listener.
    target.layout_more = Utils.findRequiredViewAsType(source, R.id.chatroom_more_layout, "field 'layout_more'", ChatRoomTabLayout.class);
    // The text box also forwards taps to click, on top of its normal text input.
    target.edt_content = Utils.castView(view = Utils.findRequiredView(source, R.id.chatroom_edt_content, "field 'edt_content' and method 'click'"), R.id.chatroom_edt_content, "field 'edt_content'", EditText.class);
    contentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.click(clicked);
      }
    });
    target.btn_submit = Utils.castView(view = Utils.findRequiredView(source, R.id.chatroom_btn_send, "field 'btn_submit' and method 'click'"), R.id.chatroom_btn_send, "field 'btn_submit'", FrameButton.class);
    submitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.click(clicked);
      }
    });
    target.btn_voice = Utils.findRequiredViewAsType(source, R.id.chatroom_btn_voice, "field 'btn_voice'", VoiceFrameButton.class);
    target.recording_container = Utils.findRequiredViewAsType(source, R.id.recording_container, "field 'recording_container'", RelativeLayout.class);
    target.recording_hint = Utils.findRequiredViewAsType(source, R.id.recording_hint, "field 'recording_hint'", TextView.class);
    target.messageListView = Utils.findRequiredViewAsType(source, R.id.chatroom_listview_conversation, "field 'messageListView'", XRecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseChatRoomActivity target = this.target;
    // The target is cleared on the next line, so a repeated unbind finds null here and fails
    // instead of touching stale views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.img_voice = null;
    target.img_more = null;
    target.layout_more = null;
    target.edt_content = null;
    target.btn_submit = null;
    target.btn_voice = null;
    target.recording_container = null;
    target.recording_hint = null;
    target.messageListView = null;

    // Listeners are removed through the stored views, because the activity's fields are already
    // null at this point.
    voiceView.setOnClickListener(null);
    voiceView = null;
    moreView.setOnClickListener(null);
    moreView = null;
    contentView.setOnClickListener(null);
    contentView = null;
    submitView.setOnClickListener(null);
    submitView = null;
  }
}
