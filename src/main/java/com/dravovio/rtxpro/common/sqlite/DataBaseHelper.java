/*
 * Opens the app's SQLite database and defines its schema of twelve tables: chat messages, the chat
 * list, departments and their versions, users, collected messages, sync config, groups, group
 * members, group users, rtx_dept_often and download offsets. Building an instance opens the
 * database for writing at once, so SQLiteOpenHelper runs onCreate on a new file, or onUpgrade when
 * the stored version is below dbVersion, before the constructor returns. Upgrading does no
 * migration. deleteAllTables drops the tables and onCreate builds them again, so stored rows are
 * lost whenever dbVersion is raised. Each CREATE and DROP runs in its own try block, so one
 * failing statement is logged and the rest still run.
 */
package com.dravovio.rtxpro.common.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dravovio.rtxpro.common.tools.LogUtil;

public class DataBaseHelper extends SQLiteOpenHelper {
    private static final String LOGTAG = LogUtil
            .makeLogTag(DataBaseHelper.class);
    /**
     * The file name passed to SQLiteOpenHelper. The database is kept under this name in the app's
     * databases directory.
     */
    static String name = "myrtx.db"; // myrtx 数据库
    /**
     * Compared with the version stored in the file. Raising it, for example from 8 to 9, makes the
     * next open run onUpgrade, which wipes and recreates every table. Setting it below the stored
     * value makes SQLiteOpenHelper's default onDowngrade throw.
     */
    static int dbVersion = 8;  //数据库版本

    /**
     * 可写数据库对象
     */
    protected SQLiteDatabase sqldb;

    public DataBaseHelper(Context context ) {
        super(context, name, null, dbVersion);
        // Opens or creates the file and runs any pending onCreate or onUpgrade on the calling
        // thread. Constructing the helper therefore does disk and schema work, and it can throw if
        // the database cannot be opened.
        sqldb = this.getWritableDatabase();
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each table has its own try. A failing CREATE, such as one for a table that already
        // exists, only logs, and the later tables are still attempted.
        try {

            // The columns mirror the fields of the Chart_Msg entity. Flags such as IsRead, Type,
            // MsgType and ImgSend are stored as TEXT with default 0 rather than as integers.
            String sql2 = "CREATE TABLE \"Chart_Msg\" (\"ID\"  INTEGER PRIMARY KEY AUTOINCREMENT,\"Send\"  TEXT,\"Receiving\"  TEXT,\"Content\"  TEXT,\"AddTime\"  TEXT,\"IsRead\"  TEXT DEFAULT 0,\"Type\"  TEXT DEFAULT 0,\"guid\" TEXT,\"MsgType\" TEXT DEFAULT 0,\"FilePath\" TEXT,\"FileName\" TEXT,\"ImgSend\" TEXT DEFAULT 0,\"FileType\" TEXT ,\"MsgGuid\" TEXT,\"FileSize\" TEXT,\"FileId\" TEXT,\"Longitude\"TEXT,\"Latitude\"TEXT,\"MsgSource\" TEXT DEFAULT personal,\"Access\" TEXT,\"Receivings\" TEXT,\"SessionId\" TEXT );";
            db.execSQL(sql2);
        } catch (Exception e) {
            Log.d(LOGTAG, "Chart_Msg 创建报错。。。");
        }

        try {
            String sql_msglist = "CREATE TABLE \"Chart_list\" (\"ID\"  INTEGER PRIMARY KEY AUTOINCREMENT,\"ToUserName\"  TEXT,\"RealName\"  TEXT,\"Gender\"  TEXT DEFAULT '0',\"Content\"  TEXT,\"Send\"  TEXT,\"Receiving\"  TEXT,\"Access\"  TEXT,\"MsgSource\" TEXT DEFAULT personal,\"Type\"  TEXT DEFAULT 0,\"AddTime\"  TEXT,\"MsgGuid\"  TEXT,\"SessionId\"  TEXT );";
            db.execSQL(sql_msglist);
        } catch (Exception e) {
            Log.e(LOGTAG, "Chart_list 创建报错。。。");
        }

        try {
            // 创建部门表
            String sql;
            sql = "CREATE TABLE \"rtx_dept\" (\"deptid\"  INTEGER NOT NULL,\"deptname\"  TEXT,\"pdeptid\" INTEGER DEFAULT 0,\"sortid\"  INTEGER DEFAULT 0,\"version\"  TEXT DEFAULT '',PRIMARY KEY (\"deptid\"));";
            db.execSQL(sql);
        } catch (Exception e) {
            Log.e(LOGTAG, "rtx_dept 创建报错。。。");
        }

        try {
            // 创建部门版本表
            String sql;
            sql = "CREATE TABLE \"rtx_deptVersion\" (\"deptid\"  INTEGER NOT NULL,\"version\"  TEXT DEFAULT '',PRIMARY KEY (\"deptid\"));";
            db.execSQL(sql);
        } catch (Exception e) {
            Log.e(LOGTAG, "rtx_deptVersion 创建报错。。。");
        }

        try {
            // sys_user
            String sql;
            // Every text column except username, pinyin and pyhead defaults to an empty string or
            // '0', so rows inserted with few values still read back as non-null for those columns.
            sql = "CREATE TABLE \"sys_user\" (\"id\"  INTEGER PRIMARY KEY AUTOINCREMENT,\"username\"  TEXT,\"name\"  TEXT DEFAULT '',\"pinyin\"  TEXT,\"pyhead\"  TEXT,\"email\"  TEXT DEFAULT '',\"work\"  TEXT DEFAULT '',\"mobile\"  TEXT DEFAULT '',\"phone\"  TEXT DEFAULT '',\"gender\"  TEXT DEFAULT '0',\"authtype\"  TEXT DEFAULT '',\"userlevel\"  TEXT DEFAULT '0',\"userInfo\" TEXT DEFAULT '',\"version\" TEXT DEFAULT '',\"deptid\" TEXT DEFAULT '',\"userLoginState\" TEXT DEFAULT '' );";
            db.execSQL(sql);
        } catch (Exception e) {
            Log.e("sql_onCreate", "sys_user 创建报错。。。");
        }

        try {
            // 创建收藏表
            String sql;
            // Has the same columns as Chart_Msg except Receivings and SessionId, in a slightly
            // different order, so inserts must name their columns and not rely on position.
            sql = "CREATE TABLE \"User_Collects\" (\"ID\"  INTEGER PRIMARY KEY AUTOINCREMENT,\"Send\"  TEXT,\"Receiving\"  TEXT,\"Content\"  TEXT,\"AddTime\"  TEXT,\"IsRead\"  TEXT DEFAULT 0,\"Type\"  TEXT DEFAULT 0,\"guid\" TEXT,\"MsgType\" TEXT DEFAULT 0,\"FilePath\" TEXT,\"FileName\" TEXT,\"ImgSend\" TEXT DEFAULT 0,\"FileType\" TEXT ,\"MsgGuid\" TEXT,\"FileSize\" TEXT,\"MsgSource\" TEXT DEFAULT personal,\"Longitude\"TEXT,\"Latitude\"TEXT,\"FileId\" TEXT,\"Access\" TEXT );";
            db.execSQL(sql);
        } catch (Exception e) {
            Log.e(LOGTAG, "sys_user 创建报错。。。");
        }

        try {
            // sys_sysconfig
            String sql;
            // Holds the user and department versions as two integers. It has no key, so the schema
            // does not limit it to one row.
            sql = "CREATE TABLE \"sys_sysconfig\" (\"userversion\"  INTEGER DEFAULT 0,\"deptversion\"  INTEGER DEFAULT 0);";
            db.execSQL(sql);
        } catch (Exception e) {
            Log.e(LOGTAG, "sys_sysconfig 创建报错。。。");
        }

        // 集体讨论组表
        try {
            String sql;
            sql = "CREATE TABLE \"group_list\" (\"ID\"  INTEGER PRIMARY KEY AUTOINCREMENT,\"groupid\"  TEXT,\"name\"  TEXT,\"groupnamepy\"  TEXT,\"description\"  TEXT,\"number\"  TEXT DEFAULT 0,\"onlineNumber\"  TEXT DEFAULT '0',\"recieveState\"  TEXT DEFAULT '0',\"Access\"  TEXT,\"groupType\" TEXT DEFAULT '0');";
            db.execSQL(sql);
        } catch (Exception e) {
            Log.e(LOGTAG, "group_list 创建报错。。。");
        }

        try {
        	// Stores the persistent fields of the Group_Member entity. That entity's
        	// userNameLength, nameLength and sortLetter have no column here.
        	String	sql = "CREATE TABLE \"Group_Member\" (\"id\" INTEGER PRIMARY KEY AUTOINCREMENT,\"groupid\"  TEXT,\"memberCount\"  TEXT,\"userName\"  TEXT,\"name\"  TEXT,\"userLoginState\" TEXT,\"userState\"  TEXT,\"gender\"  TEXT,\"memberProperty\"  TEXT);";
        	 db.execSQL(sql);
		} catch (Exception e) {
			Log.e(LOGTAG, "Group_Member 创建报错...");
		}

        // 群组中用户信息表
        try {
            String sql;
            sql = "CREATE TABLE \"groupUsers\" (\"ID\"  INTEGER PRIMARY KEY AUTOINCREMENT,\"groupid\"  TEXT,\"username\"  TEXT,\"namepy\"  TEXT,\"realname\"  TEXT);";
            db.execSQL(sql);
        } catch (Exception e) {
            Log.e(LOGTAG, "groupUsers 创建报错。。。");
        }

        // 常用联系人
        try {
            String sql;
            sql = "CREATE TABLE \"rtx_dept_often\" (\"deptid\"  INTEGER NOT NULL,\"deptname\"  TEXT,\"pdeptid\"  INTEGER DEFAULT 0,\"sortid\"  INTEGER DEFAULT 0,PRIMARY KEY (\"deptid\"));";
            db.execSQL(sql);
        } catch (Exception e) {
            Log.e(LOGTAG, "rtx_dept_often 创建报错。。。");
        }

        //断点续传
        try {
            String sql;
            // location is an integer that defaults to 0. guid has no key or unique constraint, so
            // the same guid can appear in several rows.
            sql = "CREATE TABLE \"breakpoint_downloading\" (\"guid\"  TEXT,\"location\"  INTEGER DEFAULT 0,\"Access\" TEXT);";
            db.execSQL(sql);
        } catch (Exception e) {
            Log.e(LOGTAG, "breakpoint_downloading 创建报错。。。");
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Both version numbers are ignored. Any upgrade, from any old version, drops the tables
        // and leaves them recreated empty.
        deleteAllTables(db);
        onCreate(db);
    }

    /**
     * 删除所有表
     *
     * @param db
     */
    private void deleteAllTables(SQLiteDatabase db) {
        try {
            // DROP TABLE has no IF EXISTS, so it throws when the table is missing. The catch only
            // logs, and the drops that follow still run.
            db.execSQL("DROP TABLE Chart_Msg;");
        } catch (Exception e) {
            Log.e(LOGTAG, "Chart_Msg 删除报错。。。");
        }

        try {
            db.execSQL("DROP TABLE Chart_list;");
        } catch (Exception e) {
            Log.e(LOGTAG, "Chart_list 删除报错。。。");
        }

        try {
            db.execSQL("DROP TABLE rtx_dept;");
        } catch (Exception e) {
            Log.e(LOGTAG, "rtx_dept 删除报错。。。");
        }
        try {
            db.execSQL("DROP TABLE rtx_deptVersion;");
        } catch (Exception e) {
            Log.e(LOGTAG, "rtx_deptVersion 删除报错。。。");
        }
        try {
            db.execSQL("DROP TABLE User_Collects;");
        } catch (Exception e) {
            Log.e(LOGTAG, "User_Collects 删除报错。。。");
        }

        try {
            // onCreate in this class never creates rtx_deptuser. On a database without that table
            // this DROP throws, and the error is only logged.
            db.execSQL("DROP TABLE rtx_deptuser;");
        } catch (Exception e) {
            Log.e(LOGTAG, "rtx_deptuser 删除报错。。。");
        }

        try {
            db.execSQL("DROP TABLE sys_user;");
        } catch (Exception e) {
            Log.e(LOGTAG, "sys_user 删除报错。。。");
        }

        try {

            db.execSQL("DROP TABLE sys_sysconfig;");
        } catch (Exception e) {
            Log.e(LOGTAG, "sys_sysconfig 删除报错。。。");
        }

        try {

            db.execSQL("DROP TABLE group_list;");
        } catch (Exception e) {
            Log.e(LOGTAG, "group_list 删除报错。。。");
        }

        try {

            db.execSQL("DROP TABLE groupUsers;");
        } catch (Exception e) {
            Log.e(LOGTAG, "groupUsers 删除报错。。。");
        }

        try {
            db.execSQL("DROP TABLE rtx_dept_often;");
        } catch (Exception e) {
            Log.e(LOGTAG, "rtx_dept_often 删除报错。。。");
        }

        try {
            db.execSQL("DROP TABLE breakpoint_downloading;");
        } catch (Exception e) {
            Log.e(LOGTAG, "breakpoint_downloading 删除报错。。。");
        }
        
        try {
            // Group_Member is dropped last. Because each drop stands alone, the order does not
            // affect whether the others succeed.
            db.execSQL("DROP TABLE Group_Member;");
        } catch (Exception e) {
            Log.e(LOGTAG, "Group_Member 删除报错...");
        }
    }

}
