/*
 * Lets the user walk the file system from a start folder and returns the absolute path of one
 * chosen file to the calling activity. onCreate reads START_PATH and FORMAT_FILTER from the intent
 * and calls show(), which rebuilds the list for one folder and records it in dir. Clicks and Back
 * both go through show(), so dir, files and the adapter always describe the same folder. Picking a
 * file ends the activity with RESULT_OK.
 */
package com.galronor.activities;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galronor.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the sub-folders and the files matching FORMAT_FILTER of a folder, from START_PATH on. A
 * folder opens on click and Back goes up again until START_PATH. A picked file is returned in
 * "RESULT_PATH".
 */
public class FileDialog extends ListActivity {

    private File root;
    /**
     * The folder on screen; onBackPressed compares it with root to decide between going up and
     * leaving.
     */
    private File dir;
    private String[] filter;
    /**
     * Runs parallel to the adapter's names: entry i is the File shown at row i, which
     * onListItemClick relies on when it indexes by position.
     */
    private List<File> files = new ArrayList<File>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_dialog);
        root = new File(getIntent().getStringExtra("START_PATH"));
        filter = getIntent().getStringArrayExtra("FORMAT_FILTER");
        show(root);
    }

    private void show(File folder) {
        dir = folder;
        files.clear();
        List<String> names = new ArrayList<String>();
        // listFiles returns null for an unreadable folder or a non-folder. The list then stays
        // empty, but the path is still displayed.
        File[] list = folder.listFiles();
        if (list != null) {
            // File's natural order compares paths, so folders and files are mixed together, sorted
            // by name within the folder.
            Arrays.sort(list);
            for (File f : list) {
                if (f.isDirectory() || matches(f.getName())) {
                    files.add(f);
                    // A trailing slash marks folders in the list.
                    names.add(f.isDirectory() ? f.getName() + "/" : f.getName());
                }
            }
        }
        ((TextView) findViewById(R.id.path)).setText(folder.getAbsolutePath());
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    private boolean matches(String name) {
        // Without FORMAT_FILTER every file is listed.
        if (filter == null) return true;
        for (String ext : filter) {
            // This is a case-insensitive suffix test that requires the dot. "Clip.MKV" matches the
            // entry "mkv", but "clipmkv" does not.
            if (name.toLowerCase().endsWith("." + ext.toLowerCase())) return true;
        }
        return false;
    }

    private void pick(File f) {
        setResult(RESULT_OK, new Intent().putExtra("RESULT_PATH", f.getAbsolutePath()));
        finish();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        File f = files.get(position);
        if (f.isDirectory()) show(f);
        else pick(f);
    }

    @Override
    public void onBackPressed() {
        // Going up stops at START_PATH; Back there leaves the activity without setting a result.
        if (!dir.equals(root)) show(dir.getParentFile());
        else super.onBackPressed();
    }
}
