/*
 * Binds a list of Goods into grid cells showing image, name, type, price and a purchase count, and
 * keeps that count in step with the orderCartItem table in orderCart.db3 under the app's files
 * directory. getView reads the stored count through OrderCartTool, sizes the picture from the
 * first measured cell and shares that size, and attaches listeners. Tapping the picture opens
 * HomeGoodsDetailActivity. Plus and minus run MyOnClickListener, which parses the shown count,
 * writes the new count to the table, plays a ShopCartAnimation and records the count TextView in
 * MainActivity's textNumberGoodsChangeMap. The context must be a MainActivity, because the
 * listener casts it to one.
 */
package com.ixlerio.onetouchquicksend.adapter.home;

import android.app.Activity;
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
import android.widget.RadioButton;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.ixlerio.onetouchquicksend.R;
import com.ixlerio.onetouchquicksend.activitys.home.homegoodsdetail.HomeGoodsDetailActivity;
import com.ixlerio.onetouchquicksend.activitys.main.MainActivity;
import com.ixlerio.onetouchquicksend.entity.supermarket.Goods;
import com.ixlerio.onetouchquicksend.utils.animation.ShopCartAnimation;
import com.ixlerio.onetouchquicksend.utils.image.AnimateFirstDisplayListener;
import com.ixlerio.onetouchquicksend.utils.image.Image;
import com.ixlerio.onetouchquicksend.utils.tools.OrderCartTool;

import java.util.List;
import java.util.Map;

public class GoodsGridTowAdapter extends BaseAdapter {

	/**
	 * May be null; getCount then reports 0, so getView is not asked for any cell.
	 */
	List<Goods> goodsList;
	Context context;
	/**
	 * Shared by every listener of this adapter; each database step opens its own connection into
	 * this field and closes it before the next step reassigns it.
	 */
	SQLiteDatabase db;
	public GoodsGridTowAdapter(Context context,List<Goods> goodsList) {
		super();
		this.context = context;
		this.goodsList = goodsList;
	}

	@Override
	public int getCount() {
		
		return goodsList!=null?goodsList.size():0;
	}
	@Override
	public Object getItem(int position) {
		return goodsList!=null?goodsList.get(position):null;
	}
	@Override
	public long getItemId(int position) {
		
		// Every item reports id 0, so nothing can tell items apart by id.
		return 0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh holder is built on every call, but for a recycled view it is replaced by the one
		// stored in the view's tag.
		ViewHolder hd = new ViewHolder();
		
		ImageView itemParent=null;
		
		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(R.layout.goods_grid_home_item, null);
			hd.goodsImag = (ImageView) convertView.findViewById(R.id.goods_pic);
			hd.name = (TextView) convertView.findViewById(R.id.goods_name);
			hd.type = (TextView) convertView.findViewById(R.id.goods_type);
			hd.price =(TextView) convertView.findViewById(R.id.goods_price);
			hd.minus =(ImageView) convertView.findViewById(R.id.goods_minus);
			hd.minus.setVisibility(View.INVISIBLE);
			hd.number =(TextView) convertView.findViewById(R.id.goods_number);
			hd.plus = (ImageView) convertView.findViewById(R.id.goods_plus);
			// Same view as hd.goodsImag; it is looked up on both branches because the click
			// handler below uses this variable, not the holder.
			itemParent = (ImageView) convertView.findViewById(R.id.goods_pic);
			
			// Until the first layout callback runs, params stays null, so every cell inflated
			// before then registers its own listener, and each one overwrites params with its own
			// measured size.
			if(params==null){//只需要创建一次布局参数,让所有的ImageView共享params
				//按固定宽高比设定图片大小
				ViewTreeObserver vto = hd.goodsImag
						.getViewTreeObserver();
				final ViewHolder holder = hd;
				vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						//onGlobalLayout会被调用很多次,移除监听器,仅执行一次即可
						holder.goodsImag.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						int finalWidth = holder.goodsImag.getWidth();
						//宽高比按22:18设定高度
						int finalHight = (int) (finalWidth*1.0/22*18);
						params = new LinearLayout.LayoutParams(finalWidth, finalHight);
						holder.goodsImag.setLayoutParams(params);
						//得到显示的宽度和高度,并保存到params中共享
					}
				});
			}else{
				//每一个ViewHolder都共享这个params
				hd.goodsImag.setLayoutParams(params);
				hd.minus =(ImageView) convertView.findViewById(R.id.goods_minus);
			}
			// The tag carries the holder so that a recycled view skips the findViewById calls.
			convertView.setTag(hd);
		}else{
			hd = (ViewHolder) convertView.getTag();
			itemParent = (ImageView) convertView.findViewById(R.id.goods_pic);
		}

		// There is no null check on the list here, which relies on getCount having returned 0 for
		// a null list.
		final Goods goods = goodsList.get(position);
		if(goods!=null){
			hd.name.setText(goods.getName());
			hd.type.setText(goods.getType());
			hd.price.setText(goods.getPrice()+"元");
			// Every bind shows the count the cart table holds, "0个" when the goods is not there.
			// The click handlers parse this text, so it must stay a number followed by 个.
			String storedNumber = OrderCartTool.storedNumber(context, goods.getId());
			hd.number.setText(storedNumber+"个");
			// The count is compared as text, so only the exact string "0" hides the minus button.
			hd.minus.setVisibility(storedNumber.equals("0") ? View.INVISIBLE : View.VISIBLE);
			final String picPath = goods.getPicPath();
			//设置图片
			
			Image.imageLoader.init(ImageLoaderConfiguration.createDefault(context));
			
			// The image URL is a fixed host followed by the goods' stored picture path.
			Image.imageLoader.displayImage(
					"http://images.shop.example/"+picPath,
					hd.goodsImag, Image.options,
							new AnimateFirstDisplayListener(context));
			
			// Passes the goods fields to the detail page as string extras; the id is turned into
			// text by concatenating it with an empty string.
			itemParent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//跳转到商品详情页
					Intent intent = new Intent(context,HomeGoodsDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("goodsId",goods.getId()+"");
					bundle.putString("imagePath",picPath);
					bundle.putString("goodsName",goods.getName());
					bundle.putString("goodsType",goods.getType());
					bundle.putString("goodsPrice",goods.getPrice());
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			});
		}
		
		//给加按钮添加事件
		MyOnClickListener myOnClickListener1 = new MyOnClickListener(hd.minus, hd,goods,hd.number);
		hd.plus.setOnClickListener(myOnClickListener1);
		
		//给减按钮添加事件
		MyOnClickListener myOnClickListener2 = new MyOnClickListener(hd.minus, hd,goods,hd.number);
		hd.minus.setOnClickListener(myOnClickListener2);
		
		return convertView;
	}
	/**
	 * Shared by all cells of this adapter instance and null until the first layout callback sets
	 * it.
	 */
	private LinearLayout.LayoutParams params;//专门存储子条目高度的参数
	public  class ViewHolder {
		private ImageView goodsImag ;
		private TextView  name;//商品名称
		private TextView  type;
		private TextView  price;//价格
		private ImageView minus;//减少的图片
		private TextView  number;//购买数量
		private ImageView plus;//增加的图片
		
		/**
		 * Holds only the most recently parsed count; each click reparses it from the number text,
		 * so the displayed text is what the listener counts from.
		 */
		private Integer   numberAcount=0;
		
	}

	/**
	 * 内部类实现按钮监听
	 */
	private   class MyOnClickListener implements View.OnClickListener{
		
		View view;
		ViewHolder hd;
		Goods goods;
		/**
		 * Same TextView as hd.number; it is what gets registered in MainActivity's map.
		 */
		TextView   whichOneText;
		
		public MyOnClickListener(View view, ViewHolder hd,Goods goods,TextView number) {
			super();
			this.view = view;
			this.hd = hd;
			this.goods = goods;
			this.whichOneText = number;
		}

		public void onClick(View v) {
				switch (v.getId()) {
				case R.id.goods_minus: {
					String textString1 = this.hd.number.getText().toString();
					System.out.println("####textString1:"+textString1);
					// "3个" yields "3" and then 3. A text without 个 makes indexOf return -1, and
					// substring then throws.
					String subString1 = textString1.substring(0,textString1.indexOf("个"));
					System.out.println("####subString1:"+subString1);
					this.hd.numberAcount = Integer.parseInt(subString1);
					//数量最小为0个
					if(this.hd.numberAcount<=0){
						this.hd.minus.setVisibility(View.GONE);
						return;
					}
					// For example, "3个" becomes "2个", and the button is hidden once the count
					// reaches 0.
					this.hd.numberAcount--;
					this.hd.number.setText(this.hd.numberAcount+"个");
					if(this.hd.numberAcount<=0){
						view.setVisibility(View.INVISIBLE);
					}
					
					db = SQLiteDatabase.openOrCreateDatabase(context.getFilesDir().toString()+"/orderCart.db3", null);
					
					//判断该条目在购物车中是否存在
					String sqlHaveTheGoods = "select * from orderCartItem where goodsId=? ";
					// Any returned row marks the goods as present in the cart.
					Cursor cursor = db.rawQuery(sqlHaveTheGoods, new String[]{goods.getId()+""});
					boolean haveTheGoods = false;
					while(cursor.moveToNext()){
						haveTheGoods = true;
					}
					cursor.close();
					db.close();
					
					// If the row is absent, it is inserted with the already decremented count.
					if(haveTheGoods==false){//不存在,则向表中插入该商品信息
						db = SQLiteDatabase.openOrCreateDatabase(context.getFilesDir().toString()+"/orderCart.db3", null);
						String sqlUpdateOrder2 = "insert into orderCartItem(goodsId,goodsName,goodsType,goodsPrice,goodsNumber,goodsPicPath)" +
								" values(?,?,?,?,?,?)";
						db.execSQL(sqlUpdateOrder2, new Object[]{goods.getId(),goods.getName(),goods.getType()
								,goods.getPrice(),hd.numberAcount,goods.getPicPath()});
						db.close();
					}else{//已经存在数量更新到数据库中
						db = SQLiteDatabase.openOrCreateDatabase(context.getFilesDir().toString()+"/orderCart.db3", null);
						String sqlUpdateOrder2 = "update orderCartItem set goodsNumber=? where goodsId=? ";
						db.execSQL(sqlUpdateOrder2, new Object[]{hd.numberAcount,goods.getId()});
						db.close();
					}
					
					// The decremented count is written again, and the row is deleted at zero.
					// Tracing "1个": the count becomes 0, the row is removed, and the next bind
					// shows "0个" from OrderCartTool.
					db = SQLiteDatabase.openOrCreateDatabase(context.getFilesDir().toString()+"/orderCart.db3", null);
					String sqlUpdateOrder1 = "update orderCartItem set goodsNumber=? where goodsId=? ";
					db.execSQL(sqlUpdateOrder1, new Object[]{hd.numberAcount,goods.getId()});
					if(hd.numberAcount==0){
						String sqlDelete = "delete from orderCartItem where goodsId=?";
						db.execSQL(sqlDelete, new Object[]{goods.getId()});
					}
					db.close();
					
					//动画
					int[] startLocation = new int[2];
					v.getLocationInWindow(startLocation);
					int[] endLocation = new int[2];
					int[] endLocation2 = new int[2];
					RadioButton shopCart = (RadioButton) ((Activity) context).findViewById(R.id.shopping_cart_rb);
					RadioButton shopCart2 = (RadioButton) ((Activity) context).findViewById(R.id.user_center_rb);
					shopCart.getLocationInWindow(endLocation);
					shopCart2.getLocationInWindow(endLocation2);
					
					// Only x is moved to the midpoint of the cart and user-center tabs, for
					// example 300 and 500 give 400.
					endLocation[0] = (endLocation[0]+endLocation2[0])/2;
					endLocation2[1] = (endLocation[1]+endLocation2[1])/2;
					
					ImageView ball = new ImageView(context);// 动画使用的小球图片
					ball.setImageResource(R.drawable.sign);
					ShopCartAnimation anim = ShopCartAnimation.getInstance(context);
					System.out.println("###endLocation:"+endLocation[0]+"  "+endLocation[1]);
					// The minus branch passes the tab point before the button point, the reverse
					// argument order of the plus branch.
					anim.setAnim(ball, endLocation, startLocation);// 开始执行动画

					//map对象存储Text对象;
					boolean haveThisText1 = false;
					System.out.println("###开始存储");
					// Scans the keys for this goods' id text, so only the first TextView
					// registered for a goods is kept; later cells for the same id are not stored.
					for (Map.Entry< String, TextView> entry : ((MainActivity)context).textNumberGoodsChangeMap.entrySet()) {
						System.out.println("###进入内部");
						if(entry.getKey().equals(goods.getId()+"")){
							haveThisText1=true;
						}
					}
					System.out.println("###跳出遍历");
					if(haveThisText1==false){
						System.out.println("###开始存储");
						((MainActivity)context).textNumberGoodsChangeMap.put(goods.getId()+"", this.whichOneText);
					}
					
					break;
				}
				case R.id.goods_plus: {
					
					String textString = this.hd.number.getText().toString();
					System.out.println("####textString:"+textString);
					String subString = textString.substring(0,textString.indexOf("个"));
					System.out.println("####subString:"+subString);
					this.hd.numberAcount = Integer.parseInt(subString);
					// A shown count of 0 inserts a row with number 1 without first checking
					// whether a row already exists.
					if(this.hd.numberAcount==0){
						db = SQLiteDatabase.openOrCreateDatabase(context.getFilesDir().toString()+"/orderCart.db3", null);
						String sqlUpdateOrder2 = "insert into orderCartItem(goodsId,goodsName,goodsType,goodsPrice,goodsNumber,goodsPicPath)" +
								" values(?,?,?,?,?,?)";
						db.execSQL(sqlUpdateOrder2, new Object[]{goods.getId(),goods.getName(),goods.getType()
								,goods.getPrice(),1,goods.getPicPath()});
						db.close();
					}else{
						//判断该条目在购物车中是否存在
						db = SQLiteDatabase.openOrCreateDatabase(context.getFilesDir().toString()+"/orderCart.db3", null);
						String sqlHaveTheGoods = "select * from orderCartItem where goodsId=? ";
						// For a non-zero shown count, the presence check picks between inserting
						// with count+1 and updating to count+1.
						Cursor cursor = db.rawQuery(sqlHaveTheGoods, new String[]{goods.getId()+""});
						boolean haveTheGoods = false;
						while(cursor.moveToNext()){
							haveTheGoods = true;
						}
						cursor.close();
						db.close();
						if(haveTheGoods==false){//不存在,则向表中插入该商品信息
							db = SQLiteDatabase.openOrCreateDatabase(context.getFilesDir().toString()+"/orderCart.db3", null);
							String sqlUpdateOrder2 = "insert into orderCartItem(goodsId,goodsName,goodsType,goodsPrice,goodsNumber,goodsPicPath)" +
									" values(?,?,?,?,?,?)";
							db.execSQL(sqlUpdateOrder2, new Object[]{goods.getId(),goods.getName(),goods.getType()
									,goods.getPrice(),hd.numberAcount+1,goods.getPicPath()});
							db.close();
						}else{//已经存在数量更新到数据库中
							db = SQLiteDatabase.openOrCreateDatabase(context.getFilesDir().toString()+"/orderCart.db3", null);
							String sqlUpdateOrder2 = "update orderCartItem set goodsNumber=? where goodsId=? ";
							db.execSQL(sqlUpdateOrder2, new Object[]{hd.numberAcount+1,goods.getId()});
							db.close();
						}
					}
					
					// Tracing "2个": the table is set to 3, the text becomes "3个", and the minus
					// button is made visible.
					this.hd.numberAcount++;
					this.hd.number.setText(this.hd.numberAcount+"个");
					if(this.hd.numberAcount>0){
						view.setVisibility(View.VISIBLE);
					}
					
					// Writes the incremented count once more; this is the same value the branch
					// above stored.
					db = SQLiteDatabase.openOrCreateDatabase(context.getFilesDir().toString()+"/orderCart.db3", null);
					String sqlUpdateOrder = "update orderCartItem set goodsNumber=? where goodsId=? ";
					db.execSQL(sqlUpdateOrder, new Object[]{hd.numberAcount,goods.getId()});
					db.close();
					
					//动画
					int[] startLocation2 = new int[2];
					v.getLocationInWindow(startLocation2);
					int[] endLocation3 = new int[2];
					int[] endLocation22 = new int[2];
					RadioButton shopCart3 = (RadioButton) ((Activity) context).findViewById(R.id.shopping_cart_rb);
					RadioButton shopCart22 = (RadioButton) ((Activity) context).findViewById(R.id.user_center_rb);
					shopCart3.getLocationInWindow(endLocation3);
					shopCart22.getLocationInWindow(endLocation22);
					
					// Same midpoint rule as the minus branch, applied to x only.
					endLocation3[0] = (endLocation3[0]+endLocation22[0])/2;
					endLocation22[1] = (endLocation3[1]+endLocation22[1])/2;
					
					ImageView ball2 = new ImageView(context);// 动画使用的小球图片
					ball2.setImageResource(R.drawable.sign);
					ShopCartAnimation anim2 = ShopCartAnimation.getInstance(context);
					System.out.println("###endLocation:"+endLocation3[0]+"  "+endLocation3[1]);
					// Here the button point comes first and the tab point second.
					anim2.setAnim(ball2, startLocation2, endLocation3);// 开始执行动画
					
					//map对象存储Text对象;
					boolean haveThisText = false;
					System.out.println("###开始存储");
					// The same registration as the minus branch: the count TextView is stored
					// under the goods id only if that key is missing.
					for (Map.Entry< String, TextView> entry : ((MainActivity)context).textNumberGoodsChangeMap.entrySet()) {
						System.out.println("###进入内部");
						if(entry.getKey().equals(goods.getId()+"")){
							haveThisText=true;
						}
					}
					System.out.println("###跳出遍历");
					if(haveThisText==false){
						System.out.println("###开始存储");
						((MainActivity)context).textNumberGoodsChangeMap.put(goods.getId()+"", this.whichOneText);
					}
					
					break;
				}
				default:
					break;
				}
			// Reached after either branch completes, but not after the minus branch returns early
			// at zero.
			System.out.println("####准备出现");
		}
	}

}
