package com.belbefen.me.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belbefen.me.R;
import com.belbefen.me.adapter.GalleryVisionBoardAdapter;
import com.belbefen.me.model.VisionBoard;
import com.belbefen.me.others.App;
import com.belbefen.me.ws.AsyncTaskListner;
import com.belbefen.me.ws.CallRequest;
import com.belbefen.me.ws.Constant;
import com.belbefen.me.ws.JsonParserUniversal;
import com.belbefen.me.ws.MyConstants;
import com.belbefen.me.ws.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The user's vision board images in a grid, picked through GalleryVisionBoardAdapter, which
 * returns the result itself (a tap in single mode, a long press in multi-select mode). With extra
 * MyConstants.INTENT_KEY_GALLERY_SELECTMULTI true, taps select up to six images and Done returns
 * them as local JPEG files under "image_path_list" (String[]).
 */
public class GalleryActivityVisionBoard extends AppCompatActivity implements AsyncTaskListner {

    /** The rows GalleryVisionBoardAdapter shows. */
    public static ArrayList<VisionBoard> adapterList = new ArrayList<>();

    private GalleryVisionBoardAdapter adapter;
    private TextView txtEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        boolean selectMulti = getIntent().getBooleanExtra(MyConstants.INTENT_KEY_GALLERY_SELECTMULTI, false);
        TextView tvTitle = findViewById(R.id.tvGalleryTitle);
        Button btnDone = findViewById(R.id.btnGalleryDone);
        txtEmpty = findViewById(R.id.txtGalleryEmpty);
        RecyclerView rvGallery = findViewById(R.id.rvGallery);

        tvTitle.setText("My Vision Board");
        btnDone.setVisibility(selectMulti ? View.VISIBLE : View.GONE);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                returnSelection();
            }
        });

        // the adapter keeps the selected images' bytes here, in selection order
        MyConstants.selectedImageBytes.clear();
        adapterList.clear();
        rvGallery.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new GalleryVisionBoardAdapter(this, adapterList, null, selectMulti);
        rvGallery.setAdapter(adapter);

        loadVisionBoard();
    }

    private void loadVisionBoard() {
        Map<String, String> map = new HashMap<>();
        map.put("url", MyConstants.BASE_URL + "GetMyVisionBoardList");
        map.put("header", "");
        map.put("CategoryID", "");
        map.put("Auth", App.user.getAuth());
        new CallRequest(this).getVisionBoardList(map);
    }

    /**
     * Writes the selected images to the cache folder and returns their paths.
     */
    private void returnSelection() {
        ArrayList<String> paths = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (int i = 0; i < MyConstants.selectedImageBytes.size(); i++) {
            byte[] bytes = MyConstants.selectedImageBytes.get(i);
            if (bytes == null || bytes.length == 0) {
                continue;
            }
            File file = new File(getCacheDir(), "visionboard_" + now + "_" + i + ".jpg");
            try {
                FileOutputStream out = new FileOutputStream(file);
                out.write(bytes);
                out.close();
                paths.add(file.getAbsolutePath());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (paths.isEmpty()) {
            Toast.makeText(this, "Select at least one image", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent data = new Intent();
        data.putExtra("image_path_list", paths.toArray(new String[0]));
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onTaskCompleted(String result, Constant.REQUESTS request) {
        Utils.hideProgressDialog();
        if (request != Constant.REQUESTS.getVisionBoardList) {
            return;
        }
        adapterList.clear();
        String message = "Could not load your vision board";
        try {
            if (result != null && !result.isEmpty()) {
                JSONObject jsonObject = new JSONObject(result);
                message = jsonObject.optString("message", message);
                if (jsonObject.getBoolean("success")) {
                    JSONArray data = jsonObject.optJSONArray("data");
                    JsonParserUniversal parser = new JsonParserUniversal();
                    for (int i = 0; data != null && i < data.length(); i++) {
                        VisionBoard visionBoard = (VisionBoard) parser.parseJson(data.getJSONObject(i), new VisionBoard());
                        if (visionBoard != null) {
                            adapterList.add(visionBoard);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        adapter.notifyDataSetChanged();
        if (adapterList.isEmpty()) {
            txtEmpty.setText(message);
            txtEmpty.setVisibility(View.VISIBLE);
        } else {
            txtEmpty.setVisibility(View.GONE);
        }
    }

    @Override
    public void onProgressUpdate(String s, int i) {
    }

    @Override
    public void onProgressComplete(String s1, String s2, Constant.REQUESTS request) {
    }
}
