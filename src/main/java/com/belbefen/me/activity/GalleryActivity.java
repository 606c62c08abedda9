package com.belbefen.me.activity;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belbefen.me.R;
import com.belbefen.me.ws.MyConstants;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * The device's images, newest first, in a grid. With extra
 * MyConstants.INTENT_KEY_GALLERY_SELECTMULTI true the user selects up to six and taps Done, which
 * returns their local file paths as "image_path_list" (String[]); otherwise a tap returns one path
 * as "image_path" (String).
 */
public class GalleryActivity extends AppCompatActivity {

    private static final int SELECT_MAX = 6;
    private static final int COLUMNS = 3;

    private final ArrayList<GalleryImage> images = new ArrayList<>();
    private final ArrayList<GalleryImage> selected = new ArrayList<>();
    private boolean selectMulti;
    private TextView tvTitle;
    private GalleryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        selectMulti = getIntent().getBooleanExtra(MyConstants.INTENT_KEY_GALLERY_SELECTMULTI, false);
        tvTitle = findViewById(R.id.tvGalleryTitle);
        Button btnDone = findViewById(R.id.btnGalleryDone);
        TextView txtEmpty = findViewById(R.id.txtGalleryEmpty);
        RecyclerView rvGallery = findViewById(R.id.rvGallery);

        btnDone.setVisibility(selectMulti ? View.VISIBLE : View.GONE);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                returnSelection();
            }
        });
        updateTitle();

        loadImages();
        txtEmpty.setVisibility(images.isEmpty() ? View.VISIBLE : View.GONE);

        rvGallery.setLayoutManager(new GridLayoutManager(this, COLUMNS));
        adapter = new GalleryAdapter();
        rvGallery.setAdapter(adapter);
    }

    private void loadImages() {
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                    null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
            if (cursor == null) {
                return;
            }
            int idColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID);
            int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            while (cursor.moveToNext()) {
                long id = cursor.getLong(idColumn);
                GalleryImage image = new GalleryImage();
                image.uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                image.path = dataColumn >= 0 ? cursor.getString(dataColumn) : null;
                images.add(image);
            }
        } catch (Exception e) {
            // no permission or no media store: the grid stays empty
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void updateTitle() {
        tvTitle.setText(selectMulti ? "Select photos (" + selected.size() + "/" + SELECT_MAX + ")" : "Select a photo");
    }

    private void onImageClick(int position) {
        GalleryImage image = images.get(position);
        if (!selectMulti) {
            String path = localPath(image);
            if (path == null) {
                Toast.makeText(this, "Could not read this image", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent data = new Intent();
            data.putExtra("image_path", path);
            setResult(RESULT_OK, data);
            finish();
            return;
        }
        int index = selected.indexOf(image);
        if (index > -1) {
            selected.remove(index);
            // the numbers of the images selected after it change too
            adapter.notifyDataSetChanged();
        } else if (selected.size() < SELECT_MAX) {
            selected.add(image);
            adapter.notifyItemChanged(position);
        } else {
            Toast.makeText(this, "You can select up to " + SELECT_MAX + " photos", Toast.LENGTH_SHORT).show();
        }
        updateTitle();
    }

    private void returnSelection() {
        if (selected.isEmpty()) {
            Toast.makeText(this, "Select at least one photo", Toast.LENGTH_SHORT).show();
            return;
        }
        ArrayList<String> paths = new ArrayList<>();
        for (GalleryImage image : selected) {
            String path = localPath(image);
            if (path != null) {
                paths.add(path);
            }
        }
        if (paths.isEmpty()) {
            Toast.makeText(this, "Could not read the selected images", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent data = new Intent();
        data.putExtra("image_path_list", paths.toArray(new String[0]));
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * The image's file path when it can be read directly, else a copy of its content in the cache
     * folder; null when neither works.
     */
    private String localPath(GalleryImage image) {
        if (image.path != null && new File(image.path).canRead()) {
            return image.path;
        }
        File copy = new File(getCacheDir(), "gallery_" + ContentUris.parseId(image.uri) + ".jpg");
        try {
            InputStream in = getContentResolver().openInputStream(image.uri);
            if (in == null) {
                return null;
            }
            OutputStream out = new FileOutputStream(copy);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            out.close();
            in.close();
            return copy.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static class GalleryImage {
        Uri uri;
        String path;
    }

    private class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_gallery_item_multisel, parent, false);
            int side = parent.getWidth() / COLUMNS;
            if (side > 0) {
                // square cells
                view.getLayoutParams().height = side;
            }
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            GalleryImage image = images.get(position);
            Picasso.with(GalleryActivity.this).load(image.uri).resize(240, 240).centerCrop().into(holder.ivGalleryItem);
            int index = selected.indexOf(image);
            if (index > -1) {
                holder.tvSelNum.setText(String.valueOf(index + 1));
                holder.rlSelectedBorder.setVisibility(View.VISIBLE);
            } else {
                holder.rlSelectedBorder.setVisibility(View.GONE);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = holder.getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION) {
                        onImageClick(pos);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return images.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            final ImageView ivGalleryItem;
            final RelativeLayout rlSelectedBorder;
            final TextView tvSelNum;

            ViewHolder(View view) {
                super(view);
                ivGalleryItem = view.findViewById(R.id.ivGalleryItem);
                rlSelectedBorder = view.findViewById(R.id.rlSelectedBorder);
                tvSelNum = view.findViewById(R.id.tvSelNum);
            }
        }
    }
}
