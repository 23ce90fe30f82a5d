package com.ixlerio.onetouchquicksend.utils.tools;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Reads the cart table kept in orderCart.db3.
 */
public class OrderCartTool {

	/** The number of that goods stored in the cart, "0" when the goods is not there. */
	public static String storedNumber(Context context, int goodsId) {
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getFilesDir().toString()+"/orderCart.db3", null);
		Cursor stored = db.rawQuery("select goodsNumber from orderCartItem where goodsId=? ", new String[]{goodsId+""});
		String storedNumber = stored.moveToNext() ? stored.getString(0) : "0";
		stored.close();
		db.close();
		return storedNumber;
	}
}
