/*
 * Reads every video or photo row from its database table, groups them by album id in first-seen
 * order, and lists one row per album. The list shows two levels with one rows list: album rows, or
 * the items of the open album, with albumOpen telling which. Opening an album swaps its items into
 * rows, and back rebuilds the album rows from albums. A photo opens a viewer over its whole album,
 * and a video plays through PlayModel.
 */
package com.zenrivio.apptrans.view.explore;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrivio.apptrans.R;
import com.zenrivio.apptrans.bean.OriginPhotoBean;
import com.zenrivio.apptrans.bean.VideoBean;
import com.zenrivio.apptrans.db.OriginPhotoOperaDb;
import com.zenrivio.apptrans.db.VideoOperaDb;
import com.zenrivio.apptrans.play.PlayModel;
import com.zenrivio.apptrans.rx.RxJavaUtil;
import com.zenrivio.apptrans.thumbnail.ThumbnailManager;
import com.zenrivio.apptrans.util.DensityUtils;
import com.zenrivio.apptrans.util.FileSizeFormatUtil;
import com.zenrivio.apptrans.util.StringUtils;
import com.zenrivio.apptrans.view.eventlistener.RecyclerItemClickListener;
import com.zenrivio.apptrans.viewmodel.manager.FileMetaViewData;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.moyokoo.diooto.Diooto;
import net.moyokoo.diooto.interfaces.TextIndexIndicator;

/**
 * The photos (extra category "image") or videos ("video") by album, newest album first: a tap on
 * an album lists its items, a tap on a photo opens the viewer on its album, a video plays.
 */
public class PhotoAlbumActivity extends ExploreBaseActivity {
    /**
     * Album id to its items, in media store order.
     */
    private final Map<String, List<FileMetaViewData>> albums = new LinkedHashMap<>();
    /**
     * The album rows (folder set, size = item count, fileId = cover) or the open album's items.
     */
    private final List<FileMetaViewData> rows = new ArrayList<>();
    /**
     * False while album rows are shown and true while one album's items are; open and
     * onBackPressed branch on it.
     */
    private boolean albumOpen;
    private boolean video;
    private TextView title;
    private RecyclerView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.explore_document_activity);
        // Any other value, or no extra, gives photos.
        video = "video".equals(getIntent().getStringExtra("category"));
        title = findViewById(R.id.title);
        list = findViewById(R.id.recyleview);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new RowAdapter());
        list.addOnItemTouchListener(new RecyclerItemClickListener(this, list, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (position >= 0) {
                    open(position);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));
        // Goes through onBackPressed, so an open album is closed before the screen is.
        findViewById(R.id.back).setOnClickListener(v -> onBackPressed());
        showLoadingDialog();
        // The first lambda reads the database with video as its input; the second stores the
        // grouped result and shows the albums.
        new RxJavaUtil<Map<String, List<FileMetaViewData>>>().syncRun(video, isVideo -> {
            Map<String, List<FileMetaViewData>> found = new LinkedHashMap<>();
            if (isVideo) {
                List<VideoBean> videos = new VideoOperaDb().queryAll();
                // A null query result counts as no items.
                for (VideoBean item : videos != null ? videos : new ArrayList<VideoBean>()) {
                    add(found, item.getAlbumId(), item.getUrl(), item.getName(), item.getSize());
                }
            } else {
                List<OriginPhotoBean> photos = new OriginPhotoOperaDb().queryAll();
                for (OriginPhotoBean item : photos != null ? photos : new ArrayList<OriginPhotoBean>()) {
                    add(found, item.getAlbumId(), item.getUrl(), item.getName(), item.getSize());
                }
            }
            return found;
        }, found -> {
            albums.putAll(found);
            showAlbums();
            stopLoadingDialog();
        });
    }

    /**
     * Adds one item to its album's list and creates the list on that album's first item. The
     * LinkedHashMap keeps albums in the order first seen; items in albums A, B, A give A with
     * items 1 and 3, then B with item 2.
     */
    private static void add(Map<String, List<FileMetaViewData>> albums, String albumId, String path, String name, long size) {
        FileMetaViewData item = new FileMetaViewData();
        item.setParentId(albumId);
        item.setFileId(path);
        item.setName(name);
        item.setSize(size);
        if (!albums.containsKey(albumId)) {
            albums.put(albumId, new ArrayList<>());
        }
        albums.get(albumId).add(item);
    }

    private void showAlbums() {
        albumOpen = false;
        title.setText(video ? R.string.explore_video : R.string.explore_photo);
        rows.clear();
        for (Map.Entry<String, List<FileMetaViewData>> entry : albums.entrySet()) {
            FileMetaViewData album = new FileMetaViewData();
            album.setFolder(true);
            album.setParentId(entry.getKey());
            // The cover is the album's first item; every list holds at least one item, because add
            // creates a list only while adding to it.
            album.setFileId(entry.getValue().get(0).getFileId());
            // The album is named after the directory holding its cover, for example "Camera" for
            // /sdcard/DCIM/Camera/a.jpg.
            album.setName(new File(album.getFileId()).getParentFile().getName());
            // For album rows, size holds the item count, not bytes; RowAdapter formats it as a
            // count.
            album.setSize(entry.getValue().size());
            rows.add(album);
        }
        list.getAdapter().notifyDataSetChanged();
    }

    private void open(int position) {
        FileMetaViewData row = rows.get(position);
        if (!albumOpen) {
            albumOpen = true;
            title.setText(row.getName());
            rows.clear();
            // parentId of an album row holds the album id, which is the key into albums.
            rows.addAll(albums.get(row.getParentId()));
            list.getAdapter().notifyDataSetChanged();
        } else if (video) {
            new PlayModel().play(this, row);
        } else {
            List<String> urls = new ArrayList<>();
            List<String> names = new ArrayList<>();
            for (FileMetaViewData photo : rows) {
                urls.add(photo.getFileId());
                names.add(photo.getName());
            }
            // The viewer gets every photo of the open album and starts at the tapped one; position
            // matches because urls is built from rows in order.
            new Diooto(this).urls(urls.toArray(new String[0])).names(names).position(position)
                    .setIndicator(new TextIndexIndicator()).start();
        }
    }

    @Override
    public void onBackPressed() {
        if (albumOpen) {
            showAlbums();
        } else {
            super.onBackPressed();
        }
    }

    private class RowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * A 40 dp thumbnail, converted to pixels.
         */
        private final int imageSize = DensityUtils.dp2px(40);

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.explore_item, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            FileMetaViewData row = rows.get(position);
            ThumbnailManager.getInstance().display(holder.itemView.findViewById(R.id.explore_icon),
                    row.getName(), row.getFileId(), imageSize, imageSize);
            ((TextView) holder.itemView.findViewById(R.id.explore_title)).setText(row.getName());
            ((TextView) holder.itemView.findViewById(R.id.explore_count)).setText(!row.isFolder() ? FileSizeFormatUtil.format(row.getSize())
                    : StringUtils.format(getString(row.getSize() == 1 ? R.string.manager_item : R.string.manager_items), String.valueOf(row.getSize())));
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }
    }
}
