/*
 * Lists goods as rows showing name, type, price, a picture and a per-item count read from the
 * on-device cart table, and lets the user step that count up or down. getView binds each row: it
 * reads the stored count through OrderCartTool and attaches a MyOnClickListener to the plus and
 * minus buttons. The listener changes the holder's count and writes it to orderCartItem in
 * orderCart.db3. It inserts the row on the first add and deletes it once the count falls to zero,
 * then plays a ball animation that uses the cart icon of the hosting SalesActivity. The picture
 * size is measured once, and the resulting layout params are cached in a field that later rows
 * share.
 */
package com.ixlerio.onetouchquicksend.adapter.home;

import android.content.Context;
import android.content.Intent;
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
import com.ixlerio.onetouchquicksend.activitys.home.SalesActivity;
import com.ixlerio.onetouchquicksend.activitys.home.homegoodsdetail.HomeGoodsDetailActivity;
import com.ixlerio.onetouchquicksend.entity.supermarket.Goods;
import com.ixlerio.onetouchquicksend.utils.animation.ShopCartAnimation;
import com.ixlerio.onetouchquicksend.utils.image.AnimateFirstDisplayListener;
import com.ixlerio.onetouchquicksend.utils.image.Image;
import com.ixlerio.onetouchquicksend.utils.tools.OrderCartTool;

import java.util.List;

public class SalesGoodsAdapter extends BaseAdapter {

	List<Goods> goodsList;

	Context context;
	/**
	 * Picture layout params computed from the first measured picture width; once set, each newly
	 * inflated row reuses them instead of measuring again.
	 */
	private LinearLayout.LayoutParams params;

	/**
	 * Cart database handle, opened and closed again around each write in the click listener rather
	 * than kept open.
	 */
	SQLiteDatabase db;

	public SalesGoodsAdapter(Context context, List<Goods> goodsList) {
		this.context = context;
		this.goodsList = goodsList;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list then shows no rows.
		return goodsList != null ? goodsList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return goodsList != null ? goodsList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A fresh holder is built here, but a recycled view replaces it with the holder stored in
		// its tag.
		ViewHolder hd = new ViewHolder();
		ImageView itemParent;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.salesgoods_list_item, null);
			hd.goodsImag = (ImageView) convertView
					.findViewById(R.id.goods_pic);

			hd.name = (TextView) convertView.findViewById(R.id.goods_name);
			hd.type = (TextView) convertView.findViewById(R.id.goods_type);
			hd.price = (TextView) convertView.findViewById(R.id.goods_price);
			hd.minus = (ImageView) convertView.findViewById(R.id.goods_minus);
			// The minus button starts hidden; it is shown or hidden again below, based on the
			// stored count.
			hd.minus.setVisibility(View.INVISIBLE);
			hd.number = (TextView) convertView.findViewById(R.id.goods_number);
			hd.plus = (ImageView) convertView.findViewById(R.id.goods_plus);
			itemParent = (ImageView) convertView.findViewById(R.id.goods_pic);
			
			// Measuring happens only while params is still null, so every row inflated before the
			// first layout pass completes registers its own listener.
			if (params == null) {
				ViewTreeObserver vto = hd.goodsImag
						.getViewTreeObserver();
				final ViewHolder holder = hd;
				vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// The listener removes itself first so the resize runs once; setting new
						// layout params causes another layout pass that would otherwise call it
						// again.
						holder.goodsImag.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
						int width = holder.goodsImag.getWidth();
						// Height keeps a 22 to 18 width-to-height ratio; for example, a width of
						// 220 px gives 220 / 22 * 18 = 180 px.
						int height = (int) ((width * 1.0 / 22.0) * 18.0);
						params = new LinearLayout.LayoutParams(width,height);
						holder.goodsImag.setLayoutParams(params);
					}
				});
			} else {
				// Later rows take the cached size directly, without waiting for a layout pass.
				hd.goodsImag.setLayoutParams(params);
				hd.minus = (ImageView)convertView.findViewById(R.id.goods_minus);
			}
			// The holder is kept in the tag so recycled rows skip the lookups. numberAcount lives
			// in the holder and is set from the cart table each time a goods item is bound.
			convertView.setTag(hd);

		} else {
			hd = (ViewHolder) convertView.getTag();
			itemParent = (ImageView) convertView.findViewById(R.id.goods_pic);

		}

		// The goods item is read for recycled rows as well, so the texts, the count and the
		// listeners are bound again for this position on every call.
		final Goods goods = goodsList.get(position);
		if (goods != null) {
			hd.name.setText(goods.getName());
			hd.type.setText(goods.getType());
			hd.price.setText(goods.getPrice()+"元");
			// The stored count comes back as a string; "0" hides the minus button, and parseInt
			// requires a whole number here or it throws.
			String storedNumber = OrderCartTool.storedNumber(context, goods.getId());
			hd.number.setText(storedNumber+"个");
			hd.minus.setVisibility(storedNumber.equals("0") ? View.INVISIBLE : View.VISIBLE);
			hd.numberAcount = Integer.parseInt(storedNumber);
			
			final String picPath = goods.getPicPath();
			// The shared loader is initialised with a default configuration before each display
			// call.
			Image.imageLoader.init(ImageLoaderConfiguration
					.createDefault(context));
			// The goods' picture path is appended to the shop's base address to form the image
			// address.
			Image.imageLoader.displayImage("http://shop.example/"+picPath,
					hd.goodsImag, Image.options,new AnimateFirstDisplayListener(context));
			
			// Tapping the picture opens the detail screen, with id, image path, name, type and
			// price passed as string extras; the id is turned into a string by concatenation.
			itemParent.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,HomeGoodsDetailActivity.class);
					
					Bundle bundle = new Bundle();
					bundle.putString("goodsId", goods.getId()+"");
					bundle.putString("imagePath", picPath);
					bundle.putString("goodsName", goods.getName());
					bundle.putString("goodsType", goods.getType());
					bundle.putString("goodsPrice", goods.getPrice());
					intent.putExtras(bundle);
					context.startActivity(intent);
					
				}});
		}
		//接收点击响应事件
		MyOnClickListener myOnClickListener = new MyOnClickListener(
				hd.minus,
				hd, goods);
		// Both buttons get a listener built from the same minus view, holder and goods; onClick
		// branches on the clicked view's id, so one class serves both buttons.
		hd.plus.setOnClickListener(myOnClickListener);
		myOnClickListener = new MyOnClickListener(hd.minus, hd, goods);
		hd.minus.setOnClickListener(myOnClickListener);

		return convertView;
	}

	// 响应接收事件
	private class MyOnClickListener implements View.OnClickListener {

		/**
		 * view is the row's minus button, whose visibility follows the count; hd is the row
		 * holder, whose count and number text are changed in place.
		 */
		View view;
		ViewHolder hd;
		Goods goods;

		public MyOnClickListener(View view, ViewHolder hd, Goods goods) {
			this.view = view;
			this.hd = hd;
			this.goods = goods;
		}

		@Override
		public void onClick(View v) {
			// Only the minus and plus ids are handled; clicks on any other view fall through to
			// the log line.
			switch (v.getId()) {
			case R.id.goods_minus:
				//点击隐藏-标志，没有商品可删除
				hd.numberAcount = hd.numberAcount - 1;
				// The count has already dropped by one; once it reaches zero the minus button is
				// hidden, so it cannot be tapped again until plus shows it.
				hd.number.setText(String.valueOf(hd.numberAcount) + "个");
				if (hd.numberAcount <= 0) {
					view.setVisibility(View.INVISIBLE);
				}

				// 数据库进行更新
				String sqlUpdateOrder1;
				// The database file sits in the app's files directory; each tap opens it, runs its
				// statements and closes it.
				db = SQLiteDatabase.openOrCreateDatabase(context
						.getFilesDir().toString()
						+ "/orderCart.db3", null);

				sqlUpdateOrder1 = "update orderCartItem set goodsNumber=? where goodsId=? ";
				db.execSQL(
						sqlUpdateOrder1,
						new Object[] { hd.numberAcount,
								goods.getId() });
				
				// The new count is written first and the row is then removed at zero; for example,
				// going from 1 to 0 runs an update to 0 followed by the delete.
				if(hd.numberAcount == 0){
					String sqlDelete = "delete from orderCartItem where goodsId=?";
					db.execSQL(
							sqlDelete,
							new Object[] { goods.getId() });
				}
				db.close();
				
				//购物车减法

				int startLocation1[] = new int[2];
				// The animation's button point is the tapped view's position in the window.
				v.getLocationInWindow(startLocation1);
				int endLocation1[] = new int[2];
				int endLocation12[] = new int[2];
				ImageView shopCart1 = (ImageView) ((SalesActivity)context).findViewById(R.id.shopping_img_cart);
				ImageView shopCart12 = (ImageView) ((SalesActivity)context).findViewById(R.id.shopping_img_cart);
				shopCart1.getLocationInWindow(endLocation1);
				shopCart12.getLocationInWindow(endLocation12);
				// Both lookups use the same id, so they return the same cart icon, and the
				// averaged x equals that icon's x.
				endLocation1[0] = (endLocation1[0]+endLocation12[0])/2;
				endLocation12[1] = (endLocation1[1]+endLocation12[1])/2;
				
				ImageView ball1 = new ImageView(context);
				ball1.setImageResource(R.drawable.sign);
				ShopCartAnimation shopCartAnimation1 = ShopCartAnimation
						.getInstance(context);
				System.out.println("###endLocation:"+endLocation1[0]+"  "+endLocation1[1]);
				shopCartAnimation1.setAnim(ball1, endLocation1, startLocation1);

				break;

			case R.id.goods_plus:
				//第一次加商品时，添加数据到订单
				if (hd.numberAcount == 0) {
					String sqlUpdateOrder;
					// A count of 0 means the goods has no cart row yet, so one is inserted with
					// count 1 before the increment; the update below then writes 1 again.
					db = SQLiteDatabase.openOrCreateDatabase(context
							.getFilesDir().toString()
							+ "/orderCart.db3", null);

					sqlUpdateOrder = "insert into orderCartItem(goodsId,goodsName,goodsType,goodsPrice,goodsNumber,goodsPicPath) values(?,?,?,?,?,?)";
					db.execSQL(
							sqlUpdateOrder,
							new Object[] { goods.getId(),
									goods.getName(), goods.getType(),
									goods.getPrice(), 1,
									goods.getPicPath() });
					db.close();
				}

				// The increment comes after the insert check, so the zero test sees the count from
				// before this tap.
				hd.numberAcount = hd.numberAcount + 1;

				hd.number.setText(String.valueOf(hd.numberAcount) + "个");
				if (hd.numberAcount > 0) {
					view.setVisibility(View.VISIBLE);
				}
				
				//数据库进行更新
				String sqlUpdateOrder;
				db = SQLiteDatabase.openOrCreateDatabase(context
						.getFilesDir().toString()
						+ "/orderCart.db3", null);

				// The new count is written for this goods id on every plus tap, including the
				// first.
				sqlUpdateOrder = "update orderCartItem set goodsNumber=? where goodsId=? ";
				db.execSQL(
						sqlUpdateOrder,
						new Object[] { hd.numberAcount,
								goods.getId() });
				db.close();

				//购物车加法

				int startLocation[] = new int[2];
				v.getLocationInWindow(startLocation);
				int endLocation[] = new int[2];
				int endLocation2[] = new int[2];
				ImageView shopCart = (ImageView) ((SalesActivity)context).findViewById(R.id.shopping_img_cart);
				ImageView shopCart2 = (ImageView) ((SalesActivity)context).findViewById(R.id.shopping_img_cart);
				shopCart.getLocationInWindow(endLocation);
				shopCart2.getLocationInWindow(endLocation2);
				endLocation[0] = (endLocation[0]+endLocation2[0])/2;
				endLocation2[1] = (endLocation[1]+endLocation2[1])/2;
				
				ImageView ball = new ImageView(context);
				ball.setImageResource(R.drawable.sign);
				ShopCartAnimation shopCartAnimation = ShopCartAnimation
						.getInstance(context);
				System.out.println("###endLocation:"+endLocation[0]+"  "+endLocation[1]);
				// For plus, the button position is passed before the cart position, the reverse of
				// the minus branch.
				shopCartAnimation.setAnim(ball, startLocation, endLocation);
				break;
			}
			System.out.println("####准备出现");
		}

	}

	public class ViewHolder {

		/**
		 * The running count that the click listener changes; each change is written to the cart
		 * table within the same tap.
		 */
		private Integer numberAcount = 0;

		private ImageView goodsImag;
		private TextView name;
		private TextView type;
		private TextView price;
		private TextView number;

		private ImageView minus;
		private ImageView plus;
	}

}
