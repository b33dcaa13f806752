/*
 * Binds HappyInfo entries to rows that show a date, a praise count, a comment count and text, and
 * wires up each row's favorite, share, praise and comment controls. The favorite, share and praise
 * clicks each post a request through HttpUtils from an AsyncTask. The row is updated on the UI
 * thread only when the JSON reply has respCode "490200" and respData "1". Successful favorites and
 * praises are recorded by gxyl_id in favoritedIds and praisedCounts, so getView can redraw them on
 * a recycled row. Each row's original drawables are kept in view tags so unmarked items can be put
 * back. All four click handlers first call getUserInfo and send the user to LoginActivity when it
 * returns null.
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
import com.qt49.android.qt49.LoginActivity;
import com.qt49.android.qt49.R;
import com.qt49.android.qt49.cache.SimpleCache;
import com.qt49.android.qt49.happy.piece.CommentListActivity;
import com.qt49.android.qt49.utils.HttpUtils;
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

/**
 * 开心一刻列表适配器
 *
 */
public class PieceListAdapter extends BaseAdapter {

    private Context mContext;
    private List<HappyInfo> list;
    /**
     * Holds the gxyl_ids confirmed as favorited while this adapter lives, either by a success
     * reply or by an "already favorited" reply. Entries are only ever added, never removed.
     */
    private Set<String> favoritedIds = new HashSet<String>();
    /**
     * Maps a gxyl_id to the count shown after a successful praise, and overrides the item's
     * praisesum in getView. For example, if praisesum 5 is shown and a praise succeeds, 6 is
     * stored here.
     */
    private Map<String, Integer> praisedCounts = new HashMap<String, Integer>();

    /**
     * The list is held by reference, and getCount and getView read it directly.
     */
    public PieceListAdapter(Context mContext,List<HappyInfo> list){
        this.mContext = mContext;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself as a boxed Integer, not the HappyInfo at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // The drawables are captured only when a view is first inflated. This keeps the tags at
        // the layout's defaults, and never at an icon that marking swapped in later.
        if (convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_piece_layout, parent, false);
            // Keep the layout's own drawables so a recycled row can be put back to them.
            ImageView favorite = (ImageView) convertView.findViewById(R.id.items_favorite);
            ImageView praiseImage = (ImageView) convertView.findViewById(R.id.item_selected_praise);
            convertView.setTag(R.id.items_favorite, favorite.getDrawable());
            // setTag with a key requires the key to be a resource id, so view ids are reused as
            // tag keys. Each tag is later read back with a cast to Drawable.
            convertView.setTag(R.id.item_praise, convertView.findViewById(R.id.item_praise).getBackground());
            convertView.setTag(R.id.item_selected_praise, praiseImage.getDrawable());
        }

        TextView mTime = (TextView) convertView.findViewById(R.id.item_publish_time);
        final TextView mPraise = (TextView) convertView.findViewById(R.id.item_praise);
        TextView mContent = (TextView) convertView.findViewById(R.id.item_content);
        TextView mZai = (TextView) convertView.findViewById(R.id.item_zai_count);
        final ImageView mFavorite = (ImageView) convertView.findViewById(R.id.items_favorite);
        final ImageView mPariseImage = (ImageView) convertView.findViewById(R.id.item_selected_praise);

        final HappyInfo item = list.get(position);

        // A null or blank date shows as an empty string.
        mTime.setText(StringUtils.isNotBlank(item.getCreate_date()) ? item.getCreate_date () : "");
        // Null counts show "0". The praise handlers later parse this text back into an int.
        mPraise.setText(item.getPraisesum() == null ? "0" : String.valueOf (item.getPraisesum()));
        mZai.setText(item.getCommentsum() == null ? "0" : String.valueOf (item.getCommentsum()));
        mContent.setText(item.getDescript());
        // Both branches must set the icon. Otherwise a recycled row would keep the favorited icon
        // of whatever item it showed before.
        if (favoritedIds.contains(item.getGxyl_id())) {
            mFavorite.setImageResource(R.drawable.icon_favorited);
        } else {
            mFavorite.setImageDrawable((Drawable) convertView.getTag(R.id.items_favorite));
        }
        // A recorded praise replaces the count set from praisesum above and switches the row to
        // the selected praise look.
        Integer praisedCount = praisedCounts.get(item.getGxyl_id());
        if (praisedCount != null) {
            mPraise.setText(String.valueOf(praisedCount));
            // The background is swapped only on HONEYCOMB and later, matching the praise handler
            // that also swaps it only on that branch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                mPraise.setBackgroundResource(R.drawable.piese_praised);
            }
            mPariseImage.setImageResource(R.drawable.digupicon_btn_listpage_select);
        } else {
            // Puts both praise visuals back to the drawables tagged at inflation, undoing any
            // praised look from a previous item.
            mPraise.setBackgroundDrawable((Drawable) convertView.getTag(R.id.item_praise));
            mPariseImage.setImageDrawable((Drawable) convertView.getTag(R.id.item_selected_praise));
        }

        // This overlay view is shown with the add_praise animation for one second after a
        // successful praise.
        final TextView textView = (TextView) convertView.findViewById(R.id.tv_one);
        // Listeners are set again on every getView, so each one captures this position's item and
        // views and replaces the binding left on a recycled row.
        mFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without a cached or stored user, the click goes to login and stops here.
                if (getUserInfo() == null) {
                    login(mContext);
                    return;
                }

                // On versions before HONEYCOMB, the favorite click does nothing once the login
                // check passes.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    // THREAD_POOL_EXECUTOR lets this request run without waiting behind AsyncTasks
                    // queued on the default serial executor.
                    new AsyncTask<Void, Void, JSONObject>() {
                        @Override
                        protected JSONObject doInBackground(Void... params) {

                            Map<String, String> mParams = HttpUtils.getCommonMap("store.add");
                            mParams.put("id", item.getGxyl_id());
                            mParams.put("uid", getUserInfo().getUsername());
                            mParams.put("mt", "003");

                            String resp = HttpUtils.post(mParams);
                            // A blank reply and a parse failure both yield null, which
                            // onPostExecute ignores without any message.
                            if (StringUtils.isBlank(resp)) {
                                return null;
                            }

                            try {
                                return JSONObject.parseObject(resp);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                return null;
                            }
                        }

                        @Override
                        protected void onPostExecute(JSONObject result) {
                            super.onPostExecute(result);

                            if (result != null){
                                String respCode = result.getString("respCode");
                                String respData = result.getString("respData");
                                String respInfo = result.getString("respInfo");

                                // Success needs both respCode "490200" and respData "1". Any other
                                // reply shows respInfo as a toast.
                                if (StringUtils.equals("490200", respCode) && StringUtils.equals("1", respData)){
                                    favoritedIds.add(item.getGxyl_id());
                                    mFavorite.setImageResource(R.drawable.icon_favorited);
                                    Toast.makeText(mContext, "收藏成功", Toast.LENGTH_SHORT).show();
                                }else {
                                    // A reply saying the user has already favorited the item still
                                    // marks it as favorited, so the icon updates even though the
                                    // add call failed.
                                    if (StringUtils.equals("用户已收藏", respInfo)){
                                        favoritedIds.add(item.getGxyl_id());
                                        mFavorite.setImageResource(R.drawable.icon_favorited);
                                    }
                                    Toast.makeText(mContext, respInfo, Toast.LENGTH_SHORT).show();
                                }
                            }

                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        });
        // Sharing first posts a "reword.add" request, and opens the share dialog only if that
        // request succeeds.
        convertView.findViewById(R.id.society_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (getUserInfo() == null) {
                    login(mContext);
                    return;
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

                    new AsyncTask<Void, Void, JSONObject>() {
                        @Override
                        protected JSONObject doInBackground(Void... params) {

                            // Sends the username under "un", where the favorite and praise
                            // requests use "uid".
                            Map<String, String> mParams = HttpUtils.getCommonMap("reword.add");
                            mParams.put("id", item.getGxyl_id());
                            mParams.put("mt", "003");
                            mParams.put("un", getUserInfo().getUsername());

                            String resp = HttpUtils.post(mParams);
                            try {
                                // A blank reply or a parse exception gives null, and the null
                                // result is then ignored without any message.
                                return StringUtils.isBlank(resp) ? null : JSONObject.parseObject(resp);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                return null;
                            }
                        }

                        @Override
                        protected void onPostExecute(JSONObject result) {
                            super.onPostExecute(result);

                            if (result != null){
                                String respCode = result.getString("respCode");
                                String respData = result.getString("respData");
                                String respInfo = result.getString("respInfo");
                                if (StringUtils.equals("490200", respCode) && StringUtils.equals("1", respData)){

                                    // ShareSDK is initialized right before each share. The dialog
                                    // gets the item's name as its title, its description as its
                                    // text, and a fixed image and link.
                                    ShareSDK.initSDK(mContext);
                                    OnekeyShare oks = new OnekeyShare();
                                    //关闭sso授权
                                    oks.disableSSOWhenAuthorize();

                                    oks.setTitle(item.getGxyl_name());
                                    oks.setText(item.getDescript());
                                    oks.setImageUrl("http://img.app.example/CYSJ_02.jpg");
                                    oks.setUrl("http://www.app.example");
                                    oks.setTitleUrl("http://www.app.example");
                                    oks.show(mContext);
                                }else {
                                    Toast.makeText(mContext, respInfo, Toast.LENGTH_SHORT).show();
                                }
                            }

                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                }
            }
        });

        // Both branches below send the same "praise.save" request. Only the HONEYCOMB-and-later
        // branch runs it on the thread pool and swaps the count's background.
        mPraise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (getUserInfo() == null) {
                    login(mContext);
                    return;
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

                    new AsyncTask<Integer, Void, JSONObject>() {

                        @Override
                        protected JSONObject doInBackground(Integer... params) {

                            Map<String, String> mParams = HttpUtils.getCommonMap("praise.save");
                            mParams.put("id", item.getGxyl_id());
                            mParams.put("uid", getUserInfo().getUsername());
                            mParams.put("mt", "003");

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

                            // A null result, from a blank reply or a parse failure, shows the
                            // "network not connected or busy" string resource.
                            if (result == null){
                                showToast(R.string.network_not_connect_or_busy);
                            }else if (result != null) {
                                String respCode = result.getString("respCode");
                                String respData = result.getString("respData");

                                if (StringUtils.equals("490200", respCode) && StringUtils.equals("1", respData)){
                                    // The new count comes from the text currently shown, not from
                                    // praisesum. For example, if "5" is shown, 6 is stored and
                                    // displayed, even when 5 itself came from praisedCounts.
                                    int pariseCount = Integer.valueOf(mPraise.getText().toString());
                                    Animation mAnimation = AnimationUtils.loadAnimation(mContext, R.anim.add_praise);
                                    textView.setVisibility(View.VISIBLE);
                                    textView.setAnimation(mAnimation);

                                    // The Handler is created in onPostExecute on the UI thread, so
                                    // the overlay is hidden there 1000 ms later.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            textView.setVisibility(View.GONE);
                                        }
                                    }, 1000);

                                    mPraise.setBackgroundResource(R.drawable.piese_praised);
                                    mPariseImage.setImageResource(R.drawable.digupicon_btn_listpage_select);
                                    // Recording the count lets getView restore it and the selected
                                    // icon after the row is recycled.
                                    praisedCounts.put(item.getGxyl_id(), pariseCount + 1);
                                    mPraise.setText(String.valueOf(pariseCount + 1));
                                }else {
                                    Toast.makeText(mContext, result.getString("respInfo"), Toast.LENGTH_SHORT).show();
                                }
                            }

                        }

                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, position);
                } else {

                    // Before HONEYCOMB, the same request runs through execute(). The success path
                    // changes only the icon and the text, not the background.
                    new AsyncTask<Integer, Void, JSONObject>() {

                        @Override
                        protected JSONObject doInBackground(Integer... params) {

                            Map<String, String> mParams = HttpUtils.getCommonMap("praise.save");
                            mParams.put("id", item.getGxyl_id());
                            mParams.put("uid", getUserInfo().getUsername());
                            mParams.put("mt", "003");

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

                            if (result == null){
                                showToast(R.string.network_not_connect_or_busy);
                            }else if (result != null) {
                                String respCode = result.getString("respCode");
                                String respData = result.getString("respData");

                                if (StringUtils.equals("490200", respCode) && StringUtils.equals("1", respData)){
                                    int pariseCount = Integer.valueOf(mPraise.getText().toString());
                                    Animation mAnimation = AnimationUtils.loadAnimation(mContext, R.anim.add_praise);
                                    textView.setVisibility(View.VISIBLE);
                                    textView.setAnimation(mAnimation);

                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            textView.setVisibility(View.GONE);
                                        }
                                    }, 1000);

                                    mPariseImage.setImageResource(R.drawable.digupicon_btn_listpage_select);
                                    praisedCounts.put(item.getGxyl_id(), pariseCount + 1);
                                    mPraise.setText(String.valueOf(pariseCount + 1));
                                }else {
                                    Toast.makeText(mContext, result.getString("respInfo"), Toast.LENGTH_SHORT).show();
                                }
                            }

                        }

                    }.execute(position);
                }

            }
        });

        // With a user present, tapping the comment count opens CommentListActivity for this item,
        // passing "detailId".
        mZai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (getUserInfo() == null) {
                    login(mContext);
                }else {
                    Intent mIntent = new Intent(mContext, CommentListActivity.class);
                    mIntent.putExtra("detailId", item.getGxyl_id());
                    mContext.startActivity(mIntent);
                }

            }
        });

        return convertView;
    }

    /**
     * 获取用户信息
     *
     * @return 用户信息
     */
    private UserInfo getUserInfo() {
        // Checks the in-memory cache first and falls back to the stored file. If the file is
        // missing, the method returns null, which every caller treats as not logged in.
        Object object = SimpleCache.get("user_info");
        UserInfo mUserInfo = null;
        if (object != null) {
            // Assumes anything cached under "user_info" is a UserInfo. Any other type would throw
            // ClassCastException.
            mUserInfo = (UserInfo) object;
        } else {
            try {
                InputStream fileInputStream = mContext.openFileInput("qt49_user_info_json");
                mUserInfo = UserInfoUtils.toUserInfo(fileInputStream);
            } catch (FileNotFoundException e) {
            }
        }

        return mUserInfo;
    }

    /**
     * Resolves the string resource and shows it as a short toast.
     */
    private void showToast(int resId)
    {
        Toast.makeText(mContext, mContext.getString(resId), Toast.LENGTH_SHORT).show();
    }

    private void login(Context context) {
        Intent mIntent = new Intent(context, LoginActivity.class);
        // The adapter must be built with an Activity context, or this cast throws. The current
        // activity is finished after starting LoginActivity, so it leaves the back stack.
        Activity mActivity = (Activity) context;
        mActivity.startActivity(mIntent);
        mActivity.finish();
    }
}
