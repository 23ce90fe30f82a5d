/*
 * Collects delivery details for a checkout, prefills them from MyPreference, and on the pay button
 * checks the total and the fields, then submits the order away from the UI thread. The Handler
 * runs the steps: 123 builds and shows a spinner, 124 starts a thread running submitPreOrder, 125
 * dismisses the spinner and 126 shows a failure toast. submitPreOrder clears the server cart,
 * re-adds every row of the local orderCart database, reads back the new cart ids and posts the
 * order. A returned order number opens MyOrderSelectPayActivity. Each network call leaves its
 * response in NetUtilsBaiChuan's static code and result fields, so the calls run strictly one
 * after another.
 */
package com.ixlerio.onetouchquicksend.activitys.shoppingcart.balance;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlerio.onetouchquicksend.R;
import com.ixlerio.onetouchquicksend.activitys.me.MyOrderSelectPayActivity;
import com.ixlerio.onetouchquicksend.entity.MyPreference;
import com.ixlerio.onetouchquicksend.utils.net.NetConnectUtils;
import com.ixlerio.onetouchquicksend.utils.net.baichuang.NetUtilsBaiChuan;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BalanceActivity extends Activity{

	 EditText addressDetail;
	 EditText doorNumber;
	 EditText receiverName;
	 EditText phoneNumber;

	
	 /**
	  * True after checkBox1 was clicked last and false after checkBox2. It starts as true to match
	  * the first box.
	  */
	 boolean sexuality = true;
	
	/**
	 * Taken from the "sumPrice" intent extra. The pay button parses it as a double, the order
	 * sends it unchanged as totalprice, and it is forwarded to the pay screen.
	 */
	String sumPrice;
	/**
	 * Set by submitPreOrder to the order number from the server, or to null when the order was not
	 * accepted; null stops the jump to payment.
	 */
	String orderNumberSN;
	
	/**
	 * Coupon id from the intent, 0 when the extra is absent; it is sent as a string in mycon_id.
	 */
	int usedCouponsId;
	
	/**
	 * Created by message 123 and dismissed by message 125, so 125 depends on 123 having been
	 * handled first.
	 */
	ProgressDialog progressDialog ;
	
	/**
	 * Built with the no-argument constructor while the activity is constructed on the main thread,
	 * so handleMessage runs on the UI thread. This lets the background submitPreOrder post 125 and
	 * 126 for its UI work.
	 */
	Handler handler = new Handler(){				
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {		
			
				case 123:
					
					// A new dialog is built on every submit rather than reusing the previous one.
					progressDialog = new ProgressDialog(BalanceActivity.this);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					// The back key can cancel the dialog, but a touch outside it cannot.
					progressDialog.setCancelable(true);
					progressDialog.setMessage("订单正在提交请等待..");
					progressDialog.setIndeterminate(false);
					progressDialog.setCanceledOnTouchOutside(false);
					System.out.println("###loading...了");
					progressDialog.show();
					break;
					
				case 124:
					
					//网络请求在子线程里进行，界面和加载框不被卡住
					new Thread(new Runnable() {
						public void run() {
							// Runs the whole chain of blocking network calls, so the UI thread is
							// never the one waiting on the server.
							submitPreOrder();
						}
					}).start();
					
					break;
					
					
				case 125:
					
					System.out.println("###loading...了不显示");//收到通信后等待图标不显示
					// Sent on both the success path and the failure path of submitPreOrder.
					progressDialog.dismiss();
					
					break;
					
				case 126:
					
					// Message 126 is always sent after 125, so this toast appears once the spinner
					// is gone.
					Toast.makeText(getApplicationContext(), "订单提交失败", Toast.LENGTH_SHORT).show();
					
					break;
				
				default:
					break;
				}
			}	
	};
	
		@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Both values come from the screen that opened this one and are read before the layout is
		// set.
		sumPrice = getIntent().getStringExtra("sumPrice");
		usedCouponsId = getIntent().getIntExtra("usedCouponsId", 0); 
		System.out.println("接收的价格是sumPrice："+sumPrice);

		
		setContentView(R.layout.balance_info1);
		
		// When offline, only the two toasts run; no views are bound and no listeners are set, so
		// the screen does nothing until it is reopened.
		if(!NetConnectUtils.checkNetConnection(getApplicationContext())){
				
				Toast.makeText(getApplicationContext(),"网络未能链接", Toast.LENGTH_SHORT).show();
				Toast.makeText(getApplicationContext(),"请打开网络", Toast.LENGTH_SHORT).show();
				
		}else{
			
			addressDetail = (EditText) findViewById(R.id.address_detail);
			receiverName = (EditText) findViewById(R.id.receiver_name);
			doorNumber = (EditText) findViewById(R.id.address_detail1);
			phoneNumber = (EditText) findViewById(R.id.phone_number);
			
			//从配置表格查询当前是否已经已经设置好收货地址，有则直接填写好
			MyPreference.getInstance(getApplicationContext());
			
			// getInstance is called first for its side effect, and the static getters are read
			// after it. Each field is prefilled only when its saved value is non-empty.
			if(MyPreference.getReceiverAddress().length()>0){
				addressDetail.setText(MyPreference.getReceiverAddress());
			}
			
			if(MyPreference.getReceiverName().length()>0){
				receiverName.setText(MyPreference.getReceiverName());
			}
			
			if(MyPreference.getReceiverDoorNumber().length()>0){
				doorNumber.setText(MyPreference.getReceiverDoorNumber());
			}
			
			if(MyPreference.getReceiverPhoneNumber().length()>0){
				phoneNumber.setText(MyPreference.getReceiverPhoneNumber());
			}
			
			TextView sumPriceText =(TextView) findViewById(R.id.sum_price);
			sumPriceText.setText(sumPrice);
			
			// The two boxes behave as a radio pair. Each click forces the clicked box on, even if
			// the click had just toggled it off, and turns the other box off.
			final CheckBox checkBox1 = (CheckBox) findViewById(R.id.checkbox1);
			final CheckBox checkBox2 = (CheckBox) findViewById(R.id.checkbox2);
			
			checkBox1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					checkBox1.setChecked(true);
					checkBox2.setChecked(false);
					sexuality = true;
				}
			});
			
			checkBox2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					checkBox2.setChecked(true);
					checkBox1.setChecked(false);
					sexuality = false;
				}
			});
			
			Button payMent = (Button) findViewById(R.id.pay_ment);

			payMent.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					//东西不能全为0元 且配送信息完整
					if(!(Double.parseDouble(sumPrice) > 0.0D)){
						
						// Reached when the parsed total is not above zero. For example, "0.00"
						// parses to 0.0 and shows this toast. The negated comparison also sends
						// NaN here.
						Toast.makeText(getApplicationContext(), "你还没有购物", Toast.LENGTH_SHORT).show();
						
					}else if((addressDetail.getText().length() > 0) && 
							 (doorNumber.getText().length() > 0) && 
							 (receiverName.getText().length() > 0) && 
							 (phoneNumber.getText().length() > 0) 
							 ){
						
						//更新本地收货信息数据
						MyPreference myPreference = MyPreference.getInstance(getApplicationContext());
						// The details are saved before the submit starts, so the next visit
						// prefills them even if the order then fails.
						myPreference.setReceiverName(receiverName.getText().toString());
						myPreference.setReceiverPhoneNumber(phoneNumber.getText().toString());
						myPreference.setReceiverAddress(addressDetail.getText().toString());
						myPreference.setReceiverDoorNumber(doorNumber.getText().toString());
						
						System.out.println("###打印要提交的信息addressDetail:"+
											addressDetail.getText()+
											"  doorNumber:"+
											doorNumber.getText()+
											"  receiverName:"+
											receiverName.getText()+
											"   phoneNumber:"+
											phoneNumber.getText());
						
						// Message 123 is queued at once and 124 after 100 ms on the same queue, so
						// the spinner shows before the network thread starts.
						handler.sendEmptyMessageDelayed(123, 0);
						handler.sendEmptyMessageDelayed(124, 100);
						
					}else{
						
						// Reached when any of the four fields is empty. A field holding only
						// spaces counts as filled.
						Toast.makeText(getApplicationContext(), "信息不完整", Toast.LENGTH_SHORT).show();
						
					}
				}
			});
		}
	}
	


		//同步购物车并提交订单
		protected void submitPreOrder() {
			
				//查询实例获取userId
				MyPreference.getInstance(BalanceActivity.this);
				// These static getters depend on the getInstance call just above.
				String userId = MyPreference.getUserId();
				String businessId = MyPreference.getBusinessId();
				
				// The field texts are read once here, so every later request uses the same
				// snapshot of the form.
				String addressDetailString = addressDetail.getText().toString();
				String receiverNameString = receiverName.getText().toString();
				String doorNumberString = doorNumber.getText().toString();
				String phoneNumberString = phoneNumber.getText().toString();
				
				// Stays empty unless step 3 parses the server cart.
				String orderIds = "";//输出将要的 —— sc_id:"2-4-6-"
				
				//##########################################直接从云端获取购物车信息本地化信息检索############################################				
				int code3;
				String result3;
				
				// Step 1 fetches the server cart for this user and business so that its items can
				// be deleted before the local cart is uploaded.
				String url3 = "http://wx.shop.example/index.php/User/Shopcart/shoplist";
				JSONObject JSONItemToClould3 = new JSONObject();
				
				try {
					JSONItemToClould3.put("uid", userId );
					JSONItemToClould3.put("s_bid", businessId);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				
				String content3 = String.valueOf(JSONItemToClould3);
				NetUtilsBaiChuan.getInstance(BalanceActivity.this).askNetGetInfoPost(url3, content3);
				
				// The static fields hold the response of the call just made, so they must be read
				// before the next request.
				code3 = NetUtilsBaiChuan.code;
				result3 = NetUtilsBaiChuan.result;
				
				System.out.println("###返回云端购物车code3:"+
						+ code3 +
						"   result3:"+
						result3);

				// Each returned item is deleted by its s_id. If the reply is not JSON or has no
				// "info" array, the remaining deletions are skipped and the flow goes on to
				// re-add.
				try {
					JSONObject JSONResult = new JSONObject(result3);
					JSONArray jsonArray = JSONResult.getJSONArray("info");
					
					for(int i =0;i<jsonArray.length();i++){
						
						JSONObject jsonObject = jsonArray.getJSONObject(i);		
						String s_id = jsonObject.getString("s_id");
						
						
						//删除本条返回的购物车商品
						int code;
						String result;
						
						String url = "http://wx.shop.example/index.php/User/Shopcart/delShoppingCart";
						JSONObject JSONItem = new JSONObject();
						JSONItem.put("id", s_id);
						
						String content = String.valueOf(JSONItem);
						NetUtilsBaiChuan.getInstance(BalanceActivity.this).askNetGetInfoPost(url, content);
						
						code = NetUtilsBaiChuan.code;
						result = NetUtilsBaiChuan.result;
						
						System.out.println("###删除了商品"+i+"code:"+
											+ code +
											"  result:"+
											result);
						
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				//2  加入购物车
				
				//使用本地数据库缓存的购物车数据进行提交网络请求 折合规则
				
				String pathNameCart = getFilesDir().toString()+"/orderCart"+".db3";
				
				// Step 2 uploads the local cart, which is kept in a database file in the app's
				// files directory.
				SQLiteDatabase open =SQLiteDatabase.openOrCreateDatabase(pathNameCart, null);
				Cursor cursor = open.rawQuery("select *from orderCartItem", null);
							
					int code;
					String result;
					
					String url = "http://wx.shop.example/index.php/User/Shopcart/addShoppingCart";
					
					// Columns are read by position from "select *", so g_id is column 1, g_price
					// column 4 and g_num column 5. Reordering the table's columns would send wrong
					// values.
					while(cursor.moveToNext()){
					
						JSONObject cartGoodsItem = new JSONObject();
						try {
							// A failure while building one item's JSON is only logged, and that
							// item is still posted with whatever keys were set.
							cartGoodsItem.put("uid", userId );
							cartGoodsItem.put("g_id", cursor.getString(1));
							cartGoodsItem.put("g_num", cursor.getString(5));
							cartGoodsItem.put("s_bid", businessId);
							cartGoodsItem.put("g_price", cursor.getString(4));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						String content = String.valueOf(cartGoodsItem);
						NetUtilsBaiChuan.getInstance(BalanceActivity.this).askNetGetInfoPost(url, content);
						
						code = NetUtilsBaiChuan.code;
						result = NetUtilsBaiChuan.result;
		
						System.out.println("###第count个提交返回值code:"+
								+ code +
								"  result:"+
								result);					
					}
					
					// 3  获取购物车商品sc_id 拼接 sc_id			
					
					//##########################################直接从云端获取购物车信息本地化信息检索############################################				
					int code1;
					String result1;
					
					// Step 3 fetches the cart again, so the ids reflect the items just added.
					String url1 = "http://wx.shop.example/index.php/User/Shopcart/shoplist";
					JSONObject JSONItemToClould = new JSONObject();
					
					try {
						JSONItemToClould.put("uid", userId );
						JSONItemToClould.put("s_bid", businessId);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					String content1 = String.valueOf(JSONItemToClould);
					NetUtilsBaiChuan.getInstance(BalanceActivity.this).askNetGetInfoPost(url1, content1);
					
					code1 = NetUtilsBaiChuan.code;
					result1 = NetUtilsBaiChuan.result;
					
					System.out.println("###返回云端购物车code1:"+
							+ code1 +
							"   result1:"+
							result1);
					
					try {
						JSONObject resultCart = new JSONObject(result1);
						JSONArray cartArray = resultCart.getJSONArray("info");
						for(int i =0;i<cartArray.length();i++){
							
							JSONObject jsonObject = cartArray.getJSONObject(i);			
							String s_id = jsonObject.getString("s_id");
							
							// For example, s_ids 2, 4 and 6 build "2-4-6-", which the trim below
							// turns into "2-4-6". An empty or unparsed cart leaves "" and skips
							// the trim.
							orderIds = orderIds + s_id +"-";
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					//去掉末尾的"-"
					if(orderIds.length() > 0){
						orderIds = orderIds.substring(0, orderIds.length()-1);
					}
					System.out.println("###输出将要orderIds:"+orderIds);
					
					// The cursor and database stay open through steps 2 and 3 and are closed only
					// here.
					cursor.close();
					open.close();
																	
					// 4 提交新订单到服务器
					
					int code2;
					String result2;
					
					String url2 = "http://wx.shop.example/index.php/User/Order/NewUnderOrder";
					JSONObject JSONItemSubmit = new JSONObject();
					try {
						JSONItemSubmit.put("uid", userId);
						JSONItemSubmit.put("u_name", receiverNameString);
						JSONItemSubmit.put("u_tel", phoneNumberString);
						// The address and door number are merged into a single u_add string.
						JSONItemSubmit.put("u_add", addressDetailString+" 门牌号为:"+doorNumberString);
						JSONItemSubmit.put("totalprice", sumPrice);
						JSONItemSubmit.put("mycon_id", usedCouponsId +"");//优惠券的id number转String使用
						// Shipping fee, arrival time and remarks are fixed values, not user input.
						JSONItemSubmit.put("shippingfee", "0");
						JSONItemSubmit.put("arrivaltime", "尽快到达");
						JSONItemSubmit.put("bid", businessId);
						JSONItemSubmit.put("remarks", "尽快送货");
						JSONItemSubmit.put("sc_id", orderIds);
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					String content2 = String.valueOf(JSONItemSubmit);
					NetUtilsBaiChuan.getInstance(BalanceActivity.this).askNetGetInfoPost(url2, content2);
					
							code2 = NetUtilsBaiChuan.code;
							result2 = NetUtilsBaiChuan.result;
	
						System.out.println("###提交订单后返回值code2:"+
												+ code2 +
												"  result2:"+
												result2);	
						
						try {
							JSONObject JSONResult2 = new JSONObject(result2);
							// The order number is kept only when "msg" is the string "200". For
							// example, {"msg":"200","info":"A1"} gives "A1", while any other msg
							// gives null.
							orderNumberSN = JSONResult2.getString("msg").equals("200") ? JSONResult2.getString("info") : null;
						} catch (JSONException e) {
							orderNumberSN = null;
							e.printStackTrace();
						}

					
				
				//5 成功提示 跳转订单
				
				// 最终转跳提交结算  取消loading
				handler.sendEmptyMessage(125);
				//没有订单号则提交失败，不去支付
				if (orderNumberSN == null) {
					// The failure toast is posted after the dismiss, and the method returns
					// without opening the pay screen.
					handler.sendEmptyMessage(126);
					return;
				}
				
				// Opened from the background thread. The total and the server's order number go to
				// the payment screen, and this activity stays on the back stack.
				Intent intent = new Intent(getApplicationContext(), MyOrderSelectPayActivity.class);
				intent.putExtra("sumPrice", sumPrice);
				intent.putExtra("orderNumberSN", orderNumberSN);//提交订单后服务器返回订单号
				startActivity(intent);
			
		}		
}
