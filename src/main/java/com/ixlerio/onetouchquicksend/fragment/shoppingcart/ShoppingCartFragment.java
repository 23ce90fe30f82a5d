/*
 * Shows the shopping cart by reading every row of the orderCartItem table in the local
 * orderCart.db3 SQLite file into a list adapter and showing the sum of unit price times quantity
 * with two decimals. The sumPrice label's text is the running total: coupon handling parses it,
 * changes it and writes it back, and checkout forwards it as a string. A coupon is picked in
 * UseCouponsActivity, and onActivityResult subtracts its amount. The host MainActivity's
 * isUsedCoupons counter keeps later results from subtracting again until updatePrice resets it.
 * Two broadcast receivers are registered on the context in onCreateView and unregistered in
 * onDestroy.
 */
package com.ixlerio.onetouchquicksend.fragment.shoppingcart;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlerio.onetouchquicksend.R;
import com.ixlerio.onetouchquicksend.activitys.main.MainActivity;
import com.ixlerio.onetouchquicksend.activitys.me.LoginLoginActivity;
import com.ixlerio.onetouchquicksend.activitys.me.LoginRegisterActivity;
import com.ixlerio.onetouchquicksend.activitys.shoppingcart.balance.BalanceActivity;
import com.ixlerio.onetouchquicksend.activitys.shoppingcart.usecoupons.UseCouponsActivity;
import com.ixlerio.onetouchquicksend.adapter.shoppingcart.CartGoodsItemAdapter;
import com.ixlerio.onetouchquicksend.entity.MyPreference;
import com.ixlerio.onetouchquicksend.entity.supermarket.CartGoodsItem;
import com.ixlerio.onetouchquicksend.service.shoppingcart.RemoveListItemService;
import com.ixlerio.onetouchquicksend.service.shoppingcart.usecoupons.UsedCouponsFinishedService;
import com.ixlerio.onetouchquicksend.utils.net.NetConnectUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 购物车界面
 */
public class ShoppingCartFragment extends Fragment {

	/**
	 * Every database path, receiver registration, service start and MainActivity cast uses this
	 * stored context, so it must be the hosting MainActivity.
	 */
	public ShoppingCartFragment(Context context) {
		super();
		this.context = context;
	}

	private View view;
	/**
	 * Its text holds the current total, possibly already discounted, and is parsed back with
	 * Double.parseDouble wherever the total is needed.
	 */
	TextView sumPrice;// 合计总价
	
	Context context;
	Button useCouponsBtn;// 使用优惠券
	private ListView listView;
	List<CartGoodsItem> cartGoodsItemList = new ArrayList<CartGoodsItem>();
	private CartGoodsItemAdapter shoppingCartAdapter;

	RemoveListItemBroadcastReceiver receiver;
	BraodastUsedCouponsFinishedReceiver braodastUsedCouponsFinishedReceiver;
	// 结算按钮
	Button balanceBtn;
    //再选购
	Button shoppingContinue;
	
	/**
	 * Stays 0 when no coupon is chosen, is reset to 0 by updatePrice and is passed to
	 * BalanceActivity at checkout.
	 */
	int usedCouponsId;
	String couponsPrice;//优惠卷金额
	
	/**
	 * Intermediate strings shared by onActivityResult and the coupons-finished receiver; they are
	 * not used anywhere else in this class.
	 */
	String sumPriceTemp,sumPriceTemp2;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.shopping_cart_fragment, container,
				false);
		
	
		useCouponsBtn = (Button) view.findViewById(R.id.use_coupons);
		sumPrice = (TextView) view.findViewById(R.id.sum_price);

		shoppingContinue = (Button) view.findViewById(R.id.shopping_continue);
		balanceBtn = (Button) view.findViewById(R.id.balance_btn);
		
		MyBottomListener myBottomListener = new MyBottomListener();
		shoppingContinue.setOnClickListener(myBottomListener);
		balanceBtn.setOnClickListener(myBottomListener);

	
		// Offline, only the two bottom buttons get listeners: no receivers are registered, the
		// list is not filled and the coupon button has no listener, which is why onDestroy
		// null-checks both receivers.
		if (!NetConnectUtils.checkNetConnection(context)) {
			Toast.makeText(context, "网络未能链接", Toast.LENGTH_SHORT).show();
			Toast.makeText(context, "请打开网络", Toast.LENGTH_SHORT).show();
			return view;
		}
		
		
		receiveBroadCast();
		//从本地数据库获取购物车信息并显示
		initView();
		//使用优惠券后的点击事件，获取到优惠券的优惠较多少钱
		initCoupons();
		//受到有一个二级使用优惠券的点击事件后的广播，对总价进行计算并且显示，以及isUsedCoupons:0是计算总价 1是计算二级优惠卷的
		initUsedCouponsFinished();
		
		return view;
	}
	
	/**
	 * 受到有一个二级使用优惠券的点击事件后的广播，对总价进行计算并且显示
	 */
	private void initUsedCouponsFinished() {
		// 当按钮使用优惠券点击使用后，重新计算二级优惠券使用后的总价，进行广播显示
		IntentFilter filter2 = new IntentFilter();
		// The receiver only gets broadcasts whose action is exactly this string.
		filter2.addAction("UsedCouponsFinshedAction");// 设置广播的Action
		braodastUsedCouponsFinishedReceiver = new BraodastUsedCouponsFinishedReceiver();
		context.registerReceiver(braodastUsedCouponsFinishedReceiver, filter2);// 实例化接受广播的对象进行广播注册、关联
		// 启动后台监听服务进行监听，用于完成二级页面的点击进行
		Intent intentService2 = new Intent();
		intentService2.setClass(context, UsedCouponsFinishedService.class);
		// Called on every view creation; if the service is already running, startService only
		// delivers another start request.
		context.startService(intentService2);
	}

	/**
	 * 使用优惠券后的点击事件，获取到优惠券的优惠较多少钱
	 */
	private void initCoupons() {
		// 使用优惠券按钮监听
		useCouponsBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 判断用户是否已经登录？

				MyPreference myPreference = MyPreference
						.getInstance(context);
				String userPhoneNumber = myPreference.getUserPhoneNumber();
				String userId = myPreference.getUserId();
				String isLogin = myPreference.getIsLogin();

				// Any non-empty isLogin preference counts as logged in, and only then is the label
				// total checked: a value not above zero, such as "0.00", just shows a toast.
				if (isLogin.length() > 0) {
					// 根据合计总价查询我拥有的优惠券，并显示

					// 判断合计总价是否大于零

					if (!(Double.parseDouble(sumPrice.getText().toString()) > 0)) {
						Toast.makeText(context, "你还没有购物", Toast.LENGTH_SHORT).show();
					} else {// 如果合计总价大于零，则跳转到优惠券的使用界面
						// 统计按钮当前显示总价，跳转到优惠券的使用界面进行显示
						MainActivity isUsedCoupons = (MainActivity) context;
					
						if (isUsedCoupons.isUsedCoupons > 0) {
							DecimalFormat df1 = new DecimalFormat("#0.00");
							
						}
						Intent intent = new Intent(context,UseCouponsActivity.class);
						int requestCode = 12345;
						Bundle bundle = new Bundle();
						// The total sent is whatever the label shows, which may already include an
						// earlier discount.
						bundle.putString("sumPrice",sumPrice.getText().toString());
						intent.putExtras(bundle);
						// onActivityResult acts on result code 12345, not on this request code, so
						// UseCouponsActivity must return that result code for the discount to
						// apply.
						startActivityForResult(intent, requestCode);
					}
				} else {
					// When not logged in, an empty stored user id opens registration; otherwise
					// the login screen opens.
					if (userId.length() <= 0) {
						// 如果没有没有注册跳转到注册界面
						Intent intent = new Intent(context,
								LoginRegisterActivity.class);
						startActivity(intent);
					} else {
						// 没有登录则跳转到登录界面
						Intent intent = new Intent(context,LoginLoginActivity.class);
						startActivity(intent);
					}
				}

			}
		});

	}
	
	/**
	 * 如果优惠券使用后回调显示文本和修改合计总价
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		// 如果使用了优惠券
		if (resultCode == 12345) {
			// 获取到使用的优惠券
			usedCouponsId = data.getIntExtra("usedCouponsId", 0);
			// couponsPrice is later parsed with Double.parseDouble, so the returned extra must be
			// a numeric string.
			couponsPrice = data.getStringExtra("couponsPrice");
			System.out.println("###使用的优惠券id为usedCouponsId:" + usedCouponsId + " 优惠金额："
					+ couponsPrice);
			// 根据选择的优惠券显示内容
			useCouponsBtn.setText("你已选择过优惠券减了" + couponsPrice + "元");
			// 计算并重新显示合计总价
			DecimalFormat df1 = new DecimalFormat("#0.00");
			sumPriceTemp = sumPrice.getText().toString();
			System.out.println("###sumPriceTemp:" + sumPriceTemp);
			
			MainActivity aUsedCoupons=(MainActivity)context;
			//判断是否重新选择过二级优惠券，如果是的话则原合计总价不动，如果不是则消减一级优惠券
			if (aUsedCoupons.isUsedCoupons > 0) {
				// When a coupon was already applied, the total is only normalised, and just the
				// coupon id and button text change.
				sumPriceTemp2 = String.valueOf(Double
						.parseDouble(sumPriceTemp));
			} else {
			// First coupon: label "100.00" with couponsPrice "15" gives 85.0, shown as "85.00".
			sumPriceTemp2 = String.valueOf(Double
					.parseDouble(sumPriceTemp)
					- Double.parseDouble(couponsPrice));
			}
			
			
			System.out.println("###sumPriceTemp2:" + sumPriceTemp2);
			System.out.println("###打印看看值" + sumPriceTemp2);
			sumPrice.setText(String.valueOf(df1.format(Double
					.parseDouble(sumPriceTemp2))));
			MainActivity isUsedCoupons = (MainActivity) context;
			// The counter rises on each result; only updatePrice sets it back to 0 and allows a
			// new subtraction.
			isUsedCoupons.isUsedCoupons += 1;

		}
	}

	/**
	 * 接收删除购物车某一行的广播语句（特指更新adapter适配器，不能删除数据库语句）
	 */
	private void receiveBroadCast() {
		// 接受商品的删除广播，变更适配器的值，也就是删除购物车某一条数据，需要在数据库中删除以便刷新和增删

		IntentFilter filter1 = new IntentFilter();
		// Receiver for item-removal broadcasts; the flags extra picks what it does.
		filter1.addAction("RemoveListItemAction");// 设置广播的Action
		receiver = new RemoveListItemBroadcastReceiver();
		context.registerReceiver(receiver, filter1);// 实例化接受广播的对象进行广播注册、关联
		// 启动后台监听服务进行监听，删除完点击选项数据后面
		Intent intentService = new Intent();
		intentService.setClass(context, RemoveListItemService.class);
		context.startService(intentService);

	}

	/**
	 * 根据数据库数据更新合计总价（在刷新时候调用）
	 */
	private void updatePrice() {
		// 进入购物车则从数据库里面取出数据显示
		String orderCartDBPath = context.getFilesDir().toString()
				+ "/orderCart.db3";
		SQLiteDatabase db1;
		db1 = SQLiteDatabase.openOrCreateDatabase(orderCartDBPath, null);
		// Rereads the whole table, so the total always matches the stored cart and drops any
		// coupon discount.
		Cursor cursor1 = db1.rawQuery("select *from orderCartItem", null);
		Double sum = 0.0;
		// Column 4 is the unit price and column 5 the integer quantity; rows (3.50, 2) and (1.25,
		// 4) give 7.0 + 5.0 = 12.0, shown as "12.00". A non-numeric value throws.
		while (cursor1.moveToNext()) {
			// 获取数据库查询游标所指行的字段值
			System.out.println("###取出的数据参数0:" + cursor1.getString(0));
			System.out.println("###取出的数据参数1:" + cursor1.getString(1));
			System.out.println("###取出的数据参数2:" + cursor1.getString(2));
			System.out.println("###取出的数据参数3:" + cursor1.getString(3));
			System.out.println("###取出的数据参数4:" + cursor1.getString(4));
			System.out.println("###取出的数据参数5:" + cursor1.getString(5));
			System.out.println("###取出的数据参数6:" + cursor1.getString(6));

			// 计算合计
			sum += Double.parseDouble(cursor1.getString(4))
					* Integer.parseInt(cursor1.getString(5));

		}
		// The cursor and database are opened and closed on each call, so no handle is kept between
		// refreshes.
		cursor1.close();
		db1.close();
		// 更新合计
		DecimalFormat df1 = new DecimalFormat("#0.00");
		sumPrice.setText(df1.format(sum));
		MainActivity isUsedCoupons = (MainActivity) context;
		// Since the recomputed total has no discount, the counter, the coupon id and the button
		// label are all reset, so the next coupon result will subtract again.
		isUsedCoupons.isUsedCoupons = 0;
		// 总价不再含优惠，已选的优惠券也一并取消
		usedCouponsId = 0;
		useCouponsBtn.setText("使用优惠券");
	}

	/**
	 * 从本地数据库获取购物车信息并显示
	 */
	private void initView() {
		// 定位listView
		listView = (ListView) view.findViewById(R.id.shopping_goods_list);

		askNetInfo();

		// 进入购物车则从数据库里面取出数据显示
		String orderCartDBPath = context.getFilesDir().toString()
				+ "/orderCart.db3";
		SQLiteDatabase db1;
		db1 = SQLiteDatabase.openOrCreateDatabase(orderCartDBPath, null);
		Cursor cursor1 = db1.rawQuery("select *from orderCartItem", null);
		Double sum = 0.0;
		while (cursor1.moveToNext()) {
			// 获取数据库查询游标所指行的字段值
			System.out.println("###取出的数据参数0:" + cursor1.getString(0));
			System.out.println("###取出的数据参数1:" + cursor1.getString(1));
			System.out.println("###取出的数据参数2:" + cursor1.getString(2));
			System.out.println("###取出的数据参数3:" + cursor1.getString(3));
			System.out.println("###取出的数据参数4:" + cursor1.getString(4));
			System.out.println("###取出的数据参数5:" + cursor1.getString(5));
			System.out.println("###取出的数据参数6:" + cursor1.getString(6));

			// Column mapping: 1 id, 2 name, 3 specification, 4 price, 5 quantity, 6 picture path;
			// name, number, price and type are stored as display strings with labels, not raw
			// values.
			CartGoodsItem cartGoodsItem = new CartGoodsItem();
			cartGoodsItem.setId(Integer.parseInt(cursor1.getString(1)));// 商品ID
			cartGoodsItem.setName("商品名:" + cursor1.getString(2));// 商品名字
			cartGoodsItem.setNumber("数量:" + cursor1.getString(5) + "个");// 数量
			cartGoodsItem.setPrice("价格:" + cursor1.getString(4) + "元");// 商品价格
			cartGoodsItem.setType("规格:" + cursor1.getString(3));// 规格
			cartGoodsItem.setPicPath(cursor1.getString(6));// 图片路径
			// Rows are appended to the list field; nothing clears it first.
			cartGoodsItemList.add(cartGoodsItem);

			// 合计总价计算
			sum += Double.parseDouble(cursor1.getString(4))
					* Integer.parseInt(cursor1.getString(5));

		}
		// The total is computed the same way as in updatePrice, but the coupon state is not reset
		// here.
		DecimalFormat df1 = new DecimalFormat("#0.00");
		sumPrice.setText(df1.format(sum));
		cursor1.close();
		db1.close();

		// 赋值并适配
		System.out.println("##开始适配");
		shoppingCartAdapter = new CartGoodsItemAdapter(context,
				cartGoodsItemList);
		// The adapter gets the same list instance that was just filled.
		listView.setAdapter(shoppingCartAdapter);

	}

	/**
	 * 预留的网络获取购物车信息的方法，目前为空
	 */
	private void askNetInfo() {
	}
	

	@Override
	public void onDestroy() {
		// 无网络时广播接收者未注册
		if (receiver != null) {
			// Unregistered on the same context they were registered on in onCreateView.
			context.unregisterReceiver(receiver);
		}
		if (braodastUsedCouponsFinishedReceiver != null) {
			context.unregisterReceiver(braodastUsedCouponsFinishedReceiver);
		}
		super.onDestroy();
	}

	/**
	 * 内部类：接收移除购物车数据的广播（specific方法）
	 * 
	 */
	private class RemoveListItemBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 判断广播的Action
			if (intent.getAction().equals("RemoveListItemAction")) {

				System.out.println("接收广播了：哈哈哈哈");

				// 取出广播携带的数据项（1）数据库中删除行
				Bundle bundle = intent.getExtras();
				String info = intent.getStringExtra("Remove_ListItem");
				System.out.println("###info:" + info);
				// 广播传来更新参数
				String flags = bundle.getString("flags");
				// "zero" swaps a fresh fragment into the save_fragment3 container, which rereads
				// the database and builds the list again; the flags extra must be present, or
				// equals throws.
				if (flags.equals("zero")) {
					// 替换为新的购物车fragment
					getFragmentManager()
							.beginTransaction()
							.replace(R.id.save_fragment3,
									new ShoppingCartFragment(ShoppingCartFragment.this.context)).commit();
				}
				// "updatePrice" only recomputes the total and clears the coupon state, leaving the
				// list and adapter as they are.
				if (flags.equals("updatePrice")) {
					System.out.println("###进行合计总价更新");
					updatePrice();
				}

				System.out.println("###flags:" + flags);
				// The raw flags value is shown to the user.
				Toast.makeText(context, flags, Toast.LENGTH_SHORT).show();

			}
		}
	}
	/**
	 * 内部类：调用使用优惠券后的点击事件（specific方法）
	 */
	private class BraodastUsedCouponsFinishedReceiver extends
			BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			// Reformats the shown total without changing its value, for example "85.0" becomes
			// "85.00".
			sumPriceTemp = sumPrice.getText().toString();
			sumPriceTemp2 = String.valueOf(Double.parseDouble(sumPriceTemp));
			DecimalFormat df1 = new DecimalFormat("#0.00");
			sumPrice.setText(String.valueOf(df1.format(Double
					.parseDouble(sumPriceTemp2))));

			System.out.println("####message广播接收了");
			// The message extra is read only for logging.
			String message = intent.getExtras().getString("message");
			System.out
					.println("####UsedCouponsFinished广播接收了接收了message:" + message);

		}
	}
	
	
	/**
	 * 内部类：按钮监听
	 * 
	 */
	private class MyBottomListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {

			case R.id.shopping_continue:// 再选购点击
				System.out.println("###再选购点击");
				// Switches to the supermarket tab by clicking MainActivity's radio button, as if
				// the user tapped it.
				RadioButton radioButton = (RadioButton)((MainActivity)context).findViewById(R.id.supermarket_rb);
				radioButton.performClick();//相当于点击按钮，进入超市

				break;
			case R.id.balance_btn:// 进行结算
				System.out.println("##去结算按钮点击");

				MyPreference myPreference = MyPreference
						.getInstance(context);
				myPreference.getUserPhoneNumber();
				String userId = myPreference.getUserId();
				String isLogin = myPreference.getIsLogin();

				if (isLogin.length() > 0) {
					// 如果登陆则跳转到去结账界面
					// 将这个参数值使用过的优惠券ID（没用优惠券的话是0）
					
					// 传入优惠券使用后的合计总价
					
					Intent intent = new Intent(context,BalanceActivity.class);
					// BalanceActivity gets the coupon id (0 if none) and the label's total, which
					// already includes any discount.
					intent.putExtra("usedCouponsId", usedCouponsId);
					intent.putExtra("sumPrice", sumPrice.getText().toString());
					startActivity(intent);
					
					
				} else {
					// The same not-logged-in routing as the coupon button: an empty user id opens
					// registration, otherwise login.
					if (userId.length() <= 0) {
						// 如果没有没有注册跳转到注册界面
						Intent intent = new Intent(context,LoginRegisterActivity.class);
						startActivity(intent);
					} else {
						// 没有登录则跳转到登录界面
						RadioButton userCenterBtn = (RadioButton) ((Activity)context).findViewById(R.id.user_center_rb);//定位到用户中心按钮
						Intent intent = new Intent(context,LoginLoginActivity.class);
						startActivity(intent);
						
					}

				}
				break;

			}
			
		}// end of 按钮监听方法

	}// end of BottomListener模块类
}// end of 主体类,
