/*
 * Searches a supermarket's goods as the user types and lists the matches. Each non-empty text
 * change posts two messages to the main-thread handler. One shows a spinner dialog; 100 ms later
 * the other starts a background task that posts the query and the stored business id, then
 * rebuilds the shared arrayList field from the reply. The task reports back through handler
 * messages, which bind the list to a new adapter or toast that nothing matched. Tapping a row
 * opens the detail screen with that row's fields as string extras.
 */
package com.ixlerio.onetouchquicksend.activitys.supermarket;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.ixlerio.onetouchquicksend.R;
import com.ixlerio.onetouchquicksend.entity.MyPreference;
import com.ixlerio.onetouchquicksend.utils.image.AnimateFirstDisplayListener;
import com.ixlerio.onetouchquicksend.utils.image.Image;
import com.ixlerio.onetouchquicksend.utils.net.NetConnectUtils;
import com.ixlerio.onetouchquicksend.utils.net.baichuang.NetUtilsBaiChuan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索商品界面
 *
 */

public class SearchGoodsActivity extends Activity {
     EditText searchEdit;
    /**
     * Replaced with a fresh dialog on every non-empty text change; the task dismisses whichever
     * one the field holds when its reply arrives.
     */
    ProgressDialog progressDialog;
     ListView listView;
    /**
     * Rows of the latest search, keyed image, name, price, goodsId and type; replaced as a whole
     * by each reply on the task thread, then read on the main thread when message 124 arrives.
     */
    ArrayList<Map<String, Object>> arrayList ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题栏
        setContentView(R.layout.search_goods);
        // Without a connection only the toasts are shown: neither the back button nor the search
        // box gets listeners.
        if (!NetConnectUtils.checkNetConnection(getApplicationContext())) {
            Toast.makeText(getApplicationContext(), "网络未能链接", Toast.LENGTH_SHORT).show();
            Toast.makeText(getApplicationContext(), "请打开网络", Toast.LENGTH_SHORT).show();
        } else {
            ImageView backImage= (ImageView) findViewById(R.id.back_img);
            backImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            initView();
        }




    }
        private void initView(){
            searchEdit= (EditText) findViewById(R.id.search_edit);
            searchEdit.setLongClickable(false);
            listView= (ListView) findViewById(R.id.list_view);
            searchEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    System.out.println("shu入了字符：" + s);
                    // Empty text, including the clear done by the touch listener, starts no
                    // search.
                    if ((s.length()) == 0) {
                        Toast.makeText(SearchGoodsActivity.this, "输入字符不能为空", Toast.LENGTH_SHORT).show();
                    } else {
                        // 122 shows the progress dialog at once; the delayed 123 carries the text,
                        // so the search starts 100 ms later. Each keystroke starts its own search.
                        handler.sendEmptyMessage(122);
                        Message msg=new Message();
                        Bundle bundle=new Bundle();
                        // Prepending "" copies the current Editable contents into a String before
                        // the text changes again.
                        bundle.putString("s", "" + s);//传递输入的文字
                        msg.setData(bundle);
                        msg.what=123;
                        handler.sendMessageDelayed(msg,100);

                    }
                }
            });

            //监听点击事件
            searchEdit.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    System.out.println("##触摸点击event.getX():" + event.getX() + "  event.getY():" + event.getY());
                    System.out.println("##触摸点击v.getRight():" + v.getRight() + "  v.getLeft():" + v.getLeft());
                    // Touches whose x lies within 250 of the view's right edge clear the box. x is
                    // local to the view, so it is measured from the width.
                    // Returning false lets the EditText still handle the touch. Clearing fires
                    // afterTextChanged with empty text, which only shows the empty-input toast.
                    if ((v.getWidth() - event.getX()) < 250) {
                        System.out.println("###清空点击了");
                        searchEdit.setText("");
                    }


                    return false;
                }
            });
        }

    /**
     * Created on the main thread along with the Activity, so its messages run there; the
     * background task uses it to move results back to the UI.
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 122:
                    progressDialog = new ProgressDialog(SearchGoodsActivity.this);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setCancelable(true);
                    progressDialog.setMessage("正在请求网络...");
                    progressDialog.setIndeterminate(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();
                    break;
                //启动执行异步任务的线程
                case 123:
                    Bundle bundle=msg.getData();
                    String s=bundle.getString("s");
                    // The network work runs in doInBackground, off the main thread.
                    ASK ask=new ASK(s);
                    ask.execute();
                    break;
                case 124:
                    // Captures the current arrayList; a later search replaces the field, not this
                    // list.
                    MyBaseAdapter adapter=new MyBaseAdapter(arrayList);
                    listView.setAdapter(adapter);
                    //添加条目点击事件
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The list this adapter shows, even if a newer search has replaced the field.
                            ArrayList<Map<String, Object>> arrayList = adapter.arrayList;
                            System.out.println("###点击了position："+position+"位置");
                            Intent intent=new Intent(getApplicationContext(),GoodsDetailActivity.class);
                            //商品id
                            String goodsId=arrayList.get(position).get("goodsId")+"";
                            String imagePath=arrayList.get(position).get("image")+"";
                            String goodsName=arrayList.get(position).get("name")+"";
                            String goodsType=arrayList.get(position).get("type")+"";
                            String goodsPrice=arrayList.get(position).get("price")+"";
                            intent.putExtra("goodsId",goodsId);
                            intent.putExtra("imagePath",imagePath);
                            intent.putExtra("goodsName",goodsName);
                            intent.putExtra("goodsType",goodsType);
                            intent.putExtra("goodsPrice",goodsPrice);
                            startActivity(intent);

                        }
                    });
                    break;
                case 125:
                    Toast.makeText(SearchGoodsActivity.this,"没有此商品",Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
    /**
     * Its only job is to run askNetGetInfo with the query on a worker thread. It returns nothing
     * and has no onPostExecute, so results travel through the handler.
     */
    public class ASK extends AsyncTask {
        String s;
        public ASK(String string) {
            s = string;
        }
        @Override
        protected Object doInBackground(Object...params) {
            askNetGetInfo(s);
            return null;
        }
    }
    /**
     * Runs on the ASK worker thread. Sends the query as a JSON body, reads the reply from
     * NetUtilsBaiChuan's static code and result fields after the post returns, and chooses the
     * outcome from the numeric msg field.
     */
    protected void askNetGetInfo(String s) {
        String url = "http://wx.supermarket.example/index.php/User/Supermarket/search";
        JSONObject JSONItem = new JSONObject();
        int code;
        String result;
        String msg=null;
        JSONArray arrayGoods=new JSONArray();
        String bid= MyPreference.getBusinessId();
        try {
            JSONItem.put("g_name", s);
            JSONItem.put("bid",bid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String params = String.valueOf(JSONItem);
        NetUtilsBaiChuan.getInstance(this).askNetGetInfoPost(url, params);
        // The post's outcome is read from static fields, not from a return value, so these reads
        // must follow the call.
        code = NetUtilsBaiChuan.code;
        result = NetUtilsBaiChuan.result;
        System.out.println("###搜索请求返回结果code:" + code + " result:" + result);
        try {
            // If result does not parse, or lacks msg or info, msg stays null or arrayGoods stays
            // empty.
            JSONObject object=new JSONObject(result);
            msg=object.getString("msg");
            arrayGoods=object.getJSONArray("info");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A null msg maps to 0 and so takes the default branch; with an empty arrayGoods that
        // binds an empty list. For example msg "217" still reaches its own case even though
        // default is written first, since Java tests every case label before falling back to
        // default.
        switch (msg == null ? 0 : Integer.parseInt(msg)) {
            // 208 only closes the dialog; the list keeps showing its previous contents.
            case 208:
                //参数不全
                progressDialog.dismiss();
                System.out.println("###没有此商品，参数错误");
                break;
            default:
                // A fresh list each time, so the adapter bound by an earlier 124 keeps its own
                // rows.
                arrayList=new ArrayList<>();
                for (int i=0;i<arrayGoods.length();i++){
                    Map<String,Object> map=new HashMap<>();
                    String imagePath = null;
                    // A missing key throws partway through, yet the partly filled map is still
                    // added, so the row count always equals arrayGoods.length().
                    try {
                        // Only the image path is turned into a string; name, price, id and
                        // standard keep their JSON types, so getView's casts need name and price
                        // to arrive as JSON strings.
                        imagePath=arrayGoods.getJSONObject(i).get("image")+"";
                        map.put("image",imagePath);
                        map.put("name",arrayGoods.getJSONObject(i).get("g_name"));
                        map.put("price",arrayGoods.getJSONObject(i).get("price"));
                        map.put("goodsId",arrayGoods.getJSONObject(i).get("id"));
                        map.put("type",arrayGoods.getJSONObject(i).get("standard"));
                    }catch (JSONException e){
                        e.printStackTrace();
                    }

                    arrayList.add(map);
                }
                // The list is filled before 124 is posted, so the handler binds the complete
                // result.
                handler.sendEmptyMessage(124);
                progressDialog.dismiss();
                break;
            case 217:
                //没有此商品
                progressDialog.dismiss();
                handler.sendEmptyMessage(125);
                System.out.println("###没有此商品");
                break;
        }
    }

    /**
     * Shows the list it was given, one row per map, with name, price and an image loaded from the
     * shop's server.
     */
    private  class MyBaseAdapter extends BaseAdapter
    {
        ArrayList<Map<String, Object>> arrayList ;

        public MyBaseAdapter(ArrayList<Map<String, Object>> arrayList) {
            this.arrayList = arrayList;
        }

        @Override
        public int getCount() {
            // A null list counts as empty.
            return arrayList!=null?arrayList.size():0;
        }

        @Override
        public Object getItem(int position) {
            return arrayList!=null?arrayList.get(position):null;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click handler uses position, not id.
            return 0;
        }

        /**
         * Shared by all rows: set by the first row's layout pass and reused by rows inflated after
         * that.
         */
        private LinearLayout.LayoutParams params;
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder hd;
            if (convertView == null) {
                hd = new ViewHolder();
                convertView = LayoutInflater.from(SearchGoodsActivity.this).inflate(R.layout.search_goods_list_item,
                        null);
                hd.image = (ImageView) convertView.findViewById(R.id.goods_pic);
                hd.name = (TextView) convertView.findViewById(R.id.name);
                hd.price = (TextView) convertView.findViewById(R.id.price);
                // Until the first listener has run, each newly inflated row registers its own, so
                // several early rows may each compute params.
                if (params == null) {

                    // 首次布局后按22:15的宽高比设置图片尺寸
                    ViewTreeObserver vto = hd.image.getViewTreeObserver();
                    vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                        @Override
                        public void onGlobalLayout() {
                            // Removing itself makes the sizing run once per row rather than on
                            // every layout pass.
                            hd.image.getViewTreeObserver()
                                    .removeGlobalOnLayoutListener(this);
                            int w = hd.image.getWidth();
                            // Height is width times 15/22, truncated toward zero, so a
                            // 220-pixel-wide image gets 150 pixels.
                            int h = (int) (w * 1.0 / 22 * 15);
                            params = new LinearLayout.LayoutParams(w, h);
                            hd.image.setLayoutParams(params);
                        }
                    });
                }else{
                    hd.image.setLayoutParams(params);
                }
                convertView.setTag(hd);
            } else {
                // A recycled row already has its views cached and its image size set, so only its
                // content is refreshed below.
                hd = (ViewHolder) convertView.getTag();
                LinearLayout parent_ll = (LinearLayout) convertView.findViewById(R.id.item_parent);

            }
            Map<String, Object> map = arrayList.get(position);
            if (map != null) {
                //标题
                String nameString = (String) map.get("name");
                String imagePath = (String) map.get("image");
                String price = (String) map.get("price");
                // The loader is initialised with the default configuration on every call, before
                // each display.
                Image.imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
                // The stored path is appended to the server base, so a row whose image key was
                // missing yields a URL ending in "null".
                Image.imageLoader.displayImage("http://wx.supermarket.example/" + imagePath, hd.image,
                        Image.options,
                        new AnimateFirstDisplayListener(getApplicationContext()));
                hd.name.setText("商品名:" + nameString);
                hd.price.setText("价格:" + price);
            }
            return convertView;
        }


        /**
         * Holds a row's child views in its tag, so findViewById runs only when the row is first
         * inflated.
         */
        class ViewHolder {
            private TextView price;
            private ImageView image;
            private TextView name;
        }
    }
}
