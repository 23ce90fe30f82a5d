/*
 * Shows one product's details from the launching intent and lets the user change how many of it
 * are in a local SQLite cart. After a network check, it loads the image and the text fields, then
 * reads the product's current count from orderCart.db3. The plus and minus buttons insert, update
 * or delete the product's cart row, keep the shown count in step with it, and broadcast a request
 * to recompute the total. A ball animation then runs between the pressed button and the cart icon.
 */
package com.ixlerio.onetouchquicksend.activitys.supermarket;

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

public class GoodsDetailActivity extends Activity {
	TextView goodsName, goodsType, goodsPrice, goodsDescription;
	ImageView goodsPic, minus, plus,cart;
	TextView goodsNumber,goodsStore;
	/**
	 * Reused by each cart operation, which opens the database file, runs its statement and closes
	 * it again, so no connection stays open between clicks.
	 */
	SQLiteDatabase db;
	/**
	 * Built once in initView from the intent extras; its id keys every cart query, and its number
	 * is rewritten before each update.
	 */
	CartGoodsItem cartGoodsItem;
	/**
	 * Mirrors the count stored in this product's cart row, and is 0 when no row exists; the plus
	 * and minus handlers branch on it.
	 */
	Integer accountNumber=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_detail);
		// 1.判断网络连接是否正常
		if (!NetConnectUtils.checkNetConnection(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), "网络未能链接", Toast.LENGTH_SHORT)
					.show();
			Toast.makeText(getApplicationContext(), "请打开网络", Toast.LENGTH_SHORT)
					.show();

		} else {
			// 2.初始化程序
			initView();
			testSQL();
		}

	}

	private void initView() {
		// Every value arrives as a string extra; goodsId must parse as an integer, or
		// Integer.parseInt throws and the screen fails to start.
		String goodsIdReceive = getIntent().getExtras().getString("goodsId");
		String imagePathReceive = getIntent().getExtras().getString(
				"imagePath");
		String goodsNameReceive = getIntent().getExtras()
				.getString("goodsName");
		String goodsTypeReceive = getIntent().getExtras()
				.getString("goodsType");
		String goodsPriceReceive = getIntent().getExtras().getString(
				"goodsPrice");

		cartGoodsItem = new CartGoodsItem();
		cartGoodsItem.setId(Integer.parseInt(goodsIdReceive));
		cartGoodsItem.setName(goodsNameReceive);
		cartGoodsItem.setPicPath(imagePathReceive);
		cartGoodsItem.setPrice(goodsPriceReceive);
		cartGoodsItem.setType(goodsTypeReceive);
		cartGoodsItem.setNumber("0");

		goodsPic = (ImageView) findViewById(R.id.goods_pic);
		Image.imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		Image.imageLoader.displayImage("http://shop.example/"
				+ imagePathReceive, goodsPic, Image.options,
				new AnimateFirstDisplayListener(this));
		goodsName = (TextView) findViewById(R.id.goods_name);
		goodsType = (TextView) findViewById(R.id.goods_type);
		goodsPrice = (TextView) findViewById(R.id.goods_price);
		goodsDescription = (TextView) findViewById(R.id.goods_description);
		goodsName.setText(goodsNameReceive);
		goodsType.setText(goodsTypeReceive);
		goodsPrice.setText(goodsPriceReceive);
		minus = (ImageView) findViewById(R.id.goods_minus);
		goodsNumber = (TextView) findViewById(R.id.goods_number);
		plus = (ImageView) findViewById(R.id.goods_plus);
		cart=(ImageView) findViewById(R.id.shopping_img_cart);
		
		// Must run after minus and goodsNumber are looked up, because it sets their visibility and
		// text from the database.
		initInitNumber();
		//给数量添加，减少按钮，添加一个事件监听器
		MyOnclickListener myOnclickListener=new MyOnclickListener();
		minus.setOnClickListener(myOnclickListener);
		plus.setOnClickListener(myOnclickListener);
	}
	
	//初始化显示的数字
	private void initInitNumber(){
	    	
		System.out.println("###getApplicationContext():"+getApplicationContext());
		db=SQLiteDatabase.openOrCreateDatabase(getApplicationContext().getFilesDir().toString()+"/orderCart.db3", null);
		Cursor cursor = db.rawQuery("select *from orderCartItem where goodsId=?",
				new String[] { "" + cartGoodsItem.getId() });
		// The count is read from result column 5, the same column testSQL multiplies by the price.
		if (cursor.moveToNext()) {
			goodsNumber.setText(cursor.getString(5) + "个");
			accountNumber=Integer.parseInt(cursor.getString(5));
			System.out.println("###数据库已添加个数");
		}else{
			// With no row, the count is 0 and minus is hidden, so the first press can only be
			// plus.
			minus.setVisibility(View.GONE);
			accountNumber = 0;
			goodsNumber.setText(accountNumber + "个");
			System.out.println("###数据库中还没有此商品信息");
		}
		cursor.close();
		db.close();
	}

	// 加号点击：增加商品数量，更新数据库并通知收银单改变
	private void changeNumberPlus() {
		//第一次添加，先插入一条数据
		if(accountNumber==0){
			db=SQLiteDatabase.openOrCreateDatabase(getApplicationContext().getFilesDir().toString()+"/orderCart.db3", null);
			String sqlUpdateOrder = "insert into orderCartItem(goodsId,goodsName,goodsType,goodsPrice,goodsNumber,goodsPicPath) values(?,?,?,?,?,?)";
			cartGoodsItem.setNumber("" + accountNumber);
			db.execSQL(
					sqlUpdateOrder,
					new Object[] { cartGoodsItem.getId(),
							cartGoodsItem.getName(), cartGoodsItem.getType(),
							cartGoodsItem.getPrice(), 1,
							cartGoodsItem.getPicPath() });
			db.close();
		}
		accountNumber = accountNumber + 1;
		goodsNumber.setText(accountNumber + "个");
		if(accountNumber>0){
			minus.setVisibility(View.VISIBLE);
		}		
		db = SQLiteDatabase.openOrCreateDatabase(
				getApplicationContext().getFilesDir().toString()+"/orderCart.db3", null);
		String sqlUpdateOrder = "update orderCartItem set goodsNumber=? where goodsId=? ";
		cartGoodsItem.setNumber("" + accountNumber);
		db.execSQL(
				sqlUpdateOrder,
				new Object[] { cartGoodsItem.getNumber(),
						cartGoodsItem.getId() });
		db.close();
		// 1.隐式“意图传递”更新总价
		Intent intentPlus = new Intent();
		intentPlus.setAction("RemoveListItemAction");
		intentPlus.putExtra("Remove_ListItem", "haha");
		Bundle bundlePlus = new Bundle();
		bundlePlus.putString("flags", "updatePrice");
		intentPlus.putExtras(bundlePlus);
		sendBroadcast(intentPlus);
	}

	// 在减号点击事件中，数据库中对应商品的数量要减少，减到0时删除该商品
	private void changeNumberMinus() {
		accountNumber = accountNumber - 1;
		goodsNumber.setText(accountNumber + "个");
		// Hiding minus at 0 keeps the count from going negative, since only a visible button can
		// be clicked.
		if (accountNumber <= 0) {
			minus.setVisibility(View.INVISIBLE);
		}
		db=SQLiteDatabase.openOrCreateDatabase(getApplicationContext().getFilesDir().toString()+"/orderCart.db3", null);		
		String sqlUpdateOrder = "update orderCartItem set goodsNumber=? where goodsId=? ";
		cartGoodsItem.setNumber("" + accountNumber);
		db.execSQL(
				sqlUpdateOrder,
				new Object[] { cartGoodsItem.getNumber(),
						cartGoodsItem.getId() });
		// A row with count 0 is removed, so a later plus press takes the insert branch again.
		// Going from 1 to 0, the update writes 0 and then the delete removes the row.
		if (accountNumber == 0) {
			String sqlDelete = "delete from orderCartItem where goodsId=?";
			db.execSQL(sqlDelete, new Object[] { cartGoodsItem.getId() });
		}
		db.close();
		// 1.隐式“意图传递”更新总价
		Intent intentMiuns = new Intent();
		intentMiuns.setAction("RemoveListItemAction");
		intentMiuns.putExtra("Remove_ListItem", "haha");
		Bundle bundleMinus = new Bundle();
		bundleMinus.putString("flags", "updatePrice");
		intentMiuns.putExtras(bundleMinus);
		sendBroadcast(intentMiuns);
	}

	// 监听器事件构建
	private class MyOnclickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The count and database change first, and then the animation plays for the button
			// that was pressed.
			switch (v.getId()) {
			case R.id.goods_minus:// 点击减号，改变商品数量并更新数据库
				changeNumberMinus();
				subAnimation(v);
				break;
			case R.id.goods_plus:
				changeNumberPlus();
				addAnimation(v);
				break;
			}
		}
	}

	// 减的时候产生“小球”动画
	private void subAnimation(View v) {
		// 按钮动画位置
		int startLocation[] = new int[2];
		v.getLocationInWindow(startLocation);
		// 购物车位置
		int endLocation[] = new int[2];
		int endLocationOther[] = new int[2];
		ImageView shopCart = (ImageView) findViewById(R.id.shopping_img_cart);
		// Both lookups use the same id, so the averaged x below equals the cart icon's own x.
		ImageView shopCartOther = (ImageView) findViewById(R.id.shopping_img_cart);
		shopCart.getLocationInWindow(endLocation);
		shopCartOther.getLocationInWindow(endLocationOther);
		endLocation[0] = (endLocation[0] + endLocationOther[0]) / 2;
		endLocationOther[1] = (endLocation[1] + endLocationOther[1]) / 2;
		// 动画从购物车的位置飞回“减”按钮的位置
		ImageView ball = new ImageView(this);// 动画的图片是一个小球（R.drawable.sign）
		ball.setImageResource(R.drawable.sign);// 设置小球的图片
		ShopCartAnimation shopCartAnimation = ShopCartAnimation
				.getInstance(this);
		System.out.println("###endLocation:" + endLocation[0] + "  "
				+ endLocation[1]);
		// The cart position is passed as the start and the button as the end, so the ball flies
		// back from the cart, the reverse of addAnimation.
		shopCartAnimation.setAnim(ball, endLocation, startLocation);// 开始执行动画

	}

	// 加的时候产生“小球”动画
	private void addAnimation(View v) {
		// 按钮动画位置
		int startLocation[] = new int[2];
		v.getLocationInWindow(startLocation);
		// 终点
		int endLocation0[] = new int[2];
		int endLocation00[] = new int[2];
		ImageView shopCart0 = (ImageView) findViewById(R.id.shopping_img_cart);
		ImageView shopCart00 = (ImageView) findViewById(R.id.shopping_img_cart);
		// startLocation=new int[] {x, y} startLocation是动画的起始位置，也就是“加”按钮的位置
		shopCart0.getLocationInWindow(endLocation0);
		shopCart00.getLocationInWindow(endLocation00);
		endLocation0[0] = (endLocation0[0] + endLocation00[0]) / 2;
		endLocation00[1] = (endLocation0[1] + endLocation00[1]) / 2;
		// endLocation是动画的结束位置，也就是购物车的位置
		ImageView ball = new ImageView(this);// 动画的图片是一个小球（R.drawable.sign）
		ball.setImageResource(R.drawable.sign);// 设置小球的图片
		ShopCartAnimation shopCartAnimation = ShopCartAnimation
				.getInstance(this);
		System.out.println("###endLocation:" + endLocation0[0] + "  "
				+ endLocation0[1]);
		// The ball starts at the plus button and ends at the cart icon's window position.
		shopCartAnimation.setAnim(ball, startLocation, endLocation0);// 开始执行动画

	}
	// 测试数据库SQLite
		private void testSQL() {
			// Walks every cart row, logs columns 0 to 6, and adds up price (column 4) times count
			// (column 5). With no rows the total stays 0.0; for price "2.5" and count "3" it adds
			// 7.5. A value that fails to parse throws out of the loop.
			Double sum = 0.00;
			SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(getApplicationContext().getFilesDir().toString()+"/orderCart.db3", null);
			Cursor cursor = db.rawQuery("select *from orderCartItem", null);
			while (cursor.moveToNext()) {
				System.out.println("###取出的数据参数0:" + cursor.getString(0));
				System.out.println("###取出的数据参数1:" + cursor.getString(1));
				System.out.println("###取出的数据参数2:" + cursor.getString(2));
				System.out.println("###取出的数据参数3:" + cursor.getString(3));
				System.out.println("###取出的数据参数4:" + cursor.getString(4));
				System.out.println("###取出的数据参数5:" + cursor.getString(5));
				System.out.println("###取出的数据参数6:" + cursor.getString(6));
				sum = sum + Double.parseDouble(cursor.getString(4))
						* Integer.parseInt(cursor.getString(5));
			}

			cursor.close();
			db.close();
			System.out.println("#####合计共:" + sum + "元");
		}

}
