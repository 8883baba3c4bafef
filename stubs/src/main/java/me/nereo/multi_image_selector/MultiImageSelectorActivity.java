// Stand-in for the me.nereo multi_image_selector 1.2 picker screen (MultiImageSelectorActivity), written from this app's calls.
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Lists the device's images (newest first) from MediaStore, with a camera row first when asked.
 * The chosen file paths go back in the String list extra EXTRA_RESULT with RESULT_OK; at most
 * EXTRA_SELECT_COUNT can be ticked, and in single mode the first tap returns. Built in code, no
 * layouts.
 */
public class MultiImageSelectorActivity extends Activity {
    public static final String EXTRA_RESULT = "select_result";
    static final String EXTRA_SHOW_CAMERA = "show_camera";
    static final String EXTRA_SELECT_COUNT = "max_select_count";
    static final String EXTRA_SELECT_MODE = "select_count_mode";
    private static final int REQUEST_CAMERA = 100;
    private static final String CAMERA_ROW = "[ Camera ]";

    private final ArrayList<String> paths = new ArrayList<>();
    private ListView list;
    private Button done;
    private int max;
    private boolean camera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        max = intent.getIntExtra(EXTRA_SELECT_COUNT, 9);
        camera = intent.getBooleanExtra(EXTRA_SHOW_CAMERA, true);
        final boolean multi = intent.getBooleanExtra(EXTRA_SELECT_MODE, true);

        ArrayList<String> rows = new ArrayList<>();
        if (camera) rows.add(CAMERA_ROW);
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null && new File(path).exists()) {
                    paths.add(path);
                    rows.add(new File(path).getName());
                }
            }
            cursor.close();
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        list = new ListView(this);
        list.setChoiceMode(multi ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_NONE);
        // Rows show only file names, not the library's grid of image thumbnails.
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, rows));
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (camera && position == 0) {
                list.setItemChecked(0, false);
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
            } else if (!multi) {
                ArrayList<String> one = new ArrayList<>();
                one.add(paths.get(position - (camera ? 1 : 0)));
                finishWith(one);
            } else if (selected().size() > max) {
                list.setItemChecked(position, false);
                Toast.makeText(this, "At most " + max, Toast.LENGTH_SHORT).show();
            }
            updateDone();
        });
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        done = new Button(this);
        // Done returns even with nothing ticked (an empty list), whereas the library keeps its
        // done button disabled until an image is chosen.
        done.setOnClickListener(v -> finishWith(selected()));
        root.addView(done);
        setContentView(root);
        updateDone();
    }

    private ArrayList<String> selected() {
        ArrayList<String> chosen = new ArrayList<>();
        SparseBooleanArray checked = list.getCheckedItemPositions();
        for (int i = 0; checked != null && i < checked.size(); i++) {
            int row = checked.keyAt(i) - (camera ? 1 : 0);
            if (checked.valueAt(i) && row >= 0) chosen.add(paths.get(row));
        }
        return chosen;
    }

    private void updateDone() {
        done.setText("Done (" + selected().size() + "/" + max + ")");
    }

    private void finishWith(ArrayList<String> chosen) {
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_RESULT, chosen));
        finish();
    }

    /** The camera returns a small bitmap in "data"; it is saved to a file whose path is the result. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA || resultCode != RESULT_OK || data == null) return;
        // Only the small thumbnail the camera puts in "data" is kept, whereas the library gives
        // the camera an output file and returns that full-size photo.
        Bitmap bitmap = data.getParcelableExtra("data");
        if (bitmap == null) return;
        File file = new File(getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir(),
                "camera_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return;
        }
        ArrayList<String> one = new ArrayList<>();
        one.add(file.getAbsolutePath());
        finishWith(one);
    }
}
