/*
 * Shows the current business's sale goods in a list. After a connectivity check, the screen binds
 * the list to an empty adapter and posts message 123 to its handler, which starts a background
 * NetAsk. NetAsk posts the business id with gtype "sale", parses the returned "info" array into
 * Goods, swaps the result into salesGoodsList and posts message 124. On that message the handler
 * rebuilds the adapter on the main thread. Tapping the cart icon closes this screen and broadcasts
 * a jump request instead of opening the cart directly.
 */
package com.ixlerio.onetouchquicksend.activitys.home;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.ixlerio.onetouchquicksend.R;
import com.ixlerio.onetouchquicksend.adapter.home.SalesGoodsAdapter;
import com.ixlerio.onetouchquicksend.entity.MyPreference;
import com.ixlerio.onetouchquicksend.entity.supermarket.Goods;
import com.ixlerio.onetouchquicksend.utils.net.NetConnectUtils;
import com.ixlerio.onetouchquicksend.utils.net.baichuang.NetUtilsBaiChuan;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SalesActivity extends Activity{
	ListView listView;
	/**
	 * Starts empty so the first adapter has something to bind; NetAsk replaces the whole reference
	 * rather than adding to it, which is why message 124 builds a new adapter.
	 */
	List<Goods> salesGoodsList=new ArrayList<Goods>();
	SalesGoodsAdapter salesGoodsItemAdapter;
	ImageView imageCart;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sales_list);
		boolean hasConnected=NetConnectUtils.checkNetConnection(getApplicationContext());
		// When offline only the two toasts appear; initView never runs, so the list stays unbound
		// and no request is made.
		if(!hasConnected){
			Toast.makeText(getApplicationContext(), "网络未能链接", Toast.LENGTH_SHORT).show();
			Toast.makeText(getApplicationContext(), "请打开网络", Toast.LENGTH_SHORT).show();
		}
		else{
			initView();
		}
	}

	private void initView() {
		listView=(ListView)findViewById(R.id.sales_goods_list);
		imageCart=(ImageView)findViewById(R.id.shopping_img_cart);
		imageCart.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//finish销毁当页面
				finish();
				//发送一个跳转广播到购物车页面
				Intent intentBraod=new Intent();
				intentBraod.setAction("CatJumpAction");
				Bundle bundlePlus=new Bundle();
				bundlePlus.putString("cartJump", "JUMP");
				intentBraod.putExtras(bundlePlus);
				// The cart is reached through whatever receiver is registered for "CatJumpAction",
				// with cartJump=JUMP in the extras, after this screen has already been finished.
				sendBroadcast(intentBraod);
				
			}
		});
		
		salesGoodsItemAdapter=new SalesGoodsAdapter(getApplicationContext(),salesGoodsList);
		listView.setAdapter(salesGoodsItemAdapter);
		Message msg=new Message();
		msg.what=123;
		handler.sendMessage(msg);
	}
    /**
     * Built in a field initializer on the UI thread, so both cases run on the main thread: 123
     * starts NetAsk there, as AsyncTask.execute requires, and 124 touches the ListView, which must
     * be changed from that thread.
     */
    private Handler handler=new Handler(){
    	public void handleMessage(android.os.Message msg) {
    		switch(msg.what){
    		case 123:
    			NetAsk netAsk=new NetAsk();
                netAsk.execute();
    			break;
    		case 124:
    			System.out.println("###salesGoodsList中有没有数据："+salesGoodsList);
    			// A new adapter is needed because salesGoodsList now points to a different list
    			// object than the one the old adapter was built on.
    			salesGoodsItemAdapter=new SalesGoodsAdapter(SalesActivity.this,salesGoodsList);
    			listView.setAdapter(salesGoodsItemAdapter);
    			salesGoodsItemAdapter.notifyDataSetChanged();
    			break;
    		}
    	};
    };
    private class NetAsk extends AsyncTask<Object, Integer, Object>{

		@Override
		protected Object doInBackground(Object... params) {
			String url="http://shop.example/User/Index/getGoods";
            JSONObject jsonItem=new JSONObject();
			try {
				
				MyPreference.getInstance(getApplicationContext());
				String bid=MyPreference.getBusinessId();
				jsonItem.put("bid",bid);
				jsonItem.put("gtype", "sale");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
            
			// The request body is the JSON text, e.g. {"bid":"12","gtype":"sale"}; if a put
			// failed, the object is still sent with whatever keys it holds.
			String content=String.valueOf(jsonItem);
			
			NetUtilsBaiChuan.getInstance(getApplicationContext()).askNetGetInfoPost(url, content);
			// Code and result come from NetUtilsBaiChuan's static getters, so they only reflect
			// this request when read right after askNetGetInfoPost returns.
			Integer code=NetUtilsBaiChuan.getCode();
			String result=NetUtilsBaiChuan.getResult();
			System.out.println("##返回的网格数据code:"+code+" result:"+result);
			//解析数据
			JSONArray goosArray=null;
			try {
				JSONObject resultJSON=new JSONObject(result);
				goosArray=resultJSON.getJSONArray("info");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// If the response is not JSON or has no "info" array, goosArray stays null, message
			// 124 is never sent and the list keeps its previous contents.
			if(goosArray!=null)
			{
				List<Goods>goodsList=new ArrayList<Goods>();
				goodsList.clear();
				for(int i=0;i<goosArray.length();i++){
					Goods goods=new Goods();
					try{
						//ids一定要转成int类型，和数据库进行对比
						goods.setId(Integer.parseInt((String) goosArray.getJSONObject(i).get("id")));
						goods.setName((String) goosArray.getJSONObject(i).get("g_name"));
						goods.setPicPath((String) goosArray.getJSONObject(i).get("image"));
						goods.setPrice((String) goosArray.getJSONObject(i).get("price"));
						goods.setType((String) goosArray.getJSONObject(i).get("standard"));
						
					} catch (JSONException e) {
						e.printStackTrace();
						continue;	//字段不全的商品不显示
					}
					goodsList.add(goods);
					
				}
				// The finished list is published in one assignment before 124 is sent, so the
				// handler only ever sees a fully built list.
				salesGoodsList=goodsList;
				System.out.println("####goodsList.add(goods)后："+goodsList);
				Message msg=new Message();
				msg.what=124;
				handler.sendMessage(msg);
			
			}
			return null;

		}
    	
    }
}
