/*
 * Shows a paged list of product posts fetched from a remote catalog, each row with shop details,
 * an image grid and three action buttons. onCreate shows a list kept in the static _productlist or
 * restored from CacheHelper; otherwise it asks the adapter for page 1. SimpleAdapter starts a
 * SimpleTask, which downloads and parses one page off the UI thread and hands the result back to
 * the adapter. The adapter then replaces or extends its list and points the static field at it.
 * onResume writes that static list to the cache, capped at 500 items, and clears the field.
 */
package com.cynolia.app;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cynolia.app.domain.Img;
import com.cynolia.app.domain.Product;
import com.cynolia.app.domain.WeiTu;
import com.cynolia.app.util.CacheHelper;
import com.cynolia.app.util.Helper;
import com.cynolia.app.util.HttpHelper;
import com.cynolia.app.view.DynamicListView;
import com.cynolia.app.view.NoScrollGridView;

import java.util.ArrayList;

/**
 * 微信货源
 */
public class ProductOfWininActivity extends Activity implements DynamicListView.DynamicListViewListener {
    /**
     * The single row adapter; SimpleTask and onRefreshOrMore reach it through this field to start
     * and finish page loads.
     */
    private SimpleAdapter _adater;
    private DynamicListView _listview;
    private String TAG = "ProductOfWinin";
    /**
     * Static, so it outlives the activity instance; it points at the adapter's own list after each
     * successful page and is cleared by onResume after saving, so it is non-null only between a
     * load or restore and the next resume.
     */
    private static ArrayList<Product> _productlist;
    /**
     * The loading dialog of the last page request; onDestroy dismisses it if it is still shown.
     */
    private Dialog _loading;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_of_winin);

        //actionbar
        ActionBar _actionbar = getActionBar();
        // getActionBar returns null when the window has no action bar; the custom title and back
        // button are then skipped.
        if (_actionbar != null) {
            _actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            _actionbar.setCustomView(R.layout.layout_actionbar);
            TextView title = (TextView) _actionbar.getCustomView().findViewById(R.id.title);
            title.setText("微信货源");

            ImageButton btn_back = (ImageButton) _actionbar.getCustomView().findViewById(R.id.btn_back);
            btn_back.setOnClickListener(onClickListener);
        }

        _adater = new SimpleAdapter();

        _listview = (DynamicListView) findViewById(R.id.listview);
        // The activity itself listens for both pull-to-refresh and load-more; onRefreshOrMore
        // tells them apart by its flag.
        _listview.setDoMoreWhenBottom(false);
        _listview.setOnRefreshListener(this);
        _listview.setOnMoreListener(this);
        _listview.setAdapter(_adater);

        //恢复数据
        if (_productlist == null) {
            // The anonymous TypeToken subclass keeps the full generic type ArrayList<Product>,
            // which a plain class literal would lose to erasure.
            _productlist = CacheHelper.Get(TAG, new TypeToken<ArrayList<Product>>() {
            }.getType());
            if (_productlist != null) {
                Log.i(TAG, "缓存..");
            }
        }


        //显示数据
        if (_productlist != null) {
            // Showing the restored list sends no request, so _page stays at 1 and the first
            // refresh or load-more asks for page 1, which then takes the list's place.
            _adater.Refersh(_productlist);
        } else
            _adater.Refersh(true);

    }

    /**
     * One listener serves the back button and every row button; the row buttons carry their item
     * id in the view tag set in getView, and a null tag becomes the string "null" through the + ""
     * concatenation.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    ProductOfWininActivity.this.finish();
                    break;
                case R.id.btn_show:
                    // btn_show carries the product's pro_id, while btn_winxin and btn_libs carry
                    // its weitu_id.
                    Show(v.getTag() + "");
                    break;
                case R.id.btn_winxin:
                    ToWeixin(v.getTag() + "");
                    break;
                case R.id.btn_libs:
                    ToLibs(v.getTag() + "");
                    break;
            }

        }
    };

    private void Show(String id) {
        Intent intent = new Intent(this, CommodityActivity.class);
        intent.putExtra("id", id);
        startActivity(intent);
    }

    private void ToWeixin(String id) {
        Intent down = new Intent(this, DownloadShareActivity.class);
        down.putExtra("id", id);
        startActivity(down);
    }

    /**
     * The request runs on a plain thread because it does network I/O. Not being logged in shows a
     * tip and returns early. Only a "suc" response counts as success; a null or other response, or
     * any exception, falls through to the failure tip.
     */
    private void ToLibs(final String id) {
        new Thread() {
            @Override
            public void run() {
                try {

                    if (AppInfo.USER_ID == null || AppInfo.USER_ID.equals("")) {
                        Helper.TipInfo("请先登录后再进行此操作.");
                        return;
                    }


                    String url = "http://m.catalog.example/weitu_wishlist/add.html";
                    String res = HttpHelper.Post(url, "id=" + id, true);
                    if (res != null && res.equals("suc")) {
                        Helper.TipInfo("添加成功");
                        return;
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                Helper.TipInfo("添加失败");
            }


        }.start();
    }

    /**
     * 数据适配器
     */
    private class SimpleAdapter extends BaseAdapter {
        /**
         * _page is the next page to request and _pages is the total from the last response's
         * allpage; both start at 1, so the first request always goes out.
         */
        private int _page = 1;
        private int _pages = 1;
        private ArrayList<Product> _list;
        /**
         * Records whether the request in flight is a refresh, so Refersh(WeiTu) can decide whether
         * to clear or append.
         */
        private boolean _isrefersh;

        public SimpleAdapter() {
            _list = new ArrayList<>();
        }

        /**
         * 刷新
         */
        public void Refersh(boolean isrefersh) {
            // A refresh starts again at page 1.
            if (isrefersh) _page = 1;
            // Stops once every page has been loaded, e.g. with allpage 3 a load-more after pages
            // 1, 2 and 3 sends nothing; the notify lets the list take the next pull or tap.
            if (_page > _pages) {
                notifyDataSetChanged();
                return;
            }
            _isrefersh = isrefersh;
            SimpleTask task = new SimpleTask();
            // Sends the current page; it advances only when that page has arrived, so a failed
            // page is asked for again.
            task.execute(_page + "");
        }

        /**
         * Adopts the given list object itself rather than copying it, so later clear and addAll
         * calls in Refersh(WeiTu) change the same object the static field held.
         */
        public void Refersh(ArrayList<Product> list) {
            _list = list;
        }

        /**
         * 刷新UI
         */
        public void Refersh(WeiTu weitu) {
            // A missing, unparsable or empty response leaves _page, _pages and the list
            // unchanged; the notify lets the list take the next pull or tap.
            if (weitu == null || weitu.data == null || weitu.data.size() == 0) {
                Helper.TipInfo("加载货源失败");
                notifyDataSetChanged();
                return;
            }
            // The total page count is taken from every successful response, so it follows the
            // server if the count changes.
            _pages = weitu.allpage;
            // Page 1 (a refresh, or the first load after a list restored in onCreate) takes
            // the list's place; load-more appends the next page at the bottom.
            if (_isrefersh || _page == 1) {
                _list.clear();
            }
            _list.addAll(weitu.data);
            // Advances only after data arrives, e.g. after page 2 is added _page becomes 3 and the
            // next load-more asks for page 3.
            _page++;

            //缓存
            ProductOfWininActivity._productlist = _list;

            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return _list.size();
        }

        @Override
        public Object getItem(int position) {
            return _list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            ViewHolder viewHolder;
            View cView = view;
            if (cView == null) {
                cView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_product_of_winxin_item, null);
                viewHolder = new ViewHolder();
                viewHolder.shop_img = (ImageView) cView.findViewById(R.id.shop_img);
                viewHolder.shop_name = (TextView) cView.findViewById(R.id.shop_name);
                viewHolder.title = (TextView) cView.findViewById(R.id.title);
                viewHolder.gridView = (NoScrollGridView) cView.findViewById(R.id.gridView);
                viewHolder.price = (TextView) cView.findViewById(R.id.price);
                viewHolder.btn_show = (TextView) cView.findViewById(R.id.btn_show);
                viewHolder.add_time = (TextView) cView.findViewById(R.id.add_time);
                viewHolder.btn_winxin = (TextView) cView.findViewById(R.id.btn_winxin);
                viewHolder.ic_fuwu_tui = (ImageView) cView.findViewById(R.id.ic_fuwu_tui);
                viewHolder.btn_libs = (TextView) cView.findViewById(R.id.btn_libs);
                cView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) cView.getTag();
            }
            Product one = _list.get(position);
            // The placeholder is set before the asynchronous load so a recycled row does not keep
            // showing the previous product's picture.
            viewHolder.shop_img.setImageResource(R.mipmap.empty_photo);
            ImageLoader.getInstance().displayImage(one.face, viewHolder.shop_img);
            viewHolder.shop_name.setText(one.name);
            viewHolder.title.setText(one.title);
            viewHolder.price.setText(one.price);
            viewHolder.add_time.setText(one.date);
            viewHolder.btn_show.setTag(one.pro_id);

            viewHolder.btn_winxin.setTag(one.weitu_id);
            viewHolder.btn_libs.setTag(one.weitu_id);

            viewHolder.btn_show.setOnClickListener(onClickListener);
            viewHolder.btn_winxin.setOnClickListener(onClickListener);
            viewHolder.btn_libs.setOnClickListener(onClickListener);

            // The badge shows only when is_tui is exactly 1; any other value hides it and frees
            // its space.
            viewHolder.ic_fuwu_tui.setVisibility(one.is_tui == 1 ? View.VISIBLE : View.GONE);

            // Each bind builds a fresh grid adapter over that product's images.
            viewHolder.gridView.setAdapter(new GridAdapter(one.weitu));

            return cView;
        }
    }

    private class ViewHolder {
        ImageView shop_img;
        TextView shop_name;
        TextView title;

        NoScrollGridView gridView;


        TextView price;
        TextView add_time;


        TextView btn_show;
        TextView btn_winxin;
        TextView btn_libs;
        ImageView ic_fuwu_tui;
    }

    private class GridAdapter extends BaseAdapter {
        /**
         * The image list may be null; getCount and getItem then report an empty grid.
         */
        ArrayList<Img> _imgs;

        public GridAdapter(ArrayList<Img> imgs) {
            _imgs = imgs;
        }

        @Override
        public int getCount() {
            return _imgs == null ? 0 : _imgs.size();
        }

        @Override
        public Object getItem(int position) {
            return _imgs == null ? null : _imgs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            View cView = view;
            ImageView v;
            if (cView == null) {
                cView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_grid_item, null);
                v = (ImageView) cView.findViewById(R.id.img);
                // The ImageView itself is stored as the tag, so a recycled cell skips the
                // findViewById lookup.
                cView.setTag(v);
            } else
                v = (ImageView) cView.getTag();
            Img one = _imgs.get(position);
            v.setImageResource(R.mipmap.empty_photo);
            ImageLoader.getInstance().displayImage(one.thumb, v);
            return cView;
        }
    }

    /**
     * 后台任务
     */
    private class SimpleTask extends AsyncTask<String, Void, WeiTu> {
        /**
         * Each task owns its dialog; only the newest one is also reachable through the activity's
         * _loading field.
         */
        Dialog _dialog;

        public SimpleTask() {
        }

        @Override
        protected void onPreExecute() {

            // Full-screen loading dialog, shown for every page request and dismissed in
            // onPostExecute, or in onDestroy if the screen goes first.
            _dialog = new Dialog(ProductOfWininActivity.this, R.style.dialog_loading);
            _dialog.setContentView(R.layout.dialog_loading);
            Window window = _dialog.getWindow();
            WindowManager.LayoutParams arrributers = window.getAttributes();
            arrributers.height = WindowManager.LayoutParams.MATCH_PARENT;
            arrributers.width = WindowManager.LayoutParams.MATCH_PARENT;
            _dialog.show();
            // A later task overwrites _loading, so onDestroy dismisses only the most recent
            // dialog; earlier ones close in their own onPostExecute.
            _loading = _dialog;
        }

        @Override
        protected void onPostExecute(WeiTu weiTu) {
            if (_dialog != null)
                _dialog.dismiss();
            // Runs on the UI thread; a null result is passed on as well, and the adapter treats it
            // as a failed load.
            _adater.Refersh(weiTu);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);

        }

        @Override
        protected void onCancelled(WeiTu weiTu) {
            super.onCancelled(weiTu);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected WeiTu doInBackground(String... params) {
            WeiTu weiTu = null;
            try {
                String page = params[0] + "";
                String url = "http://m.catalog.example/weitu/index.html?page=" + page;
                String res = HttpHelper.Get(url);
                // Gson returns null for a null response string; network errors and malformed JSON
                // are caught below, so every failure reaches onPostExecute as null.
                weiTu = new Gson().fromJson(res, WeiTu.class);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return weiTu;
        }
    }

    /**
     * 刷新或获取更多
     *
     * @param isfresh true刷新,false加载更多
     */
    @Override
    public boolean onRefreshOrMore(DynamicListView dynamicListView, boolean isfresh) {
        // Pull-to-refresh reloads page 1; load-more asks for the next page.
        _adater.Refersh(isfresh);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        //保存数据
        if (_productlist != null) {
            // Only the first 500 items are cached, e.g. a 620-item list saves items 0 to 499.
            if (_productlist.size() > 500) {
                CacheHelper.Add(TAG, _productlist.subList(0, 500));
            } else
                CacheHelper.Add(TAG, _productlist);
            Log.i(TAG, "保存缓存..");
            // Clearing the static field makes a new activity instance restore from the cache
            // rather than from memory.
            _productlist = null;
        }
    }

    @Override
    protected void onDestroy() {
        // A page still loading takes its dialog down with the screen, so no window is left
        // behind; the later dismiss in onPostExecute then does nothing.
        if (_loading != null)
            _loading.dismiss();
        super.onDestroy();
    }
}
