/*
 * Keeps purchase data and its signature in a local SQLite table so they can be listed later and
 * removed by signature. Each static method creates its own helper and opens the database. It then
 * runs one statement or query and closes the database before returning.
 */
package com.torrora.android.sdk.billing.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PurchaseCache extends SQLiteOpenHelper{
	
	/**
	 * The two data columns have no declared type, so SQLite keeps the strings as given, and the
	 * autoincrement id orders the rows by insertion.
	 */
	private String createTableSql = "create table paymentInfo ( id integer primary key autoincrement , purchaseInfo , signature )";

	public PurchaseCache(Context context) {
		//参数:1.上下文 2.数据库名称 3.null 4.版本号
		super(context, "paymentInfo.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		//创建数据库时,我们要执行建表操作
		db.execSQL(createTableSql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

	public static void addPayment(Context context, String purchaseInfo, String signature){
		PurchaseCache helper = new PurchaseCache(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		
		// Values are bound as parameters, so quotes inside the purchase data or signature need no
		// escaping.
		db.execSQL("insert into paymentInfo (purchaseInfo, signature) values (?, ?)",
				new String[]{ purchaseInfo, signature });
		
		db.close();
	}

	public static void deletePayment(Context context, String signature){
		PurchaseCache helper = new PurchaseCache(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		
		// Deletes every row with that signature, so duplicates added by repeated addPayment calls
		// are removed together.
		db.execSQL("delete from paymentInfo where signature=?",
				new String[]{ signature });
		
		db.close();
	}
	
	public static List<HashMap<String, String>> getAllPayments (Context context){
		PurchaseCache helper = new PurchaseCache(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		// Reads every row with no filter or ordering; each becomes a map with purchaseInfo and
		// signature keys, and an empty table yields an empty list.
		Cursor cursor = db.query("paymentInfo", null, null, null, null, null,
				null);
		
		List<HashMap<String, String>> list = new ArrayList<HashMap<String,String>>();
		
		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				HashMap<String, String> orderInfo = new HashMap<String, String>();
				orderInfo.put("purchaseInfo", cursor.getString(cursor.getColumnIndex("purchaseInfo")));
				orderInfo.put("signature", cursor.getString(cursor.getColumnIndex("signature")));
				list.add(orderInfo);
				cursor.moveToNext();
			}
		}
		
		db.close();
		
		return list;
	}
}
