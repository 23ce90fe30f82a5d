/*
 * Binds pending orders to rows with order time, a hidden status, total price and a picture shown
 * through the shared image loader. Each bind tags the pay button with its row position, which
 * MyPayClickListener reads back in onClick, and gives the cancel button a listener that holds that
 * row's order id. Cancelling builds a JSON body of user id and order id in toJSONString, sends it
 * through BaseModel, and shows the reply's info object as a toast. Order times arrive as counts of
 * seconds and are formatted as local date and time.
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
import android.widget.Toast;

import com.example.erer.BaseModel;
import com.example.erer.IRequestCallBack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.ixlerio.onetouchquicksend.R;
import com.ixlerio.onetouchquicksend.entity.MyPreference;
import com.ixlerio.onetouchquicksend.entity.me.OrderInfo;
import com.ixlerio.onetouchquicksend.utils.tools.ImgDealTool;

import java.text.SimpleDateFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter for the pending order list. Each row shows order time, total price and picture. Its pay
 * button reports the row position to the supplied MyPayClickListener; its cancel button posts the
 * cancel request for that order.
 */
public class MeOrderlistAdapter extends BaseAdapter {
    /**
     * Process-wide loader singleton; the constructor initialises it with a default configuration.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    
	Activity activity;
	Context context;
	int code;
	String result, status;
	private LayoutInflater mInflater;
	List<OrderInfo> list;
	LinearLayout orderlistitem;
	private MyClickListener mListener;
	/**
	 * One pay listener is shared by every row; rows are told apart only by the position stored in
	 * the button's tag.
	 */
	private MyPayClickListener listerenr;
	
	public MeOrderlistAdapter(Context context, List<OrderInfo> list, MyClickListener listener,MyPayClickListener listerenr){
		this.context = context;
		this.list = list;
		this.mListener = listener;
		this.listerenr = listerenr;
		this.mInflater = LayoutInflater.from(context);
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		options = ImgDealTool.getInterNetImg();
	}
	
	@Override
	public int getCount() {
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
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.myorder_list_item, null);
			holder = new ViewHolder();
	
			holder.ordertime = (TextView) convertView.findViewById(R.id.ordertime);
			holder.o_stauts = (TextView) convertView.findViewById(R.id.o_stauts);
			// The status text is hidden on each new row, although it is still filled in on every
			// bind.
			holder.o_stauts.setVisibility(View.GONE);
			holder.g_image = (ImageView) convertView.findViewById(R.id.g_image);
			holder.totalprice = (TextView) convertView.findViewById(R.id.g_price);
			holder.payit = (Button) convertView.findViewById(R.id.payit);
			holder.cancel = (Button) convertView.findViewById(R.id.cancel);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The tag is set again on every bind so a recycled row reports its new position; for
		// example, a view moved from position 0 to 5 then reports 5.
		holder.payit.setOnClickListener(listerenr);
		holder.payit.setTag(position);
		// oid is final so that the cancel listener created here keeps this row's order id.
		final String oid = list.get(position).getId();
		holder.cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initView(MyPreference.getInstance(context).getUserId(), oid);
			}
		});
		
		  //时间解析部分
		  String time = list.get(position).getOrdertime();
		  // The order time must be a decimal string; anything else makes parseLong throw
		  // NumberFormatException.
		  Long time1 = Long.parseLong(time);
		  SimpleDateFormat simpleDateFormat;
                  
		simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//初始化Formatter的转换格式。
		System.out.println("###格式化输出时间："+simpleDateFormat.format(time1*1000));
		// Times are in seconds, so they are multiplied by 1000 to give the milliseconds that
		// format expects; for example, 60 becomes 60000 ms, one minute after the epoch, shown in
		// the device's time zone.
		holder.ordertime.setText("下单时间:" + simpleDateFormat.format(time1*1000));
		
		holder.o_stauts.setText(list.get(position).getO_stauts());
		holder.totalprice.setText(list.get(position).getTotalprice());
		String url="http://shop.example/"+ list.get(position).getG_image();
		System.out.println("####看看图片地址怎么没有url:"+url);
		// The picture address is the base address plus the order's image path, shown with the
		// options from ImgDealTool.
		imageLoader.displayImage(url, holder.g_image, options);
				
		return convertView;
	}

	public class ViewHolder {
		public TextView ordertime;
		public TextView o_stauts;
		public ImageView g_image; 
		public TextView totalprice;
		public Button cancel;
		public Button payit;
	}

	/**
	 * Builds the cancel request body with keys uid and oid; on JSONException the trace is printed
	 * and the object built so far is returned.
	 */
	public String toJSONString(String uid, String oid) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("uid", uid);
			obj.put("oid", oid);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();

	}

	/**
	 * Posts the cancel request for the given user and order; the reply is handled in the callback,
	 * not in this method.
	 */
	private void initView(String uid, String oid) {

		BaseModel request = new BaseModel(
				"http://shop.example/User/order/cancelOrder");

		request.send(toJSONString(uid, oid), new IRequestCallBack() {

			@Override
			public void onRequestBack(String result) {
				JSONObject r;
				try {
					// The reply must be a JSON object holding an info object; otherwise the
					// exception is printed and no toast appears.
					r = new JSONObject(result);
					JSONObject info = r.getJSONObject("info");
					Toast.makeText(context, info.toString(), Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});

	}

	public static abstract class MyClickListener implements View.OnClickListener {
		/**
		 * 基类的onClick方法
		 */
		@Override
		public void onClick(View v) {
			// Casts the clicked view's tag to the row position; the tag must be an Integer, and a
			// missing tag makes the unboxing throw.
			myOnClick((Integer) v.getTag(), v);
		}

		public abstract void myOnClick(int position, View v);
	}
	public static abstract class MyPayClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Reads back the position that getView stores in the pay button's tag, so it needs no
			// lookup of its own.
			mypayOnClick((Integer) v.getTag(), v);
		}
		public abstract void mypayOnClick(int position, View v);
	}
		

}
