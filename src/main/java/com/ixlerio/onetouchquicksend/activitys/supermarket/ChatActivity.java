/*
 * Runs a one-to-one text chat between the signed-in user and a business phone number, keeping a
 * local SQLite history alongside the chat SDK's own conversations. When the network is up,
 * onCreate creates the history tables once, registers and logs in the user with the SDK, registers
 * a receiver for incoming messages, loads stored history into the ListView and wires up the send
 * button. Sending and receiving both insert a row into the chatListItem table and then reload the
 * list from that table, so the database, not the in-memory list, decides what is shown. The user's
 * and the peer's phone numbers come from MyPreference. The sender of the last kept incoming
 * message is also saved there, and it picks which history later loads show.
 */
package com.ixlerio.onetouchquicksend.activitys.supermarket;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.ixlerio.onetouchquicksend.R;
import com.ixlerio.onetouchquicksend.adapter.supermarket.chat.msg.ChatMsgViewAdapter;
import com.ixlerio.onetouchquicksend.entity.ChatMsgEntity;
import com.ixlerio.onetouchquicksend.entity.MyPreference;
import com.ixlerio.onetouchquicksend.utils.window.WindowUtils;
import com.ixlerio.onetouchquicksend.utils.net.NetConnectUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChatActivity extends Activity {
	ListView listView;
	ChatMsgViewAdapter chatMsgViewAdapter;
	/**
	 * Backs the adapter and is replaced by a fresh list on each reload, so code that adds to it
	 * must use the field's current value rather than an earlier reference.
	 */
	List<ChatMsgEntity> chatMsgList;
	/**
	 * Set only by the receiver, to the SDK conversation of the last incoming message's sender.
	 */
	private EMConversation conversation;
	ScrollView pullToRefresh;
	EditText messageContent;
	/**
	 * The peer's phone number, read from the business phone preference. It stays empty when
	 * onCreate finds no network, and it is both the send target and the only sender whose messages
	 * the receiver keeps.
	 */
	private String toChatUserName = "";
	String userPhoneNumber;
	/**
	 * Written by the receiver with the sender of the last kept message.
	 */
	String userFrom;
	NewMessageBroadcastReceiver msgReceiver;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.chat);
		pullToRefresh=(ScrollView) findViewById(R.id.pull_to_refresh);
		
		// Without a network none of the setup below runs: no receiver is registered and the send
		// button gets no listener.
		if (!NetConnectUtils.checkNetConnection(getApplicationContext())) {//无网络来进行控制
			Toast.makeText(getApplicationContext(), "网络未能链接",
					Toast.LENGTH_SHORT).show();
			Toast.makeText(getApplicationContext(), "请打开网络",
					Toast.LENGTH_SHORT).show();
		} else {
			userPhoneNumber=MyPreference.getUserPhoneNumber();
			chatMsgList=new ArrayList<ChatMsgEntity>();
			listView=(ListView) findViewById(R.id.list_view);
			MyPreference.getInstance(ChatActivity.this);
			toChatUserName=MyPreference.getBusinessPhone();
			System.out.println("####toChatUserName");
			// initDB must run before intChatList, which queries the chatListItem table that initDB
			// creates.
			initDB();
			register();  //注册到环信服务器
			// chatPrepare registers msgReceiver, which onDestroy later unregisters.
			chatPrepare();
			askNetToChat();  //登录环信服务器
			// intChatList sets chatMsgList, chatMsgViewAdapter and listView, which the send
			// handler wired by initHuanXin relies on.
			intChatList();
			initHuanXin();
			
		}
	}
	private void initDB()
	{
		MyPreference mp = MyPreference.getInstance(this);
		String chatDbIsCreateMp=MyPreference.getChatDbIsCreate();
		// An empty flag means the tables were never made; after creating them the flag is set to
		// YES, so the tables are created only while that preference is empty.
		if(chatDbIsCreateMp.length()<=0)
		{
			System.out.println("###开始创建数据库");
			// Both tables live in the same chatList.db3 file in the app's private files directory,
			// so the second open below reaches the same file.
			SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(
					getFilesDir().toString() + "/chatList.db3", null);

			String sqlPeople = "create table chatPeople(id integer primary key autoincrement,"
					+ "userFrom varchar2,"
					+ "chatTime varchar2,"
					+ "isRead varchar2)";
			db.execSQL(sqlPeople); // 执行数据库建表操作
			db.close();
			
			
			SQLiteDatabase db1 = SQLiteDatabase.openOrCreateDatabase(
					getFilesDir().toString()+"/chatList.db3", null);
			// The columns are id, userFrom, chatTime, chatContent and chatType in that order; the
			// readers below use select * and take them by position 0 to 4.
			String sqlSq1 = "create table chatListItem(id integer primary key autoincrement,"
					+ "userFrom varchar2,"
					+ "chatTime varchar2,"
					+ "chatContent varchar2,"
					+ "chatType varchar2)";
			db1.execSQL(sqlSq1); // 执行数据库建表操作
			db1.close();
			
			mp.setChatDbIsCreate("YES");
		}
	}
	private void register(){
		// Runs on a new thread so the account-creation call to the server stays off the UI thread.
		new Thread(new Runnable() {
			public void run() {
				try {
					// 调用sdk注册方法
					String username = userPhoneNumber;
					// askNetToChat logs in with the same password string, so the account created
					// here is the one it logs into.
					String pwd = "CHAT_PASSWORD";
					EMChatManager.getInstance().createAccountOnServer(username, pwd);
					System.out.println("###注册成功");
					// 账号建好后再登录一次，onCreate里的登录可能早于注册
					askNetToChat();
				} catch (final EaseMobException e) {
					// Error handling is posted to the UI thread so the network-error toast can be
					// shown. The other codes are only logged, and none of them retries the login.
					runOnUiThread(new Runnable() {
						public void run() {
							int errorCode = e.getErrorCode();
							if (errorCode == -1001) {
								System.out.println("###网络链接错误");
								Toast.makeText(getApplicationContext(), "网络链接错误",Toast.LENGTH_SHORT).show();
							} else if (errorCode == -1015) {
								System.out.println("###用户已注册过了");
							} else if (errorCode == -1021) {
								System.out.println("###不允许注册");
							} else if (errorCode == -1025) {
								System.out
										.println("###用户名不合法");
							} else {
								System.out.println("###注册失败原因:"
										+ e.getMessage());
							}
						}
					});
				}
			}
		}).start();
	}
	
	/**
	 * 聊天准备：注册新消息广播接收者并通知sdk界面已初始化
	 * **/
	private void chatPrepare(){
		// 注册一个接收消息的BroadcastReceiver
		msgReceiver = new NewMessageBroadcastReceiver();
			IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance()
					.getNewMessageBroadcastAction());
			// Priority only matters for an ordered broadcast; onReceive calls abortBroadcast,
			// which keeps the message from receivers of lower priority.
			intentFilter.setPriority(3);
			registerReceiver(msgReceiver, intentFilter);
			EMChat.getInstance().setAppInited();
	}
	private void intChatList()
	{
		chatMsgList=new ArrayList<ChatMsgEntity>();
		SQLiteDatabase db1 = SQLiteDatabase.openOrCreateDatabase(getApplication().getFilesDir().toString()
				+ "/chatList.db3", null);// 连接数据库
		
		MyPreference.getInstance(this);
		// Empty until the first kept message arrives. Until then, history is filtered by
		// toChatUserName; afterwards it is filtered by the saved sender.
		String preferUserFrom=MyPreference.getPreferUserFrom();
		System.out.println("####preferUserFrom:"+preferUserFrom);
		if(preferUserFrom.length()<=0)
		{
			// Returns the peer's rows plus every row the user sent, because sent rows are stored
			// with the user's own phone number as userFrom.
			Cursor cursor = db1.rawQuery("select *from chatListItem where userFrom=? or userFrom=? ", new String[]{toChatUserName,MyPreference.getUserPhoneNumber()});// 从数据库中获得数据
			chatMsgList.clear(); // 清空列表
			while (cursor.moveToNext()) {// 读取数据库中的数据并显示
				System.out.println("###数据库中有数据");
				System.out.println("chaListItem输出0:" + cursor.getString(0));
				System.out.println("chaListItem输出1:" + cursor.getString(1));
				System.out.println("chaListItem输出2:" + cursor.getString(2));
				System.out.println("chaListItem输出3:" + cursor.getString(3));
				System.out.println("chaListItem输出4:" + cursor.getString(4));
				ChatMsgEntity chatMsgEntity=new ChatMsgEntity();
				chatMsgEntity.setName(cursor.getString(1));
				chatMsgEntity.setDate(cursor.getString(2));
				chatMsgEntity.setText(cursor.getString(3));
				// A chatType of "0" marks a received message, and any other stored value shows as
				// sent; for example, a row with chatType "1" gets msgType true.
				if(cursor.getString(4).equals("0"))
				{
					chatMsgEntity.setMsgType(false);
				}
				else
				{
					chatMsgEntity.setMsgType(true);
				}
				chatMsgList.add(chatMsgEntity);
			}
			cursor.close();
			db1.close();
			
			chatMsgViewAdapter=new ChatMsgViewAdapter(getApplicationContext(), chatMsgList);
			listView=(ListView) findViewById(R.id.list_view);
			listView.setDividerHeight(0);
			listView.setAdapter(chatMsgViewAdapter);
			
			WindowUtils.getWindowHeight(this.getWindowManager());
			// Scrolls the outer ScrollView down by the list's height to bring the latest rows into
			// view. Before the first layout getHeight returns 0, so the load from onCreate does
			// not scroll.
			pullToRefresh.setScrollY(listView.getHeight());
			System.out.println("###走这里了....");
		}
		else
		{
			// Same read as above, but filtered by the saved sender instead of the business phone.
			Cursor cursor = db1.rawQuery("select *from chatListItem where userFrom=? or userFrom=? ", new String[]{preferUserFrom,MyPreference.getUserPhoneNumber()});// 从数据库中获得数据
			chatMsgList.clear(); // 清空列表
			while (cursor.moveToNext()) {// 读取数据库中的数据并显示
				System.out.println("###数据库中有数据");
				System.out.println("chaListItem输出0:" + cursor.getString(0));
				System.out.println("chaListItem输出1:" + cursor.getString(1));
				System.out.println("chaListItem输出2:" + cursor.getString(2));
				System.out.println("chaListItem输出3:" + cursor.getString(3));
				System.out.println("chaListItem输出4:" + cursor.getString(4));
				ChatMsgEntity chatMsgEntity=new ChatMsgEntity();
				chatMsgEntity.setName(cursor.getString(1));
				chatMsgEntity.setDate(cursor.getString(2));
				chatMsgEntity.setText(cursor.getString(3));
				if(cursor.getString(4).equals("0"))
				{
					chatMsgEntity.setMsgType(false);
				}
				else
				{
					chatMsgEntity.setMsgType(true);
				}
				chatMsgList.add(chatMsgEntity);
			}
			cursor.close();
			db1.close();
			
			chatMsgViewAdapter=new ChatMsgViewAdapter(getApplicationContext(), chatMsgList);
			listView=(ListView) findViewById(R.id.list_view);
			listView.setDividerHeight(0);
			listView.setAdapter(chatMsgViewAdapter);
			
			WindowUtils.getWindowHeight(this.getWindowManager());
			pullToRefresh.setScrollY(listView.getHeight());
			
		}
		

	}
	private void initHuanXin()
	{
		pullToRefresh=(ScrollView) findViewById(R.id.pull_to_refresh);
		messageContent=(EditText) findViewById(R.id.message_text);
		final Button sendMessage=(Button) findViewById(R.id.send_message);
		sendMessage.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) {
				// Only zero-length text is rejected; a text of spaces, such as "  " with length 2,
				// is stored and sent.
				if(messageContent.getText().toString().length()==0)
				{
					Toast.makeText(getApplicationContext(), "不能发送空内容", Toast.LENGTH_SHORT).show();
				}
				else
				{
					/**存储发送的内容到数据库**/
					SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(
							getFilesDir().toString()+"/chatList.db3", null);
					 
					 String sqlItem = "insert into chatListItem(userFrom,chatTime,chatContent,chatType) values(?,?,?,?) ";
					 // Hours, minutes and seconds are joined with hyphens, not colons, matching
					 // the format the receiver stores.
					 SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
					 Date curDate=new Date(System.currentTimeMillis());//获取当前时间 
					 String dbTime=sdf.format(curDate);
					 MyPreference.getInstance(ChatActivity.this);
					 String userFrom=MyPreference.getUserPhoneNumber();
					 String messageContentReceive=messageContent.getText().toString();
					 // The sent row stores the user's phone number as userFrom and true as
					 // chatType, which intChatList reads as a sent message because it is not "0".
					 db.execSQL(sqlItem, new Object[] { userFrom,dbTime,messageContentReceive,true });

					 
					 db.close();
					 
					ChatMsgEntity entity=new ChatMsgEntity();
					entity.setMsgType(true);
					SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH-mm-ss");   
					Date curDate1=   new   Date(System.currentTimeMillis());//获取当前时间   
					String str  =   formatter.format(curDate1);   
					entity.setDate(str);
					entity.setText(messageContent.getText().toString());
					// Captured before the field is cleared below, because the SDK message is built
					// after setText("").
					String messageContentWillSendTo=messageContent.getText().toString();
					
					
					chatMsgList.add(entity);
					// A new adapter is set on each send, and it wraps the same chatMsgList.
					chatMsgViewAdapter=new ChatMsgViewAdapter(ChatActivity.this, chatMsgList);
					listView.setAdapter(chatMsgViewAdapter);
					chatMsgViewAdapter.notifyDataSetChanged();
					messageContent.setHint("再写两句..");
					int listViewHeight=listView.getHeight();
					pullToRefresh.setScrollY(listViewHeight);  //可以通过像素定义
					messageContent.setText("");
					
					// The conversation lookup and the receipt both use toChatUserName.
					EMConversation conversation = EMChatManager.getInstance().getConversation(toChatUserName);
					EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
					TextMessageBody txtBody = new TextMessageBody(messageContentWillSendTo);
					System.out.println("###发送到文本为:"+messageContentWillSendTo);
					// 设置消息body
					message.addBody(txtBody);
					// 设置要发给谁,用户username或者群聊groupid
					message.setReceipt(toChatUserName);
					// 把消息加入到此会话对象中
					conversation.addMessage(message);
					// 发送消息
					EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
						
						@Override
						public void onSuccess() {
							System.out.println("###发送成功");
							// The toast is posted through runOnUiThread because the callback is
							// not assumed to run on the UI thread.
							runOnUiThread(new Runnable() {
								public void run() {
									Toast toast = Toast.makeText(ChatActivity.this, "发送信息成功", Toast.LENGTH_SHORT);
									toast.show();
								}
							});
						}
						
						@Override
						public void onProgress(int arg0, String arg1) {
							
							System.out.println("###发送消息失败");
						}
						
						@Override
						public void onError(int arg0, String arg1) {
							
							runOnUiThread(new Runnable() {
								public void run() {
									Toast toast = Toast.makeText(ChatActivity.this, "发送失败", Toast.LENGTH_SHORT);
									toast.show();
									System.out.println("###发送消息失败");
								}
							});
							
						}
					});
					// Reloading from the database replaces the list built above, so the entity
					// added above is shown only until this query runs. The row inserted above
					// keeps it on screen.
					intChatList();
				}
			}
		});
	}
	/**
	 * 网络登录
	 */
	protected void askNetToChat() {
		MyPreference.getInstance(this);
		String currentUsername=MyPreference.getUserPhoneNumber();
		// Logs in with the user's phone number and the same password that register uses. Login
		// errors are not reported.
		EMChatManager.getInstance().login(currentUsername, "CHAT_PASSWORD", new EMCallBack() {
			
			@Override
			public void onSuccess() {
				// 登录成功后加载所有本地会话
				EMChatManager.getInstance().loadAllConversations();
				System.out.println("###登录成功");
				
			}
			
			@Override
			public void onProgress(int arg0, String arg1) {

				
			}
			
			@Override
			public void onError(int arg0, String arg1) {
			}
		});
	}


	/**
	 * 新消息广播接收者
	 */
	private class NewMessageBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Aborting first stops lower-priority receivers from getting this broadcast, even when
			// the message is then ignored below.
			abortBroadcast();
			// 消息id
			String msgId = intent.getStringExtra("msgid");
			// 通过id获取message对象
			EMMessage message = msgId == null ? null : EMChatManager.getInstance().getMessage(msgId);
			// Only text messages get past this check, so the casts to TextMessageBody further down
			// cannot fail.
			if (message == null || !(message.getBody() instanceof TextMessageBody)) {
				return;
			}
			// 发消息的人的username(userid)
			String username = message.getFrom();
			if (username == null) {
				return;
			}
			// The conversation is keyed by the sender even for a group message, while username is
			// switched to the group id just after.
			conversation = EMChatManager.getInstance().getConversation(username);
			
			// 群聊情况，用消息的接收方(群id)作为username
			 if (message.getChatType() == EMMessage.ChatType.GroupChat)
			   username = message.getTo();
		   
			// Only messages whose username equals toChatUserName are stored and shown; all others
			// return without effect after the abort above.
			if (username.equals(toChatUserName)) {
				// 将此条消息加入会话
				conversation.addMessage(message);
				
				/********************************存储文案到数据库功能开始***********************************/
				 SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(
							getFilesDir().toString()+"/chatList.db3", null);
				 
				 String sqlItem = "insert into chatListItem(userFrom,chatTime,chatContent,chatType) values(?,?,?,?) ";
				 SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
				 Date curDate=new Date(System.currentTimeMillis());//获取当前时间 
				 String dbTime=sdf.format(curDate);
				 userFrom=username;
				 MyPreference myPreference=MyPreference.getInstance(ChatActivity.this);
				 System.out.println("###将要存储myPreference1的userFrom:"+userFrom);
				 // Only the business phone gets here, so the saved sender is the shop. Every later
				 // intChatList call filters history by it, including the reload at the end of
				 // onReceive and the one after each send.
				 myPreference.setPreferUserFrom(userFrom);
				 String userFromStored=MyPreference.getPreferUserFrom();
				 System.out.println("###存进去了吗:userFromStored"+userFromStored);
				 
				 String messageContentReceive=((TextMessageBody) message.getBody()).getMessage();
				 // A received row stores the sender as userFrom and false as chatType.
				 db.execSQL(sqlItem, new Object[] {userFrom,dbTime,messageContentReceive,false});
				 
				 db.close();
				 /********************************存储文案到数据库功能结束***********************************/
				 
				 /********************************显示文案在ListView功能开始***********************************/
				 SQLiteDatabase db1 = SQLiteDatabase.openOrCreateDatabase(getApplication().getFilesDir().toString()
							+ "/chatList.db3", null);// 连接数据库
					MyPreference.getInstance(ChatActivity.this);
					// Reads the sender's rows plus the user's own sent rows, the same filter that
					// intChatList then applies through the saved preference.
					Cursor cursor = db1.rawQuery("select *from chatListItem where userFrom=? or userFrom=? ", new String[]{userFrom,MyPreference.getUserPhoneNumber()});// 从数据库中获得数据
					chatMsgList = new ArrayList<ChatMsgEntity>(); // 新建List集合
					chatMsgList.clear(); // 清空列表
					while (cursor.moveToNext()) {// 读取数据库中的数据并显示
						System.out.println("chaListItem输出0:" + cursor.getString(0));
						System.out.println("chaListItem输出1:" + cursor.getString(1));
						System.out.println("chaListItem输出2:" + cursor.getString(2));
						System.out.println("chaListItem输出3:" + cursor.getString(3));
						System.out.println("chaListItem输出4:" + cursor.getString(4));

						ChatMsgEntity chatMsgEntity=new ChatMsgEntity();
						chatMsgEntity.setName(cursor.getString(1));
						chatMsgEntity.setDate(cursor.getString(2));
						chatMsgEntity.setText(cursor.getString(3));

						// Unlike intChatList, this parses chatType with Boolean.parseBoolean,
						// which gives true only for the text "true", in any case.
						chatMsgEntity.setMsgType(Boolean.parseBoolean(cursor.getString(4)));
						chatMsgList.add(chatMsgEntity); // 把每一行存入List集合
					}
					cursor.close();
					db1.close();
					
					chatMsgViewAdapter=new ChatMsgViewAdapter(getApplicationContext(), chatMsgList);
					listView=(ListView) findViewById(R.id.list_view);
					// 去掉分隔符
					listView.setDividerHeight(0);
					listView.setAdapter(chatMsgViewAdapter);
				 /********************************显示文案在ListView功能结束***********************************/
					
				Toast.makeText(
						ChatActivity.this,
						username + "给你发来了" + "msgId为:" + msgId + "的消息",
						Toast.LENGTH_SHORT).show();
				Toast.makeText(
						ChatActivity.this,
						"消息内容:"
								+ ((TextMessageBody) message.getBody())
										.getMessage(), Toast.LENGTH_SHORT)
						.show();
				System.out.println("###接收消息内容为username:" + username + "  msgId:" + msgId);
				System.out.println("###接收消息内容为message:"
						+ ((TextMessageBody) message.getBody()).getMessage());
				
				// Logs the text of every text message in the sender's conversation, including the
				// one just added.
				for (int i = 0; i < conversation.getAllMessages().size(); i++) {
					if (conversation.getAllMessages().get(i).getBody() instanceof TextMessageBody)
					System.out
							.println("###接收消息内容为message1:"
									+ ((TextMessageBody) conversation
											.getAllMessages().get(i).getBody())
											.getMessage());

				}

				// The filter is read again from the preference saved above, so the list built
				// above is replaced by this query's result.
				intChatList();
				return;
			}
		}
	}

	@Override
	protected void onDestroy() {
		// 无网络时未注册广播
		if (msgReceiver != null) {
			// Unregistered only when chatPrepare ran, since unregisterReceiver throws for a
			// receiver that was never registered.
			unregisterReceiver(msgReceiver);
		}
		super.onDestroy();
	}
}
