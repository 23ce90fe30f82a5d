/*
 * Binds a list of cart goods items to rows that show an image, name, type, price and count, with
 * plus and minus buttons that change the stored count. Each tap first broadcasts a
 * RemoveListItemAction intent flagged updatePrice. It then reads the goods id's current count from
 * the orderCartItem table in orderCart.db3 under the app's files directory, writes the new count
 * back, and copies it into the matching label in the hosting MainActivity's
 * textNumberGoodsChangeMap. The context must be a MainActivity, because the listener casts it to
 * one.
 */
package com.ixlerio.onetouchquicksend.adapter.shoppingcart;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.ixlerio.onetouchquicksend.R;
import com.ixlerio.onetouchquicksend.activitys.main.MainActivity;
import com.ixlerio.onetouchquicksend.entity.supermarket.CartGoodsItem;
import com.ixlerio.onetouchquicksend.utils.image.AnimateFirstDisplayListener;
import com.ixlerio.onetouchquicksend.utils.image.Image;

import java.util.List;
import java.util.Map;

public class CartGoodsItemAdapter extends BaseAdapter
{
	Context context;//上下文对象
	/**
	 * Shared by every listener this adapter creates. Each database step opens it again and closes
	 * it before the next step.
	 */
	SQLiteDatabase db;// 声明SQLiteDatabase对象	
	private List<CartGoodsItem> cartGoodsItemList;// 列表项集合
	/**
	 * Image size is measured once, from the width of the first inflated row's image, and is then
	 * reused for later rows. It stays null until that row's first layout pass.
	 */
	private LinearLayout.LayoutParams params;
	public CartGoodsItemAdapter(Context context, List<CartGoodsItem> cartGoodsItemList) 
	{
		super();
		this.context = context;
		this.cartGoodsItemList = cartGoodsItemList;
	}
	@Override
	public int getCount() 
	{
		// A null list counts as empty, so the list shows no rows instead of throwing.
		return cartGoodsItemList != null ? cartGoodsItemList.size() : 0;
	}
	@Override
	public Object getItem(int position) 
	{
		return cartGoodsItemList != null ? cartGoodsItemList.get(position) : null;
	}
	@Override
	public long getItemId(int position) 
	{
		// Every position returns 0, so item ids cannot tell rows apart.
		return 0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final ViewHolder hd;
		if (convertView == null)
		{
			hd = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.cartgoods_list_item, null);
			hd.cartGoodsItemImg = (ImageView) convertView.findViewById(R.id.cartgoods_item_img);
			hd.cartGoodsItemName = (TextView) convertView.findViewById(R.id.cartgoods_item_name);
			hd.cartGoodsItemType = (TextView) convertView.findViewById(R.id.cartgoods_item_type);
			hd.cartGoodsItemPrice = (TextView) convertView.findViewById(R.id.cartgoods_item_price);
			hd.plusImg = (ImageView) convertView.findViewById(R.id.plus_img);
			hd.cartGoodsItemNumber = (TextView) convertView.findViewById(R.id.cartgoods_item_number);
			hd.minusImg = (ImageView) convertView.findViewById(R.id.minus_img);
			LinearLayout layout = (LinearLayout)convertView.findViewById(R.id.item_parent); 
			if(params == null)
			{
				// 图片宽度确定后按 22:15 的比例设置高度
				hd.cartGoodsItemImg.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() 
				{	
					@SuppressWarnings("deprecation")
					@Override
					public void onGlobalLayout() 
					{
						// The listener is removed on its first call, so the size is computed once
						// for each view that registered it.
						hd.cartGoodsItemImg.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						int width = hd.cartGoodsItemImg.getWidth();
						// Height is 15/22 of the measured width. For example, a width of 220 gives
						// 220/22*15 = 150.
						int height = (int)((width*1.0/22)*15);
						params = new LinearLayout.LayoutParams(width, height);
						hd.cartGoodsItemImg.setLayoutParams(params);
					}
				});
			}else
			{
				// Views inflated after the first measurement take the cached size right away, with
				// no wait for layout.
				hd.cartGoodsItemImg.setLayoutParams(params);
			}
			// The tag lets recycled views skip the findViewById lookups in the else branch.
			convertView.setTag(hd);
			
		}else
		{
			hd = (ViewHolder) convertView.getTag();
			LinearLayout layout = (LinearLayout)convertView.findViewById(R.id.item_parent);
		}
		final CartGoodsItem cartGoodsItem = cartGoodsItemList.get(position);
		String picPath = cartGoodsItem.getPicPath();
		if(cartGoodsItem != null)
		{
			hd.cartGoodsItemName.setText(cartGoodsItem.getName());
			hd.cartGoodsItemType.setText(cartGoodsItem.getType());
			hd.cartGoodsItemPrice.setText(cartGoodsItem.getPrice());
			hd.cartGoodsItemNumber.setText(cartGoodsItem.getNumber());
			Image.imageLoader.init(ImageLoaderConfiguration.createDefault(context));//初始化ImageLoader
			Image.imageLoader.displayImage("http://cart-images.example/" + picPath, hd.cartGoodsItemImg, Image.options,new AnimateFirstDisplayListener(context));
			// Both listeners get the minus button as their target view. So plus makes the minus
			// button visible and minus hides it, whichever button was tapped.
			MyOnClickListener myOnClickListener1 = new MyOnClickListener(hd.minusImg,hd,cartGoodsItem);
			hd.plusImg.setOnClickListener(myOnClickListener1);
			MyOnClickListener myOnClickListener2 = new MyOnClickListener(hd.minusImg,hd,cartGoodsItem);
			hd.minusImg.setOnClickListener(myOnClickListener2);
		}
		return convertView;
	}
	/**
	 * 
	 * @Title:MyOnClickListener
	 * @Description:+或-的监听器
	 *
	 */
	private class MyOnClickListener implements android.view.View.OnClickListener
	{
		View view;
		ViewHolder hd;
		CartGoodsItem cartGoodsItem;
		public MyOnClickListener(View view, ViewHolder hd,CartGoodsItem cartGoodsItem) 
		{
			super();
			this.view = view;
			this.hd = hd;
			this.cartGoodsItem = cartGoodsItem;
		}
		@Override
		public void onClick(View v) 
		{
			// The branch is chosen by the id of the clicked view, not by which listener instance
			// handles the tap.
			switch(v.getId())
			{
				case R.id.plus_img:
					Intent intentPlus = new Intent();
					intentPlus.setAction("RemoveListItemAction");
					intentPlus.putExtra("Remove_ListItem", "haha");
					Bundle bundlePlus = new Bundle();
					bundlePlus.putString("flags", "updatePrice");
					intentPlus.putExtras(bundlePlus);
					// The broadcast goes out before the database is read or written.
					context.sendBroadcast(intentPlus);
					db = SQLiteDatabase.openOrCreateDatabase(context.getFilesDir().toString() + "/orderCart.db3", null);
					Cursor cursor = db.rawQuery("select *from orderCartItem where goodsId=?",new String[]{cartGoodsItem.getId()+""});
					// A row already deleted at zero is about to leave the list, so the tap does nothing.
					if (!cursor.moveToNext()) {
						cursor.close();
						db.close();
						break;
					}
					// The sixth column (index 5) of the matched row is parsed as the current
					// count. A non-numeric value throws NumberFormatException.
					hd.numberAcount = Integer.parseInt(cursor.getString(5));
					System.out.println("###取出的数量为："+hd.numberAcount);
					cursor.close();
					db.close();
					// When the stored count is 0, a new row with goodsNumber 1 is inserted. The
					// update below then sets every row with this goodsId to the incremented count.
					if(hd.numberAcount == 0)
					{
						db = SQLiteDatabase.openOrCreateDatabase(context.getFilesDir().toString() + "/orderCart.db3", null);
						String sqlUpdateOrder = "insert into orderCartItem(goodsId,goodsName,goodsType,goodsPrice,goodsNumber,goodsPicPath) values(?,?,?,?,?,?)";
						db.execSQL(sqlUpdateOrder, new Object[]{cartGoodsItem.getId(),cartGoodsItem.getName(),cartGoodsItem.getType(),cartGoodsItem.getPrice(),1,cartGoodsItem.getPicPath()});
						db.close();
					}
					// For example, a stored count of 3 becomes 4. The row shows "数量:4", the table
					// is updated to 4, and the matching MainActivity label shows "4个".
					hd.numberAcount +=1;
					hd.cartGoodsItemNumber.setText("数量:"+hd.numberAcount);
					if(hd.numberAcount > 0)
					{
						view.setVisibility(View.VISIBLE);
					}
					db = SQLiteDatabase.openOrCreateDatabase(context.getFilesDir().toString() + "/orderCart.db3", null);
					String sqlUpdateOrder = "update orderCartItem set goodsNumber=? where goodsId=? ";
					db.execSQL(sqlUpdateOrder, new Object[]{hd.numberAcount,cartGoodsItem.getId()});
					db.close();
					// The whole map is scanned, and only the entry whose key equals the goods id
					// as a string is updated.
					for(Map.Entry<String,TextView> entry:((MainActivity)context).textNumberGoodsChangeMap.entrySet())
					{
						if(entry.getKey().equals(cartGoodsItem.getId()+""))
						{
							entry.getValue().setText(hd.numberAcount+"个");
							System.out.println("###运行里面了");
						}
						System.out.println("###运行外面了");
					}
					break;
				case R.id.minus_img:
					Intent intentMiuns = new Intent();
					intentMiuns.setAction("RemoveListItemAction");
					intentMiuns.putExtra("Remove_ListItem", "haha");
					Bundle bundleMinus = new Bundle();
					bundleMinus.putString("flags", "updatePrice");
					intentMiuns.putExtras(bundleMinus);
					context.sendBroadcast(intentMiuns);
					db = SQLiteDatabase.openOrCreateDatabase(context.getFilesDir().toString() + "/orderCart.db3", null);
					Cursor cursor1 = db.rawQuery("select *from orderCartItem where goodsId=?",new String[]{cartGoodsItem.getId()+""});
					if (!cursor1.moveToNext()) {
						cursor1.close();
						db.close();
						break;
					}
					// The count is read fresh from the table, so the cached numberAcount from an
					// earlier tap is overwritten.
					hd.numberAcount = Integer.parseInt(cursor1.getString(5));
					System.out.println("###取出的数量为："+hd.numberAcount);
					cursor1.close();
					db.close();
					hd.numberAcount -=1;
					hd.cartGoodsItemNumber.setText("数量:"+hd.numberAcount);
					// At zero or below, a second broadcast flagged zero is sent and the minus
					// button is hidden. For example, a stored count of 1 becomes 0 here.
					if(hd.numberAcount <= 0)
					{
						Intent intent3 = new Intent();
						intent3.setAction("RemoveListItemAction");
						intent3.putExtra("Remove_ListItem", "haha");
						Bundle bundle = new Bundle();
						bundle.putString("flags", "zero");
						intent3.putExtras(bundle);
						context.sendBroadcast(intent3);
						view.setVisibility(View.INVISIBLE);
					}
					db = SQLiteDatabase.openOrCreateDatabase(context.getFilesDir().toString() + "/orderCart.db3", null);
					String sqlUpdateOrder1 = "update orderCartItem set goodsNumber=? where goodsId=? ";
					db.execSQL(sqlUpdateOrder1, new Object[]{hd.numberAcount,cartGoodsItem.getId()});
					// The row is deleted only when the count is exactly 0, after the update has
					// already written that 0.
					if(hd.numberAcount==0)
					{
						String sqlDelete = "delete from orderCartItem where goodsId=?";
						db.execSQL(sqlDelete,new Object[]{cartGoodsItem.getId()});
					}
					db.close();
					for(Map.Entry<String,TextView> entry:((MainActivity)context).textNumberGoodsChangeMap.entrySet())
					{
						if(entry.getKey().equals(cartGoodsItem.getId()+""))
						{
							entry.getValue().setText(hd.numberAcount+"个");
							System.out.println("###运行里面了");
						}
						System.out.println("###运行外面了");
					}
					break;
			}
			System.out.println("####准备出现");
		}
	}

	/**
	 * Holds one row's looked-up views, so getView can rebind a recycled view without searching the
	 * layout again.
	 */
	public class ViewHolder
	{
		private ImageView cartGoodsItemImg;
		private TextView cartGoodsItemName;
		private TextView cartGoodsItemType;
		private TextView cartGoodsItemPrice;
		private TextView cartGoodsItemNumber;
		private ImageView minusImg;
		private ImageView plusImg;
		/**
		 * The row's most recent count read from the database. Every tap replaces it before using
		 * it.
		 */
		private int numberAcount = 0;
	}
}
