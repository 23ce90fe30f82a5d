/*
 * Runs a four-tab shop screen. A RadioGroup chooses which of four LinearLayout containers is
 * visible, and each tab's fragment is added to its container the first time that tab is chosen.
 * When the activity is created with a network connection, it recreates an empty orderCartItem
 * table in orderCart.db3, builds the fragments, prepares a hidden cart badge, and registers two
 * receivers before starting the services paired with them. A "CatJumpAction" broadcast goes
 * through a Handler to click the cart tab, and a "UsedCouponsFinshedAction" broadcast may raise a
 * static coupon counter. Static counters record which tabs already hold a fragment; they outlive
 * the activity instance, so onDestroy resets some of them.
 */
package com.ixlerio.onetouchquicksend.activitys.main;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlerio.onetouchquicksend.R;
import com.ixlerio.onetouchquicksend.activitys.me.LoginLoginActivity;
import com.ixlerio.onetouchquicksend.activitys.me.LoginRegisterActivity;
import com.ixlerio.onetouchquicksend.entity.MyPreference;
import com.ixlerio.onetouchquicksend.fragment.home.HomePageFragment;
import com.ixlerio.onetouchquicksend.fragment.me.MyInfoFragment;
import com.ixlerio.onetouchquicksend.fragment.shoppingcart.ShoppingCartFragment;
import com.ixlerio.onetouchquicksend.fragment.supermarket.SuperMarketFragment;
import com.ixlerio.onetouchquicksend.service.home.sales.CatJumpBraodCastService;
import com.ixlerio.onetouchquicksend.service.shoppingcart.usecoupons.UsedCouponsFinishedService;
import com.ixlerio.onetouchquicksend.utils.net.NetConnectUtils;
import com.ixlerio.onetouchquicksend.view.BadgeView;

import java.util.HashMap;
import java.util.Map;

public class MainActivity extends Activity implements RadioGroup.OnCheckedChangeListener{
	
	
	RadioGroup radioGroup;
	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;
	/**
	 * These counters are static, so every instance in the process shares them. A value of 0 means
	 * that tab's fragment has not been added yet, and the first visit to the tab raises it to 1.
	 */
	public static Integer countRadio1 = 0;
	public static Integer countRadio2 = 0;
	public static Integer countRadio3 = 0;
	public static Integer countRadio4 = 0;
	/**
	 * These are static coupon flags. The coupon receiver raises isUsedCouponsFinished, and this
	 * class never changes isUsedCoupons.
	 */
	public static Integer isUsedCoupons = 0;
	public static Integer isUsedCouponsFinished = 0;
	 /**
	  * These are the four tab containers. Whenever a tab is shown, exactly one of them is VISIBLE
	  * and the other three are GONE.
	  */
	 LinearLayout save1;
	 LinearLayout save2;
	 LinearLayout save3;
	 LinearLayout save4;
	
	HomePageFragment homePageFragment = null;
	SuperMarketFragment superMarketFragment = null;
	ShoppingCartFragment shoppingCartFragment = null;
	MyInfoFragment myInfoFragment = null;
	 
	RadioButton radioButton3;
	RadioButton userCenterRadioButton;
	public BadgeView badegeView;
	public Map<String, TextView> textNumberGoodsChangeMap = new HashMap<String, TextView>();
	BraodCastCatToJumpReceiver braodCastCatToJumpReceiver;
	BraodastUsedCouponsFinishedReceiver braodastUsedCouponsFinishedReceiver;
	/**
	 * The handler is created while the activity is constructed, so it belongs to the main thread's
	 * looper. Its messages therefore run only after the current onReceive call has returned.
	 */
	private Handler handlerCatJump = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The value 123 matches the code sent by BraodCastCatToJumpReceiver. performClick
			// checks the cart button, which makes onCheckedChanged run its shopping_cart_rb case.
			case 123:
				radioButton3.performClick();
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The tab fragments are built here with this activity, and the counters below add them
		// again, so saved fragments are not restored when the activity is recreated.
		super.onCreate(null);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		//如果网络没有连接上就提示网络没有打开
		if (!NetConnectUtils.checkNetConnection(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), "网络未能链接",
					Toast.LENGTH_SHORT).show();
			Toast.makeText(getApplicationContext(), "请打开网络",
					Toast.LENGTH_SHORT).show();
		} else {
			
			// Only the first three characters of the release string are parsed: "4.4.2" gives
			// "4.4", that is 4.4, and "10" gives 10. Both are above 2.3, so the StrictMode
			// policies are installed.
			String release = Build.VERSION.RELEASE;
			float apiLevel = Float.valueOf(release.substring(0, Math.min(3, release.length())).trim());
			if (apiLevel > 2.3) {
				StrictMode
						.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
								.detectDiskReads().detectDiskWrites()
								.detectNetwork().penaltyLog().build());
				// The VM policy ends with penaltyDeath, so a leaked SQLite or closable object ends
				// the process instead of only being logged. The database opened below is closed
				// before onCreate goes on.
				StrictMode
						.setVmPolicy(new StrictMode.VmPolicy.Builder()
								.detectLeakedSqlLiteObjects()
								.detectLeakedClosableObjects().penaltyLog()
								.penaltyDeath().build());
			}
			//将添加的商品都暂存到orderCart.db3
			SQLiteDatabase orderCartDatabase = SQLiteDatabase.openOrCreateDatabase(getFilesDir().toString() + "/orderCart.db3", null);
			// 创建表结构
			String orderCartItemTableSQL = "create table orderCartItem(id integer primary key autoincrement,goodsId varchar2,goodsName varchar2,goodsType varchar2,goodsPrice varchar2,goodsNumber varchar2,goodsPicPath varchar2)";
			// 如果orderCartItem表存在就删除原来的
			orderCartDatabase.execSQL("DROP TABLE IF EXISTS 'orderCartItem'");
			// 新建表
			orderCartDatabase.execSQL(orderCartItemTableSQL);
			// 关闭orderCart.db3数据库
			orderCartDatabase.close();
			//初始化要托管Fragment的地方
			save1 = (LinearLayout) findViewById(R.id.save_fragment1);
			save2 = (LinearLayout) findViewById(R.id.save_fragment2);
			save3 = (LinearLayout) findViewById(R.id.save_fragment3);
			save4 = (LinearLayout) findViewById(R.id.save_fragment4);
			//初始化界面
			initView();
			//初始化提示信息
			initBadegeView();
			//注册广播
			initBroadCastCatJump();
			
			//注册广播
			initUsedCouponsFinished();
		}

	}
	//注册广播
	private void initUsedCouponsFinished() {
		//过滤器
		   IntentFilter usedCouponsFinishedbroadFilter = new IntentFilter();
		   //广播过滤器的Action
		   usedCouponsFinishedbroadFilter.addAction("UsedCouponsFinshedAction");
		   //新建一个广播接收器
		   braodastUsedCouponsFinishedReceiver = new BraodastUsedCouponsFinishedReceiver();
		   //动态注册广播
		   this.registerReceiver(braodastUsedCouponsFinishedReceiver, usedCouponsFinishedbroadFilter);
		   // The receiver is registered before UsedCouponsFinishedService starts, so it is already
		   // listening when the service begins.
		   Intent usedCouponsFinishedServiceIntent = new Intent();
		   //设置一个目标对象进去
		   usedCouponsFinishedServiceIntent.setClass(MainActivity.this,
				   UsedCouponsFinishedService.class);
		//启动服务
		   MainActivity.this.startService(usedCouponsFinishedServiceIntent);
	}
	//注册广播,收到后切换到购物车
	private void initBroadCastCatJump() {
		// 过滤器
	   IntentFilter catJumpbroadFilter = new IntentFilter();
	   // 广播过滤器的Action
	   catJumpbroadFilter.addAction("CatJumpAction");
	   // 新建一个广播接收器
	   braodCastCatToJumpReceiver = new BraodCastCatToJumpReceiver();
	   // 动态注册广播
	   this.registerReceiver(braodCastCatToJumpReceiver, catJumpbroadFilter);
	   // Same order as the coupon receiver: the receiver is registered first, then
	   // CatJumpBraodCastService is started.
	   Intent catJumpServiceIntent = new Intent();
	   // 设置一个目标对象进去
	   catJumpServiceIntent.setClass(MainActivity.this, CatJumpBraodCastService.class);
	   //启动广播服务
	   MainActivity.this.startService(catJumpServiceIntent);
	}

		@Override
		protected void onRestoreInstanceState(Bundle savedInstanceState) {
			super.onRestoreInstanceState(savedInstanceState);
		}

		@Override
		protected void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
		}

		/**
		 * All four fragments are built at once with this activity passed in. Only the home
		 * fragment is added now, by preparaView; the others wait until their tab is first picked.
		 */
		private void initView() {
			System.out.println("#####11111111111");
			homePageFragment = new HomePageFragment(MainActivity.this);
			superMarketFragment = new SuperMarketFragment(MainActivity.this);
			shoppingCartFragment = new ShoppingCartFragment(MainActivity.this);
			myInfoFragment = new MyInfoFragment(MainActivity.this);
			System.out.println("#####22222222222");
			radioGroup = (RadioGroup) findViewById(R.id.radio_group);
			radioGroup.setOnCheckedChangeListener(this);
			preparaView();
		}

		/**
		 * Because countRadio1 is static and onDestroy sets it back to 0, each new instance
		 * normally takes the first branch and adds the home fragment. If it is non-zero, only the
		 * first container is made visible.
		 */
		private void preparaView() {
			fragmentManager = getFragmentManager();
			fragmentTransaction = fragmentManager.beginTransaction();
			System.out.println("###哈哈哈1");
			// On the first pass the home fragment is added under tag "f1" and committed here. The
			// else branch only sets visibility.
			if (countRadio1 == 0) {
				System.out.println("###哈哈哈2");
				save1.setVisibility(View.VISIBLE);
				save2.setVisibility(View.GONE);
				save3.setVisibility(View.GONE);
				save4.setVisibility(View.GONE);
				countRadio1++;
				fragmentTransaction.add(R.id.save_fragment1, homePageFragment, "f1");
				homePageFragment = (HomePageFragment) fragmentManager.findFragmentByTag("f1");
				fragmentTransaction.commit();
			} else {
				System.out.println("###哈哈哈3");
				save1.setVisibility(View.VISIBLE);
				save2.setVisibility(View.GONE);
				save3.setVisibility(View.GONE);
				save4.setVisibility(View.GONE);
			}

		}
		//替换Fagment的选择类
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// A new transaction is started on every tab change and committed once at the end.
			// Branches that only toggle visibility therefore commit an empty transaction.
			fragmentManager = getFragmentManager();
			fragmentTransaction = fragmentManager.beginTransaction();
			switch (checkedId) {
			case R.id.home_page_rb:
				// preparaView already added the home fragment, so neither branch here adds it;
				// both only switch containers.
				if (countRadio1 == 0) {
					save1.setVisibility(View.VISIBLE);
					save2.setVisibility(View.GONE);
					save3.setVisibility(View.GONE);
					save4.setVisibility(View.GONE);
					countRadio1++;
				} else {
					System.out.println("##点击第一个钮");
					save1.setVisibility(View.VISIBLE);
					save2.setVisibility(View.GONE);
					save3.setVisibility(View.GONE);
					save4.setVisibility(View.GONE);
				}
				break;
			case R.id.supermarket_rb:
				if (countRadio2 == 0) {
					save2.setVisibility(View.VISIBLE);
					save1.setVisibility(View.GONE);
					save3.setVisibility(View.GONE);
					save4.setVisibility(View.GONE);
					countRadio2++;
					// The supermarket fragment is added under tag "f2" only on the first visit.
					// Later visits just make save2 visible and keep the same fragment.
					fragmentTransaction.add(R.id.save_fragment2, superMarketFragment, "f2");
					superMarketFragment = (SuperMarketFragment) fragmentManager.findFragmentByTag("f2");
				} else {
					save2.setVisibility(View.VISIBLE);
					save1.setVisibility(View.GONE);
					save3.setVisibility(View.GONE);
					save4.setVisibility(View.GONE);
				}
				break;
			case R.id.shopping_cart_rb:
				if (countRadio3 == 0) {
					System.out.println("###countRadio3:" + countRadio3);
					// 购物车
					save3.setVisibility(View.VISIBLE);
					save2.setVisibility(View.GONE);
					save1.setVisibility(View.GONE);
					save4.setVisibility(View.GONE);
					countRadio3++;
					// The first visit adds the fragment built in initView. Every later visit
					// replaces it with a new ShoppingCartFragment, so the cart view is built again
					// each time the tab is chosen. countRadio3 is never reset, so in a recreated
					// activity even the first visit takes the replace path.
					fragmentTransaction.add(R.id.save_fragment3, shoppingCartFragment, "f3");
				} else {
					System.out.println("###countRadio3:" + countRadio3);
					// 购物车
					fragmentTransaction.replace(R.id.save_fragment3, new ShoppingCartFragment(MainActivity.this));
					save3.setVisibility(View.VISIBLE);
					save2.setVisibility(View.GONE);
					save1.setVisibility(View.GONE);
					save4.setVisibility(View.GONE);
				}
				break;
			// 用户中心
			case R.id.user_center_rb:
				userCenterRadioButton = (RadioButton) findViewById(R.id.user_center_rb);
				MyPreference.getInstance(getApplicationContext());
				// 获得用户号码
				String userPhoneNumber = MyPreference.getUserPhoneNumber();
				// 获得用户ID
				String userId = MyPreference.getUserId();
				// 获得是否已登录
				String isLogin = MyPreference.getIsLogin();
				System.out.println("###userPhoneNumber:" + userPhoneNumber);
				// An empty login flag opens another screen instead of showing the tab:
				// registration when no user id is stored, login when one is. The button is
				// unchecked first so the user center tab does not stay selected.
				if (isLogin.length() <= 0) {
					if (userId.length() <= 0) {
						userCenterRadioButton.setChecked(false);
						Intent loginRegisterActivity = new Intent(getApplicationContext(),
								LoginRegisterActivity.class);
						MainActivity.this.startActivity(loginRegisterActivity);
					} else {
						userCenterRadioButton.setChecked(false);
						Intent loginLoginActivity = new Intent(getApplicationContext(), LoginLoginActivity.class);
						startActivity(loginLoginActivity);

					}
				} else {
					// The first visit replaces the container's fragment under tag "f4" inside the
					// shared transaction. Later visits commit their own transaction with a new
					// MyInfoFragment, and the shared transaction still commits empty at the end.
					// onDestroy does not reset countRadio4.
					if (countRadio4 == 0) {
						save2.setVisibility(View.GONE);
						save3.setVisibility(View.GONE);
						save4.setVisibility(View.VISIBLE);
						save1.setVisibility(View.GONE);
						countRadio4++;
						fragmentTransaction.replace(R.id.save_fragment4, myInfoFragment, "f4");
						myInfoFragment = (MyInfoFragment) fragmentManager.findFragmentByTag("f4");
					} else {
						save2.setVisibility(View.GONE);
						save3.setVisibility(View.GONE);
						save4.setVisibility(View.VISIBLE);
						save1.setVisibility(View.GONE);
						getFragmentManager().beginTransaction().replace(R.id.save_fragment4, new MyInfoFragment(MainActivity.this)).commit();			
					}
				}
				break;
			default:
				break;
			}
			fragmentTransaction.commit();
		}
		//初始化购物车提示框
		private void initBadegeView() {

			// The badge is attached to the cart overlay image and given position 5, text "20", and
			// blue size-8 text. It is shown and then hidden along with the image, so both start
			// out invisible.
			ImageView imageItemView = (ImageView) findViewById(R.id.shopping_cart_overlay_image);
			badegeView = new BadgeView(MainActivity.this, imageItemView);
			badegeView.setBadgePosition(5);// position:该布局的位置
			badegeView.setText("20");
			badegeView.setTextColor(Color.BLUE);
			badegeView.setTextSize(8);
			System.out.println("##运行了1111111111111111");
			// 开始显示布局
			badegeView.show();
			// 隐藏布局
			badegeView.setVisibility(View.GONE);
			imageItemView.setVisibility(View.GONE);

		}

		@Override
		protected void onStop() {
			System.out.println("###stop");
			super.onStop();
		}

		@Override
		protected void onDestroy() {
			System.out.println("###onDestroy");
			countRadio1 = 0;
			countRadio2 = 0;

			super.onDestroy();
			// 注销广播接收 (没有网络时未注册)
			if (braodCastCatToJumpReceiver != null) {
				unregisterReceiver(braodCastCatToJumpReceiver);
			}
			// 用券成功以后广播注销
			if (braodastUsedCouponsFinishedReceiver != null) {
				unregisterReceiver(braodastUsedCouponsFinishedReceiver);
			}
		}

		@Override
		protected void onPause() {
			System.out.println("###onPause");

			super.onPause();
		}
		
		/**
		 * Registered without a scheduler, so this receiver runs on the main thread. It queues
		 * message 123 and only then sets radioButton3. This works because the handler handles the
		 * message after onReceive returns. The cartJump extra is only logged.
		 */
		private class BraodCastCatToJumpReceiver extends BroadcastReceiver {
			@Override
			public void onReceive(Context context, Intent intent) {
				System.out.println("####CatJump广播接收了");
				String cartJump = intent.getStringExtra("cartJump");
				System.out.println("####chat广播接收了接收了CartJump:" + cartJump);
				
				handlerCatJump.sendEmptyMessage(123);
				radioButton3 = (RadioButton) findViewById(R.id.shopping_cart_rb);
			}
		}
		
		/**
		 * The counter rises by one per broadcast, but only while isUsedCoupons is above 0. The
		 * message extra is only logged.
		 */
		private class BraodastUsedCouponsFinishedReceiver extends BroadcastReceiver {
			@Override
			public void onReceive(Context context, Intent intent2) {
 				if (isUsedCoupons>0) {
 					isUsedCouponsFinished++;
				}
				System.out.println("####message广播接收了");
				String message = intent2.getStringExtra("message");
				System.out.println("####UsedCouponsFinished广播接收了接收了message:" + message);
			}
		}
}
