/*
 * Lists settings messages, one row each with content text and send date. addData, removeAll and
 * remove change the constructor's list in place and call notifyDataSetChanged only when something
 * actually changed. Null or empty inputs are ignored instead of throwing.
 */
package com.qt49.android.qt49.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qt49.android.qt49.R;
import com.qt49.android.qt49.vo.MessageInfo;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class MessageManageAdapter extends BaseAdapter {

    private List<MessageInfo> messages;
    private Context mContext;

    public MessageManageAdapter(Context context, List<MessageInfo> messages) {
        this.mContext = context;
        this.messages = messages;
    }

    public void addData(List<MessageInfo> messages) {
        // A null or empty batch, or a null backing list, is ignored without a redraw.
        if (this.messages !=null && messages != null && !messages.isEmpty()) {
            this.messages.addAll(messages);
            notifyDataSetChanged();
        }
    }

    public void removeAll() {
        if (this.messages != null && !this.messages.isEmpty()) {
            this.messages.clear();
            notifyDataSetChanged();
        }
    }

    public void remove(int position) {
        // Only the empty case is guarded. An index past the end of a non-empty list still throws
        // IndexOutOfBoundsException.
        if (this.messages != null && !this.messages.isEmpty()) {
            this.messages.remove(position);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // No null check here, so the adapter expects a non-null list from the constructor.
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.setttings_message_manage_list_item_layout, parent, false);
        }
        TextView message = (TextView)view.findViewById(R.id.tv_message_manager_title);
        TextView time = (TextView)view.findViewById(R.id.tv_message_manager_time);
        MessageInfo item = messages.get(position);
        // Blank content or date is shown as an empty string, so recycled rows are always
        // overwritten.
        message.setText(StringUtils.isNotBlank(item.getContents()) ? item.getContents() : "");
        time.setText(StringUtils.isNotBlank(item.getSend_date()) ? item.getSend_date() : "");
        return view;
    }
}
