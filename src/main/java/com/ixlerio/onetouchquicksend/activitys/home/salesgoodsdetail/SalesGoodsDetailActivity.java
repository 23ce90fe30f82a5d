/*
 * Shows one goods item passed in through Intent extras and lets the user change how many of it sit
 * in a cart kept in the SQLite file orderCart.db3 under the app's files directory. onCreate builds
 * the screen only when a network connection is found; initView fills a CartGoodsItem and the
 * views, then loads the stored count from table orderCartItem. Each plus or minus click changes
 * accountNumber, writes it to the row for this goodsId (inserting the row on the first add,
 * deleting it when the count reaches zero), broadcasts a price update and plays a ball animation
 * between the button and the cart icon. Every database step opens and closes its own connection,
 * so the in-memory count and the stored row must be kept in step.
 */
package com.ixlerio.onetouchquicksend.activitys.home.salesgoodsdetail;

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

public class SalesGoodsDetailActivity extends Activity {

	TextView goodsName, goodsType, goodsPrice, goodsDescription,goodsStore;
	ImageView goodsPic;
	ImageView minus, plus, cart;
	TextView goodsNumber;
	// 商品数量
	Integer accountNumber = 0;
	/**
	 * Holds the values bound into the insert and update statements; its id is the key for every
	 * query.
	 */
	CartGoodsItem cartGoodsItem;
	// db实例化（数据库）
	SQLiteDatabase db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_detail);
		//如果无网络则直接弹出Toast
		if (!NetConnectUtils.checkNetConnection(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), "网络未能链接", Toast.LENGTH_SHORT)
					.show();
			Toast.makeText(getApplicationContext(), "请打开网络", Toast.LENGTH_SHORT)
					.show();
		} else {
			initView();
			testSQL();
		}
	}

	private void initView() {

		String goodsIdReceive = getIntent().getExtras().getString("goodsId");
		String imagePathReceive = getIntent().getExtras().getString("imagePath");
		String goodsNameReceive = getIntent().getExtras().getString("goodsName");
		String goodsTypeReceive = getIntent().getExtras().getString("goodsType");
		String goodsPriceReceive = getIntent().getExtras().getString("goodsPrice");
		
		// All five extras are read as Strings, and goodsId must parse as an integer or parseInt
		// throws NumberFormatException.
		cartGoodsItem = new CartGoodsItem();
		cartGoodsItem.setId(Integer.parseInt(goodsIdReceive));
		cartGoodsItem.setName(goodsNameReceive);
		cartGoodsItem.setPicPath(imagePathReceive);
		cartGoodsItem.setPrice(goodsPriceReceive);
		cartGoodsItem.setType(goodsTypeReceive);
		// Starts at "0"; the real count is read from the database by initInitNumber and written
		// back on each click.
		cartGoodsItem.setNumber("0");

		goodsPic = (ImageView) findViewById(R.id.goods_pic);
		// The shared loader is initialised with a default configuration before it displays
		// anything.
		Image.imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		// The received image path is appended to a fixed base URL.
		Image.imageLoader.displayImage("http://shop.example/" + imagePathReceive, goodsPic, Image.options,new AnimateFirstDisplayListener(this));

		goodsName = (TextView) findViewById(R.id.goods_name);
		goodsType = (TextView) findViewById(R.id.goods_type);
		goodsPrice = (TextView) findViewById(R.id.goods_price);
		goodsDescription = (TextView) findViewById(R.id.goods_description);

		goodsName.setText(goodsNameReceive);
		goodsType.setText(goodsTypeReceive);
		goodsPrice.setText(goodsPriceReceive);

		minus = (ImageView) findViewById(R.id.goods_minus);
		// goodsNumber默认为0
		goodsNumber = (TextView) findViewById(R.id.goods_number);
		plus = (ImageView) findViewById(R.id.goods_plus);

		cart = (ImageView) findViewById(R.id.shopping_img_cart);
		//初始化数据库表中的数据到页面中
		initInitNumber();
		MyOnclickListener myOnclickListener = new MyOnclickListener();
		minus.setOnClickListener(myOnclickListener);
		// Only minus and plus get the listener; the cart icon serves as the animation target.
		plus.setOnClickListener(myOnclickListener);
	}

	/**
	 * 初始化数据库中的数量
	 */
	private void initInitNumber() {
		System.out.println("###getApplicationContext():"+getApplicationContext());
		db = SQLiteDatabase.openOrCreateDatabase(getApplicationContext().getFilesDir()
				.toString() + "/orderCart.db3", null);
		// The numeric id is turned into a String so it can be bound to the placeholder.
		Cursor cursor = db.rawQuery("select *from orderCartItem where goodsId=?",new String[]{cartGoodsItem.getId()+""});
		// Only the first matching row is used; column 5 holds the stored count, so "3" shows "3个"
		// and sets accountNumber to 3.
		if (cursor.moveToNext()) {
			goodsNumber.setText(cursor.getString(5)+"个");
			accountNumber=Integer.parseInt(cursor.getString(5));
			System.out.println("###数据库已添加个数");
		}else{		
			// No row yet, so minus is hidden and the count cannot be lowered below zero.
			minus.setVisibility(View.GONE);
			accountNumber = 0;
			goodsNumber.setText(accountNumber+"个");
			System.out.println("###数据库中还没有此商品信息");
		}
		cursor.close();
		db.close();
	}

	//数量加
	private void changeNumberPlus() {

		// On the first add the row is inserted with the literal count 1; the update below then
		// writes the incremented value, so 0 becomes an inserted row, accountNumber 1 and a stored
		// "1".
		if (accountNumber == 0) {
			db = SQLiteDatabase.openOrCreateDatabase(getApplicationContext()
					.getFilesDir().toString() + "/orderCart.db3", null);
			String sqlUpdateOrder = "insert into orderCartItem(goodsId,goodsName,goodsType,goodsPrice,goodsNumber,goodsPicPath) values(?,?,?,?,?,?)";
			
			cartGoodsItem.setNumber(""+accountNumber);
			
			db.execSQL(sqlUpdateOrder, new Object[] { cartGoodsItem.getId(),
					cartGoodsItem.getName(),cartGoodsItem.getType(), 
					cartGoodsItem.getPrice(),1,cartGoodsItem.getPicPath() });
		
			db.close();
		}
		accountNumber++;
		goodsNumber.setText(accountNumber+"个");
		if (accountNumber>0) {
			// Shows minus again, since there is now something to remove.
			minus.setVisibility(View.VISIBLE);
		}

		db = SQLiteDatabase.openOrCreateDatabase(getApplicationContext()
				.getFilesDir().toString() + "/orderCart.db3", null);
		String sqlUpdateOrder = "update orderCartItem set goodsNumber=? where goodsId=? ";
		
		cartGoodsItem.setNumber(""+accountNumber);
		
		db.execSQL(sqlUpdateOrder, new Object[] { cartGoodsItem.getNumber(),cartGoodsItem.getId() });

		db.close();
		
		// Tells any receiver registered for this action to recompute prices; the same intent is
		// sent after a decrease.
		Intent intentPlus=new Intent();
		intentPlus.setAction("RemoveListItemAction");
		intentPlus.putExtra("Remove_ListItem", "haha");
		Bundle bundlePlus=new Bundle();
		bundlePlus.putString("flags", "updatePrice");
		intentPlus.putExtras(bundlePlus);
		sendBroadcast(intentPlus);
		
	}
   //数量减少
	private void changeNumberMinus() {

		accountNumber--;
		goodsNumber.setText(accountNumber+"个");
		if (accountNumber<=0) {
			// INVISIBLE keeps the button's layout space, while initInitNumber uses GONE.
			minus.setVisibility(View.INVISIBLE);
		}		
		db = SQLiteDatabase.openOrCreateDatabase(getApplicationContext()
				.getFilesDir().toString() + "/orderCart.db3", null);
		String sqlUpdateOrder = "update orderCartItem set goodsNumber=? where goodsId=? ";
				
		cartGoodsItem.setNumber(""+accountNumber);
		
		db.execSQL(sqlUpdateOrder, new Object[] { cartGoodsItem.getNumber(),cartGoodsItem.getId() });	
		//如果数量改为0，则删除数据库中此商品信息
		if (accountNumber==0) {
			String sqlDelete="delete from orderCartItem where goodsId=?";
			db.execSQL(sqlDelete, new Object[]{cartGoodsItem.getId()});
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
	
	private class MyOnclickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The database change runs before the animation for both buttons.
			switch (v.getId()) {
			case R.id.goods_minus:
				changeNumberMinus();
				subAnimation(v);
				break;
			case R.id.goods_plus:
				changeNumberPlus();
				addAnimation(v);
				break;
			default:
				break;
			}
		}
	}
	//购物车减少动画
	private void subAnimation(View v) {
		// 取得当前点击的view在整个屏幕上的位置
		int[] startLocation = new int[2];
		// Window coordinates of the pressed button, used as the start point.
		v.getLocationInWindow(startLocation);
		// 得到最终的位置
		int[] endLocation = new int[2];
		int[] endLocationAlt = new int[2];
		ImageView firstCartView = (ImageView) findViewById(R.id.shopping_img_cart);
		ImageView secondCartView = (ImageView) findViewById(R.id.shopping_img_cart);
		firstCartView.getLocationInWindow(endLocation);
		secondCartView.getLocationInWindow(endLocationAlt);
		// Both lookups return the same cart icon, so this average equals its own x position.
		endLocation[0] = (endLocation[0] + endLocationAlt[0]) / 2;
		endLocationAlt[1] = (endLocation[1] + endLocationAlt[1]) / 2;
		ImageView ball = new ImageView(this);
		ball.setImageResource(R.drawable.sign);// 设置小球的图片
		ShopCartAnimation shopCartAnimation = ShopCartAnimation.getInstance(this);
		System.out.println("###endLocation:" + endLocation[0] + "  "
				+ endLocation[1]);
		// Start and end are swapped compared with addAnimation, so the ball flies from the cart
		// back to the button.
		shopCartAnimation.setAnim(ball, endLocation, startLocation);// 开始执行动画

	}
	//购物车增多动画
	private void addAnimation(View v) {

		// 取得当前点击的view在整个屏幕上的位置
		int[] startLocation = new int[2];
		v.getLocationInWindow(startLocation);
		// 得到最终的位置
		int[] endLocation = new int[2];
		int[] endLocationAlt = new int[2];
		ImageView firstCartView = (ImageView) findViewById(R.id.shopping_img_cart);
		ImageView secondCartView = (ImageView) findViewById(R.id.shopping_img_cart);
		firstCartView.getLocationInWindow(endLocation);
		secondCartView.getLocationInWindow(endLocationAlt);
		endLocation[0] = (endLocation[0] + endLocationAlt[0]) / 2;
		endLocationAlt[1] = (endLocation[1] + endLocationAlt[1]) / 2;
		ImageView ball = new ImageView(this);
		ball.setImageResource(R.drawable.sign);// 设置小球的图片
		ShopCartAnimation shopCartAnimation = ShopCartAnimation.getInstance(this);
		System.out.println("###endLocation:" + endLocation[0] + "  "
				+ endLocation[1]);
		// The ball flies from the pressed button to the cart icon.
		shopCartAnimation.setAnim(ball, startLocation, endLocation);// 开始执行动画

	}

	/**
	 * Totals the whole cart and prints each row and the sum to standard output; nothing is shown
	 * on screen.
	 */
	private void testSQL() {
		Double sum=0.0;
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(getApplicationContext()
				.getFilesDir().toString() + "/orderCart.db3", null);
		  Cursor cursor = db.rawQuery("select *from orderCartItem",null);
	      while(cursor.moveToNext()){
	    	  System.out.println("###取出的数据参数0:"+cursor.getString(0));
	    	  System.out.println("###取出的数据参数1:"+cursor.getString(1));
	    	  System.out.println("###取出的数据参数2:"+cursor.getString(2));
	    	  System.out.println("###取出的数据参数3:"+cursor.getString(3));
	    	  System.out.println("###取出的数据参数4:"+cursor.getString(4));
	    	  System.out.println("###取出的数据参数5:"+cursor.getString(5));
	    	  System.out.println("###取出的数据参数6:"+cursor.getString(6));
	    	  // Adds price (column 4) times count (column 5); a price of "2.5" with a count of "4"
	    	  // adds 10.0, and a value that does not parse throws.
	    	  sum=sum+(Double.parseDouble(cursor.getString(4))*Integer.parseInt(cursor.getString(5)));
	      }
		 cursor.close();
		db.close();
		System.out.println("#####合计共:"+sum+"元");
	}
}
