/*
 * Tests run against a fresh in-memory SQLite database with a config table of integer id and
 * untyped value. The first test stores static fields with c, overwrites them, and expects b to
 * bring back the first values, null included. The second test places a JSON entry naming a file
 * under id 20 with an older version string set. After b it expects the file deleted, k.x null and
 * the version read back as 2.4.0.0.
 */
package com.igexin.push.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The push SDK's settings in its config table
@RunWith(RobolectricTestRunner.class)
public class ConfigStoreTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private SQLiteDatabase db;

	@Before
	public void setUp() {
		// A null path gives an in-memory database, new for each test.
		db = SQLiteDatabase.create(null);
		db.execSQL("create table config(id INTEGER PRIMARY KEY, value)");
	}

	@Test
	public void savesAndLoadsSettings() {
		com.igexin.push.core.g.P = "2.4.0.0";
		k.e = 5;
		k.f = null;
		k.g = 123L;
		k.j = true;
		a.a().c(db);
		// Every field changes between the two calls, so the assertions pass only if the values
		// come back from the table.
		k.e = 1;
		k.f = 9;
		k.g = null;
		k.j = false;
		a.a().b(db);
		assertEquals(Integer.valueOf(5), k.e);
		assertNull(k.f);
		assertEquals(Long.valueOf(123L), k.g);
		assertTrue(k.j);
	}

	@Test
	public void otherVersionDropsStoredFiles() throws Exception {
		com.igexin.push.core.g.P = "2.3.0.0";
		// g.ag points at the temporary folder, where the file named in the entry is created.
		com.igexin.push.core.g.ag = tmp.getRoot().getPath();
		File file = tmp.newFile("p1.png");
		String entry = "{\"k1\":{\"name\":\"p1.png\"}}";
		// The JSON goes in as a UTF-8 byte array bound to the statement, not as text.
		db.execSQL("insert into config(id, value) values(20, ?)", new Object[] {entry.getBytes(StandardCharsets.UTF_8)});
		a.a().b(db);
		assertFalse(file.exists());
		assertNull(k.x);
		assertEquals("2.4.0.0", com.igexin.push.core.c.f.a().getVersion());
	}
}
