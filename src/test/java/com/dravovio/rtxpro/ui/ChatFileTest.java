/*
 * ChatFile opens on Robolectric's external storage, which holds one folder containing a file and
 * one file at the root. The test drives the FileSelectView by row position. It checks that folders
 * are listed first, that a folder adds "/" and ".." rows and sets the title, and that going up
 * shows the root title. Choosing a file finishes the activity with RESULT_OK and the path in
 * filePath. ChatMediaTest reuses the two helpers.
 */
package com.dravovio.rtxpro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dravovio.rtxpro.R;
import com.dravovio.rtxpro.ui.myview.FileSelectView;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** ChatFile: browse external storage, pick a file, hand its path back. */
@RunWith(RobolectricTestRunner.class)
public class ChatFileTest {

	/**
	 * Each adapter item is a Map, and its "name" key holds the text shown for the row.
	 */
	static String name(ListAdapter a, int i) {
		return (String) ((Map<?, ?>) a.getItem(i)).get("name");
	}

	/**
	 * No row view is passed, so this works only while ChatFile's click handling uses the position
	 * alone.
	 */
	static void click(FileSelectView v, int i) {
		v.performItemClick(null, i, i);
	}

	@Test
	public void aFolderOpensWithItsTitleAndAFileIsHandedBack() throws Exception {
		File docs = new File(Environment.getExternalStorageDirectory(), "docs");
		docs.mkdirs();
		File a = new File(docs, "a.txt");
		a.createNewFile();
		new File(Environment.getExternalStorageDirectory(), "b.txt").createNewFile();

		ChatFile chat = Robolectric.buildActivity(ChatFile.class).setup().get();
		FileSelectView fsv = (FileSelectView) chat.findViewById(R.id.fsv);
		TextView title = (TextView) chat.findViewById(R.id.title_text);
		ListAdapter rows = fsv.getAdapter();
		// The fresh storage root holds just docs and b.txt.
		assertEquals(2, rows.getCount());
		assertEquals("docs", name(rows, 0)); // folders first

		click(fsv, 0);
		assertEquals("docs", title.getText().toString());
		assertEquals(3, rows.getCount()); // "/", "..", a.txt
		assertEquals("a.txt", name(rows, 2));
		// Row 1 is "..", which leads back up from docs to the root.
		click(fsv, 1); // up to the root
		assertEquals("根目录", title.getText().toString());
		assertEquals("b.txt", name(rows, 1));

		// Row 0 at the root opens docs again, and then row 2 in docs is a.txt, which is picked.
		click(fsv, 0);
		click(fsv, 2);
		assertTrue(chat.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(chat).getResultCode());
		assertEquals(a.getPath(), shadowOf(chat).getResultIntent().getStringExtra("filePath"));
	}
}
