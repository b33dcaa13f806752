/*
 * Shows a feed of picture posts, each row with a title, time, praise and comment counts, a
 * picture, and praise, favorite and share buttons. Praise, favorite and share first look up the
 * signed-in user through getUserInfo. Without one, login replaces the current screen with the
 * login screen; otherwise an AsyncTask posts a request through HttpUtils and updates the row on
 * the main thread from the JSON reply. Successful praises and favorites are recorded in two
 * per-adapter collections keyed by post id, and getView consults them so rows keep that state when
 * recycled or bound again. Tapping the comment count or the picture opens a comment list or an
 * image preview.
 */
package com.qt49.android.qt49.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.qt49.android.qt49.LoginActivity;
import com.qt49.android.qt49.R;
import com.qt49.android.qt49.cache.SimpleCache;
import com.qt49.android.qt49.happy.piece.CommentListActivity;
import com.qt49.android.qt49.happy.piece.ImagePreviewActivity;
import com.qt49.android.qt49.utils.HttpUtils;
import com.qt49.android.qt49.utils.ImageUtils;
import org.apache.commons.lang.StringUtils;
import com.qt49.android.qt49.utils.UserInfoUtils;
import com.qt49.android.qt49.vo.HappyInfo;
import com.qt49.android.qt49.vo.UserInfo;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PictureListAdapter extends BaseAdapter {

    private Context mContext;

    private List<HappyInfo> list;
    /**
     * Ids of posts this adapter has seen favorited, either from a success reply or from reply code
     * 490403; getView shows the favorited icon for these. The set lives only as long as the
     * adapter.
     */
    private Set<String> favoritedIds = new HashSet<String>();
    /**
     * Maps a post id to its praise count after a successful praise; getView shows this count and
     * the selected praise icon instead of the post's own praisesum.
     */
    private Map<String, Integer> praisedCounts = new HashMap<String, Integer>();

    public PictureListAdapter(Context mContext, List<HappyInfo> list) {
        this.mContext = mContext;
        this.list = list;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled. Texts, the praise and favorite icons and the praise, favorite, share
        // and comment listeners are set again on every call, so a reused row takes these from the
        // new item.
        View view = convertView;
        // Drawables are tagged only when a row is first inflated, so the tags hold the layout
        // defaults rather than any icon set later.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_category_picture, parent, false);
            // Keep the layout's own drawables so a recycled row can be put back to them.
            ImageView favorite = (ImageView) view.findViewById(R.id.items_favorite);
            ImageView praiseImage = (ImageView) view.findViewById(R.id.item_selected_praise);
            // The tags are keyed by view ids, which are unique resource ids, so both drawables can
            // be stored on the same row view.
            view.setTag(R.id.items_favorite, favorite.getDrawable());
            view.setTag(R.id.item_selected_praise, praiseImage.getDrawable());
        }
        // item is final so that the click handlers and AsyncTasks below capture the post bound in
        // this call.
        final HappyInfo item = list.get(position);
        final TextView mTime = (TextView) view.findViewById(R.id.item_publish_time);
        final TextView mPraise = (TextView) view.findViewById(R.id.item_praise);
        final TextView mTextView = (TextView) view.findViewById(R.id.tv_one);
        final ImageView mPariseImage = (ImageView) view.findViewById(R.id.item_selected_praise);
        final TextView mTitle = (TextView) view.findViewById(R.id.item_title);
        ImageView mImage = (ImageView) view.findViewById(R.id.item_images);
        final TextView mCommentcount = (TextView) view.findViewById(R.id.item_zai_count);
        final ImageView mFavorite = (ImageView) view.findViewById(R.id.items_favorite);
        mTime.setText(item.getCreate_date());
        mTitle.setText(item.getGxyl_name());
        // A null comment or praise count shows as 0; the praise click handler later parses this
        // text back into an int.
        mCommentcount.setText(item.getCommentsum() == null ? "0" : String.valueOf(item.getCommentsum()));
        mPraise.setText(item.getPraisesum() == null ? "0" : String.valueOf(item.getPraisesum()));
        if (favoritedIds.contains(item.getGxyl_id())) {
            mFavorite.setImageResource(R.drawable.icon_favorited);
        } else {
            // Restoring the layout's original icon stops a recycled row from keeping the favorited
            // icon of the post it showed before.
            mFavorite.setImageDrawable((Drawable) view.getTag(R.id.items_favorite));
        }
        // A recorded count takes priority over item.getPraisesum(), because the item object is not
        // updated when a praise succeeds.
        Integer praisedCount = praisedCounts.get(item.getGxyl_id());
        if (praisedCount != null) {
            mPraise.setText(String.valueOf(praisedCount));
            mPariseImage.setImageResource(R.drawable.digupicon_btn_listpage_select);
        } else {
            mPariseImage.setImageDrawable((Drawable) view.getTag(R.id.item_selected_praise));
        }
        mPraise.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (getUserInfo() == null) {
                    login(mContext);
                } else {
                    // executeOnExecutor exists from API level 11, so the request is only sent on
                    // such devices. The thread pool lets requests from several rows run at once
                    // instead of queueing on the serial executor.
                    if (Build.VERSION.SDK_INT >= 11) {
                        new AsyncTask<Void, Void, JSONObject>() {

                            @Override
                            protected JSONObject doInBackground(Void... params) {
                                // This runs off the main thread, and getUserInfo is called again
                                // here, which may read the user file. A blank reply and a parse
                                // failure both yield null, which onPostExecute ignores without
                                // showing anything.
                                Map<String, String> mParams = HttpUtils.getCommonMap("praise.save4piece");
                                mParams.put("id", item.getGxyl_id());
                                mParams.put("uid", getUserInfo().getUsername());
                                mParams.put("mt", "003");
                                String resp = HttpUtils.post(mParams);
                                try {
                                    return StringUtils.isBlank(resp) ? null : JSONObject.parseObject(resp);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    return null;
                                }
                            }

                            @Override
                            protected void onPostExecute(JSONObject result) {
                                super.onPostExecute(result);
                                // onPostExecute runs on the main thread, so the row views captured
                                // by this closure can be changed directly.
                                if (result != null) {
                                    String respCode = result.getString("respCode");
                                    String respData = result.getString("respData");
                                    String respInfo = result.getString("respInfo");
                                    // Only respCode 490200 together with respData 1 counts as a
                                    // new praise; any other reply just shows respInfo as a toast.
                                    if (StringUtils.equals("490200", respCode)) {
                                        if (StringUtils.equals("1", respData)) {
                                            // The new count comes from the displayed text, so a
                                            // text of 12 becomes 13. It is then stored under the
                                            // post id so later binds of this post also show 13.
                                            int pariseCount = Integer.valueOf(mPraise.getText().toString());
                                            Animation mAnimation = AnimationUtils.loadAnimation(mContext,
                                                    R.anim.add_praise);
                                            mTextView.setVisibility(View.VISIBLE);
                                            mTextView.setAnimation(mAnimation);
                                            // The Handler is created on the main thread, so after
                                            // 1000 ms the floating text is hidden again on that
                                            // thread.
                                            new Handler().postDelayed(new Runnable() {

                                                @Override
                                                public void run() {
                                                    mTextView.setVisibility(View.GONE);
                                                }
                                            }, 1000);
                                            mPariseImage.setImageResource(R.drawable.digupicon_btn_listpage_select);
                                            praisedCounts.put(item.getGxyl_id(), pariseCount + 1);
                                            mPraise.setText(String.valueOf(pariseCount + 1));
                                        } else {
                                            Toast.makeText(mContext, respInfo, Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(mContext, respInfo, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    }
                }
            }
        });
        mFavorite.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (getUserInfo() == null) {
                    login(mContext);
                } else {
                    if (Build.VERSION.SDK_INT >= 11) {
                        new AsyncTask<Void, Void, JSONObject>() {

                            @Override
                            protected JSONObject doInBackground(Void... params) {
                                // Same request shape as praise, but with the store.add method
                                // name; the user name goes in uid.
                                Map<String, String> mParams = HttpUtils.getCommonMap("store.add");
                                mParams.put("id", item.getGxyl_id());
                                mParams.put("mt", "003");
                                mParams.put("uid", getUserInfo().getUsername());
                                String resp = HttpUtils.post(mParams);
                                try {
                                    return StringUtils.isNotBlank(resp) ? JSONObject.parseObject(resp) : null;
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    return null;
                                }
                            }

                            @Override
                            protected void onPostExecute(JSONObject result) {
                                super.onPostExecute(result);
                                if (result != null) {
                                    String respCode = result.getString("respCode");
                                    String respData = result.getString("respData");
                                    String respInfo = result.getString("respInfo");
                                    // Both a success reply and code 490403 mark the post as
                                    // favorited, in favoritedIds and on the icon. The success case
                                    // shows a fixed toast text, while the 490403 case shows the
                                    // server's respInfo.
                                    if (StringUtils.equals("490200", respCode) && StringUtils.equals("1", respData)) {
                                        favoritedIds.add(item.getGxyl_id());
                                        mFavorite.setImageResource(R.drawable.icon_favorited);
                                        Toast.makeText(mContext, "收藏成功", Toast.LENGTH_SHORT).show();
                                    } else if (StringUtils.equals("490403", respCode)) {
                                        favoritedIds.add(item.getGxyl_id());
                                        mFavorite.setImageResource(R.drawable.icon_favorited);
                                        Toast.makeText(mContext, respInfo, Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(mContext, respInfo, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    }
                }
            }
        });
        final ImageView mShare = (ImageView) view.findViewById(R.id.society_share);
        mShare.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (getUserInfo() == null) {
                    login(mContext);
                } else {
                    if (Build.VERSION.SDK_INT >= 11) {
                        new AsyncTask<Void, Void, JSONObject>() {

                            @Override
                            protected JSONObject doInBackground(Void... params) {
                                // Sharing first posts reword.add with the user name under un; the
                                // share sheet only opens once that call replies with 490200 and
                                // respData 1.
                                Map<String, String> mParams = HttpUtils.getCommonMap("reword.add");
                                mParams.put("id", item.getGxyl_id());
                                mParams.put("mt", "003");
                                mParams.put("un", getUserInfo().getUsername());
                                String resp = HttpUtils.post(mParams);
                                try {
                                    return StringUtils.isBlank(resp) ? null : JSONObject.parseObject(resp);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    return null;
                                }
                            }

                            @Override
                            protected void onPostExecute(JSONObject result) {
                                super.onPostExecute(result);
                                if (result != null) {
                                    if (result != null) {
                                        String respCode = result.getString("respCode");
                                        String respData = result.getString("respData");
                                        String respInfo = result.getString("respInfo");
                                        if (StringUtils.equals("490200", respCode) && StringUtils.equals("1", respData)) {
                                            // ShareSDK is initialized before each share sheet is
                                            // built; the title and text come from the post, while
                                            // the image and links are fixed values.
                                            ShareSDK.initSDK(mContext);
                                            OnekeyShare oks = new OnekeyShare();
                                            // 关闭sso授权
                                            oks.disableSSOWhenAuthorize();
                                            // title标题，印象笔记、邮箱、信息、微信、人人网、QQ和QQ空间使用
                                            oks.setTitle(item.getGxyl_name());
                                            // text是分享文本，所有平台都需要这个字段
                                            oks.setText(item.getDescript());
                                            // imageUrl是图片的网络路径，新浪微博、人人网、QQ空间和Linked-In支持此字段
                                            oks.setImageUrl("http://cdn.example/CYSJ_02.jpg");
                                            // url仅在微信（包括好友和朋友圈）中使用
                                            oks.setUrl("http://www.site.example");
                                            oks.setTitleUrl("http://www.site.example");
                                            oks.show(mContext);
                                        } else if (StringUtils.equals("", respCode)) {
                                            Toast.makeText(mContext, respInfo, Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(mContext, respInfo, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            }
                        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    }
                }
            }
        });
        // No login is needed here: the tap opens the comment list for this post, passing its id as
        // the detailId extra.
        mCommentcount.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(mContext, CommentListActivity.class);
                mIntent.putExtra("detailId", item.getGxyl_id());
                mContext.startActivity(mIntent);
            }
        });
        // Each picture is cached on disk in its source form, and tapping it opens a full preview
        // with the same resolved URL passed as the imageSource extra.
        if (StringUtils.isNotBlank(item.getPic_url())) {
            final String imageUrl = ImageUtils.getImageUrl(item.getPic_url());
            System.out.println(imageUrl);
            Glide.with(mContext).load(imageUrl).diskCacheStrategy(DiskCacheStrategy.SOURCE).centerCrop()
                    .placeholder(R.drawable.image_place_background).into(mImage);
            mImage.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent mIntent = new Intent(mContext, ImagePreviewActivity.class);
                    mIntent.putExtra("imageSource", imageUrl);
                    mContext.startActivity(mIntent);

                }
            });
        } else {
            // For a row with no picture, any pending Glide load, the old image and the old preview
            // listener are all cleared, so a recycled row neither shows nor opens the previous
            // post's picture.
            Glide.clear(mImage);
            mImage.setImageDrawable(null);
            mImage.setOnClickListener(null);
        }
        return view;
    }

    /**
     * Looks up the signed-in user, first in the in-memory SimpleCache entry user_info and then in
     * the private file qt49_user_info_json parsed by UserInfoUtils. It returns null when neither
     * is found, and callers treat that as not signed in.
     */
    private UserInfo getUserInfo() {
        UserInfo mUserInfo = null;
        Object obj = SimpleCache.get("user_info");
        if (obj != null) {
            mUserInfo = (UserInfo) obj;
        } else {
            try {
                InputStream input = mContext.openFileInput("qt49_user_info_json");
                mUserInfo = UserInfoUtils.toUserInfo(input);
            } catch (FileNotFoundException e) {
                // ignore
            }
        }
        return mUserInfo;
    }

    /**
     * context must be an Activity because of the casts. The current Activity is finished after
     * LoginActivity starts, so Back from the login screen does not return to this list.
     */
    private void login(Context context) {
        Intent mIntent = new Intent(context, LoginActivity.class);
        ((Activity) context).startActivity(mIntent);
        ((Activity) context).finish();
    }

    /**
     * Shows a short toast with the text of a string resource.
     */
    private void showToast(int resId) {
        Toast.makeText(mContext, mContext.getString(resId), Toast.LENGTH_SHORT).show();
    }

}
