/*
 * Lists shop posts with an avatar, a name, a thumbnail grid and a time, and each row offers a
 * share to WeChat's timeline and an add-to-wishlist request. A share click runs NewClickListener,
 * then loadImageAndShare, which downloads the row's images on a worker thread. The file paths then
 * reach mHandler, which calls shareToWechat(title, paths): it logs the product id with the server,
 * checks that WeChat is installed and starts the share intent back on mHandler's thread. The
 * adapter requires its Context to be a CommodityWechatShareActivity whose currentFragment is a
 * CommodityWeChatShareSmallFragment, since the constructor casts both and the fragment drives the
 * loading layer.
 */
package com.cynolia.app.adapter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.cynolia.app.AppInfo;
import com.cynolia.app.CommodityWechatShareActivity;
import com.cynolia.app.R;
import com.cynolia.app.fragment.CommodityWeChatShareSmallFragment;
import com.cynolia.app.manager.NewDownloader;
import com.cynolia.app.manager.Utils;
import com.cynolia.app.util.Helper;
import com.cynolia.app.util.HttpHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LvSmallImageWechatAdapter extends BaseAdapter {

    ArrayList<Bundle> data = new ArrayList<Bundle>();
    LayoutInflater inflater;
    BitmapUtils bitmapUtils;
    Context context;
    CommodityWechatShareActivity parent;
    CommodityWeChatShareSmallFragment fragment;
    Handler mHandler;

    String mTitle;
    String mPid;

    /**
     * Both casts throw ClassCastException if the Context is another activity or the current
     * fragment has another type. The bitmapUtils set up at the end is what getView uses to show
     * avatars.
     */
    public LvSmallImageWechatAdapter(Context context,
                                     ArrayList<Bundle> data, String pid, String title) {
        mTitle = title;
        mPid = pid;
        this.context = context;
        parent = (CommodityWechatShareActivity) context;
        fragment = (CommodityWeChatShareSmallFragment) parent.currentFragment;
        this.data = data;
        inflater = LayoutInflater.from(context);
        initHandler();
        bitmapUtils = Utils.getBitmapUtils(context, Utils.BITMAPUTILS_SMALL);
    }

    private void initHandler() {
        // Every message is treated as a finished download. It starts the title-and-paths share,
        // then hides the loading layer at once while the server call in shareToWechat is still
        // running.
        mHandler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);

                Bundle data = msg.getData();
                shareToWechat(mTitle, data.getStringArray("images"));

                fragment.showLoadingLayer(false);
            }
        };

    }

    /**
     * Shows the loading layer and downloads every image of the row into AppInfo.IMAGE_CACHE_BIG on
     * a worker thread. It then sends the absolute paths to mHandler, or on a failed download hides
     * the layer with a tip. The row's images array is read before the thread starts.
     */
    public void loadImageAndShare(int position) {
        fragment.showLoadingLayer(true);
        final String[] images = data.get(position).getStringArray("images");
        new Thread() {
            public void run() {
                super.run();

                NewDownloader downloader = new NewDownloader();
                downloader.setFolderPath(AppInfo.IMAGE_CACHE_BIG);

                downloader.addFileUrlsToList(images);
                try {
                    downloader.downloadFiles();

                    // The message is obtained from mHandler, so sendToTarget delivers the absolute
                    // paths to the handleMessage set up in initHandler.
                    Message msg = mHandler.obtainMessage();
                    Bundle data = new Bundle();
                    data.putStringArray("images",
                            downloader.getAbsolutePaths());
                    msg.setData(data);
                    msg.sendToTarget();

                } catch (Exception e) {
                    e.printStackTrace();
                    // Posting a Runnable instead of sending a message keeps the failure path out
                    // of handleMessage, which would otherwise start a share with no paths.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            fragment.showLoadingLayer(false);
                            Helper.TipInfo("连接出错，请稍后再试");
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Runs the server log and the package scan on a new thread, and hands every UI step back
     * through mHandler.post. The share goes ahead only when the weitu_log reply is exactly "suc".
     */
    public void shareToWechat(final String title, final String[] paths) {
        new Thread() {
            public void run() {
                super.run();
                try {
                    String res = HttpHelper.Post("http://m.shop.example/product/weitu_log", "pid=" + mPid,
                            true);
                    // A null reply is turned into an exception so that it ends in the same
                    // server-failure tip as any other error.
                    if (res == null) {
                        throw new Exception("收藏数据加载失败");
                    }
                    if (res.equals("suc")) {

                        PackageManager pManager = context.getPackageManager();
                        List<PackageInfo> apps = new ArrayList<PackageInfo>();
                        List<PackageInfo> pinfo = pManager
                                .getInstalledPackages(0);
                        boolean weiXingExist = false;
                        if (pinfo != null) {
                            for (int i = 0; i < pinfo.size(); i++) {
                                String pn = pinfo.get(i).packageName;
                                // Only WeChat's own package name counts as installed.
                                if (pn.equals("com.tencent.mm")) {
                                    weiXingExist = true;
                                }
                            }
                        }

                        if (weiXingExist) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Targets WeChat's timeline share screen by explicit component
                                    // with ACTION_SEND_MULTIPLE. The title goes in the
                                    // "Kdescription" extra, and each path is sent in EXTRA_STREAM
                                    // as a file Uri.
                                    Intent intent = new Intent();
                                    intent.setType("image/*");
                                    intent.setComponent(new ComponentName(
                                            "com.tencent.mm",
                                            "com.tencent.mm.ui.tools.ShareToTimeLineUI"));
                                    intent.putExtra("Kdescription", title);
                                    intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                                    ArrayList<Uri> imagelist = new ArrayList<Uri>();
                                    for (int i = 0; i < paths.length; i++) {
                                        imagelist.add(Uri.fromFile(new File(
                                                paths[i])));
                                    }
                                    intent.putParcelableArrayListExtra(
                                            Intent.EXTRA_STREAM, imagelist);
                                    context.startActivity(intent);
                                }
                            });

                        } else {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Helper.TipInfo("你没有安装微信");
                                }
                            });
                        }
                    } else {
                        // Any reply other than "suc" shows the server-failure tip and shares
                        // nothing.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Helper.TipInfo("微图服务器连接失败");
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Helper.TipInfo("微图服务器连接失败");
                        }
                    });
                }

            }
        }.start();

    }

    /**
     * Does the same install check and launch as the Runnable above, but synchronously on the
     * calling thread. It makes no server call and puts no title extra on the intent.
     */
    private void shareToWechat(String[] fileAbsolutePaths) {

        PackageManager pManager = context.getPackageManager();
        List<PackageInfo> apps = new ArrayList<PackageInfo>();
        List<PackageInfo> pinfo = pManager.getInstalledPackages(0);
        boolean weiXingExist = false;
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    weiXingExist = true;
                }
            }
        }

        if (weiXingExist) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setComponent(new ComponentName("com.tencent.mm",
                    "com.tencent.mm.ui.tools.ShareToTimeLineUI"));

            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            ArrayList<Uri> imagelist = new ArrayList<Uri>();
            for (int i = 0; i < fileAbsolutePaths.length; i++) {
                imagelist
                        .add(Uri.fromFile(new File(fileAbsolutePaths[i])));
            }
            intent.putParcelableArrayListExtra(
                    Intent.EXTRA_STREAM, imagelist);
            context.startActivity(intent);
        } else {
            Helper.TipInfo("你没有安装微信");
        }
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(
                    R.layout.listview_small_image_item_commodity, null);

            holder.head = (ImageView) convertView
                    .findViewById(R.id.imageview_head);
            holder.name = (TextView) convertView
                    .findViewById(R.id.textview_shopkeeper_name);

            holder.content = (GridView) convertView
                    .findViewById(R.id.gridview_content);

            holder.time = (TextView) convertView
                    .findViewById(R.id.textview_time);

            holder.toWechat = (TextView) convertView
                    .findViewById(R.id.textview_towechat);
            holder.toSmallImage = (TextView) convertView
                    .findViewById(R.id.textview_toimagelibary);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();

        }

        Bundle item = data.get(position);

        bitmapUtils.display(holder.head, item.getString("head"));
        holder.name.setText(item.getString("name"));
        // A new grid adapter per bind keeps a recycled row from showing another row's thumbnails.
        GvSmallImageCommodityItemAdapter adapter = new GvSmallImageCommodityItemAdapter(
                context, item.getStringArray("thumb"));
        holder.content.setAdapter(adapter);
        holder.time.setText(item.getString("time"));

        // A new listener per bind holds the current position, so a recycled row's share button
        // always shares the row now bound to it.
        NewClickListener clickListener = new NewClickListener();
        clickListener.setPosition(position);
        holder.toWechat.setOnClickListener(clickListener);

        // The weitu_id rides on the view's tag because the shared onClickListener has no position
        // of its own.
        holder.toSmallImage.setTag(item.getString("weitu_id"));// 微图id

        holder.toSmallImage.setOnClickListener(onClickListener);

        return convertView;
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.textview_toimagelibary:
                    // String concatenation turns a missing tag into the text "null", which is not
                    // empty and so goes on to the request.
                    ToLibs("" + v.getTag());
                    break;

                default:
                    break;
            }

        }
    };

    /**
     * An absent or empty id shows the failure tip without any network call. Otherwise a worker
     * thread posts it to add.html, and only a "suc" reply shows the success tip. It is static and
     * touches no adapter state.
     */
    static void ToLibs(final String id) {
        if (id == null || id.equals("")) {
            Helper.TipInfo("添加失败");
            return;
        }

        new Thread() {
            public void run() {
                try {
                    String url = "http://m.shop.example/weitu_wishlist/add.html";
                    String res = HttpHelper.Post(url, "id=" + id, true);
                    if (res != null) {
                        if (res.equals("suc")) {
                            Helper.TipInfo("添加成功");
                            return;
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                Helper.TipInfo("添加失败");
            }
        }.start();

    }

    static class ViewHolder {
        ImageView head;
        TextView name;
        TextView time;
        TextView toWechat;
        TextView toSmallImage;

        GridView content;
    }

    /**
     * Holds the row position set by getView so that a click shares that row's images.
     */
    class NewClickListener implements View.OnClickListener {

        int position;

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            loadImageAndShare(position);
        }
    }
}
