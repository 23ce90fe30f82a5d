/*
 * Runs the startup location flow: with a network connection it opens the manual address picker
 * after a short delay, stores the chosen province, city, district and neighborhood names in
 * MyPreference, and asks the server which business serves that address. All steps are chained
 * through messages to one Handler: 123 opens the picker, 124 starts the AskNet background request,
 * 125 moves on to MainActivity, and 126 warns that no business was found and reopens the picker.
 * The picker's result code decides whether a request is made (123) or this screen simply closes
 * (124).
 */
package com.ixlerio.onetouchquicksend.activitys.main;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.ixlerio.onetouchquicksend.R;
import com.ixlerio.onetouchquicksend.activitys.home.ManualSelectAddressFirstActivity;
import com.ixlerio.onetouchquicksend.entity.MyPreference;
import com.ixlerio.onetouchquicksend.utils.net.NetConnectUtils;
import com.ixlerio.onetouchquicksend.utils.net.baichuang.NetUtilsBaiChuan;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加载动画
 * 
 */
public class StartLocationActivity extends Activity {
		/**
		 * 重写父类方法
		 */
	@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.start_location);
			
			// Offline, only the two toasts appear and no message is posted, so this screen stays
			// on the loading layout and nothing else happens.
			if(NetConnectUtils.checkNetConnection(getApplicationContext())==false)
			{
				//如果网络未能连接
				Toast.makeText(getApplicationContext(), "网络未能链接", Toast.LENGTH_SHORT).show();
				Toast.makeText(getApplicationContext(), "请打开网络", Toast.LENGTH_SHORT).show();
				
			}
			else{
				//网络可以连接
				Message message = new Message();
				// Message 123 makes the handler open the address picker; the 400 ms delay keeps
				// the loading layout visible for that long first.
				handler.sendEmptyMessageDelayed(123, 400);
			}
		}
	
		/**
		 * 重写父类方法
		 * <br>从地址选择页面回来后，保存地址并发起网络请求
		 * <br>地址数据保存到了Preference里面
		 */
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Branches on the result code, not the request code. For 123, data and its extras are
			// dereferenced directly, so the picker must return an Intent carrying them.
			switch (resultCode) {
			case 123:			//手动定位
				//1.从data中得到数据，四级地址编号和名称
				int provinceId = data.getExtras().getInt("provinceId");
				int cityId = data.getExtras().getInt("cityId");
				int districtId = data.getExtras().getInt("districtId");
				int neighborhoodId = data.getExtras().getInt("neighborhoodId");
				
				String provinceName = data.getExtras().getString("provinceName");
				String cityName = data.getExtras().getString("cityName");
				String districtName = data.getExtras().getString("districtName");
				String neighborhoodName=data.getExtras().getString("neighborhoodName");
				System.out.println("###最终返回provinceId:"+provinceId+" cityId:"+cityId+" districtId:"+districtId+" neighborhoodId:"+neighborhoodId+" neighborhoodName:"+neighborhoodName);
				System.out.println("###最终返回provinceName:"+provinceName+" cityName:"+cityName+" districtName:"+districtName+" neighborhoodName:"+neighborhoodName+" neighborhoodName:"+neighborhoodName);
				
				//2.保存到preference，以便其他位置使用
				MyPreference myPreference=MyPreference.getInstance(getApplicationContext());
				// Only the names are saved; the four ids are printed but not stored or sent.
				myPreference.setProvice(provinceName);
				myPreference.setCity(cityName);
				myPreference.setDistrict(districtName);
				myPreference.setNeiborhood(neighborhoodName);
				
				//3.传递数据到handler--让他发起网络
				Message message = new Message();
				// What 124 tells the handler is to build AskNet; the names travel in the Bundle,
				// so the task gets exactly the address just chosen.
				message.what=124;
				Bundle bundle = new Bundle();
				bundle.putString("provinceName", provinceName);
				bundle.putString("cityName", cityName);
				bundle.putString("districtName", districtName);
				bundle.putString("neighborhoodName", neighborhoodName);
				message.setData(bundle);
				handler.sendMessageDelayed(message, 100);
				
				break;
			case 124:
				finish();
				break;

			default:
				break;
			}
		}
		
		/**
		 * 借助网络
		 *
		 */
		private class AskNet extends AsyncTask{
			/**
			 * Address names captured when the task is built on the main thread and read later in
			 * doInBackground.
			 */
			String provinceName;
			String cityName;
			String districtName;
			String neighborhoodName;
			
			
			public AskNet(String provinceName, String cityName,
					String districtName, String neighborhoodName) {
				super();
				this.provinceName = provinceName;
				this.cityName = cityName;
				this.districtName = districtName;
				this.neighborhoodName = neighborhoodName;
			}


			@Override
			protected Object doInBackground(Object... params) {
				//1.获取网络信息
				String url="http://service.example/User/Index/getBid";
				// Request body is {"province","city","zone","position"}: zone carries the district
				// and position the neighborhood.
				JSONObject jsonItem=new JSONObject();
				
				System.out.println("####最后参数：provinceName："+provinceName+"  cityName:"+cityName+"  districtName:"+districtName+" neighborhoodName:"+neighborhoodName);
				
				try {
					jsonItem.put("province", provinceName);
					jsonItem.put("city", cityName);
					jsonItem.put("zone", districtName);
					jsonItem.put("position", neighborhoodName);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String content=String.valueOf(jsonItem);
				NetUtilsBaiChuan netUtilsBaiChuan = NetUtilsBaiChuan.getInstance(getApplicationContext());
				netUtilsBaiChuan.askNetGetInfoPost(url, content);
				// The status code and body are read from static getters right after the post call,
				// so they hold whatever the utility stored for its latest request.
				Integer code = NetUtilsBaiChuan.getCode();
				String result = NetUtilsBaiChuan.getResult();
				System.out.println("###code:"+code+" result:"+result);
				
				//2。解析网络
				JSONObject jsonObject = null;
				try {
					// The body must be an object whose "info" object holds "id" and "tel"; if
					// parsing fails the error is only printed and jsonObject stays null.
					JSONObject jsonObjectResult=new JSONObject(result);
					jsonObject = jsonObjectResult.getJSONObject("info");
					System.out.println("###看看定位的bid:"+jsonObject);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				
				//3.按code分流
				switch (code) {
				case 200:
					//保存商家编号和电话
					MyPreference myPreference=MyPreference.getInstance(getApplicationContext());
					try {
						// Business id and phone go to preferences, where later screens can read
						// them.
						myPreference.setBusinessId(jsonObject.getString("id"));
						myPreference.setBusinessPhone(jsonObject.getString("tel"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					Message message = new Message();
					message.what=125;
					// Results go back through the handler so that starting activities and toasts
					// happen on the main thread.
					handler.sendMessage(message);
					break;
				default:
					//该地址没有商家，提示后重新选择地址
					handler.sendEmptyMessage(126);
					break;
				}
				
				// onPostExecute is not overridden; all follow-up is driven by the messages sent
				// above.
				return null;
			}
			
		}
		
		/**
		 * 处理跳转到地址选择、发起网络请求和进入主页面
		 */
		private Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Either 125 or 126 finishes the flow; 126 re-sends 123, so picker, request and
				// warning repeat until a business is found or the picker returns 124.
				switch (msg.what) {
				case 123:
					//跳转页面到手动选择第一页
					Intent intent = new Intent(StartLocationActivity.this, ManualSelectAddressFirstActivity.class);
					// Request code 123 starts the picker; the reply arrives in onActivityResult,
					// which switches on its result code.
					startActivityForResult(intent,123);
					overridePendingTransition(R.anim.fade, R.anim.hold);
					break;
				case 124:
					//开始搞网络
					//1.得到传递来的数据
					AskNet askNet = new AskNet(msg.getData().getString("provinceName"), msg.getData().getString("cityName"),
							msg.getData().getString("districtName"), msg.getData().getString("neighborhoodName"));
					//2.执行网络
					askNet.execute();
					break;
				case 125:
					//请求转向最后主页面
					Intent intent2 = new Intent(StartLocationActivity.this, MainActivity.class);
					startActivity(intent2);
					// Finishing after starting MainActivity removes this screen from the back
					// stack, so Back does not return to it.
					finish();
					break;
				case 126:
					Toast.makeText(StartLocationActivity.this, "该地址暂无商家", Toast.LENGTH_SHORT).show();
					handler.sendEmptyMessage(123);
					break;
				default:
					break;
				}
			};
		};

}
