/*
 * Binds a list of Goods to grid cells and lets each cell change how many of that goods sit in a
 * local SQLite cart. Each bind reads the stored count through OrderCartTool and shows it as text.
 * A tap on the picture opens HomeGoodsDetailActivity with the goods fields. Plus and minus share
 * one listener class that parses the count back out of the text, writes the new count to
 * orderCartItem in orderCart.db3, and plays a ShopCartAnimation. The context must be a
 * MainActivity, because the listener casts it to register each count TextView in its
 * textNumberGoodsChangeMap.
 */
package com.ixlerio.onetouchquicksend.adapter.supermarket;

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

public class GoodsGridAdapter extends BaseAdapter {

	/**
	 * Must be a MainActivity: clicks cast it to Activity to find the bottom RadioButtons and to
	 * MainActivity to reach its map.
	 */
	Context context;

	/**
	 * Image size shared by all cells. It stays null until the first measured cell sets it, and
	 * later new cells copy it.
	 */
	private LinearLayout.LayoutParams params;

	/**
	 * May be null, in which case getCount reports 0 and getView is not reached.
	 */
	List<Goods> goodsList;

	/**
	 * Each statement in onClick opens this handle afresh and closes it again, so no connection
	 * outlives a click.
	 */
	SQLiteDatabase db;

	public GoodsGridAdapter(Context context,List<Goods> goodsList) {
		this.context=context;
		this.goodsList=goodsList;
	}

	@Override
	public int getCount() {
		if (goodsList!=null) {
			return goodsList.size();
		}else {
			return 0;
		}

	}

	@Override
	public Object getItem(int position) {
		if (goodsList!=null) {
			return goodsList.get(position);
		}else {
			return null;
		}

	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder ;
		final ImageView goodsImag;

		if (convertView==null) {
			viewHolder = new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.goods_grid_item, null);
			viewHolder.goodsImag=(ImageView) convertView.findViewById(R.id.goods_pic);
			viewHolder.name=(TextView) convertView.findViewById(R.id.goods_name);
			viewHolder.type=(TextView) convertView.findViewById(R.id.goods_type);
			viewHolder.price=(TextView) convertView.findViewById(R.id.goods_price);
			viewHolder.minus=(ImageView) convertView.findViewById(R.id.goods_minus);
			viewHolder.minus.setVisibility(View.INVISIBLE);
			viewHolder.number=(TextView) convertView.findViewById(R.id.goods_number);
			viewHolder.plus=(ImageView) convertView.findViewById(R.id.goods_plus);

			goodsImag=(ImageView) convertView.findViewById(R.id.goods_pic);

			// Until the first layout callback has run, every newly inflated cell takes this branch
			// and registers its own listener, and each such listener overwrites params.
			if (params==null) {
				//为第一个条目的图片设置比较合适的大小，解决图片比例不能保证的问题.
				ViewTreeObserver vto2 = viewHolder.goodsImag.getViewTreeObserver();
				vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// The listener is removed first so it runs once. Otherwise the
						// setLayoutParams call below would cause another layout pass and fire it
						// again.
						viewHolder.goodsImag.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						int width = viewHolder.goodsImag.getWidth();
						// Height keeps a 22:15 ratio of the measured width. For example, a width
						// of 220 gives 220/22*15 = 150.
						int height = (int)(width*1.0/22*15);
						// height为image设置的假的高度值，只是为了防止图片渲染前的view白框
						params = new LinearLayout.LayoutParams(width, height);
						viewHolder.goodsImag.setLayoutParams(params);
					}
				});

			}else {
				viewHolder.goodsImag.setLayoutParams(params);
				viewHolder.minus = (ImageView) convertView.findViewById(R.id.goods_minus);
			}
			convertView.setTag(viewHolder);
		} else {
			// A recycled holder still carries the numberAcount of the goods it showed last. That
			// is harmless because each click parses the count again from the text.
			viewHolder = (ViewHolder) convertView.getTag();
			goodsImag=(ImageView) convertView.findViewById(R.id.goods_pic);
		}

		// The item is read from the list directly, which relies on getCount having returned 0 when
		// the list is null.
		final Goods goods = goodsList.get(position);

		if (goods!=null) {

			viewHolder.name.setText(goods.getName());
			viewHolder.type.setText(goods.getType());
			viewHolder.price.setText(goods.getPrice()+"元");
			// Every bind shows the count the cart table holds, 0 when the goods is not there. The
			// count lives only in this text and is parsed again on each click.
			String storedNumber = OrderCartTool.storedNumber(context, goods.getId());
			viewHolder.number.setText(storedNumber+"个");
			// Only the exact text "0" hides minus. Any other stored value shows it.
			viewHolder.minus.setVisibility(storedNumber.equals("0") ? View.INVISIBLE : View.VISIBLE);

			//访问网络图片，请求服务器端图片.
			final String picPath=goods.getPicPath();

			//添加load网络图片
			Image.imageLoader.init(ImageLoaderConfiguration.createDefault(context));
			// The image URL is the fixed host followed by the goods' picPath.
			Image.imageLoader.displayImage("http://shop.example/"+picPath, viewHolder.goodsImag, Image.options, new AnimateFirstDisplayListener(context));

			goodsImag.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, HomeGoodsDetailActivity.class);
					Bundle bundle = new Bundle();
					// The id is passed as a String, while price and the other fields are passed as
					// they are.
					bundle.putString("goodsId",goods.getId()+"");
					bundle.putString("imagePath", picPath);
					bundle.putString("goodsName", goods.getName());
					bundle.putString("goodsType", goods.getType());
					bundle.putString("goodsPrice", goods.getPrice());
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			});
		}
		// Both listeners are built the same way, and onClick branches on the clicked view's id. So
		// it does not matter which of the two instances is attached to plus and which to minus.
		MyOnClickListener minusListener = new MyOnClickListener(viewHolder.minus,viewHolder,goods,viewHolder.number);
		viewHolder.plus.setOnClickListener(minusListener);

		MyOnClickListener plusListener = new MyOnClickListener(viewHolder.minus,viewHolder,goods,viewHolder.number);
		viewHolder.minus.setOnClickListener(plusListener);

		return convertView;
	}

	/**
	 * Handles both count buttons of one cell. view is that cell's minus button and whichOneText is
	 * its count TextView.
	 */
	private class MyOnClickListener implements View.OnClickListener{
		ViewHolder viewHolder;
		Goods goods;
		TextView whichOneText;
		View view;

		public MyOnClickListener(View view,ViewHolder viewHolder, Goods goods, TextView whichOneText) {
			this.view=view;
			this.viewHolder=viewHolder;
			this.goods=goods;
			this.whichOneText=whichOneText;
		}

		@Override
		public void onClick(View v) {
			// 0、先获取所点击的控件的id值
			int vId = v.getId();
			switch (vId) {
			case R.id.goods_plus: {
				//首先获取数量信息
				String textString = viewHolder.number.getText().toString();
				System.out.println("####textString:"+textString);
				//只取“个”前面的数字,每个num字段加上“个”之后在前端显示要截取掉.
				int indexOf = textString.indexOf("个");
				String subString = textString.substring(0,indexOf);
				System.out.println("####textString:"+subString);
				viewHolder.numberAcount=Integer.parseInt(subString);

				//如果为0，存储订单信息
				if (viewHolder.numberAcount==0) {
					db = SQLiteDatabase.openOrCreateDatabase(context.getFilesDir().toString()+"/orderCart.db3", null);
					String sqlInsertOrder = "insert into orderCartItem(goodsId,goodsName,goodsType,goodsPrice,goodsNumber,goodsPicPath) values(?,?,?,?,?,?)";
					db.execSQL(sqlInsertOrder,new Object[]{goods.getId(),goods.getName(),goods.getType(),goods.getPrice(),1,goods.getPicPath()});
					db.close();
				}else {
					//如果不为零，则先判断已经保存在订单表中的数据（goodsId字段）是否已经存在.
					boolean isHaveGoods = false;
					//0、打开指定数据库
					db = SQLiteDatabase.openOrCreateDatabase(context.getFilesDir().toString()+"/orderCart.db3", null);
					//1、确认是否存有该商品(查询)
					String sqlHaveTheGoods = "select * from orderCartItem where goodsId=? ";
					Cursor cursor = db.rawQuery(sqlHaveTheGoods, new String[]{goods.getId()+""});
					while(cursor.moveToNext()){
						//如果存在该商品就不用insert,进行update即可
						isHaveGoods=true;
					}
					cursor.close();
					db.close();

					//2.1如果需要 ，先执行insert操作
					if (!isHaveGoods) {
						//如果没有则执行insert
						db = SQLiteDatabase.openOrCreateDatabase(context.getFilesDir().toString()+"/orderCart.db3", null);
						String sqlInsertOrder = "insert into orderCartItem(goodsId,goodsName,goodsType,goodsPrice,goodsNumber,goodsPicPath) values(?,?,?,?,?,?)";
						db.execSQL(sqlInsertOrder,new Object[]{goods.getId(),goods.getName(),goods.getType(),goods.getPrice(),viewHolder.numberAcount+1,goods.getPicPath()});
						db.close();
					}else{
						//有的话就进行简单的商品数量更新
						db = SQLiteDatabase.openOrCreateDatabase(context.getFilesDir().toString()+"/orderCart.db3", null);
						String sqlUpdateGoodsNumber = "update orderCartItem set goodsNumber=? where goodsId=? ";
						db.execSQL(sqlUpdateGoodsNumber,new Object[]{viewHolder.numberAcount+1,goods.getId()});
						db.close();
					}
				}
				//之后执行商品数量增加后的修改.----执行update
				viewHolder.numberAcount++;
				viewHolder.number.setText(viewHolder.numberAcount+"个");

				//当数量不为0的时候，‘-’号显示出来.
				if (viewHolder.numberAcount>0) {
					// view is the minus button, which becomes visible as soon as the count is
					// above 0.
					view.setVisibility(View.VISIBLE);
				}

				//在点击加号，对数量进行加，对应于更新订单数量的数据库操作.
				db = SQLiteDatabase.openOrCreateDatabase(context.getFilesDir().toString()+"/orderCart.db3", null);
				String sqlUpdateOrder = "update orderCartItem set goodsNumber=? where goodsId=? ";
				db.execSQL(sqlUpdateOrder,new Object[]{viewHolder.numberAcount,goods.getId()});
				db.close();

				//动画功能实现：计算运动起始点以及终点的位置
				int[] startLocation = new int[2];
				// The mark starts at the clicked plus button.
				v.getLocationInWindow(startLocation);

				int[] endLocation = new int[2];

				int[] endLocation2 = new int[2];

				/**
				 * 终点取购物车图标与个人中心图标位置的平均值.
				 */
				RadioButton shoppRb = (RadioButton) ((Activity)context).findViewById(R.id.shopping_cart_rb);
				RadioButton userRb = (RadioButton) ((Activity)context).findViewById(R.id.user_center_rb);

				shoppRb.getLocationInWindow(endLocation);
				userRb.getLocationInWindow(endLocation2);

				//X
				endLocation[0]=(endLocation[0]+endLocation2[0])/2;
				//Y
				endLocation2[1]=(endLocation[1]+endLocation2[1])/2;

				ImageView mImageView = new ImageView(context);

				mImageView.setImageResource(R.drawable.sign);

				ShopCartAnimation shopCart = ShopCartAnimation.getInstance(context);

				System.out.println("###endLocation:"+endLocation[0]+"  "+endLocation[1]);
				// Flies from the plus button toward the cart area.
				shopCart.setAnim(mImageView, startLocation, endLocation);

				//	购物车角标的记录需要用到一个map集合，因为文字内容变化时，不知道改变的是哪一个所以只好采取map集合
				//	这样才能做到一一对应，Key是goodsId.
				boolean	isExit=false;

				System.out.println("###开始存储");

				// The lookup goes by goods id. An existing entry is kept, so the first TextView
				// registered for a goods stays in the map even if its cell is later recycled.
				for(Map.Entry<String, TextView> entry:((MainActivity)context).textNumberGoodsChangeMap.entrySet()){
					System.out.println("###进入内部");
					if(entry.getKey().equals(goods.getId()+"")){
						isExit=true;
					}
				};

				System.out.println("###跳出遍历");

				if(!isExit){
					System.out.println("###开始存储");
					//map集合存储了数据区分了这个商品角标
					((MainActivity)context).textNumberGoodsChangeMap.put(goods.getId()+"", whichOneText);
				}

				break;
			}
			case R.id.goods_minus:

				//首先获取数量信息
				String textString1 = viewHolder.number.getText().toString();
				System.out.println("####textString1:"+textString1);
				//只取“个”前面的数字,每个num字段加上“个”之后在前端显示要截取掉.
				int indexOf1 = textString1.indexOf("个");
				String subString1 = textString1.substring(0,indexOf1);
				System.out.println("####subString1:"+subString1);
				viewHolder.numberAcount=Integer.parseInt(subString1);
				//当数量为0的时候，隐藏‘-’号.
				if (viewHolder.numberAcount<=0) {
					viewHolder.minus.setVisibility(View.GONE);
					return;
				}else {
					viewHolder.numberAcount--;
					viewHolder.number.setText(viewHolder.numberAcount+"个");
					//当数量为0的时候，隐藏‘-’号.
					if (viewHolder.numberAcount<=0) {
						view.setVisibility(View.INVISIBLE);
					}

					//更新订单的信息：先判断已经保存在订单表中的数据（goodsId字段）是否已经存在.
					boolean isHaveGoods = false;
					//0、打开指定数据库
					db = SQLiteDatabase.openOrCreateDatabase(context.getFilesDir().toString()+"/orderCart.db3", null);
					//1、确认是否存有该商品(查询)
					String sqlHaveTheGoods = "select * from orderCartItem where goodsId=? ";
					Cursor cursor = db.rawQuery(sqlHaveTheGoods, new String[]{goods.getId()+""});
					while(cursor.moveToNext()){
						//如果存在该商品就不用insert,进行update即可
						isHaveGoods=true;
					}
					cursor.close();
					db.close();

					//2.1如果需要 ，先执行insert操作
					if (!isHaveGoods) {
						//如果没有则执行insert
						db = SQLiteDatabase.openOrCreateDatabase(context.getFilesDir().toString()+"/orderCart.db3", null);
						String sqlInsertOrder = "insert into orderCartItem(goodsId,goodsName,goodsType,goodsPrice,goodsNumber,goodsPicPath) values(?,?,?,?,?,?)";
						db.execSQL(sqlInsertOrder,new Object[]{goods.getId(),goods.getName(),goods.getType(),goods.getPrice(),viewHolder.numberAcount,goods.getPicPath()});
						db.close();
					}else{
						//有的话就进行简单的商品数量更新
						db = SQLiteDatabase.openOrCreateDatabase(context.getFilesDir().toString()+"/orderCart.db3", null);
						String sqlUpdateGoodsNumber = "update orderCartItem set goodsNumber=? where goodsId=? ";
						db.execSQL(sqlUpdateGoodsNumber,new Object[]{viewHolder.numberAcount,goods.getId()});
						db.close();
					}
					//执行更新操作，数量为零时将该商品从订单表中去除
					db = SQLiteDatabase.openOrCreateDatabase(context.getFilesDir().toString()+"/orderCart.db3", null);
					String sqlUpdateOrder1 = "update orderCartItem set goodsNumber=? where goodsId=? ";
					db.execSQL(sqlUpdateOrder1,new Object[]{viewHolder.numberAcount,goods.getId()});

					// The row is updated first and then deleted once the count reaches 0. For
					// example, "1个" becomes "0个", the row is set to 0, and then it is removed.
					if (viewHolder.numberAcount==0) {
						String sqlDelete = "delete from orderCartItem where goodsId=?";
						db.execSQL(sqlDelete,new Object[]{goods.getId()});
					}

					// The one handle serves both the update and the delete before it closes.
					db.close();


					//在商品数量被调低时，也需要进行购物车角标内容的更改.
					//动画功能实现：计算运动起始点以及终点的位置，方向与加号相反
					int[] startLocation = new int[2];
					v.getLocationInWindow(startLocation);

					int[] endLocation = new int[2];

					int[] endLocation2 = new int[2];

					/**
					 * 终点取购物车图标与个人中心图标位置的平均值.
					 */
					RadioButton shoppRb = (RadioButton) ((Activity)context).findViewById(R.id.shopping_cart_rb);
					RadioButton userRb = (RadioButton) ((Activity)context).findViewById(R.id.user_center_rb);

					shoppRb.getLocationInWindow(endLocation);
					userRb.getLocationInWindow(endLocation2);

					//X
					endLocation[0]=(endLocation[0]+endLocation2[0])/2;
					//Y
					endLocation2[1]=(endLocation[1]+endLocation2[1])/2;

					ImageView mImageView = new ImageView(context);

					mImageView.setImageResource(R.drawable.sign);

					ShopCartAnimation shopCart = ShopCartAnimation.getInstance(context);

					System.out.println("###endLocation:"+endLocation[0]+"  "+endLocation[1]);
					// The start and end are swapped compared with plus, so the mark flies from the
					// cart area back to the minus button.
					shopCart.setAnim(mImageView, endLocation, startLocation);

					//		购物车角标的记录需要用到一个map集合，因为文字内容变化时，不知道改变的是哪一个所以只好采取map集合
					//		这样才能做到一一对应，Key是goodsId.
					boolean	isExit=false;

					System.out.println("###开始存储");

					for(Map.Entry<String, TextView> entry:((MainActivity)context).textNumberGoodsChangeMap.entrySet()){
						System.out.println("###进入内部");
						if(entry.getKey().equals(goods.getId()+"")){
							isExit=true;
						}
					};

					System.out.println("###跳出遍历");

					if(!isExit){
						System.out.println("###开始存储");
						//map集合存储了数据区分了这个商品角标
						((MainActivity)context).textNumberGoodsChangeMap.put(goods.getId()+"", whichOneText);
					}
				}
				break;

			default:
				break;
			}

			// Reached after either branch, but not after the early return for a count of 0.
			System.out.println("####准备出现");
		}

	}

	/**
	 * Caches a cell's views and its last parsed count, stored as the convertView tag so recycled
	 * cells skip findViewById.
	 */
	public class ViewHolder{
		private ImageView goodsImag;
		private TextView name;
		private TextView type;
		private TextView price;
		private ImageView minus;
		private TextView number;
		private ImageView plus;

		/**
		 * Starts at 0 and is overwritten from the count text on every click.
		 */
		private Integer numberAcount=0;

	}

}
