/*
 * Shows the goods lines of one order, one row per OrderInfoItem with its name, quantity and price.
 * getView reuses the passed-in row or inflates a new one, then looks up and fills the three text
 * views on every call, since no holder is kept.
 */
package com.ixlerio.onetouchquicksend.adapter.me;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlerio.onetouchquicksend.R;
import com.ixlerio.onetouchquicksend.entity.me.OrderInfoItem;

import java.util.List;

public class MeOrderDetailItemAdapter extends BaseAdapter {
	
	List<OrderInfoItem> list;
	private Context context;

	public MeOrderDetailItemAdapter(Context context, List<OrderInfoItem> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// The list must not be null, because its size is read directly.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout ll;
		if (convertView == null) {
			ll = (LinearLayout) View.inflate(context, R.layout.order_goods_item, null);
		}else {
			ll = (LinearLayout) convertView;
		}
		TextView b_goodname = (TextView) ll.findViewById(R.id.b_goodname);
		TextView quantity = (TextView) ll.findViewById(R.id.quantity);
		TextView price = (TextView) ll.findViewById(R.id.price);
		b_goodname.setText(list.get(position).getG_name());
		quantity.setText(list.get(position).getG_num());
		price.setText(list.get(position).getG_price());
		
		return ll;
	}

}
