/*
 * Lists OrderInfo items as rows showing the order number, a type name, an amount to two decimals
 * and a payment status. Rows are recycled through a tagged ViewHolder, and addData appends to the
 * list passed in.
 */
package com.qt49.android.qt49.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qt49.android.qt49.R;
import com.qt49.android.qt49.vo.OrderInfo;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 我的订单列表: 订单号、类型、金额、支付状态
 */
public class UserOrderAdapter extends BaseAdapter {

	private Context mContext;
	private List<OrderInfo> list;

	public UserOrderAdapter(Context mContext, List<OrderInfo> list) {
		this.mContext = mContext;
		this.list = list;
	}

	public void addData(List<OrderInfo> data) {
		// New items go onto the end of the caller's list, and the rows are redrawn.
		this.list.addAll(data);
		notifyDataSetChanged();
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.user_order_item_layout, parent, false);
			holder = new ViewHolder();
			holder.code = (TextView) convertView.findViewById(R.id.tv_user_order_item_code);
			holder.type = (TextView) convertView.findViewById(R.id.tv_user_order_item_type);
			holder.payment = (TextView) convertView.findViewById(R.id.tv_user_order_item_payment);
			holder.status = (TextView) convertView.findViewById(R.id.tv_user_order_item_status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		OrderInfo item = list.get(position);
		holder.code.setText("订单号：" + StringUtils.defaultString(item.getOrder_code()));
		// 订单类型: 001 会员充值, 002 众筹支持, 004 商品兑换
		String type = StringUtils.defaultString(item.getOrder_type());
		// Known codes are replaced by their names. Any other code is shown as received, and a null
		// code as empty text.
		if (StringUtils.equals("001", item.getOrder_type())) {
			type = "会员充值";
		} else if (StringUtils.equals("002", item.getOrder_type())) {
			type = "众筹支持";
		} else if (StringUtils.equals("004", item.getOrder_type())) {
			type = "商品兑换";
		}
		holder.type.setText("订单类型：" + type);
		// The amount is shown to two decimals: 12.5 shows as "金额：12.50元", and a null amount shows
		// "0.00".
		holder.payment.setText("金额：" + (item.getPayment() == null ? "0.00" : String.format("%.2f", item.getPayment())) + "元");
		// Only "0" and "1" get a name; any other value, including null, leaves the status text
		// empty.
		String status = "";
		if (StringUtils.equals("0", item.getPayment_status())) {
			status = "未支付";
		} else if (StringUtils.equals("1", item.getPayment_status())) {
			status = "已支付";
		}
		holder.status.setText("支付状态：" + status);
		return convertView;
	}

	static class ViewHolder {
		TextView code;
		TextView type;
		TextView payment;
		TextView status;
	}
}
