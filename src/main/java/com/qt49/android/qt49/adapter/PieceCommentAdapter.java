/*
 * Shows the comments on a post as a flat list with group header rows. init turns the comment list
 * into contents, a list of strings in which each header is the header text itself and each comment
 * is its JSON, and groupKey records which header texts exist. getCount, getItem and getView all
 * work on contents. add and remove change the comment list and then rebuild contents through init
 * before notifyDataSetChanged, so any new change to the list must do the same. Tapping a comment's
 * praise count posts a praise request and animates the count on success.
 */
package com.qt49.android.qt49.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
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

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.qt49.android.qt49.R;
import com.qt49.android.qt49.cache.SimpleCache;
import com.qt49.android.qt49.utils.HttpUtils;
import org.apache.commons.lang.StringUtils;
import com.qt49.android.qt49.utils.UserInfoUtils;
import com.qt49.android.qt49.view.CircleImageView;
import com.qt49.android.qt49.vo.PieceCommentInfo;
import com.qt49.android.qt49.vo.UserInfo;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class PieceCommentAdapter extends BaseAdapter {

    private static final String TAG = "PieceCommentAdapter";

    private Context mContext;

    private List<PieceCommentInfo> list;

    /**
     * The flattened rows shown by the list: header strings and comment JSON strings, in the order
     * init produced them.
     */
    private List<String> contents;

    /**
     * Header texts present in contents; a row is a header exactly when its string is in this list.
     */
    private List<String> groupKey;

    public PieceCommentAdapter(Context mContext, List<PieceCommentInfo> list) {
        this.mContext = mContext;
        this.list = list;
        init();
    }

    /**
     * Rebuilds both lists from scratch. A comment with more than 20 likes goes to the hot group,
     * and every other comment, including one with a null like count, goes to the latest group.
     * Comments keep their list order, and each group's header is inserted just before its first
     * comment. For like counts 25 then 3, contents becomes hot header, comment 0, latest header,
     * comment 1.
     */
    private void init() {
        contents = new LinkedList<String>();
        groupKey = new LinkedList<String>();
        for (PieceCommentInfo info : list) {
            if (info.getLike_counts() != null && info.getLike_counts() > 20) {
                if (!contents.contains("热门评论")) {
                    groupKey.add("热门评论");
                    contents.add("热门评论");
                    contents.add(JSONObject.toJSONString(info));
                } else {
                    contents.add(JSONObject.toJSONString(info));
                }
            } else {
                if (!contents.contains("最新评论")) {
                    groupKey.add("最新评论");
                    contents.add("最新评论");
                    contents.add(JSONObject.toJSONString(info));
                } else {
                    contents.add(JSONObject.toJSONString(info));
                }
            }
        }
    }

    /**
     * The passed comments are appended to the held list, then contents is rebuilt and observers
     * are notified.
     */
    public void add(List<PieceCommentInfo> list) {
        this.list.addAll(list);
        init();
        notifyDataSetChanged();
    }

    public void removeAll() {
        list.clear();
        contents.clear();
        notifyDataSetChanged();
    }

    /**
     * Maps a flat row position back to a comment index by subtracting the headers that come before
     * it. With contents hot header, comment 0, latest header, comment 1, position 3 has two
     * headers before it, so comment index 1 is removed.
     */
    public void remove(int position) {
        int index = position;
        for (int i = 0; i < position; i++) {
            if (groupKey.contains(contents.get(i))) {
                index--;
            }
        }
        list.remove(index);
        init();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return contents.size();
    }

    @Override
    public Object getItem(int position) {
        return contents.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Header rows report as disabled, so the list view does not let them be clicked or selected.
     */
    @Override
    public boolean isEnabled(int position) {
        return groupKey.contains(getItem(position)) ? false : super.isEnabled(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // Views are not recycled: each call inflates a new header or comment row, with no parent
        // passed to inflate.
        if (groupKey.contains(contents.get(position))) {
            view = LayoutInflater.from(mContext).inflate(R.layout.piece_comment_tag_layout, null);
            TextView mText = (TextView) view.findViewById(R.id.addexam_list_item_text);
            mText.setText(contents.get(position));
        } else {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_piece_comment, null);
            // The comment is rebuilt from the JSON string that init stored, so item here is a copy
            // and not the object held in list.
            JSONObject j = JSONObject.parseObject(contents.get(position));
            if (j != null) {
                final PieceCommentInfo item = JSON.toJavaObject(j, PieceCommentInfo.class);
                CircleImageView userLogo = (CircleImageView) view.findViewById(R.id.iv_category_child_comment_user_logo);
                TextView userName = (TextView) view.findViewById(R.id.tv_category_child_comment_user_name);
                TextView comment = (TextView) view.findViewById(R.id.tv_category_child_comment);
                TextView commentTime = (TextView) view.findViewById(R.id.item_comment_time);
                final TextView commentPraiseCount = (TextView) view.findViewById(R.id.item_praise);
                final TextView textView = (TextView) view.findViewById(R.id.tv_one);

                final ImageView mPraiseImage = (ImageView) view.findViewById(R.id.item_selected_praise);

                // Every avatar shows the launcher icon; no image is loaded for the user.
                userLogo.setImageResource(R.drawable.ic_launcher);
                userName.setText(item.getRemark_user());
                comment.setText(item.getRemark_content());
                commentTime.setText(StringUtils.isNotBlank(item.getRemark_date()) ? item.getRemark_date() : "");
                commentPraiseCount.setText(item.getLike_counts() == null ? "0" : String.valueOf(item.getLike_counts()));
                commentPraiseCount.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Requests run only on API level 11 or later, where executeOnExecutor
                        // exists, and they use the shared thread pool.
                        if (Build.VERSION.SDK_INT >= 11) {
                            new AsyncTask<Void, Void, JSONObject>() {

                                @Override
                                protected JSONObject doInBackground(Void... params) {
                                    // Without a signed-in user the task returns null, so nothing
                                    // is sent and nothing is shown.
                                    UserInfo userInfo = getUserInfo();
                                    if (userInfo == null) {
                                        return null;
                                    }
                                    Map<String, String> mParams = HttpUtils.getCommonMap("praise.save");
                                    mParams.put("id", item.getId());
                                    mParams.put("uid", userInfo.getUsername());
                                    mParams.put("mt", "003");
                                    String resp = HttpUtils.post(mParams);
                                    return StringUtils.isBlank(resp) ? null : JSONObject.parseObject(resp);
                                }

                                @Override
                                protected void onPostExecute(JSONObject result) {
                                    super.onPostExecute(result);
                                    if (result != null) {
                                        String respCode = result.getString("respCode");
                                        String respData = result.getString("respData");
                                        String respInfo = result.getString("respInfo");
                                        // On 490200 with respData 1, the count text is parsed and
                                        // incremented, so 7 becomes 8, and the floating text is
                                        // shown for 1000 ms. The new count is held only in this
                                        // row's TextView.
                                        if (StringUtils.equals("490200", respCode) && StringUtils.equals("1", respData)) {
                                            Animation mAnimation = AnimationUtils.loadAnimation(mContext,
                                                    R.anim.add_praise);
                                            textView.setVisibility(View.VISIBLE);
                                            textView.setAnimation(mAnimation);
                                            new Handler().postDelayed(new Runnable() {

                                                @Override
                                                public void run() {
                                                    textView.setVisibility(View.GONE);
                                                }
                                            }, 1000);
                                            mPraiseImage.setImageResource(R.drawable.icon_liked);
                                            commentPraiseCount.setText(String.valueOf(Integer
                                                    .valueOf(commentPraiseCount.getText().toString()) + 1));
                                        } else if (StringUtils.equals("490405", respCode)) {
                                                // Code 490405 also switches to the liked icon, but
                                                // it leaves the count unchanged and shows the
                                                // server's respInfo.
                                                mPraiseImage.setImageResource(R.drawable.icon_liked);
                                                Toast.makeText(mContext, respInfo, Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(mContext, respInfo, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                        }
                    }
                });
            }
        }
        return view;
    }

    /**
     * Returns the cached user_info object if present, otherwise parses the private file
     * qt49_user_info_json, and returns null when the file is missing. It is called from
     * doInBackground, so the file read stays off the main thread.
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
     * Shows a short toast with the text of a string resource.
     */
    private void showToast(int resId) {
        Toast.makeText(mContext, mContext.getString(resId), Toast.LENGTH_SHORT).show();
    }

}
