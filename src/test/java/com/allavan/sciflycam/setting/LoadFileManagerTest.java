/*
 * Runs the folder chooser on a temporary external storage tree holding two folders and one file.
 * It clicks list rows and checks the rows listed, the path shown, and the result the activity
 * returns.
 */
package com.allavan.sciflycam.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalverex.asuszenflash.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LoadFileManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File root;
    private LoadFileManager activity;

    @Before
    public void setUp() throws Exception {
        // Pictures and DCIM/Camera are folders and notes.txt is a plain file that must not be
        // listed. The fake storage root points at this tree before the activity is built.
        root = tmp.newFolder("storage");
        new File(root, "Pictures").mkdir();
        new File(root, "DCIM/Camera").mkdirs();
        new File(root, "notes.txt").createNewFile();
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        Intent intent = new Intent().putExtra("IsExternalLoad", false);
        activity = Robolectric.buildActivity(LoadFileManager.class, intent).setup().get();
    }

    private String row(int position) {
        // Each row is a map, and the name shown sits under the key "text".
        return (String) ((Map<?, ?>) activity.getListAdapter().getItem(position)).get("text");
    }

    private void click(int position) {
        ListView list = activity.getListView();
        ListAdapter adapter = list.getAdapter();
        // Passes the adapter's row view to performItemClick, as a real tap would, so the item
        // click listener runs.
        list.performItemClick(adapter.getView(position, null, list), position, position);
    }

    @Test
    public void walksIntoFoldersAndUpThenAnswersTheChosenFolder() {
        // the root lists its sub-folders only, sorted
        assertEquals(2, activity.getListAdapter().getCount());
        assertEquals("DCIM", row(0));
        assertEquals("Pictures", row(1));

        // Opens DCIM, which is the first row in sorted order.
        click(0);
        // below the root: "root" and "up" come first
        assertEquals(3, activity.getListAdapter().getCount());
        assertEquals(activity.getString(R.string.img_load_root), row(0));
        assertEquals("Camera", row(2));
        // Entering Camera shows its path. Up then returns to DCIM, whose third row is Camera
        // again.
        click(2);
        assertEquals(new File(root, "DCIM/Camera").getPath(),
                ((TextView) activity.findViewById(R.id.mPath)).getText().toString());
        click(1); // up
        assertEquals("Camera", row(2));

        // Confirm answers with the folder being shown, DCIM after the up, under the extra "file"
        // with RESULT_OK.
        activity.findViewById(R.id.buttonConfirm).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(new File(root, "DCIM").getPath(),
                shadowOf(activity).getResultIntent().getExtras().getString("file"));
    }

    @Test
    public void backGivesNoChoice() {
        click(0);
        // Back after entering a folder finishes with RESULT_CANCELED and no result intent.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getResultIntent());
    }
}
