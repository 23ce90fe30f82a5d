/*
 * Builds the user-center screen. It inflates the myinfo layout, shows the stored phone number, and
 * sends taps on its buttons and rows to other activities, a call dialog or a toast. The Context
 * passed to the constructor is used for preferences, intents, dialogs and a cast to MainActivity,
 * so it must be the hosting MainActivity. Logout empties the login and receiver values in
 * MyPreference, then clicks the home tab and the user-center tab in turn. When the network check
 * fails, only two toasts are shown and the view is still returned.
 */
package com.ixlerio.onetouchquicksend.fragment.me;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlerio.onetouchquicksend.R;
import com.ixlerio.onetouchquicksend.activitys.main.MainActivity;
import com.ixlerio.onetouchquicksend.activitys.me.ApplyTheShopActivity;
import com.ixlerio.onetouchquicksend.activitys.me.MyAddressActivity;
import com.ixlerio.onetouchquicksend.activitys.me.MyHeadActivity;
import com.ixlerio.onetouchquicksend.activitys.me.MyOrderActivity;
import com.ixlerio.onetouchquicksend.activitys.me.MySuggestionActivity;
import com.ixlerio.onetouchquicksend.activitys.me.aboutus.AboutUsActivity;
import com.ixlerio.onetouchquicksend.activitys.me.coupons.MyCouponListActivity;
import com.ixlerio.onetouchquicksend.entity.MyPreference;
import com.ixlerio.onetouchquicksend.utils.net.NetConnectUtils;

/**
 * The lint check is suppressed because the only constructor takes an argument.
 */
@SuppressLint("ValidFragment")
public class MyInfoFragment extends Fragment implements View.OnClickListener {

	/**
	 * Kept from the constructor and used in place of getActivity in several places; the logout
	 * handler casts it to MainActivity.
	 */
	Context context;
	/**
	 * 个人头像
	 */
	ImageButton head;

	/**
	 * 用户账号
	 */
	TextView username;

	/**
	 * 订单
	 */
	ImageButton order;

	/**
	 * 优惠券
	 */
	ImageButton coupon;

	/**
	 * 地址
	 */
	ImageButton address;

	// 申请开店

	RelativeLayout applyshop;
	// 客服热线
	RelativeLayout communicateservice;

	// 意见建议
	RelativeLayout suggestion;

	// 关于我们
	RelativeLayout aboutus;

	// 版本更新
	RelativeLayout update;

	/**
	 * Logout has its own listener instead of a case in onClick.
	 */
	Button loginExit;

	@SuppressLint("ValidFragment")
	public MyInfoFragment(Context context) {
		super();
		this.context = context;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.myinfo, container, false);

		username = (TextView) view.findViewById(R.id.username);
		// getUserPhoneNumber is static, but going through getInstance first makes sure the shared
		// preferences field is bound; after a logout this shows an empty string.
		username.setText(MyPreference.getInstance(context).getUserPhoneNumber());
		head = (ImageButton) view.findViewById(R.id.head);
		order = (ImageButton) view.findViewById(R.id.order);
		coupon = (ImageButton) view.findViewById(R.id.coupon);
		address = (ImageButton) view.findViewById(R.id.address);
		applyshop = (RelativeLayout) view.findViewById(R.id.applyshop);
		communicateservice = (RelativeLayout) view
				.findViewById(R.id.communicateservice);
		suggestion = (RelativeLayout) view.findViewById(R.id.suggestion);

		aboutus = (RelativeLayout) view.findViewById(R.id.aboutus);
		update = (RelativeLayout) view.findViewById(R.id.update);
		loginExit = (Button) view.findViewById(R.id.exit);

		loginExit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// All writes go through the one shared instance, and each setter commits its own
				// key before the next one runs.
				MyPreference mp = MyPreference.getInstance(context);

				// Keys are set to "" rather than removed, which reads back the same as a never-set
				// value because every getter defaults to "".
				mp.setUserPhoneNumber("");
				mp.setUserId("");
				mp.setIsLogin("");

				// The delivery receiver's name, phone, address and door number are reset along
				// with the login, so none of them remain after logout.
				mp.setReceiverAddress("");
				mp.setReceiverDoorNumber("");
				mp.setReceiverName("");
				mp.setReceiverPhoneNumber("");

				// switch tabs away and back so the user center reloads
				RadioButton main = (RadioButton) ((MainActivity) context)
						.findViewById(R.id.home_page_rb);

				RadioButton mysetting = (RadioButton) ((MainActivity) context)
						.findViewById(R.id.user_center_rb);
				// Home is clicked first, so the user-center button leaves the checked state; the
				// second click then selects it again instead of clicking a button that is already
				// checked.
				main.performClick();
				mysetting.performClick();

			}
		});

		// These nine views share onClick below, which tells them apart by view id; the logout
		// button is wired separately above.
		head.setOnClickListener(this);
		order.setOnClickListener(this);
		coupon.setOnClickListener(this);
		address.setOnClickListener(this);
		applyshop.setOnClickListener(this);
		communicateservice.setOnClickListener(this);
		suggestion.setOnClickListener(this);
		aboutus.setOnClickListener(this);
		update.setOnClickListener(this);
		// This only warns the user; the layout and listeners are already set up, so the screen
		// stays usable offline.
		if (!NetConnectUtils.checkNetConnection(context)) {

			Toast.makeText(context, "网络未能链接", Toast.LENGTH_SHORT).show();
			Toast.makeText(context, "请打开网络", Toast.LENGTH_SHORT).show();

		}

		return view;
	}

	@Override
	public void onClick(View v) {
		// Most cases open one activity with an explicit intent; the service row opens a dialog,
		// and the update row shows a toast.
		switch (v.getId()) {
		case R.id.head:
			Intent head01 = new Intent(getActivity(), MyHeadActivity.class);
			startActivity(head01);

			break;
		case R.id.order:
			Intent order01 = new Intent(getActivity(), MyOrderActivity.class);
			startActivity(order01);

			break;
		case R.id.address:
			Intent order02 = new Intent(getActivity(), MyAddressActivity.class);
			startActivity(order02);
			break;

		case R.id.coupon:
			// Uses the stored context rather than getActivity; both name the same activity when
			// the fragment is hosted by MainActivity.
			Intent intent = new Intent(context, MyCouponListActivity.class);
			startActivity(intent);
			break;

		case R.id.applyshop:
			Intent order03 = new Intent(getActivity(),
					ApplyTheShopActivity.class);
			startActivity(order03);
			break;
		case R.id.communicateservice:

			new AlertDialog.Builder(context)
					.setIcon(android.R.drawable.sym_call_outgoing)
					.setTitle("联系客服")
					.setMessage("客服电话:55501234")
					.setPositiveButton("打电话",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									// ACTION_CALL places the call straight away rather than
									// opening the dialer, which on Android needs the CALL_PHONE
									// permission.
									Intent intent = new Intent(
											Intent.ACTION_CALL,
											Uri.parse("tel:" + "55501234"));
									startActivity(intent);
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {

								// The empty handler is enough: an AlertDialog closes itself when
								// either button is pressed.
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}

							}).create().show();

			break;
		case R.id.suggestion:
			Intent order04 = new Intent(getActivity(),
					MySuggestionActivity.class);
			startActivity(order04);
			break;
		case R.id.aboutus:
			Intent intent05 = new Intent(getActivity(), AboutUsActivity.class);
			startActivity(intent05);
			break;
		case R.id.update:
			// No version check runs here; the toast text is fixed.
			Toast.makeText(getActivity(), "已是最新版本", Toast.LENGTH_SHORT).show();
			break;
		// Views without a matching id are ignored.
		default:
			break;

		}
	}
}
