/*
 * Reads and writes the contacts table through a DBHelper opened on the application context. One
 * method inserts a list of phone/name rows in a single transaction; the other checks whether a
 * phone number already has a row.
 */
package cn.com.renrovan.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.com.renrovan.DTApplication;
import cn.com.renrovan.beans.ContactBean;

import java.util.List;

public class DBOperation {
	private DBHelper helper;

	public DBOperation() {
		this.helper = new DBHelper(DTApplication.getAppContext());
	}

	// 添加联系人
	public void insertContactBeans(List<ContactBean> mContactBeans) {
		// All inserts share one transaction. setTransactionSuccessful is reached only if every
		// execSQL succeeds, so an exception on any row makes endTransaction roll back the whole
		// batch.
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			for (ContactBean mContactBean : mContactBeans) {
				String sql = "insert into contacts ( phone , name ) values(?,?)";
				db.execSQL(sql, new Object[] { mContactBean.getPhone(),
						mContactBean.getName() });
			}
			db.setTransactionSuccessful(); // 设置事务标志为成功；即事务结束的时候不回滚。
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("SQLiteDatabase", "加入数据库失败");
		} finally {
			Log.e("SQLiteDatabase", "加入数据库成功");
			db.endTransaction(); // 事务结束
		}
	}

	// 查找联系人电话是否已存在
	public boolean findContactBean(ContactBean mContactBean) {
		SQLiteDatabase db = helper.getWritableDatabase();
		String phone = mContactBean.getPhone();
		// A contact with a null phone counts as not found and no query is run.
		if (phone == null) {
			return false;
		}
		String sql = "select * from contacts where phone = ?";
		Cursor cur = db.rawQuery(sql, new String[] { phone });
		// moveToNext is true when the query returns at least one row, so several rows with the
		// same phone still give true.
		boolean flag = cur.moveToNext();
		cur.close();
		return flag;
	}
}
