/*
 * Each test gets the database of its own RtxApplication, so the Chart_Msg table starts empty. The
 * helper writes rows through insertData. Each test then reads the rows back, either mapped into
 * Chart_Msg objects by queryData2Object or as a raw Cursor, and checks what inserts, updates and
 * deletes left behind.
 */
package com.dravovio.rtxpro.common.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.database.Cursor;

import com.dravovio.rtxpro.base.RtxApplication;
import com.dravovio.rtxpro.common.sqlite.Entity.Chart_Msg;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's database: each test starts from the fresh database of its own RtxApplication. */
@RunWith(RobolectricTestRunner.class)
public class DataBaseManagerTest {

	/**
	 * The cast works only because the app's application class is RtxApplication; any other class
	 * would throw ClassCastException here.
	 */
	static DataBaseManager db() {
		return ((RtxApplication) RuntimeEnvironment.getApplication()).getDataManager();
	}

	/**
	 * Only guid, Send and Content are set, so every other column takes the table's default; that
	 * is why IsRead reads "0" and ID counts from 1 below.
	 */
	static void insert(DataBaseManager db, String guid, String send, String content) {
		ContentValues v = new ContentValues();
		v.put("guid", guid);
		v.put("Send", send);
		v.put("Content", content);
		db.insertData("Chart_Msg", v);
	}

	@Test
	public void queryMapsEachRowIntoANewEntityColumnToField() {
		DataBaseManager db = db();
		insert(db, "g1", "a", "one");
		insert(db, "g2", "b", "two");
		Chart_Msg probe = new Chart_Msg();
		// The probe only names the entity type: each row becomes a new Chart_Msg, and the probe
		// itself stays unfilled, as the next asserts show.
		List<Object> rows = db.queryData2Object("select * from Chart_Msg order by ID", null, probe);
		assertEquals(2, rows.size());
		Chart_Msg first = (Chart_Msg) rows.get(0), second = (Chart_Msg) rows.get(1);
		assertNotSame(probe, first);
		assertNull(probe.getSend());
		// IDs 1 and 2 hold because the table starts empty in each test and the query orders by ID.
		assertEquals(1, first.getID());
		assertEquals("a", first.getSend());
		assertEquals("g1", first.getGuid());
		// IsRead was never inserted, so "0" is the column's default read back into the field.
		assertEquals("0", first.getIsRead());
		assertEquals(2, second.getID());
		assertEquals("two", second.getContent());

		// column names match field names whatever their case; args bind the ?
		rows = db.queryData2Object("select ID as id, Send as SEND from Chart_Msg where guid=?",
				new String[] { "g2" }, probe);
		assertEquals(1, rows.size());
		assertEquals(2, ((Chart_Msg) rows.get(0)).getID());
		assertEquals("b", ((Chart_Msg) rows.get(0)).getSend());
		// Content was not selected, so the new entity keeps its unset null.
		assertNull(((Chart_Msg) rows.get(0)).getContent());
	}

	@Test
	public void insertUpdateDeleteChangeWhatTheNextQueryReturns() {
		DataBaseManager db = db();
		insert(db, "g1", "a", "one");
		insert(db, "g2", "a", "two");
		ContentValues v = new ContentValues();
		v.put("Content", "changed");
		// The update touches only the g1 row; the delete then removes only the g2 row.
		db.updateData("Chart_Msg", v, "guid=?", new String[] { "g1" });
		db.deleteData("Chart_Msg", "guid=?", new String[] { "g2" });

		List<Object> rows = db.queryData2Object("select * from Chart_Msg", null, new Chart_Msg());
		assertEquals(1, rows.size());
		assertEquals("changed", ((Chart_Msg) rows.get(0)).getContent());
		// count(*) is aliased to size so that getColumnIndex can find it; two rows had Send "a"
		// and one was deleted, leaving 1.
		Cursor c = db.queryData2Cursor("select count(*) as size from Chart_Msg where Send=?",
				new String[] { "a" });
		// The cursor must be moved onto its first row before any getInt, and closed afterwards.
		c.moveToFirst();
		assertEquals(1, c.getInt(c.getColumnIndex("size")));
		c.close();
	}
}
