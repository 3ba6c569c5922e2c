// Stand-in for the push SDK's interface com.igexin.push.core.c.a: a part that keeps its data in the
// SDK's database (a: create, b: load, c: save).
package com.igexin.push.core.c;

import android.database.sqlite.SQLiteDatabase;

public interface a {
	void a(SQLiteDatabase db);

	void b(SQLiteDatabase db);

	void c(SQLiteDatabase db);
}
