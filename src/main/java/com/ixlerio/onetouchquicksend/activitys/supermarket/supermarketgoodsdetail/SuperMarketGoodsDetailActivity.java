/*
 * Shows one supermarket goods item received through intent extras and lets the user change how
 * many of it sit in a cart stored in the SQLite file orderCart.db3 under the app's files
 * directory. onCreate checks connectivity, then initView builds a CartGoodsItem from the extras,
 * fills the views and loads the stored count through initInitNumber. One listener sends plus and
 * minus clicks to changeNumberPlus or changeNumberMinus, which keep accountNumber and the
 * orderCartItem row in step and broadcast an updatePrice notice after each change. Every database
 * access opens the file, works, and closes it again through the shared db field.
 */
package com.ixlerio.onetouchquicksend.activitys.supermarket.supermarketgoodsdetail;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.ixlerio.onetouchquicksend.R;
import com.ixlerio.onetouchquicksend.entity.supermarket.CartGoodsItem;
import com.ixlerio.onetouchquicksend.utils.animation.ShopCartAnimation;
import com.ixlerio.onetouchquicksend.utils.image.AnimateFirstDisplayListener;
import com.ixlerio.onetouchquicksend.utils.image.Image;
import com.ixlerio.onetouchquicksend.utils.net.NetConnectUtils;

public class SuperMarketGoodsDetailActivity extends Activity {
	TextView goodsName;
	TextView goodsType;
	TextView goodsPrice;
	TextView goodsDescription;
	ImageView goodsPic;
	ImageView minus;
	ImageView plus;
	TextView goodsNumber;
	ImageView cart;
	/**
	 * Count shown in goodsNumber and written to the goodsNumber column; it is replaced by the
	 * stored value in initInitNumber.
	 */
	Integer accountNumber=0;
	CartGoodsItem cartGoodsItem;
	/**
	 * Reassigned and closed by each method that touches the cart, so it is never held open between
	 * calls.
	 */
	SQLiteDatabase db;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_detail);	
		// Without a network, initView is skipped, so no views are bound, no listeners are set and
		// the layout keeps its default content.
		boolean internetStatus = NetConnectUtils.checkNetConnection(getApplicationContext());
		// 如果未联网，弹出提示提醒用户连接网络
				if (!internetStatus) {
					Toast.makeText(getApplicationContext(), "网络未能链接", Toast.LENGTH_SHORT).show();
					Toast.makeText(getApplicationContext(), "请打开网络", Toast.LENGTH_SHORT).show();
				} 
				else {
					// 初始化view组件
					initView();
					//测试数据库的使用
					testSQL();
				}
	}
	private void initView() {
				Intent intentReceive=getIntent();
				Bundle bundleReceive=intentReceive.getExtras();
				// Every extra is read as a string; goodsId must be an integer string or the
				// parseInt below throws NumberFormatException.
				String goodsIdReceive=bundleReceive.getString("goodsId");
				String imagePathReceive=bundleReceive.getString("imagePath");
				String goodsNameReceive=bundleReceive.getString("goodsName");
				String goodsTypeReceive=bundleReceive.getString("goodsType");
				String goodsPriceReceive=bundleReceive.getString("goodsPrice");
				//保存取出来的数据到对象中去
				cartGoodsItem=new CartGoodsItem();
				cartGoodsItem.setId(Integer.parseInt(goodsIdReceive));
				cartGoodsItem.setName(goodsNameReceive);
				cartGoodsItem.setPicPath(imagePathReceive);
				cartGoodsItem.setPrice(goodsPriceReceive);
				cartGoodsItem.setType(goodsTypeReceive);
				// This number stays "0" until a button press rewrites it; the stored count goes
				// only into accountNumber.
				cartGoodsItem.setNumber("0");  //初始的个数是0
				//获得对应的组件view
				goodsPic=(ImageView) findViewById(R.id.goods_pic);
				// The shared loader is initialized with the default configuration before
				// displayImage runs, and the URL is a fixed prefix joined to the received picture
				// path.
				Image.imageLoader.init(ImageLoaderConfiguration.createDefault(this));
				Image.imageLoader.displayImage("http://shop.example/"+imagePathReceive, goodsPic, Image.options,new AnimateFirstDisplayListener(this));               	
				goodsName=(TextView) findViewById(R.id.goods_name);
				goodsType=(TextView) findViewById(R.id.goods_type);
				goodsPrice=(TextView) findViewById(R.id.goods_price);
				goodsDescription=(TextView) findViewById(R.id.goods_description);
				goodsName.setText(goodsNameReceive);
				goodsType.setText(goodsTypeReceive);		
				goodsPrice.setText(goodsPriceReceive);
				//获得点击数量控制组件
				minus=(ImageView) findViewById(R.id.goods_minus);
				goodsNumber=(TextView) findViewById(R.id.goods_number);
				plus=(ImageView) findViewById(R.id.goods_plus);
				cart=(ImageView) findViewById(R.id.shopping_img_cart);
				//初始化商品个数，同时更新组件显示个数信息
				initInitNumber();
				MyOnclickListener myOnclickListener=new MyOnclickListener();
				minus.setOnClickListener(myOnclickListener);
				plus.setOnClickListener(myOnclickListener);
	}
	private void initInitNumber() {
		System.out.println("###getApplicationContext():"+getApplicationContext());
		db=SQLiteDatabase.openOrCreateDatabase(getApplicationContext().getFilesDir().toString()+"/orderCart.db3", null);
		// Column index 5 is read as the stored count, matching how testSQL reads the same table.
		Cursor cursor=db.rawQuery("select *from orderCartItem where goodsId=?", new String[]{cartGoodsItem.getId()+""});
		// Only the first matching row is used; with no row the count is 0 and minus is hidden.
		if (cursor.moveToNext()) {
			goodsNumber.setText(cursor.getString(5)+"个");
			accountNumber=Integer.parseInt(cursor.getString(5));
			System.out.println("###数据库已添加个数");
		}
		else {
			//设置为不可见状态
			minus.setVisibility(View.GONE);
			accountNumber=0;
			goodsNumber.setText(accountNumber+"个");
			System.out.println("###数据库中还没有此商品信息");
		}
		cursor.close();
		db.close();
	}
	
	private class MyOnclickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.goods_minus:
				changeNumberMinus();
				//添加小球动画
				subAnimation(v);
				break;
			case R.id.goods_plus:
				changeNumberPlus();
				//添加小球动画
				addAnimation(v);
				break;				
			}

		}
		
	}
	private void changeNumberPlus() {
		// At 0 there is no row yet, so one is inserted with goodsNumber 1 before the update below.
		// From 0, the insert stores 1, accountNumber becomes 1 and the update writes "1". From 3,
		// there is no insert, accountNumber becomes 4 and the update writes "4".
		if (accountNumber==0) {
			//打开或者新建数据库
			this.db=SQLiteDatabase.openOrCreateDatabase(getApplicationContext().getFilesDir().toString()+"/orderCart.db3", null);
			String sqlUpdateOrder="insert into orderCartItem(goodsId,goodsName,goodsType,goodsPrice,goodsNumber,goodsPicPath) values(?,?,?,?,?,?)";
			cartGoodsItem.setNumber(accountNumber+"");
			db.execSQL(sqlUpdateOrder,new Object[]{cartGoodsItem.getId(),cartGoodsItem.getName(),cartGoodsItem.getType(),cartGoodsItem.getPrice(),1,cartGoodsItem.getPicPath()});
			db.close();
		}
		accountNumber++;
		goodsNumber.setText(accountNumber+"个");
		if (accountNumber>0) {
			minus.setVisibility(View.VISIBLE);
		}
		//打开或者新建数据库
		this.db=SQLiteDatabase.openOrCreateDatabase(getApplicationContext().getFilesDir().toString()+"/orderCart.db3", null);
		String sqlUpdateOrder="update orderCartItem set goodsNumber=? where goodsId=? ";
		cartGoodsItem.setNumber(accountNumber+"");
		db.execSQL(sqlUpdateOrder,new Object[]{cartGoodsItem.getNumber(),cartGoodsItem.getId()});
		db.close();
		// Sent only after the database is closed, with action RemoveListItemAction and a flags
		// extra of updatePrice, for any receiver registered for that action.
		Intent intentPlus=new Intent();
		intentPlus.setAction("RemoveListItemAction");
		intentPlus.putExtra("Remove_ListItem", "haha");
		Bundle bundlePlus=new Bundle();
		bundlePlus.putString("flags", "updatePrice");
		intentPlus.putExtras(bundlePlus);
		sendBroadcast(intentPlus);
	}

	private void changeNumberMinus() {
		// Minus is hidden whenever the count is 0 or less, so a press normally starts from at
		// least 1.
		accountNumber--;
		goodsNumber.setText(accountNumber+"个");
		if (accountNumber<=0) {
			minus.setVisibility(View.INVISIBLE);
		}
		//打开或者新建数据库
		this.db=SQLiteDatabase.openOrCreateDatabase(getApplicationContext().getFilesDir().toString()+"/orderCart.db3", null);
		String sqlUpdateOrder="update orderCartItem set goodsNumber=? where goodsId=? ";
		cartGoodsItem.setNumber(accountNumber+"");
		db.execSQL(sqlUpdateOrder,new Object[]{cartGoodsItem.getNumber(),cartGoodsItem.getId()});
		// The update runs first and the row is then deleted at 0. A row therefore exists only
		// while the count is positive, and the next plus takes the insert path again. Example: 1
		// becomes 0, the update writes "0", then the row is removed.
		if (accountNumber==0) {
			String sqlDelete="delete from orderCartItem where goodsId=?";
			db.execSQL(sqlDelete,new Object[]{cartGoodsItem.getId()});
		}
		db.close();
		Intent intentMiuns=new Intent();
		intentMiuns.setAction("RemoveListItemAction");
		intentMiuns.putExtra("Remove_ListItem", "haha");
		Bundle bundleMinus=new Bundle();
		bundleMinus.putString("flags", "updatePrice");
		intentMiuns.putExtras(bundleMinus);
		sendBroadcast(intentMiuns);
	}

	/**
	 * Both lookups use the same cart id, so the average leaves endLocation at the cart's window
	 * position. The cart position and the button position go to setAnim in the reverse order from
	 * addAnimation.
	 */
	private void subAnimation(View v) {
		//获得view在屏幕中的位置
		int[] startLocation=new int[2];
		v.getLocationInWindow(startLocation);
		
		//获得cart_img view在屏幕中的位置
		int[] endLocation=new int[2];
		int[] endLocationOther=new int[2];
		ImageView shopCart=(ImageView) findViewById(R.id.shopping_img_cart);
		ImageView shopCartOther=(ImageView) findViewById(R.id.shopping_img_cart);
		shopCart.getLocationInWindow(endLocation);
		shopCartOther.getLocationInWindow(endLocationOther);
		endLocation[0]=(endLocation[0]+endLocationOther[0])/2;
		endLocationOther[1]=(endLocation[1]+endLocationOther[1])/2;
		//获得球view
		ImageView ball=new ImageView(this);
		ball.setImageResource(R.drawable.sign);
		//获得操作实例
		ShopCartAnimation shopCartAnimation=ShopCartAnimation.getInstance(this);
		System.out.println("###endLocation:"+endLocation[0]+"  "+endLocation[1]);
		shopCartAnimation.setAnim(ball,endLocation, startLocation);
	}
	/**
	 * Same positions as subAnimation, but passed button first and cart second.
	 */
	private void addAnimation(View v) {
		//获得view在屏幕中的位置
		int[] startLocation=new int[2];
		v.getLocationInWindow(startLocation);
		
		//获得cart_img view在屏幕中的位置
		int[] endLocation=new int[2];
		int[] endLocationOther=new int[2];
		ImageView shopCart=(ImageView) findViewById(R.id.shopping_img_cart);
		ImageView shopCartOther=(ImageView) findViewById(R.id.shopping_img_cart);
		shopCart.getLocationInWindow(endLocation);
		shopCartOther.getLocationInWindow(endLocationOther);
		endLocation[0]=(endLocation[0]+endLocationOther[0])/2;
		endLocationOther[1]=(endLocation[1]+endLocationOther[1])/2;
		
		//获得球view
		ImageView ball=new ImageView(this);
		ball.setImageResource(R.drawable.sign);
		//获得操作实例
		ShopCartAnimation shopCartAnimation=ShopCartAnimation.getInstance(this);
		System.out.println("###endLocation:"+endLocation[0]+"  "+endLocation[1]);
		shopCartAnimation.setAnim(ball,startLocation, endLocation);
	}
	/**
	 * Reads every cart row, prints columns 0 to 6 and logs the sum of price at index 4 times count
	 * at index 5. Rows with price 2.5 × 2 and 1.0 × 3 give 8.0. A non-numeric value in either
	 * column makes the parse throw.
	 */
	private void testSQL() {
		Double sum=0.0;
		SQLiteDatabase db=SQLiteDatabase.openOrCreateDatabase(getApplicationContext().getFilesDir().toString()+"/orderCart.db3", null);
		Cursor cursor=db.rawQuery("select *from orderCartItem",null);
		while (cursor.moveToNext()) {
			System.out.println("###取出的数据参数0:"+cursor.getString(0));
			System.out.println("###取出的数据参数1:"+cursor.getString(1));
			System.out.println("###取出的数据参数2:"+cursor.getString(2));
			System.out.println("###取出的数据参数3:"+cursor.getString(3));
			System.out.println("###取出的数据参数4:"+cursor.getString(4));
			System.out.println("###取出的数据参数5:"+cursor.getString(5));
			System.out.println("###取出的数据参数6:"+cursor.getString(6));
			sum=sum+Double.parseDouble(cursor.getString(4))*Integer.parseInt(cursor.getString(5));
		}
		cursor.close();
		db.close();	
		System.out.println("#####合计共:"+sum+"元");
	}


	}
