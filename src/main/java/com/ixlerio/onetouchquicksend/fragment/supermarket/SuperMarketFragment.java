/*
 * Builds the supermarket tab: a search button, a contact-shop button and a grid of the shop's
 * goods fetched as the view is created. The fetch blocks until the server answers, so the grid is
 * filled before onCreateView returns. If parsing fails partway through, the grid shows the goods
 * parsed before the error.
 */
package com.ixlerio.onetouchquicksend.fragment.supermarket;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ixlerio.onetouchquicksend.R;
import com.ixlerio.onetouchquicksend.activitys.supermarket.ChatActivity;
import com.ixlerio.onetouchquicksend.activitys.supermarket.SearchGoodsActivity;
import com.ixlerio.onetouchquicksend.adapter.supermarket.GoodsGridAdapter;
import com.ixlerio.onetouchquicksend.entity.MyPreference;
import com.ixlerio.onetouchquicksend.entity.supermarket.Goods;
import com.ixlerio.onetouchquicksend.utils.net.NetConnectUtils;
import com.ixlerio.onetouchquicksend.utils.net.baichuang.NetUtilsBaiChuan;
import com.ixlerio.onetouchquicksend.view.GridViewForScrollView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 超市：搜索入口、联系商家，以及本店全部商品的网格
 * <br>The goods come from the supermarket search with an empty name, which matches every goods of
 * the stored shop. The context must be MainActivity, because the grid's cells fly their ball to
 * its tabs.
 */
public class SuperMarketFragment extends Fragment {
	Context context;

	/**
	 * Every click, toast and request below uses this passed-in context, not getActivity.
	 */
	public SuperMarketFragment(Context context) {
		super();
		this.context = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.supermarket_fragment, container, false);
		// Without a network, the layout is returned bare, with no click handlers and no grid
		// adapter.
		if (!NetConnectUtils.checkNetConnection(context)) {
			Toast.makeText(context, "网络未能链接", Toast.LENGTH_SHORT).show();
			Toast.makeText(context, "请打开网络", Toast.LENGTH_SHORT).show();
			return view;
		}
		view.findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, SearchGoodsActivity.class));
			}
		});
		view.findViewById(R.id.contact_shop).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, ChatActivity.class));
			}
		});
		GridViewForScrollView goodsGrid = (GridViewForScrollView) view.findViewById(R.id.goods_grid);
		goodsGrid.setAdapter(new GoodsGridAdapter(context, askNetGoods()));
		return view;
	}

	/**
	 * 请求本店全部商品
	 */
	private List<Goods> askNetGoods() {
		List<Goods> goodsList = new ArrayList<Goods>();
		JSONObject jsonItem = new JSONObject();
		try {
			MyPreference.getInstance(context);
			// The body becomes {"g_name":"","bid":<stored business id>}, sent as the jsondata form
			// field once getInstance has been given the context.
			jsonItem.put("g_name", "");
			jsonItem.put("bid", MyPreference.getBusinessId());
			NetUtilsBaiChuan.getInstance(context).askNetGetInfoPost(
					"http://wx.supermarket.example/index.php/User/Supermarket/search", String.valueOf(jsonItem));
			// The answer must be an object holding an info array. An empty body (a failed post
			// leaves "") or one without info throws JSONException, which is caught, and the list
			// comes back empty.
			JSONArray goodsArray = new JSONObject(NetUtilsBaiChuan.getResult()).getJSONArray("info");
			for (int i = 0; i < goodsArray.length(); i++) {
				JSONObject item = goodsArray.getJSONObject(i);
				Goods goods = new Goods();
				// Each row's fields map onto a Goods;
				// {"id":"12","g_name":"Milk","image":"a.jpg","price":"3.50","standard":"250ml"}
				// gives id 12, price "3.50" and type "250ml".
				goods.setId(Integer.parseInt(item.getString("id")));
				goods.setName(item.getString("g_name"));
				goods.setPicPath(item.getString("image"));
				goods.setPrice(item.getString("price"));
				goods.setType(item.getString("standard"));
				goodsList.add(goods);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return goodsList;
	}
}
