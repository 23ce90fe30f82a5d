/*
 * Shows the districts of the province and city passed in as extras, then the neighborhoods of a
 * tapped district. Each list is filled from a POST to the same address endpoint, with one more of
 * province, city and zone filled in. onCreate checks the network and calls askDistrict, whose
 * click handler calls askNeighborhood. A neighborhood click calls startFinishActuvity, which
 * returns the district and neighborhood positions and names with result code 123 and closes the
 * screen. The first screen adds province and city to that result.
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
import com.ixlerio.onetouchquicksend.entity.home.address.District;
import com.ixlerio.onetouchquicksend.entity.home.address.Neighborhood;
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
 * desc   ：SelectAddress二级菜单解析区县和小区
 * </pre>
 */
public class ManualSelectAddressSecondActivity extends Activity {
	
	ListView listViewDistrict;
	ListView listViewNeighborhood;
	
	/**
	 * Filled by askDistrict in reply order, so positions serve as district ids.
	 */
	List<District> districtList;

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {				
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		String release = Build.VERSION.RELEASE;
		// Same parse as the first screen: "4.4.2" becomes 4.4, which turns the policies on.
		float androidVersion = Float.valueOf(release.substring(0, Math.min(3, release.length())).trim());
		if(androidVersion > 2.3){//android3.0以后必须使用以下进行联网
			// This policy only logs, so the requests in askDistrict and askNeighborhood run on the
			// main thread.
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads().detectDiskWrites().detectNetwork()
				.penaltyLog().build());
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
				.detectLeakedSqlLiteObjects()
				.detectLeakedClosableObjects().penaltyLog()
				.penaltyDeath().build());
		}
		
		setContentView(R.layout.manual_select_address2);

		if (!NetConnectUtils.checkNetConnection(getApplicationContext())) {
			Toast.makeText(getApplicationContext(),"网络未能链接",
					Toast.LENGTH_SHORT).show();
			Toast.makeText(getApplicationContext(),"请打开网络",
					Toast.LENGTH_SHORT).show();
			// With no connection the return leaves both lists empty and the back button unbound.
			return;
		}
		
		/************************************************************
		 * 返回按钮
		 */
		ImageView backImage = (ImageView)findViewById(R.id.back_image);
		//注册点击事件监听
		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {//实现点击事件
				// Finishing without a result gives RESULT_CANCELED, which the first screen
				// ignores, so the user lands back on the city list.
				ManualSelectAddressSecondActivity.this.finish();
			}
		});
	
		// Reads the caller's extras and fills the district list.
		askDistrict();

	}
	
	

	/************************************************************
	 * 请求网络区
	 */
	private void askDistrict() {
		
		Intent intent = getIntent();
		// -1 is the value when the extra is missing; the ids are only logged and passed along,
		// while the requests use the names.
		final int provinceId = intent.getIntExtra("provinceId", -1);
		final String provinceName = intent.getStringExtra("provinceName");
		final int cityId = intent.getIntExtra("cityId",-1);
		final String cityName = intent.getStringExtra("cityName");
		
		System.out.println("###second接收数据provinceId："+provinceId
				+"  cityId:"+cityId);
		
		//step1.创建一个post地址
		String url = ConstNumbers.Urls.ip_address+"/User/Index/getAdd";
		//step2.填写内容
		JSONObject jsonItem = new JSONObject();
		
		// Province and city are filled and zone is left empty, which asks for the districts of
		// that city.
		try {
			//添加键值对
			jsonItem.put("province", provinceName);
			jsonItem.put("city", cityName);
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
		
		// Starts empty, so an unparsable reply, or one without msg or info, gives an empty list.
		JSONArray info = new JSONArray();
		try {
			JSONObject resultJSON = new JSONObject(result);
			String msg = resultJSON.getString("msg");
			info = resultJSON.getJSONArray("info");
			System.out.println("###请求区msg:"+msg+"  info:"+info);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}


		districtList = new ArrayList<District>();
		for (int i = 0; i < info.length(); i++) {
			District district = new District();
			// A position-based id, matching the click position used below.
			district.setId(i);
			String name=null;
			try {
				name = (String) info.get(i);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			district.setName(name);
			
			districtList.add(district);
		}
		
		listViewDistrict = (ListView)findViewById(R.id.list_district);
		// Names are in the same order as districtList, so a click position indexes both.
		List<String> stringListProvince = new ArrayList<String>();
		for (int i = 0; i < districtList.size(); i++) {
			stringListProvince.add(districtList.get(i).getName());
		}
		
		ArrayAdapter<String> adapterProvince = new ArrayAdapter<String>(
				ManualSelectAddressSecondActivity.this, 
				R.layout.province_address_item, 
				R.id.tv_province_item, stringListProvince);
		
		listViewDistrict.setAdapter(adapterProvince);
		listViewDistrict.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The district id is the tapped position.
				int districtId = position;
				String districtName = districtList.get(position).getName();
				
				// The province and city values are the ones this call read from the extras.
				askNeighborhood(provinceId,provinceName,cityId,cityName,districtId,districtName);
				
			}
		});
	}
	
	
	
	
	/************************************************************
	 * 请求网络小区
	 */
	private void askNeighborhood(final Integer provinceId,final String provinceName,final Integer cityId,final String cityName
			,final int districtId,final String districtName) {
		//step1.创建一个post地址
		String url = ConstNumbers.Urls.ip_address+"/User/Index/getAdd";
		//step2.填写内容
		JSONObject jsonItem = new JSONObject();
		System.out.println("cityName:"+cityName+" provinceName:"+provinceName+" districtName:"+districtName);
		// With all three levels filled, the endpoint is asked for the neighborhoods of that
		// district.
		try {
			//添加键值对
			jsonItem.put("province", provinceName);
			jsonItem.put("city", cityName);
			jsonItem.put("zone", districtName);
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
			System.out.println("###resultJSON:"+resultJSON);
			String msg = resultJSON.getString("msg");
			info = resultJSON.getJSONArray("info");
			System.out.println("###请求小区msg:"+msg);
			System.out.println("###请求小区msg:"+msg+"  info:"+info);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		
		listViewNeighborhood = (ListView)findViewById(R.id.list_neighborhood);
		
		// Rebuilt on each district tap; final so this call's listener indexes its own list.
		final List<Neighborhood> neighborhoodList = new ArrayList<Neighborhood>();
		for (int i = 0; i < info.length(); i++) {
			Neighborhood neighborhood = new Neighborhood();
			neighborhood.setId(i);
			String name=null;
			try {
				// On a read failure the name stays null and the entry is still listed.
				name = (String) info.get(i);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			neighborhood.setName(name);
			neighborhoodList.add(neighborhood);
		}
		
		//打包
		//1.创建List<Map<String......
		List<Map<String, Object>> simpleListNeighborhood = new ArrayList<Map<String, Object>>();	
		for (int i = 0; i < neighborhoodList.size(); i++) {
			//2.循环体对Map<String, Object>打包key-value
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("neighborhood", neighborhoodList.get(i).getName());
			map.put("arrow", null);
			//3.List<Map<String......添加打包好的数据
			simpleListNeighborhood.add(map);
		}

		// The "neighborhood" key fills district_address_text; "arrow" carries no value and is not
		// bound, so the layout's arrow stays.
		SimpleAdapter simpleAdapter = new SimpleAdapter(
				this, 
				simpleListNeighborhood, 
				R.layout.neighborhood_address_item, 
				new String[]{"neighborhood"}, 
				new int[]{R.id.district_address_text});
		
		// Replaces the neighborhood list left by any earlier district tap.
		listViewNeighborhood.setAdapter(simpleAdapter);
		
		listViewNeighborhood.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes neighborhoodList, because the maps were built from it in order.
				String neighborhoodName = neighborhoodList.get(position).getName();
				System.out.println("###neighborhoodName:"+neighborhoodName+"   id:"+id);
				
				int neighborhoodId = position;
				
				// Only district and neighborhood go into the result.
				startFinishActuvity(districtId,neighborhoodId,districtName,neighborhoodName);
			}

			
		});
		
	}
	
	

	/************************************************************
	 * 把结果放在一个Intent里并回传
	 */
	protected void startFinishActuvity(int districtId,int neighborhoodId,String districtName,String neighborhoodName) {
		Intent intent = new Intent();
		
		intent.putExtra("districtId", districtId);
		intent.putExtra("neighborhoodId", neighborhoodId);
		intent.putExtra("districtName", districtName);
		intent.putExtra("neighborhoodName", neighborhoodName);
		
		// 123 is the result code the first screen's onActivityResult handles; that screen then
		// adds province and city and passes 123 on.
		setResult(123, intent);
		finish();
	}
	
}
