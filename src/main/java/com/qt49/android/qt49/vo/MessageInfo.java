/*
 * A serializable pair of a message's text and its send time, both kept as strings.
 */
package com.qt49.android.qt49.vo;

import java.io.Serializable;

/**
 * 消息
 */
public class MessageInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**消息内容**/
	private String contents;
	/**发送时间**/
	private String send_date;

	public String getContents() {
		return contents;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}

	public String getSend_date() {
		return send_date;
	}

	public void setSend_date(String send_date) {
		this.send_date = send_date;
	}
}
