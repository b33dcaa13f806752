/*
 * Lets the user buy a VIP membership for a chosen number of months. At start a
 * GetVipRechargePriceTask fetches the unit price and writes it into both the price and total
 * fields. The month buttons change the count and recompute total = price × months from the
 * displayed text. The apply button disables itself and runs placeorder on a new thread, posting
 * "orders.add" with the username and displayed total. mHandler re-enables the button and either
 * opens OrderToPayActivity with the returned order_id or shows a failure toast.
 */
package com.qt49.android.qt49.user;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.qt49.android.qt49.BaseActivity;
import com.qt49.android.qt49.R;
import com.qt49.android.qt49.utils.HttpUtils;
import org.apache.commons.lang.StringUtils;
import com.qt49.android.qt49.vo.UserInfo;

import java.math.BigDecimal;
import java.util.Map;

/**
 * 成为会员Activity
 */
public class UserToBeVipActivity extends BaseActivity {

	/** 减少按钮 */
	private Button mCut;
	/** 第二个减少按钮 */
	private Button mCut01;
	/** 添加按钮 */
	private Button mAdd;
	/** 单价 */
	private TextView mPrice;
	/** 月数 */
	private TextView mCount;
    /** 总价 */
    private TextView mFullPrice;
    /**绑定手机号 */
    private TextView mPhone;
    /**申请会员按钮 */
    private Button mApply;
    
    /**
     * Count, price and total live only in the TextViews; each tap re-reads them as text and writes
     * them back.
     */
    private View.OnClickListener listener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Decrement. For example, count 3 becomes 2 and mCut01 stays visible; count 2 becomes
			// 1, and mCut01 is hidden while mCut is shown in its place.
			case R.id.month_cut01:
				int j = Integer.parseInt(mCount.getText().toString()) - 1;
				if(j == 1){
					mCut.setVisibility(View.VISIBLE);
					mCut01.setVisibility(View.GONE);
				}else{
					mCut.setVisibility(View.GONE);
					mCut01.setVisibility(View.VISIBLE);
				}
				// BigDecimal does the multiplication, then doubleValue is printed. A price "30"
				// with 2 months displays "60.0".
				double price1 = new BigDecimal(mPrice.getText().toString()).multiply(BigDecimal.valueOf(j)).doubleValue();
				mCount.setText(j+"");
				mFullPrice.setText(price1+"");
				break;
			case R.id.month_add:
				// Increment; i can equal 1 only when the count was 0, otherwise mCut01 is shown.
				int i = Integer.parseInt(mCount.getText().toString()) + 1;
				if(i == 1){
					mCut.setVisibility(View.VISIBLE);
					mCut01.setVisibility(View.GONE);
				}else{
					mCut.setVisibility(View.GONE);
					mCut01.setVisibility(View.VISIBLE);
				}
				double price = new BigDecimal(mPrice.getText().toString()).multiply(BigDecimal.valueOf(i)).doubleValue();
				mCount.setText(i+"");
				mFullPrice.setText(price+"");
				break;
			case R.id.bt_vip_apply:
				// Stays disabled until mHandler receives the result, blocking a second order while
				// one is in flight.
				mApply.setEnabled(false);
				Thread t = new Thread(placeorder);
				t.start();
				break;
			default:
				break;
			}
		}
    };
    
    private UserInfo userInfo;
    /**
     * Runs on a worker thread. The order amount is the total text currently displayed, not a value
     * recomputed here.
     */
    private Runnable placeorder = new Runnable() {

		@Override
		public void run() {
			 Map<String, String> params = HttpUtils.getCommonMap("orders.add");
		     	 // un：用户名
		     	 params.put("un", userInfo.getUsername());
		     	 // pm：订单金额
		     	 params.put("pm", mFullPrice.getText().toString());
		     	 // tp：001成为会员
			     params.put("tp", String.valueOf("001"));
			     //gn:订单商品
			     params.put("gn", "");
			     String resp = HttpUtils.post(params);
				 Message msg = mHandler.obtainMessage();
		         // A non-blank response is passed raw as msg.obj (0x100) and parsed on the main
		         // thread; blank gives 0x101.
		         if (StringUtils.isNotBlank(resp)) {
		        	 msg.what = 0x100;
		        	 msg.obj = resp;
		         }else{
		        	 msg.what = 0x101;
		         }
		         mHandler.sendMessage(msg);
		}
    };
    
    private Handler mHandler = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		// Re-enabled before any branch, so the user can retry after every outcome.
    		mApply.setEnabled(true);
    		switch (msg.what) {
    		case 0x100:
    			JSONObject j = JSONObject.parseObject(msg.obj.toString());
    			String respCode = j.getString("respCode");
    			if (StringUtils.equals("490200", respCode)) {
    				String respData = j.getString("respData");
                    String order_id = j.getString("order_id");
    				// Success needs both respCode "490200" and respData "1"; order_id is then
    				// handed to OrderToPayActivity and this screen closes.
    				if (StringUtils.equals(respData, "1")) {
    					    Intent intent = new Intent(UserToBeVipActivity.this, OrderToPayActivity.class);
    					    intent.putExtra("order_id", order_id);
    			    		startActivity(intent);
    			    		finish();
    				} else {
    					showToast("订单生成失败！");
    				}
    			}else{
    				showToast("订单生成失败！");
    			}
     			break;
    		case 0x101:
    			showToast("订单生成失败！");
    			break;
    		}
    	}
    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_to_be_vip_layout);
		// 初始化组件
        initilization();
        // 头部标题返回键
        initTopReturn(this, null);
        // 头部底部菜单公共部分 
        initTopMenu(this,"user");
	}

	/**
     * 当点击返回键时,直接返回个人中心
     */
    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    	startActivity(new Intent(this, UserActivity.class));
    	finish();
    }
    
	/**
	 * Listeners go on mCut01, mAdd and mApply. userInfo is loaded here and later supplies the
	 * username for the order.
	 */
	private void initilization() {
		mCut = (Button) findViewById(R.id.month_cut);
		mCut01 = (Button) findViewById(R.id.month_cut01);
		mAdd = (Button) findViewById(R.id.month_add);
		mPrice = (TextView) findViewById(R.id.vip_for_price);
		mCount = (TextView) findViewById(R.id.month_vip_count);
		mFullPrice = (TextView) findViewById(R.id.full_price);
		mPhone = (TextView) findViewById(R.id.bang_user_phone);
		mApply = (Button) findViewById(R.id.bt_vip_apply);
		mCut01.setOnClickListener(listener);
		mAdd.setOnClickListener(listener);
		mApply.setOnClickListener(listener);
	
		userInfo = getUserInfo();
		mPhone.setText(userInfo.getMobile());
		
        GetVipRechargePriceTask task = new GetVipRechargePriceTask();
        
        // On API 11 and later the task runs on the shared thread pool so it does not wait behind
        // other AsyncTasks; older versions use the default execute.
        if (Build.VERSION.SDK_INT >= 11) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
	}
	
	 /**
	  * Fetches the VIP unit price; doInBackground returns the parsed JSON, or null for a blank
	  * response.
	  */
	 private class GetVipRechargePriceTask extends AsyncTask<Void, Void, JSONObject> {

		 @Override
		 protected JSONObject doInBackground(Void... params) {
			 Map<String, String> mParams = HttpUtils.getCommonMap("orders.getVipRechargePrice");
	         String resp = HttpUtils.post(mParams);
	         return (StringUtils.isNotBlank(resp)) ? JSONObject.parseObject(resp) : null;
		 }

		 @Override
		 protected void onPostExecute(JSONObject result) {
			 super.onPostExecute(result);
			 // Price and total are overwritten only when respCode is "490200" and respData is
			 // present; otherwise the layout's initial text stays.
			 if (result != null) {
				 String respCode = result.getString("respCode");
				 String respInfo = result.getString("respInfo");
				 JSONObject respData = result.getJSONObject("respData");
				 if (StringUtils.equals("490200", respCode) && respData != null) {
					 String vipRechargePrice = respData.getString("vip_recharge_price");
					 mPrice.setText(vipRechargePrice);
				     mFullPrice.setText(vipRechargePrice);
				 }
			 }
		 }
	 }
    
}
