/*
 * Shows one goods item passed in through intent extras and lets the user change how many of it are
 * in the cart. The cart is the orderCartItem table of orderCart.db3 under the app's files
 * directory. initView fills the views and calls initInitNumber to read the stored quantity into
 * accountNumber. The plus and minus buttons then insert, update or delete that row, broadcast
 * "RemoveListItemAction" with flags=updatePrice, and animate a ball between the button and the
 * cart icon. Each database step opens and closes its own connection, and testSQL only logs the
 * table and its price-times-quantity total.
 */
package com.ixlerio.onetouchquicksend.activitys.home.homegoodsdetail;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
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

public class HomeGoodsDetailActivity extends Activity {

	ImageView goodsPic;

	TextView goodsName;
	TextView goodsType;
	TextView goodsPrice;
	TextView goodsDescription;
	CartGoodsItem cartGoodsItem;

	/**
	 * Mirrors the row's quantity; 0 means no row exists for this goods id, which changeNumberPlus
	 * relies on to choose between insert and update.
	 */
	Integer accountNumber=0;
	ImageView minus;
	TextView goodsNumber;
	ImageView plus;
	ImageView cart;

	/**
	 * Shared handle reassigned by each method that opens the database; each of them closes it
	 * before returning.
	 */
	SQLiteDatabase db;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_detail);
		boolean hasConnected=NetConnectUtils.checkNetConnection(getApplicationContext());
		if(!hasConnected){
			Toast.makeText(getApplicationContext(), "网络未能链接", Toast.LENGTH_SHORT).show();
			Toast.makeText(getApplicationContext(), "请打开网络", Toast.LENGTH_SHORT).show();
		}
		else{
			initView();
			testSQL();
		}
		
	}


	private void initView() {
		
		// Every extra is required: getExtras() must be non-null and goodsId must parse as an int,
		// or opening the screen throws.
		String goodsIdReceive=getIntent().getExtras().getString("goodsId");
		String imagePathReceive=getIntent().getExtras().getString("imagePath");
		String goodsNameReceive=getIntent().getExtras().getString("goodsName");
		String goodsTypeReceive=getIntent().getExtras().getString("goodsType");
		String goodsPriceReceive=getIntent().getExtras().getString("goodsPrice");
		
		cartGoodsItem=new CartGoodsItem();
		cartGoodsItem.setId(Integer.parseInt(goodsIdReceive));
		cartGoodsItem.setName(goodsNameReceive);
		cartGoodsItem.setPicPath(imagePathReceive);
		cartGoodsItem.setPrice(goodsPriceReceive);
		cartGoodsItem.setType(goodsTypeReceive);
		// Only a starting value; initInitNumber reads the real quantity from the database and the
		// click handlers overwrite it.
		cartGoodsItem.setNumber("0");
		
		goodsPic=(ImageView)findViewById(R.id.goods_pic);
		
		
		Image.imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		// The image extra is a path relative to the shop host, so it is appended to the host URL.
		Image.imageLoader.displayImage("http://shop.example/"+imagePathReceive, goodsPic,Image.options,new AnimateFirstDisplayListener(this));
		
		
		goodsName=(TextView)findViewById(R.id.goods_name);
		goodsType=(TextView)findViewById(R.id.goods_type);
		goodsPrice=(TextView)findViewById(R.id.goods_price);
		goodsDescription=(TextView)findViewById(R.id.goods_description);
		
		goodsName.setText(goodsNameReceive);
		goodsType.setText(goodsTypeReceive);
		goodsPrice.setText(goodsPriceReceive);
		
		
		minus=(ImageView)findViewById(R.id.goods_minus);
		goodsNumber=(TextView)findViewById(R.id.goods_number);
		plus=(ImageView)findViewById(R.id.goods_plus);
		
		cart=(ImageView)findViewById(R.id.shopping_img_cart);
		initInitNumber();//初始化显示商品的个数

		MyOnclickListener myOnclickListener=new MyOnclickListener();
		minus.setOnClickListener(myOnclickListener);
		plus.setOnClickListener(myOnclickListener);
	}
	private void initInitNumber() {
		System.out.println("###getApplicationContext():"+getApplicationContext());
		db=SQLiteDatabase.openOrCreateDatabase(getApplicationContext().getFilesDir().toString()+"/orderCart.db3", null);
		// The goods id is bound as a string parameter, and only the first matching row is read.
		Cursor cursor=db.rawQuery("select *from orderCartItem where goodsId=?", new String[]{cartGoodsItem.getId()+""});
		if(cursor.moveToNext()){
			// Column index 5 is read as the quantity, e.g. "3" shows 3个 and sets accountNumber to
			// 3; a non-numeric value makes parseInt throw.
			goodsNumber.setText(cursor.getString(5)+"个");
			accountNumber=Integer.parseInt(cursor.getString(5));
			System.out.println("###数据库已添加个数");
		}
		else{
			// With no row the minus button is GONE, which keeps the count from going below zero
			// until plus is pressed.
			minus.setVisibility(View.GONE);
			accountNumber=0;
			goodsNumber.setText(accountNumber+"个");
			System.out.println("###数据库中还没有此商品信息");
		}
		cursor.close();
		db.close();
	}
	private class MyOnclickListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.goods_minus:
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
	/**
	 * Lowers the count by one, writes it to the row, and removes the row at zero; e.g. from 1 the
	 * update writes "0", then the delete drops the row, so the next plus press inserts again.
	 */
	private void changeNumberMinus() {

		accountNumber--;
		goodsNumber.setText(accountNumber+"个");
		// Hiding minus at zero means this method is not reached again until plus has raised the
		// count.
		if(accountNumber<=0)
			minus.setVisibility(View.INVISIBLE);
		//更新数据库
		db=SQLiteDatabase.openOrCreateDatabase(getApplicationContext().getFilesDir().toString()+"/orderCart.db3", null);
		String sqlUpdateOrder="update orderCartItem set goodsNumber=? where goodsId=? ";
		cartGoodsItem.setNumber(""+accountNumber);
		db.execSQL(sqlUpdateOrder, new Object[]{cartGoodsItem.getNumber(),cartGoodsItem.getId()});
		
		if(accountNumber==0){
		String sqlDelete="delete from orderCartItem where goodsId=?";
		db.execSQL(sqlDelete, new Object[]{cartGoodsItem.getId()});
		}
		db.close();
    	
		//发送个广播过去，通知数目已更新
		Intent intentMiuns=new Intent();
		// Sent after every change so receivers of "RemoveListItemAction" learn the quantity
		// changed; the flags extra carries "updatePrice".
		intentMiuns.setAction("RemoveListItemAction");
		intentMiuns.putExtra("Remove_ListItem", "haha");
		Bundle bundleMinus=new Bundle();
		bundleMinus.putString("flags", "updatePrice");
		intentMiuns.putExtras(bundleMinus);
		sendBroadcast(intentMiuns);
	}
	/**
	 * From zero, the row is first inserted with goodsNumber 1, then the increment and update below
	 * write 1 again; from any higher count only the update runs, e.g. 2 becomes 3 and "3" is
	 * written.
	 */
	private void changeNumberPlus() {
		if(accountNumber==0){
			//第一次点击加号时，把购物信息存入数据库中
			db=SQLiteDatabase.openOrCreateDatabase(getApplicationContext().getFilesDir().toString()+"/orderCart.db3", null);
			String sqlUpdateOrder="insert into orderCartItem(goodsId,goodsName,goodsType,goodsPrice,goodsNumber,goodsPicPath) values(?,?,?,?,?,?)";
			cartGoodsItem.setNumber(""+accountNumber);
			db.execSQL(sqlUpdateOrder, new Object[]{cartGoodsItem.getId(),cartGoodsItem.getName(),cartGoodsItem.getType(),cartGoodsItem.getPrice(),1,cartGoodsItem.getPicPath()});
			db.close();
			
		}
		accountNumber++;
		goodsNumber.setText(accountNumber+"个");
		//数目大于等于1时显示减号
		if(accountNumber>0)
			minus.setVisibility(View.VISIBLE);
		//更新数据库
		db=SQLiteDatabase.openOrCreateDatabase(getApplicationContext().getFilesDir().toString()+"/orderCart.db3", null);
		String sqlUpdateOrder="update orderCartItem set goodsNumber=? where goodsId=? ";
		cartGoodsItem.setNumber(""+accountNumber);
		db.execSQL(sqlUpdateOrder, new Object[]{cartGoodsItem.getNumber(),cartGoodsItem.getId()});
		db.close();
		
		//发送个广播过去，通知数目已更新
		Intent intentPlus=new Intent();
		intentPlus.setAction("RemoveListItemAction");
		intentPlus.putExtra("Remove_ListItem", "haha");
		Bundle bundlePlus=new Bundle();
		bundlePlus.putString("flags", "updatePrice");
		intentPlus.putExtras(bundlePlus);
		sendBroadcast(intentPlus);
	}
	private void subAnimation(View v) {
		// 获取点击按钮的位置
		int[] startLocation=new int[2];
		v.getLocationInWindow(startLocation);

		// 获取购物车的位置
		int[] endLocation=new int[2];
		int[] endLocationCopy=new int[2];
		ImageView	shopCart=(ImageView)findViewById(R.id.shopping_img_cart);
		ImageView	shopCartCopy=(ImageView)findViewById(R.id.shopping_img_cart);
		shopCart.getLocationInWindow(endLocation);
		shopCartCopy.getLocationInWindow(endLocationCopy);
		// Both readings come from the same view, so the average is that view's own x, e.g.
		// (300+300)/2 = 300; endLocation keeps its own y.
		endLocation[0]=(endLocation[0]+endLocationCopy[0])/2;
		endLocationCopy[1]=(endLocation[1]+endLocationCopy[1])/2;
		// 产生一个小球来实现动画
		ImageView ball = new ImageView(this);
		ball.setImageResource(R.drawable.sign);
		ShopCartAnimation	shopCartAnimation=	ShopCartAnimation.getInstance(this);
		System.out.println("###endLocation:"+endLocation[0]+"  "+endLocation[1]);
		// The points are passed in the reverse order of addAnimation, so the ball travels between
		// the same two points the other way.
		shopCartAnimation.setAnim(ball, endLocation, startLocation);
	}
	private void addAnimation(View v){
		// 获取点击按钮的位置
		int[] startLocation=new int[2];
		v.getLocationInWindow(startLocation);

		// 获取购物车的位置
		int[] endLocation=new int[2];
		int[] endLocationCopy=new int[2];
		ImageView	shopCart=(ImageView)findViewById(R.id.shopping_img_cart);
		ImageView	shopCartCopy=(ImageView)findViewById(R.id.shopping_img_cart);
		shopCart.getLocationInWindow(endLocation);
		shopCartCopy.getLocationInWindow(endLocationCopy);
		endLocation[0]=(endLocation[0]+endLocationCopy[0])/2;
		endLocationCopy[1]=(endLocation[1]+endLocationCopy[1])/2;
		// 产生一个小球来实现动画
		ImageView ball = new ImageView(this);
		ball.setImageResource(R.drawable.sign);
		ShopCartAnimation	shopCartAnimation=	ShopCartAnimation.getInstance(this);
		System.out.println("###endLocation:"+endLocation[0]+"  "+endLocation[1]);
		// Here the pressed button's position goes first and the cart icon's second.
		shopCartAnimation.setAnim(ball, startLocation, endLocation);
		
	}
	/**
	 * Sums price times quantity across all rows, reading column 4 as price and 5 as quantity; e.g.
	 * rows of 2.5×2 and 4×1 log 9.0元, and a value that does not parse stops the loop with an
	 * exception.
	 */
	private void testSQL(){
		Double sum=0.0;
		// This local db shadows the field, so the connection is separate from the one the other
		// methods reassign.
		SQLiteDatabase db=SQLiteDatabase.openOrCreateDatabase(getApplicationContext().getFilesDir().toString()+"/orderCart.db3", null);
		Cursor cursor=db.rawQuery("select *from orderCartItem", null);
		while(cursor.moveToNext()){
				System.out.println("###取出的数据参数0:"+cursor.getString(0));
				System.out.println("###取出的数据参数1:"+cursor.getString(1));
				System.out.println("###取出的数据参数2:"+cursor.getString(2));
				System.out.println("###取出的数据参数3:"+cursor.getString(3));
				System.out.println("###取出的数据参数4:"+cursor.getString(4));
				System.out.println("###取出的数据参数5:"+cursor.getString(5));
				System.out.println("###取出的数据参数6:"+cursor.getString(6));
				sum+=Double.parseDouble(cursor.getString(4))*Integer.parseInt(cursor.getString(5));
		}
		cursor.close();
		db.close();
		System.out.println("#####合计共:"+sum+"元");
	}
}
