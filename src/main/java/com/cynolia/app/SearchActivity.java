/*
 * Search screen that sends keyword and filter selections to the catalog's product endpoint and
 * shows the results in a grid with a page selector. It fills the base activity's hooks: layout id,
 * a Handler, view lookup and listener setup. The search button, the Enter key and the page
 * selector all update mGoodsFilterSelection and call loadGoodsData. That method does the request
 * and JSON parsing on a worker thread, posts the page total and the new rows back through
 * mHandler, and shows the loading overlay while it runs. Tapping a grid item opens
 * CommodityActivity with that item's id.
 */
package com.cynolia.app;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.cynolia.app.adapter.GvGoodsItemAdapter;
import com.cynolia.app.manager.Utils;
import com.cynolia.app.model.GoodsFilterSelectionModel;
import com.cynolia.app.util.HttpHelper;
import com.cynolia.app.view.PageSelector;
import com.cynolia.app.view.PageSelectorCallBack;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

// 搜索页
public class SearchActivity extends PipoActivity {

    String TAG = "SearchActivity";


    //actionbar
    ActionBar actionbar = null;
    EditText edittext_actionbar_search;
    Button button_actionbar_search;

    //控件
    android.widget.GridView gridview_goods;
    PageSelector pageSelector;
    RelativeLayout relativelayout_loading;

    //数据
    GoodsFilterSelectionModel mGoodsFilterSelection = new GoodsFilterSelectionModel();
    /**
     * Reused for every load: the worker fills a list of its own, and the UI thread copies it in
     * here before handing this to a new grid adapter.
     */
    ArrayList<Bundle> mGoodsItemList = new ArrayList<Bundle>();


    @Override
    public int onInitLayoutResource() {
        return R.layout.activity_search;
    }

    @Override
    public void initHandler() {
        // Only messages whose arg1 is DISPLAY_SHOP_GOODS are handled; loadGoodsData delivers its
        // results through posted Runnables rather than through this switch.
        mHandler = new Handler() {

            // Kept across messages so a later message without a list can re-notify the adapter
            // built by an earlier one.
            GvGoodsItemAdapter goodsItemGridViewAdapter = null;

            @Override
            public void handleMessage(Message msg) {

                Bundle bundle = msg.getData();


                switch (msg.arg1) {

                    case AppInfo.DISPLAY_SHOP_GOODS:
                        ArrayList<Bundle> goodsList = bundle.getParcelableArrayList("adapter");
                        // 结束
                        if (goodsList == null){
                            goodsItemGridViewAdapter.notifyDataSetChanged();
                            break;
                        }
                        goodsItemGridViewAdapter = new GvGoodsItemAdapter(SearchActivity.this, goodsList);
                        gridview_goods.setAdapter(goodsItemGridViewAdapter);
                        break;

                    default:

                        break;
                }

            }

        };
    }

    @Override
    public void initView() {


        // actionbar
        actionbar = getActionBar();
        // Unlike the product list screen, this assumes getActionBar returns a bar and calls it
        // without a null check.
        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionbar.setCustomView(R.layout.actionbar_search);


        relativelayout_loading = (RelativeLayout) findViewById(R.id.relativeLayout_loading);

        // 商品列表
        gridview_goods = (GridView) findViewById(R.id.gricview_goods);

        // 搜索框
        edittext_actionbar_search = (EditText) actionbar.getCustomView()
                .findViewById(R.id.edittext_actionbar_search);
        button_actionbar_search = (Button) actionbar.getCustomView()
                .findViewById(R.id.button_actionbar_search);

        // 页码
        pageSelector = (PageSelector) findViewById(R.id.pageSelector);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initActionListener() {

        // 商品列表
        gridview_goods.setOnScrollListener(new AbsListView.OnScrollListener() {

            // isEnd is set when a touch scroll starts and cleared by every onScroll; isLastItem
            // records whether the last item was in view at the latest onScroll.
            boolean isEnd = false;
            boolean isLastItem = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // 滚动停止在底部时显示页码
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    isEnd = true;
                } else if (scrollState == SCROLL_STATE_IDLE) {
                    if (isEnd && isLastItem) {
                        pageSelector.setVisibility(View.VISIBLE);
                    } else {
                        pageSelector.setVisibility(View.GONE);
                    }
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                isEnd = false;
                // E.g. 20 items with first visible index 14 and 6 visible gives 14 + 6 = 20, so
                // the last item is in view.
                if (totalItemCount == firstVisibleItem + visibleItemCount) {
                    //获取最后一个项时
                    isLastItem = true;
                } else {
                    isLastItem = false;
                }
            }

        });

        // page
        pageSelector.setPageSelectorCallBack(new PageSelectorCallBack() {

            @Override
            public void onPageChanged(int page) {

                // Only the page changes; keywords and other filters from earlier selections are
                // sent again unchanged.
                mGoodsFilterSelection.setPage("" + page);
                loadGoodsData();
            }
        });

        // 商品列表项
        AdapterView.OnItemClickListener goodsItemListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The goods id is the string form of the grid adapter's item at that position,
                // passed to CommodityActivity under "id".
                String goodsID = parent.getItemAtPosition(position).toString();
                Intent intent = new Intent(SearchActivity.this, CommodityActivity.class);
                intent.putExtra("id", goodsID);
                startActivity(intent);

            }
        };
        gridview_goods.setOnItemClickListener(goodsItemListener);


        // 搜索图标
        button_actionbar_search.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Only the keywords change; the page already held in mGoodsFilterSelection is sent
                // as it stands.
                mGoodsFilterSelection.setKeywords(""
                        + edittext_actionbar_search.getText().toString());
                loadGoodsData();
            }

        });
        //键盘响应
        edittext_actionbar_search.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                //如果按下回车键：
                if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN ) {

                    System.out.println(keyCode);

                    mGoodsFilterSelection.setKeywords(""
                            + edittext_actionbar_search.getText().toString());
                    loadGoodsData();
                    return true;
                }
                return false;
            }
        });


    }

    public void loadGoodsData(){

        new Thread() {
            @Override
            public void run() {

                super.run();
                // The overlay is changed through mHandler because views may only be touched on the
                // UI thread and this code runs on the worker.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        relativelayout_loading.setVisibility(View.VISIBLE);
                    }
                });

                try {

                    HashMap<String, String> args = new HashMap<String, String>();
                    // Each filter is sent only when set; two keys differ from the getter names:
                    // really_photo goes as "shipai" and refound as "refund".
                    if (mGoodsFilterSelection.getCid() != null)
                        args.put("cid", mGoodsFilterSelection.getCid());
                    if (mGoodsFilterSelection.getPid() != null)
                        args.put("pid", mGoodsFilterSelection.getPid());
                    if (mGoodsFilterSelection.getBid() != null)
                        args.put("bid", mGoodsFilterSelection.getBid());
                    if (mGoodsFilterSelection.getMin_price() != null)
                        args.put("min_price", mGoodsFilterSelection.getMin_price());
                    if (mGoodsFilterSelection.getMax_price() != null)
                        args.put("max_price", mGoodsFilterSelection.getMax_price());
                    if (mGoodsFilterSelection.getPage() != null)
                        args.put("page", mGoodsFilterSelection.getPage());
                    if (mGoodsFilterSelection.getPrice() != null)
                        args.put("price", mGoodsFilterSelection.getPrice());
                    if (mGoodsFilterSelection.getHot() != null)
                        args.put("hot", mGoodsFilterSelection.getHot());
                    if (mGoodsFilterSelection.getListtime() != null)
                        args.put("listtime", mGoodsFilterSelection.getListtime());
                    if (mGoodsFilterSelection.getReally_photo() != null)
                        args.put("shipai", mGoodsFilterSelection.getReally_photo());
                    if (mGoodsFilterSelection.getRefound() != null)
                        args.put("refund", mGoodsFilterSelection.getRefound());
                    if (mGoodsFilterSelection.getFree() != null)
                        args.put("free", mGoodsFilterSelection.getFree());
                    if (mGoodsFilterSelection.getKeywords() != null){
                        args.put("keywords", mGoodsFilterSelection.getKeywords()) ;
                    }
                    String url = "http://m.catalog.example/product/index" ;
                    String res = HttpHelper.Post(url, args) ;
                    // A null response is turned into an exception so it reaches the catch block's
                    // failure toast.
                    if (res == null) {
                        Log.v(TAG, "httpget err") ;
                        throw new Exception("商品数据加载失败") ;
                    }

                    // The body is parsed before the error check, so a non-JSON response goes to
                    // the catch block instead of to checkErrorState.
                    JSONObject jsonRoot = new JSONObject(res) ;

                    String error = Utils.checkErrorState(res) ;
                    // On an error message this returns early; the finally block still hides the
                    // loading overlay.
                    if (error != null) {
                        showInfoToast(error) ;
                        return ;
                    }

                    // The total is read as a string and passed to the page selector together with
                    // the page that was requested.
                    final String allpage = jsonRoot.getString("allpage") ;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            pageSelector.setTotalPagers(mGoodsFilterSelection.getPage(), allpage);
                        }
                    });

                    JSONArray jsonArray = jsonRoot.getJSONArray("data") ;

                    final ArrayList<Bundle> list = new ArrayList<Bundle>();
                    // Every field is read with getString, so a single element missing any of these
                    // keys throws and the whole page ends in the failure toast.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jo = jsonArray.getJSONObject(i);
                        Bundle data = new Bundle();
                        data.putString("title", jo.getString("title"));
                        data.putString("image", jo.getString("picture"));
                        data.putString("id", jo.getString("id"));
                        // "extra" holds the id a second time, under its own key.
                        data.putString("extra", jo.getString("id"));
                        data.putString("merchant", jo.getString("shop_name")) ;
                        data.putString("price", jo.getString("price")) ;
                        data.putString("is_tui", jo.getString("is_tui")) ;
                        data.putString("has_weitu", jo.getString("has_weitu")) ;
                        list.add(data);
                    }

                    // The rows are built in a local list on the worker and copied into
                    // mGoodsItemList only on the UI thread, so the shown list is never changed off
                    // that thread.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            relativelayout_loading.setVisibility(View.GONE);
                            mGoodsItemList.clear();
                            mGoodsItemList.addAll(list);
                            GvGoodsItemAdapter gridAdapter = new GvGoodsItemAdapter(SearchActivity.this, mGoodsItemList);
                            gridview_goods.setAdapter(gridAdapter);
                        }
                    });

                } catch (Exception e) {

                    showInfoToast("商品数据加载失败");
                    e.printStackTrace();
                } finally {

                    // Runs after success, early return and failure alike, so the overlay never
                    // stays visible after a load ends.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            relativelayout_loading.setVisibility(View.GONE);
                        }
                    });
                }

            }
        }.start();

    }

}
