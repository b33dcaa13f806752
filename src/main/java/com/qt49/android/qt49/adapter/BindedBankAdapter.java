/*
 * Shows a fixed list of bound bank cards, one row per entry of three parallel arrays: name, logo
 * and masked card number. getCount follows bankNames, so the other two arrays need at least as
 * many entries. Every getView call inflates a fresh row and attaches the one shared listener to
 * that row's delete icon. A tap on that icon opens a confirmation dialog titled with the app name.
 */
package com.qt49.android.qt49.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qt49.android.qt49.R;

public class BindedBankAdapter extends BaseAdapter
{
	private Context mContext;
	
	/**
	 * Each getView call overwrites these, so they only ever hold the icons of the row built last.
	 */
	private ImageView bankCardDelete;
	private ImageView bankCardModify;
	
	/**
	 * One listener instance serves the delete icon of every row.
	 */
	private View.OnClickListener listener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			
			// Compares by view id, so the delete icon of any row matches.
			if(v.getId() == R.id.iv_binded_bank_card_delete){
				AlertDialog.Builder b = new AlertDialog.Builder(mContext);
				b.setTitle(mContext.getApplicationContext().getString(R.string.app_name));
				b.setMessage("确定要删除吗?");
				b.setPositiveButton("确定", new DialogInterface.OnClickListener() {          
		              @Override  
		              public void onClick(DialogInterface dialog, int which) {  
		              }  
		         });  
		         // A null listener on the negative button just dismisses the dialog.
		         b.setNegativeButton("取消",null);  
		         b.create();  
		         b.show();  
			}
		}
	};

	public BindedBankAdapter(Context context)
	{
		this.mContext = context;
	}

	/**
	 * Parallel arrays: index i of each array describes the same card.
	 */
	private String[] bankNames =
	{ "工商银行" };
	
	private int[] bankLogos =
	{ R.drawable.binding_bank_card_bank_logo };
	
	private String[] bankCardNos =
	{ "9958*******7715" };

	@Override
	public int getCount()
	{
		return bankNames.length;
	}

	@Override
	public Object getItem(int position)
	{
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// convertView is ignored, so each call builds a new row.
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.binded_bank_list_item_layout, null);
		
		ImageView ivBankLogo = (ImageView)view.findViewById(R.id.iv_binded_bank_logo);
		
		TextView tvBankName = (TextView) view.findViewById(R.id.tv_binded_bank_name);
		TextView tvBankCardNo = (TextView)view.findViewById(R.id.tv_binded_bank_card_no);
		
		this.bankCardDelete = (ImageView) view.findViewById(R.id.iv_binded_bank_card_delete);
		this.bankCardModify = (ImageView) view.findViewById(R.id.iv_binded_bank_card_modify);
		
		// The position is bounded by bankNames.length, and the same index is used in all three
		// arrays.
		ivBankLogo.setImageResource(bankLogos[position]);
		tvBankName.setText(bankNames[position]);
		tvBankCardNo.setText(bankCardNos[position]);
		
		this.bankCardDelete.setOnClickListener(listener);
		
		return view;
	}

}
