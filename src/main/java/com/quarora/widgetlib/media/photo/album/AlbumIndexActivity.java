/*
 * Lets the user pick photos from the device's image store. The album list is built once from
 * MediaStore, and the single content view is swapped between that list and a photo grid. Chosen
 * photos go into one shared list, filled from the preselected paths at load time and from grid
 * checkbox events, with maxlimit guarding additions. The right navigation button returns names and
 * paths in selection order. Back from the grid returns to the album list instead of closing.
 */
package com.quarora.widgetlib.media.photo.album;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import com.quarora.widgetlib.QuaroraBasicActivity;
import com.quarora.widgetlib.media.photo.AlbumTransitionActvity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 相册选图：先列出相册（第一项为全部照片），点开相册后勾选照片，确定后返回所选照片的名称（Tag_ids）和路径（Tag_uris）。
 * 单选时最多一张，多选时最多 Tag_maxlimit 张；Tag_uris 传入的照片初始为选中
 */
public class AlbumIndexActivity extends QuaroraBasicActivity {

    private final List<AlbumIndexItem> albums = new ArrayList<>();
    /**
     * Holds the same AlbumPhotoItem objects stored in the albums, so a photo picked in a folder
     * album is the same object as in the all-photos album. AlbumPhotoItem does not override
     * equals, so removal works by identity.
     */
    private final List<AlbumPhotoItem> selected = new ArrayList<>();
    private ListView albumList;
    private GridView photoGrid;
    private boolean isMutiChoice;
    private int maxlimit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isMutiChoice = getIntent().getBooleanExtra(AlbumTransitionActvity.Tag_isMutiChoice, false);
        // Single choice forces a limit of 1; multi choice uses the extra, or 3 when it is absent.
        maxlimit = isMutiChoice ? getIntent().getIntExtra(AlbumTransitionActvity.Tag_maxlimit, 3) : 1;
        String[] uris = getIntent().getStringArrayExtra(AlbumTransitionActvity.Tag_uris);
        // Albums must exist before the list labels below are built from them.
        loadAlbums(uris == null ? new ArrayList<String>() : Arrays.asList(uris));

        albumList = new ListView(this);
        List<String> names = new ArrayList<>();
        for (AlbumIndexItem album : albums) {
            // Label is the album name plus its photo count; a folder with 12 photos shows the name
            // followed by " (12)".
            names.add(album.getName() + " (" + album.getBitList().size() + ")");
        }
        albumList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        albumList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions match albums because the labels were built in the same order.
                showAlbum(albums.get(position));
            }
        });
        // Created once and reused; each showAlbum call gives it a new adapter.
        photoGrid = new GridView(this);
        photoGrid.setNumColumns(4);
        // The album list is shown first; onBackPressed relies on the grid having no parent while
        // the list is shown.
        setContentView(albumList);
        getDefaultNavigation().setTitle("\u76F8\u518C").setRightButton("\u786E\u5B9A", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    /**
     * Reads every image row newest first and puts each photo both into the all-photos album and
     * into an album keyed by its parent directory's name. Directories with the same name in
     * different locations share one album. Paths found in preselected are marked and added to
     * selected.
     */
    private void loadAlbums(List<String> preselected) {
        // LinkedHashMap keeps folders in first-seen order, so with the DATE_ADDED DESC sort the
        // folder holding the newest photo comes first.
        Map<String, AlbumIndexItem> map = new LinkedHashMap<>();
        AlbumIndexItem all = new AlbumIndexItem("\u5168\u90E8\u7167\u7247");
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA},
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(1);
                // Rows without a file path have nothing to return as a result, so they are
                // skipped.
                if (path == null) {
                    continue;
                }
                AlbumPhotoItem photo = new AlbumPhotoItem(cursor.getString(0), path);
                // Exact string match, so a path spelled differently from the stored one is not
                // preselected.
                if (preselected.contains(path)) {
                    photo.setSelect(true);
                    selected.add(photo);
                }
                all.getBitList().add(photo);
                // A path with no parent directory goes under the empty-string folder key.
                String folder = new File(path).getParentFile() == null ? "" : new File(path).getParentFile().getName();
                if (!map.containsKey(folder)) {
                    map.put(folder, new AlbumIndexItem(folder));
                }
                map.get(folder).getBitList().add(photo);
            }
            cursor.close();
        }
        // The all-photos album is added first, so list position 0 is every photo.
        albums.add(all);
        albums.addAll(map.values());
    }

    /**
     * The adapter reports checkbox changes by position in this album's list, and that position is
     * mapped back to the shared photo object.
     */
    private void showAlbum(final AlbumIndexItem album) {
        getDefaultNavigation().setTitle(album.getName());
        AlbumChoiceAdapter adapter = new AlbumChoiceAdapter(this, album, isMutiChoice, photoGrid);
        adapter.setOnCheckBoxSelectedListener(new AlbumChoiceAdapter.OnCheckBoxSelectedListener() {
            @Override
            public boolean validate(boolean isSelected) {
                // Only adding is limited. With maxlimit 3 and three photos already selected, a
                // fourth tick shows a toast and is refused. Unticking always passes.
                if (isSelected && selected.size() >= maxlimit) {
                    Toast.makeText(AlbumIndexActivity.this, "\u6700\u591A\u9009\u62E9" + maxlimit + "\u5F20", Toast.LENGTH_SHORT).show();
                    return false;
                }
                return true;
            }

            @Override
            public void onSelected(int position, boolean isselected) {
                AlbumPhotoItem photo = album.getBitList().get(position);
                if (isselected) {
                    selected.add(photo);
                } else {
                    // Removes by identity, which works because the same object was added earlier.
                    selected.remove(photo);
                }
            }
        });
        photoGrid.setAdapter(adapter);
        setContentView(photoGrid);
    }

    @Override
    public void onBackPressed() {
        // The grid has a parent only while it is the content view, which tells grid from list.
        if (photoGrid.getParent() != null) {
            getDefaultNavigation().setTitle("\u76F8\u518C");
            setContentView(albumList);
        } else {
            super.onBackPressed();
        }
    }

    private void submit() {
        // With nothing selected the button does nothing, and the screen stays open without a
        // result.
        if (selected.isEmpty()) {
            return;
        }
        String[] ids = new String[selected.size()];
        String[] uris = new String[selected.size()];
        // Arrays keep selection order: preselected photos first, in newest-first order, then ticks
        // in the order made.
        for (int i = 0; i < selected.size(); i++) {
            ids[i] = selected.get(i).getName();
            uris[i] = selected.get(i).getPath();
        }
        Intent intent = new Intent();
        intent.putExtra(AlbumTransitionActvity.Tag_ids, ids);
        intent.putExtra(AlbumTransitionActvity.Tag_uris, uris);
        setResult(RESULT_OK, intent);
        finish();
    }
}
