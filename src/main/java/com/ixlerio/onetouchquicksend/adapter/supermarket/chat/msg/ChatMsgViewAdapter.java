/*
 * Turns a list of chat messages into list rows, one row per entry, reading entries from the list
 * it was given each time a row is drawn.
 */
package com.ixlerio.onetouchquicksend.adapter.supermarket.chat.msg;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlerio.onetouchquicksend.R;
import com.ixlerio.onetouchquicksend.entity.ChatMsgEntity;

import java.util.List;

/**
 * Chat rows: the time, then the text in a bubble, on the right in green for a message the user
 * sent and on the left in grey for one received.
 */
public class ChatMsgViewAdapter extends BaseAdapter {
	private final Context context;
	private final List<ChatMsgEntity> chatMsgList;

	public ChatMsgViewAdapter(Context context, List<ChatMsgEntity> chatMsgList) {
		this.context = context;
		this.chatMsgList = chatMsgList;
	}

	@Override
	public int getCount() {
		return chatMsgList.size();
	}

	@Override
	public Object getItem(int position) {
		return chatMsgList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is only the position, so ids shift when messages are inserted before a row.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is; the date, text, colour and gravity are all set again
		// below, so nothing from the previous message shows through.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.chat_msg_item, parent, false);
		}
		ChatMsgEntity entity = chatMsgList.get(position);
		((TextView) convertView.findViewById(R.id.chat_date)).setText(entity.getDate());
		TextView text = (TextView) convertView.findViewById(R.id.chat_text);
		text.setText(entity.getText());
		text.setBackgroundColor(entity.getMsgType() ? 0xFF9CCC65 : 0xFFE0E0E0);
		((LinearLayout.LayoutParams) text.getLayoutParams()).gravity = entity.getMsgType() ? Gravity.RIGHT : Gravity.LEFT;
		return convertView;
	}
}
