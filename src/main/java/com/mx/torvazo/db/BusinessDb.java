/*
 * Keeps a local SQLite table of business modules, which are tree-shaped items linked by a
 * parent_module_code column. The constructor builds or upgrades the table's columns at once.
 * insertList stores a whole tree in one transaction. The query methods then read one level of that
 * tree back by parent code, split into ordinary entries and entries whose module_type starts with
 * "list". All methods share the single database handle given to the constructor and do nothing
 * useful when that handle is null.
 */
package com.mx.torvazo.db;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.mx.torvazo.model.BusinessItem;

import java.util.List;

public class BusinessDb {
	/**
	 * The same name is also written as a literal in dropTable, qureyHotList and qureyHotTop, so
	 * renaming the table means changing those strings too.
	 */
	private final String businessDb = "businessDb";
	private SQLiteDatabase mSQLiteDatabase;
	/**
	 * Each row is name, SQL type and length. insertBusiModules binds its eight values by index 0
	 * to 7, so the order must match that value list and parent_module_code must stay last.
	 */
	public String[][] param ={{"module_index","varchar","40"},{"module_icon","varchar","100"},{"module_type","varchar","40"},{"module_name","varchar","40"},{"module_code","varchar","40"},{"module_data","varchar","40"},{"local_path","varchar","100"},{"parent_module_code","varchar","40"}};

	
	/**
	 * The table is created or upgraded as soon as the object is built, so every later query can
	 * assume the columns exist when the handle is usable.
	 */
	public BusinessDb(SQLiteDatabase sqLiteDatabase){
		mSQLiteDatabase = sqLiteDatabase;
		createTable();
	}
	public void createTable() {
		try {
				if (mSQLiteDatabase != null) {
					if (!tabbleIsExist(businessDb)) {
						// Only the primary key is created here and the loop below adds every other
						// column, so a table made by an older schema gains new columns without
						// losing its rows.
						String creatSQLString = "create table %s (module_code varchar(40) primary key)";
						creatSQLString = String.format(creatSQLString, businessDb);
						mSQLiteDatabase.execSQL(creatSQLString);
					}
					for (int i = 0; i < param.length; i++) {
						String columnName = param[i][0];
						String typeString = param[i][1];
						String lengthString = param[i][2];
						// The test looks for the column name in the stored CREATE text, so
						// module_code, which is already in that text, is never added a second
						// time.
						if (!checkColumnExists(mSQLiteDatabase, businessDb, columnName)) {
							String addColum = "";
							// Only "varchar" and "INTEGER" types produce an ALTER statement, and
							// every current entry in param is varchar.
							if (typeString.equals("varchar")) {
								addColum = String.format(
										"ALTER TABLE '%s' ADD '%s' VARCHAR( %s )",
										businessDb, columnName, lengthString);
								} else if (typeString.equals("INTEGER")) {
									addColum = String.format(
											"ALTER TABLE '%s' ADD '%s' INTEGER",
											businessDb, columnName);
								}
							mSQLiteDatabase.execSQL(addColum);
						}
					}
				}
		} catch (Exception e) {
			// Any failure here also stops the loop, so the columns after the failing one are not
			// added on this call.
			e.printStackTrace();
		}
	}
	/**
	 * 判断某张表中是否存在某字段
	 * 
	 * @param db
	 * @param tableName
	 *            表名
	 * @param columnName
	 *            列名
	 * @return 存在返回true
	 */
	private boolean checkColumnExists(SQLiteDatabase db, String tableName,
			String columnName) {
		// SQLite rewrites the stored CREATE text in sqlite_master on each ALTER TABLE ADD, so a
		// column added on an earlier run is found here on the next run.
		boolean result = false;
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select * from sqlite_master where name = ? and sql like ?",
					new String[] { tableName, "%" + columnName + "%" });
			if (cursor != null && cursor.moveToFirst()) {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return result;
	}
	/**
	 * check table is Exist
	 * @param tabName table name
	 * @return true is exist else false
	 */
	private boolean tabbleIsExist(String tabName){
		boolean result = false;
		if(tabName == null){
			return false;
		}
		Cursor cursor = null;
		try {
			// Returns true only when sqlite_master holds at least one table of this name; it
			// returns false for a null name, for no row, or for any error.
			String sql = "select count(*) as c from Sqlite_master  where type ='table' and name ='"+tabName.trim()+"' ";
			cursor = mSQLiteDatabase.rawQuery(sql, null);
			if(cursor.moveToNext()){
				int count = cursor.getInt(0);
				if(count>0){
					result = true;
				}
			}
		} catch (Exception e) {
			e.getMessage();
		}finally {
			if (cursor!=null) {
				cursor.close();
			}
		}
		return result;
	}
	/**
	 * drop table
	 * @return true if the table was dropped
	 */
	public boolean dropTable() {
		try {
			// Returns true only when the table existed and the drop ran without error; otherwise
			// it returns false with nothing changed.
			if (mSQLiteDatabase != null&&tabbleIsExist(businessDb)) {
				String strCmd = "DROP TABLE businessDb";
				mSQLiteDatabase.execSQL(strCmd);
				return true;
			}
		} catch (Exception ex) {

		}
		return false;
	
	}
	/**
	 * Copies seven columns but not parent_module_code. If reading fails partway, the fields
	 * already read stay set and the item is still returned.
	 */
	private BusinessItem qureyReturn(Cursor cursor){
		BusinessItem businessItem = new BusinessItem();
		try {
			String module_index = cursor.getString(cursor.getColumnIndex("module_index"));
			String module_icon = cursor.getString(cursor.getColumnIndex("module_icon"));
			String module_type = cursor.getString(cursor.getColumnIndex("module_type"));
			String module_name = cursor.getString(cursor.getColumnIndex("module_name"));
			String module_code = cursor.getString(cursor.getColumnIndex("module_code"));
			String module_data = cursor.getString(cursor.getColumnIndex("module_data"));
			String local_path = cursor.getString(cursor.getColumnIndex("local_path"));
			businessItem.module_index = module_index;
			businessItem.module_icon = module_icon;
			businessItem.module_type = module_type;
			businessItem.module_name = module_name;
			businessItem.module_code = module_code;
			businessItem.module_data = module_data;
			businessItem.local_path = local_path;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return businessItem;
	}
	/**
	 * Appends to the caller's list without clearing it. A null parent code becomes "", which is
	 * the parent code insertList gives top-level items.
	 */
	public void qureyBusinessList(List<BusinessItem> businessItem,String parent_module_code){
		Cursor cursor = null;
		try {
			if(mSQLiteDatabase!=null){
				if (parent_module_code == null){
					parent_module_code = "";
				}
				mSQLiteDatabase.beginTransaction();
				String strSql = "select *from %s where parent_module_code=?";
				strSql = String.format(strSql, businessDb);
				cursor = mSQLiteDatabase.rawQuery(strSql, new String[] { parent_module_code });
				while (cursor.moveToNext()) {
					BusinessItem item = qureyReturn(cursor);
				    // A module_type such as "list_hot" is skipped here and left for qureyHotList,
				    // while "grid" is added. An exception in this loop keeps the items added so
				    // far and ends the transaction without marking it successful.
				    if (!item.module_type.contains("list_")) {
				    	businessItem.add(item);
					}
				}
				mSQLiteDatabase.setTransactionSuccessful();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			mSQLiteDatabase.endTransaction();
			if (cursor != null) {
				cursor.close();
			}

		}
	}
	/**
	 * strCode is appended after the parent filter, for example " order by module_index". It then
	 * goes through String.format, so a literal percent sign in it has to be written as "%%".
	 */
	public void qureyBusinessList(List<BusinessItem> businessItem,String parent_module_code,String strCode){
		Cursor cursor = null;
		try {
			if(mSQLiteDatabase!=null){
				if (parent_module_code == null){
					parent_module_code = "";
				}
				mSQLiteDatabase.beginTransaction();
				String strSql = "select * from %s where parent_module_code=? "+strCode;
				strSql = String.format(strSql, businessDb);
				cursor = mSQLiteDatabase.rawQuery(strSql, new String[] { parent_module_code });
				while (cursor.moveToNext()) {
					BusinessItem item = qureyReturn(cursor);
				    if (!item.module_type.contains("list_")) {
				    	businessItem.add(item);
					}
				}
				mSQLiteDatabase.setTransactionSuccessful();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			mSQLiteDatabase.endTransaction();
			if (cursor != null) {
				cursor.close();
			}

		}
	}
	public void qureyHotList(List<BusinessItem> businessItem,String parent_module_code){
		Cursor cursor = null;
		try {
			if(mSQLiteDatabase!=null){
				if (parent_module_code == null){
					parent_module_code = "";
				}
				mSQLiteDatabase.beginTransaction();
				String descString = "list_%";
				// In LIKE, '_' matches any single character, so this matches "list_hot" or "listA"
				// but not "list" alone. The other two queries exclude a different set, because
				// they test the literal text "list_".
				String strSql = "select * from businessDb where parent_module_code=? and module_type like '"+descString+"'";
				cursor = mSQLiteDatabase.rawQuery(strSql, new String[] { parent_module_code });
				while (cursor.moveToNext()) {
					BusinessItem item = qureyReturn(cursor);
					businessItem.add(item);
				}
				mSQLiteDatabase.setTransactionSuccessful();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			mSQLiteDatabase.endTransaction();
			if (cursor != null) {
				cursor.close();
			}

		}
	}
	/**
	 * The loop overwrites the result on each row, so the last matching row is returned, or null if
	 * none match. "%_top" needs at least one character before "top", so "hot_top" matches but
	 * "top" does not.
	 */
	public BusinessItem qureyHotTop(String parent_module_code){
		Cursor cursor = null;
		BusinessItem businessItem = null;
		try {
			if(mSQLiteDatabase!=null){
				if (parent_module_code == null){
					parent_module_code = "";
				}
				mSQLiteDatabase.beginTransaction();
				String descString = "%_top";
				String strSql = "select * from businessDb where parent_module_code=? and module_type like '"+descString+"'";
				cursor = mSQLiteDatabase.rawQuery(strSql, new String[] { parent_module_code });
				while (cursor.moveToNext()) {
					businessItem = qureyReturn(cursor);
				}
				mSQLiteDatabase.setTransactionSuccessful();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			mSQLiteDatabase.endTransaction();
			if (cursor != null) {
				cursor.close();
			}
		}
		return businessItem;
	}
	/**
	 * module_code is the primary key, so at most one row can match, and null is returned when none
	 * does or on any error.
	 */
	public BusinessItem queryBusinessByModuleCode(String strCode) {
		Cursor cursor = null;
		BusinessItem businessItem = null;
		try {
			if (mSQLiteDatabase == null)
				return null;
			String strSql = "select * from %s where module_code=?";
			strSql = String.format(strSql, businessDb);
			cursor = mSQLiteDatabase.rawQuery(strSql, new String[] { strCode==null?"":strCode });
			while (cursor.moveToNext()) {
				businessItem = qureyReturn(cursor);
			}
		} catch (Exception ex) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}

		}
		return businessItem;
	}
	/**
	 * module_type is not unique, so when several rows share a type, the last row read wins.
	 */
	public BusinessItem queryBusinessByModuleType(String strType) {
		Cursor cursor = null;
		BusinessItem businessItem = null;
		try {
			if (mSQLiteDatabase == null)
				return null;
			String strSql = "select * from %s where module_type=?";
			strSql = String.format(strSql, businessDb);
			cursor = mSQLiteDatabase.rawQuery(strSql, new String[] { strType==null?"":strType });
			while (cursor.moveToNext()) {
				businessItem = qureyReturn(cursor);
			}
		} catch (Exception ex) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}

		}
		return businessItem;
	}
	/**
	 * The whole tree is written in one transaction and nothing is written if the table is missing.
	 * Top-level items get "" as their parent code.
	 */
	public void insertList(List<BusinessItem> list){
		try {
			if(mSQLiteDatabase == null || !tabbleIsExist(businessDb)){
				return ;
			}
			mSQLiteDatabase.beginTransaction();
			insertBusiModules(list, "");
			mSQLiteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			// The inTransaction check skips endTransaction when the early return happened before
			// beginTransaction.
			if (mSQLiteDatabase != null && mSQLiteDatabase.inTransaction()) mSQLiteDatabase.endTransaction();
		}
	}
	/**
	 * Walks the tree depth-first, passing each item's module_code down as its children's parent
	 * code. Children are therefore inserted before their parent.
	 */
	private void insertBusiModules(List<BusinessItem> list,String parent_module_code){
		for (int i = 0; i < list.size(); i++) {
			try {
				BusinessItem business = list.get(i);
				if (business.childBusiList!=null&&business.childBusiList.size()>0) {
					insertBusiModules(business.childBusiList, business.module_code);
				}
				String sqlString = "insert into %s (%s,%s,%s,%s,%s,%s,%s,%s)"+
						           " VALUES(?,?,?,?,?,?,?,?)";
				sqlString = String.format(sqlString, businessDb,
						param[0][0],
						param[1][0],
						param[2][0],
						param[3][0],
						param[4][0],
						param[5][0],
						param[6][0],
						param[7][0]);
				// null 值存为字符串 "null"
				mSQLiteDatabase.execSQL(sqlString, new Object[] {
						String.valueOf(business.module_index),
						String.valueOf(business.module_icon),
						String.valueOf(business.module_type),
						String.valueOf(business.module_name),
						String.valueOf(business.module_code),
						String.valueOf(business.module_data),
						String.valueOf(business.local_path),
						String.valueOf(parent_module_code) });
			}catch(SQLException e){
				// A failed row, such as one with a duplicate module_code that breaks the primary
				// key, is caught per item. The loop goes on, and the remaining rows still commit
				// with the transaction.
				e.printStackTrace();
			}
		}
	}
	
	
	
	
	/**
	 * Removes all rows but keeps the table and its columns; it returns false only for a null
	 * handle or an error.
	 */
	public boolean deletAll() {
		try {
			if (mSQLiteDatabase != null) {
				String deleteSql = "delete from %s";
				deleteSql = String.format(deleteSql, businessDb);
				mSQLiteDatabase.execSQL(deleteSql);
				return true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	

}
