/*
 * Builds the store home screen: a banner carousel, a scrolling notice line, four shortcut tiles,
 * two goods grids and a location lookup. onCreateView inflates the layout and, only when the
 * network is up, runs the init methods in order. Each of them posts to a server URL through
 * NetUtilsBaiChuan and reads the reply from its static getCode/getResult right after the call, so
 * every reply must be read before the next request is sent. The banner pages come from the
 * advertisements and imageViews lists, and a Timer posts message -1 to handler every five seconds
 * to move to the next page. A broadcast receiver started by myLocation writes latitude and
 * longitude.
 */
package com.ixlerio.onetouchquicksend.fragment.home;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.viewpagerindicator.CirclePageIndicator;
import com.ixlerio.onetouchquicksend.R;
import com.ixlerio.onetouchquicksend.activitys.home.EvaluationActivity;
import com.ixlerio.onetouchquicksend.activitys.home.OftenBuyActivity;
import com.ixlerio.onetouchquicksend.activitys.home.SalesActivity;
import com.ixlerio.onetouchquicksend.activitys.home.SingInPickCouponActivity;
import com.ixlerio.onetouchquicksend.activitys.home.WebViewActivity;
import com.ixlerio.onetouchquicksend.activitys.main.MainActivity;
import com.ixlerio.onetouchquicksend.activitys.main.StartLocationActivity;
import com.ixlerio.onetouchquicksend.adapter.home.GoodsGridTowAdapter;
import com.ixlerio.onetouchquicksend.entity.MyPreference;
import com.ixlerio.onetouchquicksend.entity.home.circle.Advertisement;
import com.ixlerio.onetouchquicksend.entity.supermarket.Goods;
import com.ixlerio.onetouchquicksend.utils.image.Image;
import com.ixlerio.onetouchquicksend.utils.net.NetConnectUtils;
import com.ixlerio.onetouchquicksend.utils.net.baichuang.NetUtilsBaiChuan;
import com.ixlerio.onetouchquicksend.utils.net.netlocation.WLocationService;
import com.ixlerio.onetouchquicksend.utils.window.WindowUtils;
import com.ixlerio.onetouchquicksend.view.AlwaysMarqueeTextView;
import com.ixlerio.onetouchquicksend.view.ChildViewPager;
import com.ixlerio.onetouchquicksend.view.GridViewForScrollView;
import com.ixlerio.onetouchquicksend.view.ObservableScrollView;
import com.ixlerio.onetouchquicksend.view.ScrollViewListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomePageFragment extends Fragment implements AdapterView.OnItemSelectedListener, ScrollViewListener {
    static int count = 0;
    View view;
    GridViewForScrollView goodsGride;
    GridViewForScrollView goodsGride1;
    AlwaysMarqueeTextView marquee;
    /**
     * header is the top bar whose alpha and visibility follow the scroll position, set both by
     * onScrollChanged and by the touch listener in initScroll.
     */
    LinearLayout signInPickCoupon, evaluate, iOftenBuy, sales, header;
    Spinner spinner;
    Button manualSelectButton;
    ObservableScrollView scrollView;
    TextView seeMore;
    Intent intent;
    /**
     * Written only by LocationBroadcastReceiver. They stay 0.0 until a WLocationAction broadcast
     * arrives, or if its extras lack the keys.
     */
    private double latitude, longitude;
    // 控件
    protected ChildViewPager viewPager = null;
    protected CirclePageIndicator indicator = null;
    // 数据源
    protected PagerAdapter pagerAdapter = null;
    // 广告集合
    protected List<Advertisement> advertisements = new ArrayList<>();
    /**
     * Page view cache indexed by pager position. instantiateItem reuses the entry at a position or
     * appends a new one, so list index equals position only when positions are first requested in
     * ascending order.
     */
    protected List<ImageView> imageViews = new ArrayList<>();
    // 定时器
    protected Timer timer = new Timer();
    /**
     * Runs on the Timer's background thread, so it only posts message -1. The handler then changes
     * the pager on the thread that created the handler. The handler field is read when run()
     * executes, by which time construction has initialised it.
     */
    protected TimerTask task = new TimerTask() {
        @Override
        public void run() {
            handler.sendEmptyMessage(-1);
        }
    };
    Context context;

    /**
     * The context is used for toasts, preferences, network calls and receiver registration. Two
     * click handlers cast it to MainActivity, so it must be that activity for them to work.
     */
    public HomePageFragment(Context context) {
        super();
        this.context = context;
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Takes at most the first three characters of the release string, so "4.4.2" becomes 4.4
        // and "15" becomes 15.
        String release = Build.VERSION.RELEASE;
        // For "2.3.7" the parse gives 2.3, which is not greater than 2.3, so no policy is set. For
        // "4.4.2" it gives 4.4, so both policies are installed.
        float fv = Float.valueOf(release.substring(0, Math.min(3, release.length())).trim()); //获取系统版本号
        if (fv > 2.3) {
            // The thread policy logs disk and network access on this thread. The VM policy logs
            // leaked SQLite or closeable objects and then kills the process because of
            // penaltyDeath.
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build());
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().detectLeakedClosableObjects().penaltyLog().penaltyDeath().build());
        }
        view = inflater.inflate(R.layout.home_page_fragment, container, false);

        spinner = (Spinner) view.findViewById(R.id.spinner1);
        manualSelectButton = (Button) view.findViewById(R.id.manual_select_address);
        scrollView = (ObservableScrollView) view.findViewById(R.id.scroll_main);
        header = (LinearLayout) view.findViewById(R.id.header);
        goodsGride = (GridViewForScrollView) view.findViewById(R.id.goods_grid);
        goodsGride1 = (GridViewForScrollView) view.findViewById(R.id.goods_grid1);
        marquee = (AlwaysMarqueeTextView) view.findViewById(R.id.marquee_text);
        marquee.init(getActivity().getWindowManager());
        marquee.startScroll();
        //四个按钮部分
        signInPickCoupon = (LinearLayout) view.findViewById(R.id.sign_in_pick_coupon);
        evaluate = (LinearLayout) view.findViewById(R.id.evaluate);
        iOftenBuy = (LinearLayout) view.findViewById(R.id.i_often_buy);
        sales = (LinearLayout) view.findViewById(R.id.sales);
        // 查看更多按钮
        seeMore = (TextView) view.findViewById(R.id.see_more);
        // Without a connection only the toasts run. No listener is wired and initView never runs,
        // so viewPager stays null and the timer is never scheduled.
        if (!NetConnectUtils.checkNetConnection(context)) {
            Toast.makeText(context, "网络未能链接", Toast.LENGTH_SHORT).show();
            Toast.makeText(context, "请打开网络", Toast.LENGTH_SHORT).show();
        }
        // 网络连接，才进行网络交换区数据
        else {
            // initView must come first: it fills advertisements, sizes the pager and schedules the
            // timer. initSpeaker then replaces the marquee text set up above. initTwoGoodsGrid
            // itself chains to initSecond.
            initView();
            initSpeaker();
            initFour();
            initManualSelectionAddress();
            initScroll();
            initSpinner();
            initTwoGoodsGrid();
            seeMore();
            // 测试链接网络
            if (NetConnectUtils.checkNetConnection(context)) {
                // 有网的状态下，在看看GPS是否开启
                // 未开启GPS
                if (!NetConnectUtils.isGpsEnable(context)) {
                    Toast.makeText(context, "GPS未打开", Toast.LENGTH_SHORT).show();
                }
                // 开启GPS，开启GPS定位
                else {
                    Toast.makeText(context, "GPS已打开,进行GPS定位", Toast.LENGTH_SHORT).show();
                    // Location is requested only when GPS is on. Otherwise latitude and longitude
                    // keep their defaults.
                    myLocation();
                }
            } else {
                Toast.makeText(context, "请打开网络", Toast.LENGTH_SHORT).show();
            }
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * 手动选择地址：重新选择位置信息
     **/
    private void initManualSelectionAddress() {
        SelectAddress selectAddress = new SelectAddress();
        manualSelectButton.setOnClickListener(selectAddress);
    }

    /**
     * Opens the location picker and then finishes the host activity. That cast throws
     * ClassCastException if context is not a MainActivity.
     */
    private class SelectAddress implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.manual_select_address:
                    Intent intent = new Intent(context, StartLocationActivity.class);
                    startActivity(intent);
                    ((MainActivity) context).finish();
                    break;
                default:
                    break;
            }
        }
    }

    // 根据滑动的y的坐标，改变头部的透明度
    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y,
                                int oldx, int oldy) {
        // Only the two extremes are handled here: below 100 px the header is opaque and shown,
        // above 400 px it is hidden. Between 100 and 400 the header keeps whatever alpha the touch
        // listener last set.
        if (y < 100) {
            header.setAlpha(1);
            header.setVisibility(View.VISIBLE);
        }
        if (y > 400) {
            header.setAlpha(0);
            header.setVisibility(View.GONE);
        }
    }

    // 初始化ScrollView滑动监听
    private void initScroll() {
        scrollView.setScrollViewListener(this);
        // Fades the header while the finger moves. Alpha is 100/y for y above 100, so y = 200
        // gives 0.5 and y = 400 gives 0.25; past 400 it is hidden. At exactly y = 100 neither
        // branch runs. Returning false lets the ScrollView still handle the touch and scroll.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int y = v.getScrollY();
                        int height = v.getHeight();
                        int scrollViewMeasuredHeight = scrollView
                                .getChildAt(0).getMeasuredHeight();
                        if (y > 0) {
                            if (y > 100) {
                                header.setAlpha((float) (100.0 / y));
                                if (y > 400) {
                                    header.setAlpha(0);
                                    header.setVisibility(View.GONE);
                                }

                            }
                            if (y < 100) {
                                header.setAlpha(1);
                                header.setVisibility(View.VISIBLE);
                            }

                        }

                        break;
                }
                return false;
            }
        });
    }

    // 获取到用户选择的地址，初始化Spinner
    private void initSpinner() {
        // MyPreference.getInstance(context) is called before each static MyPreference getter in
        // this class; here the getter is getNeiborhood.
        MyPreference.getInstance(context);
        String neighborhood = MyPreference.getNeiborhood();

        // The adapter holds a single entry, the saved neighborhood. The spinner ends up invisible,
        // and the same text is shown on manualSelectButton instead.
        String[] customerType = {neighborhood};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                context,
                android.R.layout.simple_spinner_item, customerType);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setVisibility(View.VISIBLE);
        spinner.setOnItemSelectedListener(this);
        spinner.setVisibility(View.INVISIBLE);
        manualSelectButton.setText(neighborhood);
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        // Selection is only logged. With one entry the position is always 0.
        System.out.println("###选择的位置position:" + position);

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Posts a body with empty province, city and zone fields and only prints the code and result.
     */
    private void testView() {
        String url11 = "http://wx.shop.example/User/Index/getAdd";
        JSONObject jsonItem11 = new JSONObject();
        try {
            jsonItem11.put("province", "");
            jsonItem11.put("city", "");
            jsonItem11.put("zone", "");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        String content = String.valueOf(jsonItem11);

        Integer code11;
        String result11;
        NetUtilsBaiChuan.getInstance(context).askNetGetInfoPost(url11, content);
        code11 = NetUtilsBaiChuan.getCode();
        result11 = NetUtilsBaiChuan.getResult();
        System.out.println("###看看code11:" + code11 + "  result11:" + result11);

    }

    /**
     * 初始化一些view，初始化轮播图
     **/

    @SuppressWarnings("ConstantConditions")
    private void initView() {
        // msg defaults to 0 and info to an empty array. If the reply does not parse, the failure
        // toast shows and the loop below adds nothing.
        String url = "http://wx.shop.example/User/Index/getImg";

        Integer code;
        String result;
        NetUtilsBaiChuan.getInstance(context).askNetGetInfoPost(url, null);
        code = NetUtilsBaiChuan.getCode();
        result = NetUtilsBaiChuan.getResult();
        System.out.println("###轮播图code:" + code + "  result:" + result);
        JSONArray info = new JSONArray();
        Integer msg = 0;
        try {
            JSONObject jsonObject = new JSONObject(result);
            msg = Integer.parseInt(jsonObject.getString("msg"));
            info = jsonObject.getJSONArray("info");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only a non-200 msg has an effect here. The loop below runs in both cases, using whatever
        // info was parsed.
        switch (msg) {
            case 200:


                break;
            default:
                Toast.makeText(context, "轮播图数据失败", Toast.LENGTH_SHORT).show();

                break;

        }
        for (int i = 0; i < info.length(); i++) {
            // Each advertisement's id is its index in the reply. An item missing "url" or "gourl"
            // is still added, with those fields left unset.
            Advertisement advertisement = new Advertisement();
            advertisement.setId(i);
            JSONObject JSONItem;
            try {
                JSONItem = info.getJSONObject(i);
                advertisement.setPicPath(JSONItem.getString("url"));
                advertisement.setJumpUrl(JSONItem.getString("gourl"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            advertisements.add(advertisement);
        }
        // 获取View

        if (view == null) {
            view = getView();
        }
        System.out.println("###view:" + view);
        viewPager = (ChildViewPager) view.findViewById(R.id.advertisement_indicator_viewpager);
        // 设置轮播图的宽高
        int width = WindowUtils.getWindowWidth(getActivity().getWindowManager());
        // Keeps a 35:12 width-to-height ratio, computed in double and truncated. For example,
        // width 1080 gives 1080 / 35 * 12 = 370.28, so the height is 370.
        int height = (int) (1.0 * width / 35 * 12);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        viewPager.setLayoutParams(params);
        LinearLayout.LayoutParams rlParams = new LinearLayout.LayoutParams(width, height);
        view.findViewById(R.id.advertisement_viewpager_container).setLayoutParams(rlParams);
        // 开启轮询
        timer.schedule(task, 5000, 5000);
        // current is the touched page index, used to pick the advertisement's jump URL. With no
        // advertisements the placeholder pages have no entry, get throws inside the try and is
        // ignored, so nothing opens.
        viewPager.setOnSingleTouchListener(new ChildViewPager.OnSingleTouchListener() {
            @Override
            public void onSingleTouch(int current) {
                try {
                    System.out.println("图片点击了额");
                    String url = advertisements.get(current).getJumpUrl();
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                } catch (Exception e) {

                }


            }

        });
        //实例化得到一个适配器
        pagerAdapter = new MyAdvertisementPagerAdapter();

        viewPager.setAdapter(pagerAdapter);

        indicator = (CirclePageIndicator) view.findViewById(R.id.indicators);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

        });
        // setViewPager binds the circle indicator to the pager. The page-change listener set just
        // above does nothing in any of its callbacks.
        indicator.setViewPager(viewPager);
    }

    /**
     * 进行定位
     **/
    private void myLocation() {

        // 定义广播接收器过滤器
        IntentFilter filter = new IntentFilter();
        // This action string must match the one broadcast by WLocationService, or onReceive never
        // fires.
        filter.addAction("WLocationAction");
        // Each call registers a new receiver. The receiver unregisters itself through the context
        // it is handed after the first WLocationAction, so it does not need the fragment attached.
        context.registerReceiver(new LocationBroadcastReceiver(), filter);

        // 启动服务,获取地址
        this.intent = new Intent();
        intent.setClass(context, WLocationService.class);
        // The service intent is kept in the intent field. The receiver registered above is what
        // gets the result.
        context.startService(intent);
    }

    private class LocationBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter only admits WLocationAction, so this check passes for every delivered
            // broadcast. getDouble returns 0.0 for a missing key.
            if (intent.getAction().equals("WLocationAction")) {
                String locationInfo = intent.getStringExtra("WLocation");
                System.out.println("###locationInfo:" + locationInfo);
                Bundle bundle = intent.getExtras();
                latitude = bundle.getDouble("latitude");
                longitude = bundle.getDouble("longitude");
                context.unregisterReceiver(this);
            }
        }
    }

    @SuppressWarnings("NullableProblems")
    private class MyAdvertisementPagerAdapter extends PagerAdapter {
        //得到要显示的页面个数
        @Override
        public int getCount() {
            // With no advertisements the pager still shows three placeholder pages. For example, 0
            // ads gives 3 pages showing no_img_tip, and 5 ads give 5 pages.
            return (advertisements != null && advertisements.size() != 0) ? advertisements.size() : 3;
        }

        //判断一个View是否和一个对象有联系
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        //当noitfyDateSetChanged()执行时，和该set相联的View的可返回值
        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE marks every page as changed, so notifyDataSetChanged makes the pager
            // instantiate all pages again.
            return POSITION_NONE;
        }

        //当notifyDateSetChanged()执行时，会执行该set相联的View的该方法
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public ImageView instantiateItem(ViewGroup view, int position) {
            ImageView iv = null;
            try {
                // A position with no cached view throws IndexOutOfBoundsException here. It is
                // caught and iv stays null, so a new view is created and appended below.
                iv = imageViews.get(position);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if(iv == null){
                iv = new ImageView(getActivity());
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                imageViews.add(iv);
            }


            if (advertisements != null && advertisements.size() != 0) {
                // The loader is initialised with a default configuration before every display
                // call. The image URL is the fixed host followed by the advertisement's picPath.
                Image.imageLoader.init(ImageLoaderConfiguration.createDefault(context));
                Image.imageLoader.displayImage(
                        "http://wx.shop.example/" + advertisements.get(position).getPicPath(),
                        iv,
                        Image.options);
            }
            // 当没有网络图片时加载默认图片
            else {
                // The placeholder image gets no click listener. Taps still reach the pager's
                // single-touch handler, which ignores them as described above.
                iv.setImageResource(R.drawable.no_img_tip);
                iv.setOnClickListener(null);
            }
            try {
                // A reused view still attached to the pager makes addView throw
                // IllegalStateException, which is ignored, so the view stays in place. destroyItem
                // never removes views, which is why reuse works.
                view.addView(iv);
            } catch (Exception e) {

            }

            //返回容器中该位置的View
            return iv;
        }

        //页面视图被复用，不做销毁
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    }

    // 公告，小喇叭获取数据
    private void initSpeaker() {
        // Posts the business id from preferences. Only a msg of 200 changes the marquee; any other
        // value leaves the current text scrolling.
        String url = "http://wx.shop.example/User/Index/getNotice";
        JSONObject jsonItem = new JSONObject();
        try {

            MyPreference.getInstance(context);
            String bid = MyPreference.getBusinessId();
            jsonItem.put("bid", bid); // 商家的id序号

        } catch (JSONException e) {
            e.printStackTrace();
        }
        String content = String.valueOf(jsonItem);

        Integer code;
        String result;
        NetUtilsBaiChuan.getInstance(context).askNetGetInfoPost(url, content);
        code = NetUtilsBaiChuan.getCode();
        result = NetUtilsBaiChuan.getResult();
        System.out.println("####小喇叭code：" + code);
        System.out.println("####小喇叭result：" + result);
        JSONObject jsonObject;
        Integer msg = 0;
        String info = null;
        try {
            jsonObject = new JSONObject(result);
            msg = Integer.parseInt(jsonObject.getString("msg"));
            info = jsonObject.getString("info");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        switch (msg) {

            case 200:
                System.out.println("###小喇叭成功code:" + code);
                System.out.println("###小喇叭成功info:" + info);

                // The default greeting is used only when info is null, for example when the "info"
                // key is missing from the reply.
                String content1 = "欢迎光临";
                if (info != null) {
                    content1 = info;
                }
                // Scrolling is stopped, the text replaced, the marquee re-initialised and then
                // restarted, so the new text scrolls from the start.
                marquee.stopScroll();
                marquee.setText(content1);
                marquee.init(getActivity().getWindowManager());
                marquee.startScroll();
                break;
        }

    }

    /**
     * One listener instance serves all four tiles and dispatches on the clicked view's id.
     */
    private void initFour() {
        FourOnClickListener fourOnClickListener = new FourOnClickListener();
        signInPickCoupon.setOnClickListener(fourOnClickListener);
        evaluate.setOnClickListener(fourOnClickListener);
        iOftenBuy.setOnClickListener(fourOnClickListener);
        sales.setOnClickListener(fourOnClickListener);

    }

    private class FourOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.sign_in_pick_coupon:
                    Intent intentSingIn = new Intent(getActivity(), SingInPickCouponActivity.class);
                    startActivity(intentSingIn);
                    break;
                case R.id.evaluate:
                    Intent intentEvaluation = new Intent(getActivity(), EvaluationActivity.class);
                    startActivity(intentEvaluation);
                    break;
                case R.id.i_often_buy:
                    Intent intentOftenBuy = new Intent(getActivity(), OftenBuyActivity.class);
                    startActivity(intentOftenBuy);
                    break;
                case R.id.sales:
                    Intent intentSales = new Intent(getActivity(), SalesActivity.class);
                    startActivity(intentSales);
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * 商家商品、推荐商品 展示方法-展示gride
     **/

    private void initTwoGoodsGrid() {

        // Requests the "hot" goods for the saved business id and fills goodsGride. msg is compared
        // as a string, and a JSON null info reads back as the text "null" through getString, which
        // is why info is compared to that literal.
        String url = "http://wx.shop.example/User/Index/getGoodsjava";
        JSONObject jsonItem = new JSONObject();
        try {

            MyPreference.getInstance(context);
            String bid = MyPreference.getBusinessId();
            jsonItem.put("bid", bid); // 商家的id序号
            jsonItem.put("gtype", "hot");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Integer code;
        String result;
        String content = String.valueOf(jsonItem);
        NetUtilsBaiChuan.getInstance(context).askNetGetInfoPost(url, content);

        code = NetUtilsBaiChuan.getCode();
        result = NetUtilsBaiChuan.getResult();
        System.out.println("##返回的网格数据code:" + code + " result:" + result);

        JSONObject resultJSON;
        String msg;
        String info;

        try {

            resultJSON = new JSONObject(result);
            msg = resultJSON.getString("msg").toString();
            info = resultJSON.getString("info").toString();

            if (msg.equals("200")) {
                if (!info.equals("null")) {
                    Toast.makeText(getActivity(), "商户商品获取成功", Toast.LENGTH_SHORT).show();
                    JSONArray goosArray = resultJSON.getJSONArray("info"); // gets the JSONArray
                    List<Goods> goodsList = new ArrayList<Goods>();
                    goodsList.clear();
                    for (int i = 0; i < goosArray.length(); i++) {
                        Goods goods = new Goods();
                        try {
                            // Every item field is read as a JSON string, and id must be a numeric
                            // string for parseInt. A JSONException on one item is printed, and
                            // that partly filled Goods is still added.
                            goods.setId(Integer.parseInt((String) goosArray
                                    .getJSONObject(i).get("id"))); // id
                            goods.setName((String) goosArray.getJSONObject(i).get(
                                    "g_name")); // 名称
                            goods.setPicPath((String) goosArray.getJSONObject(i)
                                    .get("image")); // 图片地址
                            goods.setPrice((String) goosArray.getJSONObject(i).get(
                                    "price")); // 价格
                            goods.setType((String) goosArray.getJSONObject(i).get(
                                    "standard")); // 规格
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        goodsList.add(goods);

                    }

                    GoodsGridTowAdapter goodsGridAdapter = new GoodsGridTowAdapter(
                            context,
                            goodsList);
                    goodsGride.setAdapter(goodsGridAdapter);
                    // The second grid is requested only after this one succeeds with goods. Any
                    // other outcome leaves goodsGride1 empty.
                    initSecond();
                } else {
                    Toast.makeText(getActivity(), "商户暂无商品", Toast.LENGTH_SHORT).show();
                }
            } else if (msg.equals("202")) {
                Toast.makeText(getActivity(), "商家参数错误", Toast.LENGTH_SHORT).show();

            } else if (msg.equals("203")) {
                Toast.makeText(getActivity(), "没有此类型商品", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Same request and parsing as initTwoGoodsGrid, but with gtype "eng", and it fills
     * goodsGride1. Nothing else is chained after it.
     */
    private void initSecond() {

        String url = "http://wx.shop.example/User/Index/getGoodsjava";
        JSONObject jsonItem = new JSONObject();
        try {

            MyPreference.getInstance(context);
            String bid = MyPreference.getBusinessId();
            jsonItem.put("bid", bid); // 商家的id序号
            jsonItem.put("gtype", "eng");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Integer code;
        String result;
        String content = String.valueOf(jsonItem);
        NetUtilsBaiChuan.getInstance(context).askNetGetInfoPost(url, content);

        code = NetUtilsBaiChuan.getCode();
        result = NetUtilsBaiChuan.getResult();
        System.out.println("##返回的网格数据code:" + code + " result:" + result);

        JSONObject resultJSON;
        String msg;
        String info;

        try {

            resultJSON = new JSONObject(result);
            msg = resultJSON.getString("msg").toString();
            info = resultJSON.getString("info").toString();


            if (msg.equals("200")) {
                if (!info.equals("null")) {
                    Toast.makeText(getActivity(), "商户商品获取成功", Toast.LENGTH_SHORT)
                            .show();
                    JSONArray goosArray = resultJSON.getJSONArray("info"); // gets the JSONArray
                    List<Goods> goodsList = new ArrayList<Goods>();
                    goodsList.clear();
                    for (int i = 0; i < goosArray.length(); i++) {
                        Goods goods = new Goods();
                        try {
                            goods.setId(Integer.parseInt((String) goosArray
                                    .getJSONObject(i).get("id"))); // id
                            goods.setName((String) goosArray.getJSONObject(i).get(
                                    "g_name")); // 名称
                            goods.setPicPath((String) goosArray.getJSONObject(i)
                                    .get("image")); // 图片地址
                            goods.setPrice((String) goosArray.getJSONObject(i).get(
                                    "price")); // 价格
                            goods.setType((String) goosArray.getJSONObject(i).get(
                                    "standard")); // 规格
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        goodsList.add(goods);

                    }

                    GoodsGridTowAdapter goodsGridAdapter = new GoodsGridTowAdapter(
                            context,
                            goodsList);
                    goodsGride1.setAdapter(goodsGridAdapter);

                } else {
                    Toast.makeText(getActivity(), "商户暂无商品", Toast.LENGTH_SHORT).show();
                }
            } else if (msg.equals("202")) {
                Toast.makeText(getActivity(), "商家参数错误", Toast.LENGTH_SHORT).show();

            } else if (msg.equals("203")) {
                Toast.makeText(getActivity(), "没有此类型商品", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 跳到商超部分
     **/
    private void seeMore() {
        // Switches the host to the supermarket tab by clicking its radio button in MainActivity,
        // which again requires context to be that activity.
        seeMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) context).findViewById(R.id.supermarket_rb).performClick();
            }
        });
    }

    // 轮播图自动切换
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                // Only -1, posted by the timer task, advances the pager. Any exception in here is
                // swallowed, so a failed page change is silent.
                if (msg.what == -1) {
                    if (viewPager == null || viewPager.getChildCount() == 0) {
                        return;
                    }
                    // The count is the number of attached page views, not the adapter count. For
                    // example, with 4 children and current 3, next is 4 % 4 = 0, which wraps to
                    // the first page.
                    int account = viewPager.getChildCount();
                    int current = viewPager.getCurrentItem();
                    int next = (current + 1) % account;
                    // 切换到下一个页面
                    viewPager.setCurrentItem(next, true);
                } else {
                    // Any other what value is only logged.
                    int current = msg.what;
                    System.out.println("点击了图片");
                }
            } catch (Exception e) {
            }

        }
    };

    @Override
    public void onDestroy() {
        // 停止轮播定时器
        timer.cancel();
        // Cancelling stops all future runs of the task and leaves the Timer unusable, so banner
        // rotation needs a new fragment instance.
        super.onDestroy();
    }

}
