/*
 * Loads the current user's coupons from the server and lists them. onCreate posts a message to the
 * main-thread handler, which shows a loading view and starts ASK. ASK runs askNetGetInfo off the
 * main thread; that method posts JSON, parses the reply into CouponsInfo objects and sends codes
 * back to the handler, which sets the adapter, shows a no-coupons toast or hides the loader. All
 * UI work stays on the main thread because the background method only stores fields and sends
 * messages.
 */
package com.ixlerio.onetouchquicksend.activitys.me.coupons;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlerio.onetouchquicksend.R;
import com.ixlerio.onetouchquicksend.entity.MyPreference;
import com.ixlerio.onetouchquicksend.utils.net.baichuang.NetUtilsBaiChuan;
import com.ixlerio.onetouchquicksend.view.TomAndJerry.CatLoadingView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCouponListActivity extends Activity {
	
	ListView listView;
	CatLoadingView catView;
	JSONArray couponList;
	List<CouponsInfo> couponsInfoList3;
	private LinearLayout.LayoutParams params;
	List<CouponsInfo> couponsInfoList = new ArrayList<CouponsInfo>();
	/**
	 * The handler runs on the main thread and carries every UI change. 123 shows the loader and
	 * starts the task, 124 dismisses the loader, 125 toasts that there are no coupons, and 126
	 * builds the adapter from couponsInfoList3.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case 123:
				catView.show(getFragmentManager(), "");
				ASK ask = new ASK();
				ask.execute();

				break;
			case 124:
				// The dismissal arrives 3000 ms after the reply. dismissAllowingStateLoss does not
				// throw if the activity state has already been saved by then.
				catView.dismissAllowingStateLoss();
				break;
			case 125:
				Toast.makeText(MyCouponListActivity.this, "没有优惠券", Toast.LENGTH_SHORT).show();
				break;
			case 126:
				CouponListAdapter couponListAdapter = new CouponListAdapter(couponsInfoList3);
				listView.setAdapter(couponListAdapter);
			default:
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mycoupon_list);
		listView = (ListView) findViewById(R.id.coupon_listview);
		catView = new CatLoadingView();
		// The load starts through the message queue, 100 ms after creation, rather than directly
		// inside onCreate.
		handler.sendEmptyMessageDelayed(123, 100);
	}
	
	/**
	 * This method runs on ASK's background thread. After askNetGetInfoPost, it reads the reply
	 * from NetUtilsBaiChuan's static getCode and getResult. It therefore relies on that call
	 * having finished and stored its reply before returning.
	 */
	private void askNetGetInfo() {
		String url = "http://wx.shop.example/index.php/User/Coupon/getUsercoupon";
		JSONObject JSONItem = new JSONObject();
		// This call is made only for its effect. Its return value is dropped, and the static
		// getters below are used instead.
		MyPreference.getInstance(getApplicationContext());
		
		try {
			JSONItem.put("uid", MyPreference.getUserId());
			System.out.println("###优惠券列表时bid:" + MyPreference.getBusinessId() + " uid:" + MyPreference.getUserId() );
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Gives the object's JSON text, a single "uid" member, as the POST body.
		String content = String.valueOf(JSONItem);

		NetUtilsBaiChuan netAPI = NetUtilsBaiChuan.getInstance(getApplicationContext());
		netAPI.askNetGetInfoPost(url, content);

		Integer code = NetUtilsBaiChuan.getCode();
		String result = NetUtilsBaiChuan.getResult();
		JSONObject JSONResult;
		String msg = null;
		String info = "";
		// If result is not JSON or lacks "msg" or "info", the trace is printed. msg then stays
		// null and info stays empty.
		try {
			JSONResult = new JSONObject(result);
			msg = JSONResult.getString("msg");
			info = JSONResult.getString("info");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		

		System.out.println("###优惠券列表code:" + code + "  result:" + result);
		switch (code) {
		case 200:
			// The outer code selects a 200 reply, and msg is then read as a number. A null msg
			// maps to 0 and takes the default branch. 200 parses the list and 203 toasts "no
			// coupons". Every branch, outer default included, schedules the loader dismissal 3000
			// ms later.
			switch (msg == null ? 0 : Integer.parseInt(msg)) {
			case 200:
				try {
					// If info is not an array, an empty array is used, so the loop runs zero times
					// and an empty list is shown.
					couponList = new JSONArray(info);
				} catch (JSONException e) {
					couponList = new JSONArray();
					e.printStackTrace();
				}
				
				// One try surrounds the whole loop. A missing key in any item ends the loop, and
				// the items already added are kept and shown.
				try {
					for(int i = 0; i < couponList.length(); i++){
						CouponsInfo couponsInfo = new CouponsInfo();
						couponsInfo.setAmout(couponList.getJSONObject(i).getString("amout"));
						couponsInfo.setB_name(couponList.getJSONObject(i).getString("b_name"));
						couponsInfo.setC_from(couponList.getJSONObject(i).getString("c_from"));
						couponsInfo.setC_name(couponList.getJSONObject(i).getString("c_name"));
						couponsInfo.setTime(couponList.getJSONObject(i).getString("date"));
						couponsInfo.setId(Integer.parseInt(couponList.getJSONObject(i).getString("id")));
						couponsInfo.setPrice(couponList.getJSONObject(i).getString("price"));
						// Items accumulate in the field couponsInfoList, which starts empty when
						// the activity is constructed.
						couponsInfoList.add(couponsInfo);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				initListView(couponsInfoList);
				handler.sendEmptyMessageDelayed(124, 3000);
				
				break;
			case 203:
				handler.sendEmptyMessage(125);
				handler.sendEmptyMessageDelayed(124, 3000);
				break;
			default:
				handler.sendEmptyMessageDelayed(124, 3000);
				break;
			}
			break;
		default:
			handler.sendEmptyMessageDelayed(124, 3000);
			break;
		}
	
	}

	/**
	 * This stores the list and posts 126. The adapter is then set on the main thread, not on the
	 * calling background thread.
	 */
	private void initListView(List<CouponsInfo> couponsInfoList2) {
		couponsInfoList3 = couponsInfoList2;
		handler.sendEmptyMessage(126);
		

	}

	/**
	 * Only doInBackground is overridden, and it returns null. Results reach the UI solely through
	 * the handler messages that askNetGetInfo sends.
	 */
	class ASK extends AsyncTask {

		@Override
		protected Object doInBackground(Object... arg0) {
			askNetGetInfo();
			return null;
		}

	}

	/**
	 * The adapter holds the given list reference. A null list gives a count of 0 and null items.
	 */
	class CouponListAdapter extends BaseAdapter {
		List<CouponsInfo> couponsInfoList2;

		public CouponListAdapter(List<CouponsInfo> couponsInfoList2) {
			this.couponsInfoList2 = couponsInfoList2;
		}

		@Override
		public int getCount() {
			return couponsInfoList2 != null ? couponsInfoList2.size() : 0;

		}

		@Override
		public Object getItem(int position) {
			return couponsInfoList2 != null ? couponsInfoList2.get(position)
					: null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A fresh holder is replaced by the tagged one when a view is recycled.
			ViewHolder hd = new ViewHolder();
			LinearLayout itemParent;
			if (convertView == null) {
				convertView = LayoutInflater.from(MyCouponListActivity.this).inflate(R.layout.coupons_list_item, null);
				hd.couponsImage = (ImageView) convertView.findViewById(R.id.coupons_pic);
				hd.timeText = (TextView) convertView.findViewById(R.id.coupons_time);
				hd.couponsNameText = (TextView) convertView.findViewById(R.id.coupons_name);
				hd.conponsFull = (TextView) convertView.findViewById(R.id.coupons_full);
				hd.priceText = (TextView) convertView.findViewById(R.id.coupons_price);
				hd.shopNameText = (TextView) convertView.findViewById(R.id.business_name);
				hd.couponsFromText = (TextView) convertView.findViewById(R.id.coupons_from);
				itemParent = (LinearLayout) convertView.findViewById(R.id.item_parent);
				// params is a shared activity field. The first inflated row sets it once its
				// picture has been measured. For example, width 110 gives 110 / 22 × 40 = 200.
				// Rows inflated before then take this branch too, each adding its own listener.
				if (params == null) {
					// size the picture to 22:40 once its width is known
					ViewTreeObserver vto = hd.couponsImage.getViewTreeObserver();
					final ViewHolder holder = hd;
					vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							// Removing the listener before anything else makes it run only once
							// per picture.
							holder.couponsImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
							int width = holder.couponsImage.getWidth();
							int height = (int) (width * 1.0 / 22 * 40);
							params = new LinearLayout.LayoutParams( width, height);
							holder.couponsImage.setLayoutParams(params);
			            }
			          });
				}else {
					hd.couponsImage.setLayoutParams(params);
				}
				// The holder is tagged so that recycled rows skip the findViewById lookups.
				convertView.setTag(hd);
			} else {
				hd = (ViewHolder) convertView.getTag();
				// itemParent is not kept in the holder, so it is looked up on every reuse.
				itemParent = (LinearLayout) convertView.findViewById(R.id.item_parent);
			}
			final CouponsInfo couponsInfo = couponsInfoList2.get(position);
			System.out.println("###couponsInfo:" + couponsInfo.toString());
			if (couponsInfo != null) {
				hd.couponsNameText.setText("优惠券名称:" + couponsInfo.getC_name());
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
				// The time field must be a numeric string of seconds, and it is multiplied by 1000
				// for milliseconds. For example, "1" becomes 1000 ms. The pattern puts dashes
				// between hour, minute and second.
				String time = simpleDateFormat.format(Long.parseLong(couponsInfo.getTime()) * 1000);
				hd.timeText.setText("发放时间:" + time);
				hd.conponsFull.setText("满多少钱" + couponsInfo.getAmout());
				hd.priceText.setText("优惠券金额:" + couponsInfo.getPrice());
				hd.shopNameText.setText("商店名称:" + couponsInfo.getB_name());
				hd.couponsFromText.setText("优惠券来源:" + couponsInfo.getC_from());
				
			}
			itemParent.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
			return convertView;
		}

		/**
		 * The holder caches a row's child views, so binding a recycled row needs no lookups.
		 */
		public class ViewHolder {
			private ImageView couponsImage;
			private TextView timeText;
			private TextView couponsNameText;
			private TextView conponsFull;
			private TextView priceText;
			private TextView shopNameText;
			private TextView couponsFromText;
		}
	}
	

	/**
	 * CouponsInfo holds one coupon from the reply. Every field keeps the JSON string except id,
	 * which is parsed to an Integer. time holds the item's "date" value.
	 */
	class CouponsInfo {
		Integer id;
		String c_name;
		String time;
		String amout;
		String price;
		String b_name;
		String c_from;
		
		
		
		public String getTime() {
			return time;
		}



		public void setTime(String time) {
			this.time = time;
		}



		public Integer getId() {
			return id;
		}



		public void setId(Integer id) {
			this.id = id;
		}



		public String getC_name() {
			return c_name;
		}



		public void setC_name(String c_name) {
			this.c_name = c_name;
		}



		public String getAmout() {
			return amout;
		}



		public void setAmout(String amout) {
			this.amout = amout;
		}



		public String getPrice() {
			return price;
		}



		public void setPrice(String price) {
			this.price = price;
		}



		public String getB_name() {
			return b_name;
		}



		public void setB_name(String b_name) {
			this.b_name = b_name;
		}



		public String getC_from() {
			return c_from;
		}



		public void setC_from(String c_from) {
			this.c_from = c_from;
		}



		@Override
		public String toString() {
			return "CouponsInfo [id=" + id + ", c_name=" + c_name + ", time="
					+ time + ", amout=" + amout + ", price=" + price
					+ ", b_name=" + b_name + ", c_from=" + c_from + "]";
		}
		
		
	}
}
