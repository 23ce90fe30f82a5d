/*
 * Lets the user pick a province and then a city from two lists, each filled from a POST to the
 * same address endpoint, then opens the second screen for district and neighborhood and passes its
 * result on. onCreate checks the network and calls askNetProvice. A province click calls askCity
 * with that name, and a city click calls startSecondActuvity with the two list positions and
 * names. provinceId1, cityId1, provinceName1 and cityName1 keep the current choice so
 * onActivityResult can add them to the returned Intent. finish reports 124 unless a complete 123
 * result has been passed on.
 */
package com.ixlerio.onetouchquicksend.activitys.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.ixlerio.onetouchquicksend.ConstNumbers;
import com.ixlerio.onetouchquicksend.R;
import com.ixlerio.onetouchquicksend.entity.home.address.City;
import com.ixlerio.onetouchquicksend.entity.home.address.Province;
import com.ixlerio.onetouchquicksend.utils.net.NetConnectUtils;
import com.ixlerio.onetouchquicksend.utils.net.baichuang.NetUtilsBaiChuan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 * desc   ：SelectAddress二级菜单解析省和市
 * </pre>
 */
public class ManualSelectAddressFirstActivity extends Activity {
	
	/**
	 * Its click positions index provinceList.
	 */
	ListView listViewProvince;
	/**
	 * Filled by askCity, and refilled each time a province is tapped.
	 */
	ListView listViewCity;
	
	/**
	 * Built by askNetProvice in reply order, so a list position equals the stored id.
	 */
	List<Province> provinceList;
	
	/**
	 * Set to 123 only in onActivityResult, after a full selection has been passed on; finish reads
	 * it to decide whether to replace the result with 124.
	 */
	int flagResultForFinish = -1;//判断第二个Activity是否结束并存在设置==》123
	
	/**
	 * Hold the current choice for onActivityResult: the ids are set in startSecondActuvity, the
	 * names in the click handlers.
	 */
	int provinceId1;
	int cityId1;
	String provinceName1;
	String cityName1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		// Keeps at most the first three characters before parsing, e.g. "4.4.2" becomes "4.4" and
		// "10" stays "10".
		String release = Build.VERSION.RELEASE;
		float androidVersion = Float.valueOf(release.substring(0, Math.min(3, release.length())).trim());
		// A "2.3.x" release parses to 2.3f, which is not greater than the double 2.3, so only
		// later releases replace the policies.
		if(androidVersion > 2.3){//android3.0以后必须使用以下进行联网
			// This policy only logs disk and network access, so the requests made from onCreate
			// and the click handlers run on the main thread and are logged rather than stopped.
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads().detectDiskWrites().detectNetwork()
				.penaltyLog().build());
			// Leaked SQLite or closable objects are logged and then end the process.
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
				.detectLeakedSqlLiteObjects()
				.detectLeakedClosableObjects().penaltyLog()
				.penaltyDeath().build());
		}
		
		setContentView(R.layout.manual_select_address);
		
		if (!NetConnectUtils.checkNetConnection(getApplicationContext())) {
			Toast.makeText(getApplicationContext(),"网络未能链接",
					Toast.LENGTH_SHORT).show();
			Toast.makeText(getApplicationContext(),"请打开网络",
					Toast.LENGTH_SHORT).show();
			// With no connection the screen stays empty: the back button listener and the province
			// request are skipped.
			return;
		}
		
		/************************************************************
		 * 返回按钮
		 */
		ImageView backImage = (ImageView)findViewById(R.id.back_img);
		//注册点击事件监听
		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {//实现点击事件
				ManualSelectAddressFirstActivity.this.finish();
			}
		});
		
		
		
		// Fills only the province list; the city list stays empty until a province is tapped.
		askNetProvice();
		
	}

	/************************************************************
	 * 请求网络省
	 */
	private void askNetProvice() {
		//step1.创建一个post地址
		String url = ConstNumbers.Urls.ip_address+"/User/Index/getAdd";
		//step2.填写内容
		JSONObject jsonItem = new JSONObject();
		
		// With all three fields empty, the endpoint is asked for the top level; askCity and the
		// second screen fill in more fields to go one level down.
		try {
			//添加键值对
			jsonItem.put("province", "");
			jsonItem.put("city", "");
			jsonItem.put("zone", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		String content = String.valueOf(jsonItem);
		//step3.模拟百川网络，请求post网络并取得返回值
		NetUtilsBaiChuan.getInstance(getApplicationContext())
			.askNetGetInfoPost(url, content);
		// Code and body come from NetUtilsBaiChuan's static getters right after the post; the code
		// is only logged.
		Integer code = NetUtilsBaiChuan.getCode();
		String result = NetUtilsBaiChuan.getResult();
		
		// Starts empty, so any parse failure leaves zero provinces.
		JSONArray info = new JSONArray();
		try {
			JSONObject resultJSON = new JSONObject(result);
			// msg is read before info, so a reply without msg also leaves info empty.
			String msg = resultJSON.getString("msg");
			info = resultJSON.getJSONArray("info");
			System.out.println("###msg:"+msg+"  info:"+info);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
				
		/*通过Utils:
		 * code==>请求返回的状态码
		 * result==> json
		 */
		System.out.println("###看看code:"+code+"  result:"+result);
		
		
		//把info里数组对应的值提取出来(省)
		provinceList = new ArrayList<Province>();
		for (int i = 0; i < info.length(); i++) {
			Province province = new Province();
			// The id is the array index, not a server value.
			province.setId(i);
			String name=null;
			try {
				// If the read fails, name stays null and the province is still added.
				name = (String) info.get(i);
			} catch (JSONException e1) {
				System.out.println("###在这异常");
				e1.printStackTrace();
			}
			System.out.println("###name:"+name);
			province.setName(name);
			
			provinceList.add(province);
		}
		
		//listView，省页的进入方向
		listViewProvince = (ListView)findViewById(R.id.list_province);
		List<String> stringListProvince = new ArrayList<String>();
		for (int i = 0; i < provinceList.size(); i++) {
			stringListProvince.add(provinceList.get(i).getName());
		}
		
		ArrayAdapter<String> adapterProvince = new ArrayAdapter<String>(
				ManualSelectAddressFirstActivity.this, 
				R.layout.province_address_item, 
				R.id.tv_province_item, stringListProvince);
		
		listViewProvince.setAdapter(adapterProvince);
		listViewProvince.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes provinceList directly, because the adapter's strings were built
				// from it in the same order.
				String str = provinceList.get(position).getName();
				System.out.println("####str："+str+"  id:"+id);
				provinceName1 = str;
				
				// Each tap sends a new request and replaces the city list.
				askCity(position,provinceName1);
				
			}
		});
		
		
		
	}
	/************************************************************
	 * 请求网络城市
	 */
	private void askCity(final int provinceId,final String provinceName) {
		//step1.创建一个post地址
		String url = ConstNumbers.Urls.ip_address+"/User/Index/getAdd";
		//step2.填写内容
		JSONObject jsonItem = new JSONObject();
		
		// Only the province is filled, which asks for that province's cities.
		try {
			//添加键值对
			jsonItem.put("province", provinceName);
			jsonItem.put("city", "");
			jsonItem.put("zone", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		String content = String.valueOf(jsonItem);
		//step3.模拟百川网络，请求post网络并取得返回值
		NetUtilsBaiChuan.getInstance(getApplicationContext())
			.askNetGetInfoPost(url, content);
		NetUtilsBaiChuan.getCode();
		String result = NetUtilsBaiChuan.getResult();
		
		JSONArray info = new JSONArray();
		try {
			JSONObject resultJSON = new JSONObject(result);
			String msg = resultJSON.getString("msg");
			info = resultJSON.getJSONArray("info");
			System.out.println("###请求市msg:"+msg+"  info:"+info);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		
		//把info里数组对应的值提取出来(市)
		listViewCity = (ListView)findViewById(R.id.list_city);			
		// Final so this call's click listener can index it; each askCity call builds its own list.
		final List<City> cityList = new ArrayList<City>();
		for (int i = 0; i < info.length(); i++) {
			String name=null;
			try {
				name = (String) info.get(i);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			City city = new City();
			// City ids are positions within one province's reply, so the same id can stand for
			// different cities under different provinces.
			city.setId(i);
			city.setName(name);	
			cityList.add(city);
		}
		
		
		//打包
		//1.创建List<Map<String......
		List<Map<String, Object>> simpleListCity = new ArrayList<Map<String, Object>>();	
		for (int i = 0; i < cityList.size(); i++) {
			//2.循环体对Map<String, Object>打包key-value
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("city", cityList.get(i).getName());
			// The "arrow" key carries no value and is not bound, so the layout's arrow stays.
			map.put("arrow", null);
			//3.List<Map<String......添加打包好的数据
			simpleListCity.add(map);
		}

		// Only the "city" key is bound, to city_address_text in city_address_item.
		SimpleAdapter simpleAdapter = new SimpleAdapter(
				this, 
				simpleListCity, 
				R.layout.city_address_item, 
				new String[]{"city"}, 
				new int[]{R.id.city_address_text});
		
		listViewCity.setAdapter(simpleAdapter);
		
		listViewCity.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String cityName = cityList.get(position).getName();
				System.out.println("###cityName:"+cityName+"   id:"+id);
				
				cityName1 = cityName;
				int cityId = position;
				
				// provinceId and provinceName come from the askCity call that built this listener,
				// which is the last tapped province.
				startSecondActuvity(provinceId,cityId,provinceName,cityName);
				
			}

			
		});
		
	}
	
	/************************************************************
	 * 开启第二个Activity 区县
	 */
	protected void startSecondActuvity(int provinceId,int cityId,String provinceName,String cityName) {
		// The ids are stored before starting, so onActivityResult can return them later.
		Intent intent = new Intent(this, ManualSelectAddressSecondActivity.class);
		provinceId1 = provinceId;
		cityId1 = cityId;
		intent.putExtra("provinceId", provinceId);
		intent.putExtra("provinceName", provinceName);
		intent.putExtra("cityId", cityId);
		intent.putExtra("cityName", cityName);
		// The request code is 123, but onActivityResult switches on the result code, not on this
		// value.
		startActivityForResult(intent, 123);
	}

	
	/************************************************************
	 * 从第二Activity中获取返回值Result
	 */
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data) {
		// Only result code 123 is handled, and the second screen sets it after a neighborhood is
		// chosen; leaving that screen without a result gives RESULT_CANCELED, which leaves this
		// screen open.
		switch (resultCode) {
		case 123:
			flagResultForFinish = 123;
			
			// data is non-null here, because the second screen sets 123 only together with a new
			// Intent; province and city are added next to its district and neighborhood extras.
			data.putExtra("provinceId", provinceId1);
			data.putExtra("cityId", cityId1);
			data.putExtra("provinceName", provinceName1);
			data.putExtra("cityName", cityName1);
			
			// The same code 123 goes on to this screen's caller before closing.
			setResult(123, data);
			finish();
			break;
		}
	}


	/************************************************************
	 * 存在finish二级菜单
	 */
	@Override
	public void finish() {
		System.out.println("###这回也运行了！！！");
		// Keeps the 123 result set in onActivityResult.
		if (flagResultForFinish == 123) {
			super.finish();
		}else {
			// Any other exit, such as the back button, reports 124 to the caller.
			setResult(124);
			super.finish();
		}		
	}
	
	
	
}
