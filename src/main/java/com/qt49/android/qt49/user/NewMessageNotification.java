/*
 * Shows the new-message notification settings as four slide switches. On creation, the accept,
 * not-notice and vibration switches are set on. The sound switch is left in whatever state it
 * starts with, and the top return control is set up.
 */
package com.qt49.android.qt49.user;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.qt49.android.qt49.BaseActivity;
import com.qt49.android.qt49.R;
import com.qt49.android.qt49.view.SlideSwitch;

/**
 * 新消息提醒
 * 
 */
public class NewMessageNotification extends BaseActivity implements
		OnClickListener {

	private SlideSwitch acceptNewMessageNotification;

	private SlideSwitch notNotice;

	private SlideSwitch sound;

	private SlideSwitch vibration;

	private ImageView mBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_message_notification_layout);
		initilization();
	}

	private void initilization() {
		acceptNewMessageNotification = (SlideSwitch) findViewById(R.id.ss_accept_new_message_notification);
		notNotice = (SlideSwitch) findViewById(R.id.ss_not_notice);
		sound = (SlideSwitch) findViewById(R.id.ss_sound);
		vibration = (SlideSwitch) findViewById(R.id.ss_vibration);
		// These statuses are only set here; nothing in this class reads them back or saves them.
		acceptNewMessageNotification.setStatus(true);
		notNotice.setStatus(true);
		vibration.setStatus(true);
		// Sets up the shared top return control from BaseActivity for this screen.
		initTopReturn(this,null);
	}

	@Override
	public void onClick(View v) {

	}
}
