/*
 * Checks the contacts screen against a fake contacts provider. With no provider registered, the
 * list must be empty. With Contacts registered under the contacts authority, seven rows must come
 * back ordered by first letter, and a letter header shows only on the first row of each letter.
 * Last, the back button must finish the screen.
 */
package com.dravovio.rtxpro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dravovio.rtxpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The phone's contacts by pinyin letter ("#" last); no contacts provider gives an empty list. */
@RunWith(RobolectricTestRunner.class)
public class ContactsListTest {

	/** The phone's address book, as a device's contacts provider answers ContactsList's query. */
	public static class Contacts extends ContentProvider {
		/**
		 * MatrixCursor.addRow requires one value per projected column, so ContactsList must
		 * project exactly two columns, with the name first and the number second.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(projection);
			c.addRow(new Object[] { "张三", "131" });
			// A name that starts with a digit has no letter, so it falls under "#", which sorts
			// after every letter.
			c.addRow(new Object[] { "110", "110" });
			c.addRow(new Object[] { "Alice", "132" });
			// The rows are given unsorted, so the order the test checks comes from the screen's
			// own sorting.
			c.addRow(new Object[] { "Bob Lee", "135" });
			c.addRow(new Object[] { "安娜", "136" });
			c.addRow(new Object[] { "李四", "133" });
			c.addRow(new Object[] { "赵六", "134" });
			return c;
		}

		/**
		 * Only query matters to the screen; the other operations answer with empty values.
		 */
		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Test
	public void contactsAreSortedByLetterWithHeadersAndBackCloses() {
		// This screen is built before setupContentProvider, so nothing answers the contacts URI
		// and the adapter has zero rows.
		ContactsList empty = Robolectric.buildActivity(ContactsList.class).setup().get();
		assertEquals(0, ((ListView) empty.findViewById(R.id.contact_list)).getAdapter().getCount());

		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		ContactsList screen = Robolectric.buildActivity(ContactsList.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.contact_list);
		ListAdapter a = list.getAdapter();
		// By pinyin, 安娜 (an) joins Alice under A, 李四 (li) goes under L, and 张三 (zhang) and 赵六
		// (zhao) go under Z.
		String[] names = { "Alice", "安娜", "Bob Lee", "李四", "张三", "赵六", "110" }; // letters ignore case
		String[] headers = { "A", null, "B", "L", "Z", null, "#" };
		assertEquals(names.length, a.getCount());
		for (int i = 0; i < names.length; i++) {
			View row = a.getView(i, null, list);
			assertEquals(names[i], ((TextView) row.findViewById(R.id.name)).getText().toString());
			TextView alpha = (TextView) row.findViewById(R.id.alpha);
			if (headers[i] == null) {
				assertEquals(View.GONE, alpha.getVisibility());
			} else {
				assertEquals(View.VISIBLE, alpha.getVisibility());
				assertEquals(headers[i], alpha.getText().toString());
			}
		}
		// Row 3 is 李四, and its provider number is 133, so each number stays with its name through
		// the sort.
		assertEquals("133", ((TextView) a.getView(3, null, list).findViewById(R.id.number)).getText().toString());

		screen.findViewById(R.id.contact_back).performClick();
		assertTrue(screen.isFinishing());
	}
}
