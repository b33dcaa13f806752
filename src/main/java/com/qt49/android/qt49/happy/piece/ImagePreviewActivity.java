/*
 * Shows one image from a URL passed in the "imageSource" intent extra and offers back, share and
 * download buttons. Share builds a ShareSDK OnekeyShare for that image URL and opens its share UI.
 * Download runs an AsyncTask that fetches the bytes over HTTP on a background thread and, back on
 * the UI thread, writes them into the DCIM Camera folder under the last path segment of the URL,
 * with a toast for success or failure. A share popup with a Weibo button and a cancel button is
 * also built in init, and its clicks go to the same onClick.
 */
package com.qt49.android.qt49.happy.piece;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.qt49.android.qt49.BaseActivity;
import com.qt49.android.qt49.R;
import org.apache.commons.lang.StringUtils;
import com.qt49.android.qt49.view.ZoomImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 图片预览界面
 */
public class ImagePreviewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Log tag for the saved-file path message.
     */
    private static final String TAG = "ImagePreviewActivity";
    // 分享菜单
    private PopupWindow mPopupWindow;
    // 图片，返回，分享，下载
    private ZoomImageView mImage;
    private ImageView mBack, mShare, mDownload;
    /**
     * Read once in onCreate and used by the image load, the share call and the download task.
     */
    private String imageSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.piece_image_preview_layout);

        // Null when the extra is absent; init then skips the image load.
        imageSource = getIntent().getStringExtra("imageSource");
        init();
    }

    private void init() {
        mImage = (ZoomImageView) findViewById(R.id.item_image);
        mBack = (ImageView) findViewById(R.id.back);
        mShare = (ImageView) findViewById(R.id.share);
        mDownload = (ImageView) findViewById(R.id.download);

        if (StringUtils.isNotBlank(imageSource)) {
            // Loads at most 800x600, caches the transformed result on disk, and shows the
            // placeholder until the image fades in.
            Glide.with(ImagePreviewActivity.this).load(imageSource).fitCenter()
                    .override(800, 600)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .centerCrop()
                    .placeholder(R.drawable.image_place_background)
                    .crossFade()
                    .into(mImage);
        }
        // Inflated with no parent, so the popup's size comes only from the PopupWindow
        // constructor: full width and 1200 pixels high.
        View view = getLayoutInflater().inflate(R.layout.popup_piece_share_layout, null);
        ImageView mWeiboShare = (ImageView) view.findViewById(R.id.sina_weibo_share);
        mWeiboShare.setOnClickListener(this);
        Button cancel = (Button) view.findViewById(R.id.cancel);
        cancel.setOnClickListener(this);
        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, 1200);

        mShare.setOnClickListener(this);
        mBack.setOnClickListener(this);
        mDownload.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Back, share, download and the popup's cancel button are dispatched by view id.
        switch (v.getId()) {
            case R.id.back:
                //返回
                finish();
                break;
            case R.id.share:
                //分享
                ShareSDK.initSDK(this);
                OnekeyShare oks = new OnekeyShare();
                //关闭sso授权
                oks.disableSSOWhenAuthorize();

                // 分享标题
                oks.setTitle("我是分享标题");
                // 分享文本
                oks.setText("我是分享文本，啦啦啦~http://share-demo.example/");
                //网络图片的url地址
                oks.setImageUrl(imageSource);
                // 分享链接
                oks.setUrl("http://sharesdk.cn");
                // 标题链接
                oks.setTitleUrl("http://www.baidu.com");
                // 启动分享GUI
                oks.show(this);
                break;
            case R.id.download:
                //下载
                ImageDownloadTask imageDownloadTask = new ImageDownloadTask();
                // From API 11 a plain execute() runs tasks one after another on a single thread,
                // so the pool executor is used there to let downloads overlap.
                if (Build.VERSION.SDK_INT >= 11) {
                    // 使用线程池并行执行
                    imageDownloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imageSource);
                } else {
                    imageDownloadTask.execute(imageSource);
                }
                break;
            case R.id.cancel:
                // 取消 分享菜单栏
                mPopupWindow.dismiss();
                break;
        }
    }

    /**
     * 图片下载任务
     */
    private class ImageDownloadTask extends AsyncTask<String, Void, byte[]> {

        /**
         * 原生文件名
         */
        private String originalFileName;

        @Override
        protected byte[] doInBackground(String... params) {
            byte[] bytes = null;
            String url = params[0];

            HttpClient client = new DefaultHttpClient();
            HttpGet request = new HttpGet(url);

            try {
                // The name is taken only after a response arrives, so on a network error it stays
                // null, but bytes are also null and no file is written.
                HttpResponse response = client.execute(request);
                // 获取原生文件名
                originalFileName = url.substring(url.lastIndexOf("/") + 1);

                if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
                    bytes = EntityUtils.toByteArray(response.getEntity());
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Each task makes its own client, so shutting its connection manager down here
                // frees that task's connections on success or failure.
                client.getConnectionManager().shutdown();
            }

            return bytes;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(byte[] result) {
            super.onPostExecute(result);
            // Null or zero-length results both end in the failure toast.
            if (result != null && result.length > 0) {
                //存放到相册中
                File file = new File("/sdcard/" + Environment.DIRECTORY_DCIM + "/Camera/" + originalFileName);
                OutputStream os = null;
                try {
                    os = new FileOutputStream(file);
                    os.write(result, 0, result.length);
                    os.flush();
                    os.close();
                    showToast("图片已保存到相册");
                    Log.v(TAG, "文件保存路径：" + file.getAbsolutePath());
                } catch (IOException e) {
                    e.printStackTrace();
                    showToast("保存失败");
                } finally {
                    // Closes the stream when the write failed before the close in the try; a
                    // second close of an already closed FileOutputStream does nothing.
                    if (os != null) {
                        try {
                            os.close();
                        } catch (IOException ignored) {
                        }
                    }
                }

            } else {
                showToast("保存失败");
            }
        }
    }

}
