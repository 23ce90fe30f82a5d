/*
 * Shows one order's details. onCreate reads the status and order id from the launching Intent,
 * binds the views and, if the network is up, starts Httpservice. The task posts uid, status and
 * oid as JSON in the jsondata form field. It stores the body's msg code in msgcode and passes the
 * HTTP status and raw body to mhandler. On HTTP 200 with msgcode 200, the handler fills the goods
 * list through setdata2 and the header fields through setdata1, both of which parse the same body
 * under info. msgcode is written on the worker thread and read on the main thread, with the
 * message send ordered between the two.
 */
package com.ixlerio.onetouchquicksend.activitys.me;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlerio.onetouchquicksend.R;
import com.ixlerio.onetouchquicksend.adapter.me.MeOrderDetailItemAdapter;
import com.ixlerio.onetouchquicksend.entity.MyPreference;
import com.ixlerio.onetouchquicksend.entity.me.OrderInfoItem;
import com.ixlerio.onetouchquicksend.utils.net.NetConnectUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailActivity extends Activity {
	ImageView fanhui;
	TextView ordernum, status, ordertime, arrivetime, sendprice, tel,
			addressdetail, finalpays,remarks;
	TextView name, price, quantity, unionprice;
	Button gopay;
	ScrollView scrol;
	String statuss;
	String oid;
	ScrollViewWithListView lv;
	int code; //请求返回的状态码
	String result;
	/**
	 * Application-level result taken from the body's msg field. It keeps its previous value
	 * (initially 0) when the body is not JSON or lacks msg, and in that case an HTTP 200 message
	 * shows no toast at all.
	 */
	int msgcode;
	/**
	 * Goods rows built by setdata2 and handed to the list adapter; a new list is created on each
	 * successful lookup of info.lists.
	 */
	List<OrderInfoItem> list;
	String flag;
	String ordertimes;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题
		setContentView(R.layout.myorder_detail);
		
		//网络链接
		if(!NetConnectUtils.checkNetConnection(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), "网络未能链接", 
					Toast.LENGTH_SHORT).show();;
			Toast.makeText(getApplicationContext(), "请打开网络", 
					Toast.LENGTH_SHORT).show();
		}
		else{
			
		// The status and oid extras are forwarded unchanged in the request; if the caller omitted
		// one, JSONObject.put with a null value leaves that key out of the JSON.
		Intent in = this.getIntent();
		statuss=in.getStringExtra("status");
		oid = in.getStringExtra("oid");
		ordernum = (TextView) findViewById(R.id.ordernum);
		status = (TextView) findViewById(R.id.status);
		ordertime = (TextView) findViewById(R.id.ordertime);
		arrivetime = (TextView) findViewById(R.id.arrivetime);
		sendprice = (TextView) findViewById(R.id.sendprice);
		tel = (TextView) findViewById(R.id.tel);
		addressdetail = (TextView) findViewById(R.id.addressdetail);
		finalpays = (TextView) findViewById(R.id.finalpays);
		gopay = (Button) findViewById(R.id.gopay);
		remarks= (TextView) findViewById(R.id.remark);
		scrol = (ScrollView) findViewById(R.id.scv_homepage);
		lv = (ScrollViewWithListView) findViewById(R.id.lv);
		fanhui = (ImageView) findViewById(R.id.gobackeight);
		fanhui.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// Posting defers the scroll until after layout, when the inner list has been measured and
		// may have moved the ScrollView away from the top.
		scrol.post(new Runnable() {// 解决scrollview自动滑到底部问题
			public void run() {
				scrol.scrollTo(0, 0);
			}
		});
		
		Httpservice s = new Httpservice();
		s.execute();
		}
	}

	class Httpservice extends AsyncTask {
		Message msg = new Message();

		@Override
		protected Object doInBackground(Object... params) {
			try {
				// getInstance runs before the static getUserId read, and its return value is not
				// used.
				MyPreference.getInstance(OrderDetailActivity.this);
				String uid = MyPreference.getUserId();

				String url = "http://orders.example/index.php/User/Order/orderDetails";
				HttpPost hp = new HttpPost(url);

				// 将Json数据放进请求参数中,再传给服务器
				JSONObject jso = new JSONObject();
				jso.put("uid", uid);
				jso.put("status", statuss);
				jso.put("oid", oid);
				String content = String.valueOf(jso);
				System.out.println(content);

				if (content != null) {
					BasicNameValuePair param = new BasicNameValuePair("jsondata",
							content);
					System.out.println("##打印传参：" + param);

					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(param);
					System.out.println("##打印传参s：" + nameValuePairs);

					UrlEncodedFormEntity formHE = new UrlEncodedFormEntity(nameValuePairs,
							"UTF-8");
					hp.setEntity(formHE);
				}

				HttpClient httpClient = new DefaultHttpClient();
				HttpResponse httpResponse = httpClient.execute(hp);
				int code = httpResponse.getStatusLine().getStatusCode();
				HttpEntity entity = httpResponse.getEntity();
				String result = EntityUtils.toString(entity);
				httpClient.getConnectionManager().shutdown();
				
				// Only a 200 response is parsed for msg; a parse failure is caught here so that
				// the message is still sent with the HTTP code.
				if (code == 200) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						msgcode = jsonObject.getInt("msg");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				OrderDetailActivity.this.code = code;
				OrderDetailActivity.this.result = result;
				System.out.println(OrderDetailActivity.this.result);

				msg.what = OrderDetailActivity.this.code;
				Bundle b = new Bundle();
				// The raw body travels in the message Bundle under result, so the handler parses
				// it on the main thread.
				b.putCharSequence("result", OrderDetailActivity.this.result);
				msg.setData(b);
				mhandler.sendMessage(msg);
			} catch (Exception e) {

				e.printStackTrace();
				// A 0 lands in the handler's default branch and shows the failure toast.
				mhandler.sendEmptyMessage(0);
			}

			return null;
		}

	}

	Handler mhandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {

			case 200:
				// For HTTP 200 both codes matter: a body with msg 208 shows the failure toast,
				// while msg 200 renders the order.
				if (msgcode == 200) {
					// 获取上面的信息
					String sta = msg.getData().getString("result");
					// 获取上面的items信息
					setdata2(sta);
					// setdata2 runs first and installs the goods adapter, then setdata1 fills the
					// header text views from info.data.
					setdata1(sta);
				} else if (msgcode == 208) {
					Toast.makeText(OrderDetailActivity.this, "获取失败",
							Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				Toast.makeText(OrderDetailActivity.this, "获取失败",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}

	};

	private void setdata1(String sta) {
		JSONObject js;
		try {
			js = new JSONObject(sta);
			JSONObject list = js.getJSONObject("info");
			JSONArray infodetail = list.getJSONArray("data");
			JSONObject json = null;
			
			// One item is reused across the loop, so when data holds several entries each one
			// overwrites the previous, and the last entry's fields are displayed. A missing key
			// makes getString throw, which skips every setText below.
			OrderInfoItem into = new OrderInfoItem();
			
			for (int i = 0; i < infodetail.length(); i++) {
				json = (JSONObject) infodetail.opt(i);
				into.setId(json.getString("id"));
				into.setSn(json.getString("sn"));
				into.setO_status(json.getString("o_status"));
				into.setOrdertime(json.getString("ordertime"));
				into.setArrivaltime(json.getString("arrivaltime"));
				into.setRemarks(json.getString("remarks"));
				into.setShippingfee(json.getString("shippingfee"));
				into.setU_tel(json.getString("u_tel"));
				into.setU_add(json.getString("u_add"));
				into.setTotalprice(json.getString("totalprice"));

			}

			ordernum.setText(into.getSn());
			status.setText(into.getO_status());
			ordertime.setText(into.getOrdertime());
			arrivetime.setText(into.getArrivaltime());
			sendprice.setText(into.getShippingfee());
			tel.setText(into.getU_tel());
			addressdetail.setText(into.getU_add());
			finalpays.setText(into.getTotalprice());
			remarks.setText(into.getRemarks());

		} catch (JSONException e1) {
			e1.printStackTrace();
		}

	}

	public void setdata2(String sta) {

		JSONObject js;
		try {
			js = new JSONObject(sta);
			JSONObject info = js.getJSONObject("info");
			JSONArray infodetail = info.getJSONArray("lists");
			JSONObject json = null;
			// A JSON error inside the loop ends it early, and because the catch does not return,
			// the rows read before the error still reach the adapter.
			list = new ArrayList<OrderInfoItem>();
			for (int i = 0; i < infodetail.length(); i++) {
				json = (JSONObject) infodetail.opt(i);
				//得到商品里面的各个属性。用n的get*()读取他们
				OrderInfoItem n = new OrderInfoItem();
				n.setG_name(json.getString("g_name"));
				n.setG_num(json.getString("g_num"));
				n.setG_price(json.getString("g_price"));
				n.setG_image(json.getString("g_image"));
				list.add(n);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		// The adapter is built and set outside the try, so this step runs even after a parse
		// error.
		MeOrderDetailItemAdapter Adapter = new MeOrderDetailItemAdapter(this,
				list);
		lv.setAdapter(Adapter);
	}
}
