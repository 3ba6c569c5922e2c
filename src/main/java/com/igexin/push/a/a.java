package com.igexin.push.a;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.Iterator;

import org.json.JSONObject;

public class a implements com.igexin.push.core.c.a {
    /**
     * Set by a() on its first call and returned unchanged after that.
     */
    private static a instance;

    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static a a() {
        if (instance == null) {
            instance = new a();
        }
        return instance;
    }

    /**
     * Deletes only the row whose id matches; an id with no row deletes nothing.
     */
    final void a(SQLiteDatabase sQLiteDatabase, int id) {
        sQLiteDatabase.delete("config", "id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * replace issues INSERT OR REPLACE, so where id is a unique key, writing an id again
     * overwrites its value instead of adding a second row.
     */
    private void a(SQLiteDatabase sQLiteDatabase, int id, String value) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", Integer.valueOf(id));
        contentValues.put("value", value);
        sQLiteDatabase.replace("config", null, contentValues);
    }

    /**
     * Same write as the text overload but stores bytes; b(db) reads ids 20, 21 and 22 back with
     * getBlob.
     */
    private void a(SQLiteDatabase sQLiteDatabase, int id, byte[] value) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", Integer.valueOf(id));
        contentValues.put("value", value);
        sQLiteDatabase.replace("config", null, contentValues);
    }

    /**
     * This interface callback is left empty, so it does nothing with the database.
     */
    @Override
    public void a(SQLiteDatabase sQLiteDatabase) {
    }

    /**
     * Wraps this instance in a new b and passes it to d.c().a with the flags false, true; c(),
     * d(), e() and f() follow the same pattern with their own classes.
     */
    public void b() {
        com.igexin.a.a.b.d.c().a(new b(this), false, true);
    }

    @Override
    public void b(SQLiteDatabase sQLiteDatabase) {
        // Cursor starts null so the finally block can tell whether rawQuery returned one.
        Cursor cursor = null;
        byte[] blob;
        String str;
        try {
            // Reads every row in ascending id order; each id feeds a different field, so one row
            // never overwrites another's field.
            cursor = sQLiteDatabase.rawQuery("select id, value from config order by id", null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int i = cursor.getInt(0);
                    // ids 20, 21 and 22 hold encrypted blobs, all others plain text
                    if (i == 20 || i == 21 || i == 22) {
                        str = null;
                        blob = cursor.getBlob(1);
                    } else {
                        blob = null;
                        str = cursor.getString(1);
                    }
                    switch (i) {
                        case 1:
                            // For ids 1 to 3 the text "null" clears the field, and any other text
                            // must parse as a number; for example "30" gives 30, while "abc"
                            // throws and stops loading. A SQL NULL makes str null, so equals
                            // throws here as well.
                            k.e = str.equals("null") ? null : Integer.valueOf(str);
                            break;
                        case 2:
                            k.f = str.equals("null") ? null : Integer.valueOf(str);
                            break;
                        case 3:
                            k.g = str.equals("null") ? null : Long.valueOf(str);
                            break;
                        case 4:
                            // For this id and the other Boolean and Long ids, "null" leaves the
                            // field as it was instead of clearing it. Boolean.valueOf returns true
                            // only for "true" in any letter case, so "yes" gives false.
                            if (!str.equals("null")) {
                                k.j = Boolean.valueOf(str);
                                break;
                            } else {
                                break;
                            }
                        case 5:
                            if (!str.equals("null")) {
                                k.k = Boolean.valueOf(str);
                                break;
                            } else {
                                break;
                            }
                        case 6:
                            if (!str.equals("null")) {
                                k.l = Boolean.valueOf(str);
                                break;
                            } else {
                                break;
                            }
                        case 7:
                            if (!str.equals("null")) {
                                k.m = Boolean.valueOf(str);
                                break;
                            } else {
                                break;
                            }
                        case 8:
                            if (!str.equals("null")) {
                                k.n = Boolean.valueOf(str);
                                break;
                            } else {
                                break;
                            }
                        case 9:
                            if (!str.equals("null")) {
                                k.o = Boolean.valueOf(str);
                                break;
                            } else {
                                break;
                            }
                        case 10:
                            if (!str.equals("null")) {
                                k.r = Boolean.valueOf(str);
                                break;
                            } else {
                                break;
                            }
                        case 11:
                            if (!str.equals("null")) {
                                k.s = Boolean.valueOf(str);
                                break;
                            } else {
                                break;
                            }
                        case 12:
                            if (!str.equals("null")) {
                                k.t = Long.valueOf(str);
                                break;
                            } else {
                                break;
                            }
                        case 13:
                            if (!str.equals("null")) {
                                k.p = Boolean.valueOf(str);
                                break;
                            } else {
                                break;
                            }
                        case 14:
                            if (!str.equals("null")) {
                                k.q = Boolean.valueOf(str);
                                break;
                            } else {
                                break;
                            }
                        case 15:
                            if (!str.equals("null")) {
                                // The outer check already excludes "null", so the inner test
                                // always takes the Integer.valueOf branch and "null" leaves k.h
                                // unchanged.
                                k.h = str.equals("null") ? null : Integer.valueOf(str);
                                break;
                            } else {
                                break;
                            }
                        case 16:
                            if (!str.equals("null")) {
                                k.i = str.equals("null") ? null : Integer.valueOf(str);
                                break;
                            } else {
                                break;
                            }
                        case 17:
                            if (!str.equals("null")) {
                                k.u = Boolean.valueOf(str);
                                break;
                            } else {
                                break;
                            }
                        case 18:
                            if (!str.equals("null")) {
                                k.v = Boolean.valueOf(str);
                                break;
                            } else {
                                break;
                            }
                        case 19:
                            if (!str.equals("null")) {
                                k.w = Boolean.valueOf(str);
                                break;
                            } else {
                                break;
                            }
                        case 20:
                            // The bytes are transformed with key g.D and decoded as a String in
                            // the platform default charset. The result is parsed as JSON and
                            // converted by f.a() into k.x. new String never yields null, so
                            // invalid JSON here throws and ends loading.
                            if (blob != null) {
                                str = new String(com.igexin.a.a.a.a.a(blob, com.igexin.push.core.g.D));
                                if (str != null) {
                                    k.x = com.igexin.push.core.a.f.a().a(new JSONObject(str));
                                }
                            }
                            break;
                        case 21:
                            if (blob != null) {
                                // Ids 21 and 22 undergo the same transform but are kept as plain
                                // strings rather than parsed.
                                k.y = new String(com.igexin.a.a.a.a.a(blob, com.igexin.push.core.g.D));
                                break;
                            } else {
                                break;
                            }
                        case 22:
                            if (blob != null) {
                                k.z = new String(com.igexin.a.a.a.a.a(blob, com.igexin.push.core.g.D));
                                break;
                            } else {
                                break;
                            }
                        case 23:
                            if (!str.equals("null")) {
                                k.A = Boolean.valueOf(str);
                                break;
                            } else {
                                break;
                            }
                        // Rows with ids this switch does not know are skipped, so extra entries do
                        // not stop the load.
                        default:
                            break;
                    }
                }
            }
        } catch (Exception ex) {
            // loading stops at the first unreadable entry
        } finally {
            // Runs even when a row throws, so the cursor is released on both normal and failed
            // loads.
            if (cursor != null) {
                cursor.close();
            }
        }
        // The caught exception does not skip this check, so a partial load still reaches the
        // version comparison.
        if ("2.4.0.0".equals(com.igexin.push.core.g.P)) {
            return;
        }
        // stored data from another version: drop the cached files and the entry
        if (k.x != null) {
            // Each value in k.x.b() is cast to e, and its c() names a file under g.ag. For
            // example, a name of "n1" deletes g.ag + "/n1" if that file exists.
            if (k.x.b().size() > 0) {
                Iterator it = k.x.b().keySet().iterator();
                while (it.hasNext()) {
                    String name = ((com.igexin.push.core.bean.e) k.x.b().get(it.next())).c();
                    File file = new File(com.igexin.push.core.g.ag + "/" + name);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
            // h() runs only when k.x was set before this step.
            k.x = null;
            h();
        }
        com.igexin.push.core.c.f.a().b("2.4.0.0");
        com.igexin.push.core.c.f.a().f(0L);
    }

    public void c() {
        com.igexin.a.a.b.d.c().a(new c(this), false, true);
    }

    @Override
    public void c(SQLiteDatabase sQLiteDatabase) {
        a(sQLiteDatabase, 1, String.valueOf(k.e));
        a(sQLiteDatabase, 2, String.valueOf(k.f));
        a(sQLiteDatabase, 3, String.valueOf(k.g));
        a(sQLiteDatabase, 4, String.valueOf(k.j));
        a(sQLiteDatabase, 5, String.valueOf(k.k));
        a(sQLiteDatabase, 6, String.valueOf(k.l));
        a(sQLiteDatabase, 7, String.valueOf(k.m));
        a(sQLiteDatabase, 8, String.valueOf(k.n));
        a(sQLiteDatabase, 9, String.valueOf(k.o));
        a(sQLiteDatabase, 10, String.valueOf(k.r));
        a(sQLiteDatabase, 11, String.valueOf(k.s));
        a(sQLiteDatabase, 12, String.valueOf(k.t));
        a(sQLiteDatabase, 13, String.valueOf(k.p));
        a(sQLiteDatabase, 14, String.valueOf(k.q));
        a(sQLiteDatabase, 15, String.valueOf(k.h));
        a(sQLiteDatabase, 16, String.valueOf(k.i));
        a(sQLiteDatabase, 17, String.valueOf(k.u));
        a(sQLiteDatabase, 18, String.valueOf(k.v));
        a(sQLiteDatabase, 19, String.valueOf(k.w));
    }

    public void d() {
        com.igexin.a.a.b.d.c().a(new d(this), false, true);
    }

    public void e() {
        com.igexin.a.a.b.d.c().a(new e(this), false, true);
    }

    public void f() {
        com.igexin.a.a.b.d.c().a(new f(this), false, true);
    }

    /**
     * g() and h() pass the flags true, false, the reverse of b() through f().
     */
    public void g() {
        com.igexin.a.a.b.d.c().a(new g(this), true, false);
    }

    /**
     * Also called by b(db) right after k.x is cleared.
     */
    public void h() {
        com.igexin.a.a.b.d.c().a(new h(this), true, false);
    }
}
