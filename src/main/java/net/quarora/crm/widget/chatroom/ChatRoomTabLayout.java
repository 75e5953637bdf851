/*
 * Provides a chat room row of three buttons that start an album pick, a location pick or a camera
 * photo. Each button click goes through click, which calls a photo or map service on the host
 * activity and passes it whichever listener was stored through a setter. Listeners should be set
 * before the user can click, because the value stored at click time is the one passed. setExitView
 * turns clickability of all three buttons off or on together.
 */
package net.quarora.crm.widget.chatroom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quarora.widgetlib.QuaroraBasicActivity;
import com.quarora.widgetlib.location_map.QuaroraMapService;
import com.quarora.widgetlib.media.photo.QuaroraPhotoService;

import net.quarora.crm.R;
import net.quarora.crm.corelib.util.CoreFileUtils;

public class ChatRoomTabLayout extends LinearLayout {
    /**
     * Host for every service call in click; it stays null in edit mode.
     */
    QuaroraBasicActivity activity;

    @BindView(R.id.chatroom_more_pic)
    LinearLayout btn_more_pic;
    @BindView(R.id.chatroom_more_location)
    LinearLayout btn_more_location;
    @BindView(R.id.chatroom_more_camera)
    LinearLayout btn_more_camera;

    /**
     * These stay null until their setters run.
     */
    private QuaroraMapService.OnMapResultListener onMapResultListener;
    private QuaroraPhotoService.OnSelectImageListener onSelectImageListener;
    private QuaroraPhotoService.OnPhotoListener onPhotoListener;

    public ChatRoomTabLayout(Context context) {
        this(context, null);
    }

    public ChatRoomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In the layout editor the context is not an QuaroraBasicActivity, so the cast and inflate
        // are skipped there. The bound buttons then stay null, and setExitView would throw.
        if(!isInEditMode()) {
            // The host context must be an QuaroraBasicActivity, or this cast throws
            // ClassCastException.
            activity = (QuaroraBasicActivity) context;

            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Passing this as the root attaches the layout's children directly into this view, so
            // binding against view finds the three button ids.
            View view = inflater.inflate(R.layout.layout_chatroom_tab, this);
            ButterKnife.bind(this, view);
        }
    }

    public void setOnMapResultListener(QuaroraMapService.OnMapResultListener onMapResultListener) {
        this.onMapResultListener = onMapResultListener;
    }

    public void setOnSelectImageListener(QuaroraPhotoService.OnSelectImageListener onSelectImageListener) {
        this.onSelectImageListener = onSelectImageListener;
    }

    public void setOnPhotoListener(QuaroraPhotoService.OnPhotoListener onPhotoListener) {
        this.onPhotoListener = onPhotoListener;
    }

    /**
     * All three button ids lead here, and the clicked view's id picks the action.
     */
    @OnClick({R.id.chatroom_more_pic, R.id.chatroom_more_location, R.id.chatroom_more_camera})
    public void click(View view) {
        switch (view.getId()) {
            case R.id.chatroom_more_pic:
                // Both storage checks must pass before the album opens; otherwise only the memory
                // tip is shown.
                if (CoreFileUtils.checkSDcard() && CoreFileUtils.hasEnoughMemory()) {
                    QuaroraPhotoService.selectedOneImageFromAlbum(activity, false, onSelectImageListener);
                } else {
                    CoreFileUtils.tipUnEnoughMemory(activity);
                }
                break;
            case R.id.chatroom_more_location:
                // The location pick has no storage check.
                QuaroraMapService.pick(activity, "", onMapResultListener);
                break;
            case R.id.chatroom_more_camera:
                if (CoreFileUtils.checkSDcard() && CoreFileUtils.hasEnoughMemory()) {
                    // The camera result arrives through onSelectImageListener, the same listener
                    // as the album pick, so one handler receives images from both sources.
                    QuaroraPhotoService.cameraPhoto(activity, onSelectImageListener);
                } else {
                    CoreFileUtils.tipUnEnoughMemory(activity);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only clickability changes: true blocks clicks on all three buttons and false restores them,
     * while visibility stays as it was.
     */
    public void setExitView(boolean isExit) {
        if (isExit) {
            btn_more_camera.setClickable(false);
            btn_more_pic.setClickable(false);
            btn_more_location.setClickable(false);
        } else {
            btn_more_camera.setClickable(true);
            btn_more_pic.setClickable(true);
            btn_more_location.setClickable(true);
        }

    }

}
