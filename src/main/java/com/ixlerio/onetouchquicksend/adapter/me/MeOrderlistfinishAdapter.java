/*
 * Binds completed orders to rows with order time, status, total price and a picture shown through
 * the shared image loader. Rows are reused through a ViewHolder kept in the view's tag. Unlike the
 * pending list, the time is shown as received, without parsing or formatting, and no buttons are
 * wired.
 */
package com.ixlerio.onetouchquicksend.adapter.me;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.ixlerio.onetouchquicksend.R;
import com.ixlerio.onetouchquicksend.entity.me.OrderInfo;
import com.ixlerio.onetouchquicksend.utils.tools.ImgDealTool;

import java.util.List;

public class MeOrderlistfinishAdapter extends BaseAdapter {
	/**
	 * Process-wide loader singleton; the constructor initialises it with a default configuration
	 * and takes display options from ImgDealTool.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	
	Activity activity;
	Context context;
	int code;
	String result;
	String s;
	private LayoutInflater mInflater;
	List<OrderInfo> list;
	LinearLayout orderlistitem;
	
	public MeOrderlistfinishAdapter(Context context, List<OrderInfo> list){
		this.context = context;
		this.list = list;
		mInflater = LayoutInflater.from(context);
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		options = ImgDealTool.getInterNetImg();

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
		return  position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 获得存储的视图或新得到视图的存储，显示行最终视图
		ViewHolder holder;
		// A new row gets its views looked up once and stored in the tag; recycled rows read them
		// back from the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.myorder_listfinish_item, null);
			holder = new ViewHolder();
	
			holder.ordertime = (TextView) convertView.findViewById(R.id.ordertime);
			holder.o_stauts = (TextView) convertView.findViewById(R.id.o_stauts);
			holder.g_image = (ImageView) convertView.findViewById(R.id.g_image);
			holder.totalprice = (TextView) convertView.findViewById(R.id.g_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The stored time string is shown as it is, after the order-time label.
		holder.ordertime.setText("下单时间:" + "" + list.get(position).getOrdertime());
		holder.o_stauts.setText(list.get(position).getO_stauts());
		holder.totalprice.setText(list.get(position).getTotalprice());
		String url="http://shop.example/"+ list.get(position).getG_image();
		// The picture address is the base address plus the order's image path.
		imageLoader.displayImage(url, holder.g_image, options);
		 return convertView;
		}

	/**
	 * cancel and payit are never assigned in this adapter; only the four fields set in getView are
	 * used.
	 */
	public class ViewHolder {
		public TextView ordertime;
		public TextView o_stauts;
		public ImageView g_image; 
		public TextView totalprice;
		public Button cancel;
		public Button payit;
	}
		
		public static abstract class MyClickListener implements View.OnClickListener {
			/**
			 * 基类的onClick方法
			 */
			@Override
			public void onClick(View v) {
				// Passes the clicked view's tag to myOnClick as the position; the tag must hold an
				// Integer, and this adapter sets no tags on row views.
				myOnClick((Integer) v.getTag(), v);
			}

			public abstract void myOnClick(int position, View v);
		}
		
	
}
