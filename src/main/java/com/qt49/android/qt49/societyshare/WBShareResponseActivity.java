/*
 * Answers a request that arrives from the Weibo app through this activity's intent by sending back
 * a message to share. onCreate and onNewIntent each hand the current intent to the Weibo share
 * API, which calls onRequest with the parsed request. onRequest stores a non-null request, and
 * responseMessage then picks a multi-message or a single-message reply based on the API level the
 * installed Weibo app reports. Both reply builders read the stored request, so they run only after
 * onRequest has set it.
 */
package com.qt49.android.qt49.societyshare;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.Toast;

import com.qt49.android.qt49.R;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.VideoObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseRequest;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.ProvideMessageForWeiboResponse;
import com.sina.weibo.sdk.api.share.ProvideMultiMessageForWeiboResponse;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;

public class WBShareResponseActivity extends Activity implements IWeiboHandler.Request {
	/**
	 * Created in onCreate; onNewIntent relies on it already being set.
	 */
	private IWeiboShareAPI  mShareWeiboAPI = null;
	/**
	 * Set by each onRequest call; its transaction and package name are copied into every reply.
	 */
	private BaseRequest mBaseRequest = null;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_piece_share_layout);
        mShareWeiboAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        mShareWeiboAPI.handleWeiboRequest(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Updates getIntent to the newest intent before that intent is dispatched.
        setIntent(intent);
        mShareWeiboAPI.handleWeiboRequest(intent, this);
    }

    @Override
    public void onRequest(BaseRequest baseRequest) {
        mBaseRequest = baseRequest;
        // Shows the success text when the SDK delivered a request and the failure text when it
        // passed null.
        Toast.makeText(this, mBaseRequest != null ? R.string.weibosdk_demo_toast_share_response_args_success : R.string.weibosdk_demo_toast_share_response_args_failed, Toast.LENGTH_LONG).show();
        if (mBaseRequest != null) {
            // Replies with text only; no image or video is attached on this path.
            responseMessage(true, false, false);
        }
    }

    /**
     * 第一步，创建消息。
     *
     * @param hasText      分享的内容是否有文本
     * @param hasImage     分享的内容是否有图片
     * @param hasVideo     分享的内容是否有视频
     */
    private void responseMessage(boolean hasText, boolean hasImage, boolean hasVideo) {
    	// When the installed Weibo app does not support the API, no reply is sent and only a hint
    	// toast appears.
    	if (mShareWeiboAPI.isWeiboAppSupportAPI()) {
    		int supportApi = mShareWeiboAPI.getWeiboAppSupportAPI();
    		// Reported levels of 10351 or higher get the multi-message reply; a level of 10350,
    		// for example, falls back to the single-message form.
    		if (supportApi >= 10351 ) {
                responseMultiMessage(hasText, hasImage, hasVideo);
            } else {
            	responseSingleMessage(hasText, hasImage, hasVideo);
            }
        } else {
            Toast.makeText(this, R.string.weibosdk_demo_not_support_api_hint, Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * 第一步，创建接收微博发送的消息
     * @param hasText 是否有文字
     * @param hasImage 是否有图片
     */
    private void responseMultiMessage(boolean hasText, boolean hasImage, boolean hasVideo) {
    	//初始化微博消息实体类
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        // When hasText is false, textObject stays unset and the message is sent empty.
        if (hasText) {
            // 文字消息 
            weiboMessage.textObject = getTextObject("这是一个测试");
        }
        
    	// 第二步，初始化 response
        ProvideMultiMessageForWeiboResponse response = new ProvideMultiMessageForWeiboResponse();
        // Copying the transaction and package name from the request ties this reply to the request
        // it answers.
        response.transaction = mBaseRequest.transaction;
        response.reqPackageName = mBaseRequest.packageName;
        response.multiMessage = weiboMessage;

        // 3. 发送回应消息 
        mShareWeiboAPI.sendResponse(response);
    }

    
    /**
     * 第一步，创建接收微博发送的消息
     * @param hasText 是否有文字
     * @param hasImage 是否有图片
     */
    private void responseSingleMessage(boolean hasText, boolean hasImage, boolean hasVideo) {
    	//初始化微博消息实体类
        WeiboMessage weiboMessage = new WeiboMessage();
        // The single-message form carries one media object, so the text goes into mediaObject;
        // when hasText is false the message is sent empty.
        if (hasText) {
        	// 文字消息 
        	weiboMessage.mediaObject = getTextObject("这是一个测试");
        }
        
        // 第二步，初始化 response
        ProvideMessageForWeiboResponse response = new ProvideMessageForWeiboResponse();
        // Pairs the reply with the request in the same way as the multi-message reply.
        response.transaction = mBaseRequest.transaction;
        response.reqPackageName = mBaseRequest.packageName;
        response.message = weiboMessage;

        // 3. 发送回应消息 
        mShareWeiboAPI.sendResponse(response);
    }

    
    /**
     * 创建微博文本消息对象
     * @param text 文本内容
     */
    private TextObject getTextObject(String text) {
        TextObject textObject = new TextObject();
        textObject.text = text;
        return textObject;
    }
    
    /**
     * 创建微博图片消息对象。
     *
     * @param bitmap 要分享的图片.
     * @return 微博图片消息对象。
     */
    private ImageObject getImageObj(Bitmap bitmap) {
        ImageObject imageObject = new ImageObject();
        imageObject.setImageObject(bitmap);
        return imageObject;
    }
    
    /**
     * 创建多媒体（视频）消息对象。
     *
     * @return 多媒体（视频）消息对象。
     */
    private VideoObject getVideoObj(String title, String description, Bitmap bitmap, String actionUrl) {
        VideoObject videoObject = new VideoObject();
        // Each call gets a fresh identifier from Utility.generateGUID.
        videoObject.identify = Utility.generateGUID();
        videoObject.title = title;
        videoObject.description = description;
        // 设置缩略图。
        videoObject.setThumbImage(bitmap);
        videoObject.actionUrl = actionUrl;
        // The data URLs, duration and default text are fixed; only the title, description,
        // thumbnail and action URL come from the caller.
        videoObject.dataUrl = "www.video-site.example";
        videoObject.dataHdUrl = "www.video-site.example";
        videoObject.duration = 10;
        videoObject.defaultText = "Video 默认方案";
        return videoObject;
    }
}
