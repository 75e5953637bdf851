/*
 * Lets the user pick photos from a four-column grid, grouped by folder, and hands the choice back
 * to the caller under "extra_result_items". Launch extras set the multi-choice flag and the limit.
 * onCreate passes them to the shared ImagePicker, clears it and registers this activity as its
 * listener. An ImageDataSource reports folders to onImagesLoaded, which fills the folder list and
 * the grid. Each selection change comes back through onImageSelected, which updates the buttons,
 * the grid cell and the count. Confirm, or a confirmed preview, sets the result and finishes.
 */
package com.quarora.widgetlib.media.photo.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quarora.widgetlib.R;
import com.quarora.widgetlib.QuaroraBasicActivity;
import com.quarora.widgetlib.media.photo.ImageDataSource;
import com.quarora.widgetlib.media.photo.ImagePicker;
import com.quarora.widgetlib.media.photo.adapter.ImageFolderAdapter;
import com.quarora.widgetlib.media.photo.adapter.ImageGridAdapter;
import com.quarora.widgetlib.media.photo.bean.ImageFolder;
import com.quarora.widgetlib.media.photo.bean.ImageItem;
import com.quarora.widgetlib.media.photo.view.FolderPopUpWindow;
import com.quarora.widgetlib.media.photo.view.GridSpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class ImageGridActivity extends QuaroraBasicActivity
        implements ImageDataSource.OnImagesLoadedListener, ImagePicker.OnImageSelectedListener, View.OnClickListener {

    private ImagePicker imagePicker;

    private RecyclerView mRecyclerView;

    private View mFooterBar;//底部栏
    private View mllDir;//文件夹切换按钮
    private TextView mtvDir;//显示当前文件夹
    private TextView mtvCount;//显示已选图片数量/上限
    private Button mBtnOk;//确认图片的选择
    private View mllOrigin;
    public static final String EXTRAS_MUTICHOICE = "MUTICHOICE";
    public static final String EXTRAS_MAXLIMIT = "MAXLIMIT";
    private FolderPopUpWindow mFolderPopupWindow;  //ImageSet的PopupWindow
    private CheckBox mcbOrigin;
    private ImageFolderAdapter mImageFolderAdapter;    //图片文件夹的适配器
    private ImageGridAdapter mRecyclerAdapter;

    private boolean isMutiChoice;//是否多选

    /**
     * Only a fallback; handleIntent always overwrites it, using 3 again when the extra is missing.
     */
    private int maxlimit = 3;//最多选几张

    /**
     * The Context is cast to Activity, so the caller must pass an Activity for the result to be
     * delivered.
     */
    public static void startActivityForResult(Context activity, ActivityIntentExtra extra, int requestcode) {
        Intent intent = new Intent(activity, ImageGridActivity.class);
        intent.putExtra(EXTRAS_MUTICHOICE, extra.isMutiChoice);
        intent.putExtra(EXTRAS_MAXLIMIT, extra.maxlimit);
        ((Activity) activity).startActivityForResult(intent, requestcode);
    }

    public static void startActivity(Context activity, ActivityIntentExtra extra) {
        Intent intent = new Intent(activity, ImageGridActivity.class);
        intent.putExtra(EXTRAS_MUTICHOICE, extra.isMutiChoice);
        intent.putExtra(EXTRAS_MAXLIMIT, extra.maxlimit);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_grid);
        handleIntent();
        initView();
    }

    private void handleIntent() {
        // With no extras, the limit is 3 and single-choice mode is used.
        maxlimit = getIntent().getIntExtra(EXTRAS_MAXLIMIT, 3);
        isMutiChoice = getIntent().getBooleanExtra(EXTRAS_MUTICHOICE, false);
    }

    private void initView() {
        // The mode and limit are set on the shared picker before the listener is added, so the
        // onImageSelected call below sees this screen's settings.
        imagePicker = ImagePicker.getInstance();
        imagePicker.setMultiMode(isMutiChoice);
        imagePicker.setSelectLimit(maxlimit);
        imagePicker.clear();
        imagePicker.addOnImageSelectedListener(this);
        getDefaultNavigation().setTitle("选择图片").setRightButton(getString(R.string.photo_preview), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ImageGridActivity.this, ImagePreviewActivity.class);
                // The preview opens at position 0 with the current selection and uses request code
                // 9004, which onActivityResult checks.
                intent.putExtra("selected_image_position", 0);
                intent.putExtra("extra_image_items", imagePicker.getSelectedImages());
                startActivityForResult(intent, 9004);
            }
        });
        mRecyclerView = (RecyclerView) findViewById(R.id.img_gridview);
        mBtnOk = (Button) findViewById(R.id.btn_confirm);
        mtvDir = (TextView) findViewById(R.id.tv_folder);
        mFooterBar = findViewById(R.id.ll_foot);
        mllDir = findViewById(R.id.ll_folder);
        mtvCount = (TextView) findViewById(R.id.tv_count);
        mllOrigin = findViewById(R.id.ll_origin);
        mcbOrigin = (CheckBox) findViewById(R.id.cb_origin);
        mBtnOk.setOnClickListener(this);
        mllDir.setOnClickListener(this);
        mllOrigin.setOnClickListener(this);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(4, 2, false));
        mImageFolderAdapter = new ImageFolderAdapter(this, null);
        mRecyclerAdapter = new ImageGridAdapter(this, null);
        mRecyclerView.setAdapter(mRecyclerAdapter);
        // With a null item this only sets the enabled state of the buttons and returns early, so
        // the count text is not written here.
        onImageSelected(0, null, false);
        // This activity is passed as the load listener, so folder data arrives through
        // onImagesLoaded.
        ImageDataSource loader = new ImageDataSource(this, null, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an approved preview (9004 with RESULT_OK) ends this screen; any other result leaves
        // the grid open.
        if (requestCode == 9004) {
            if (resultCode == RESULT_OK) {
                Intent intent = new Intent();
                // The preview's list is passed on unchanged, so the caller gets the same key as
                // from the confirm button.
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                intent.putExtra("extra_result_items", images); //选中的图片
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The picker comes from getInstance, so the listener is removed here to stop callbacks
        // reaching a destroyed activity.
        imagePicker.removeOnImageSelectedListener(this);
        super.onDestroy();
    }

    @Override
    public void onImageSelected(int position, ImageItem item, boolean isAdd) {
        // With zero selected, confirm is disabled and its text is drawn at reduced alpha
        // (#66ffffff); one or more selected restores full white.
        if (imagePicker.getSelectImageCount() > 0) {
            getDefaultNavigation().getRightButton().setClickable(true);
            mBtnOk.setEnabled(true);
            mBtnOk.setTextColor(Color.parseColor("#ffffff"));
        } else {
            getDefaultNavigation().getRightButton().setClickable(false);
            mBtnOk.setTextColor(Color.parseColor("#66ffffff"));
            mBtnOk.setEnabled(false);
        }
        if (item == null) {
            return;
        }
        // Scans the grid for the first cell whose path matches the changed item and redraws only
        // that cell; cells with a null path are skipped.
        for (int i = 0; i < mRecyclerAdapter.getItemCount(); i++) {
            if (mRecyclerAdapter.getItem(i).path != null && mRecyclerAdapter.getItem(i).path.equals(item.path)) {
                mRecyclerAdapter.notifyItemChanged(i);
                break;
            }
        }
        // For example, 2 selected with a limit of 3 shows "(2/3)".
        mtvCount.setText(String.format("(%s/%s)", imagePicker.getSelectedImages().size(), imagePicker.getSelectLimit()));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_folder) {
            // With no folder list in the picker, the click is only logged.
            if (imagePicker.getImageFolders() == null) {
                Log.i("ImageGridActivity", "您的手机没有图片");
                return;
            }

            createPopupFolderList();
            if (mFolderPopupWindow.isShowing()) {
                mFolderPopupWindow.dismiss();
            } else {
                mFolderPopupWindow.showAtLocation(mFooterBar, Gravity.NO_GRAVITY, 0, 0);
                int index = mImageFolderAdapter.getSelectIndex();
                // The highlighted folder index is shifted back by one unless it is 0, so index 5
                // becomes 4 and 0 stays 0.
                index = index == 0 ? index : index - 1;
                mFolderPopupWindow.setSelection(index);
            }
        } else if (id == R.id.ll_origin) {
            // A tap anywhere on the row toggles the checkbox, and the new state is copied to the
            // picker.
            mcbOrigin.setChecked(!mcbOrigin.isChecked());
            imagePicker.setSelectImageItemsOrigin(mcbOrigin.isChecked());
        } else if (id == R.id.btn_confirm) {
            //点击确定，把选中的图片通过Intent传给上一个Activity。
            Intent intent = new Intent();
            intent.putExtra("extra_result_items", imagePicker.getSelectedImages());
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * 创建弹出的ListView
     */
    private void createPopupFolderList() {
        mFolderPopupWindow = new FolderPopUpWindow(this, mImageFolderAdapter);
        mFolderPopupWindow.setOnItemClickListener(new FolderPopUpWindow.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter highlight and the picker's current folder are updated first, then
                // the grid is refilled if the clicked entry is not null.
                mImageFolderAdapter.setSelectIndex(position);
                imagePicker.setCurrentImageFolderPosition(position);
                mFolderPopupWindow.dismiss();
                ImageFolder imageFolder = (ImageFolder) parent.getAdapter().getItem(position);
                if (null != imageFolder) {
                    mRecyclerAdapter.refreshList(imageFolder.images);
                    mtvDir.setText(imageFolder.name);
                }

            }
        });
        // The footer height is read when the popup is built, after layout, so the popup sits clear
        // of the bottom bar.
        mFolderPopupWindow.setMargin(mFooterBar.getHeight());
    }

    @Override
    public void onImagesLoaded(List<ImageFolder> imageFolders) {
        // An empty result hides the folder switcher and empties the grid; the count text is not
        // touched in this branch.
        if (imageFolders.size() == 0) {
            mRecyclerAdapter.refreshList(null);
            mllDir.setVisibility(View.GONE);
        } else {
            mllDir.setVisibility(View.VISIBLE);

            // The first folder is shown by default, and its name, the count and both adapters are
            // refreshed together.
            mtvDir.setText(imageFolders.get(0).name);
            mtvCount.setText(String.format("(%s/%s)", imagePicker.getSelectedImages().size(), imagePicker.getSelectLimit()));
            mImageFolderAdapter.refreshList(imageFolders);
            mRecyclerAdapter.refreshList(imageFolders.get(0).images);
        }
    }

    /**
     * Holds the launch options; the maxlimit default of 3 matches the fallback used in
     * handleIntent.
     */
    public static class ActivityIntentExtra {
        public boolean isMutiChoice;
        public int maxlimit = 3;
    }
}
