/*
 * Shows a one-to-one text chat with the business phone number stored in preferences. It uses the
 * Easemob SDK to register, log in, send and receive, and keeps a local SQLite file, chatList.db3,
 * that the list is always read back from. With network, onCreate creates the tables once, starts
 * account registration, registers the new-message receiver, logs in and builds the list; a
 * successful login rebuilds it again after conversations load. Each rebuild in intChatList deletes
 * the peer's and the user's rows, copies the SDK conversation's text messages back in, and reads
 * them into a new chatMsgList and adapter. Sending and receiving each insert a row and then call
 * intChatList, so that row is replaced by the conversation copy. The preference preferUserFrom,
 * written only by the receiver, picks which peer a rebuild uses.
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
import android.view.View.OnClickListener;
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
import com.easemob.chat.EMMessage.ChatType;
import com.easemob.chat.EMMessage.Direct;
import com.easemob.chat.EMMessage.Type;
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

public class ChatActivity2 extends Activity {
	ListView listView;
	ChatMsgViewAdapter chatMsgViewAdapter;			
	/**
	 * Rows behind the list view. Each rebuild assigns a new list, so the adapter is recreated with
	 * it every time instead of being notified.
	 */
	List<ChatMsgEntity> chatMsgList;
	NewMessageBroadcastReceiver msgReceiver;
	EditText messageContent;
	String userPhoneNumber;
	ScrollView pullToRefresh;
	/**
	 * Peer account id, the business phone from preferences. It stays empty when onCreate finds no
	 * network. Outgoing messages always go to it, and incoming ones are kept only when their
	 * sender equals it.
	 */
	private String toChatUserName="";
	/**
	 * SDK conversation last fetched by intChatList or the receiver; the send handler looks up its
	 * own local one.
	 */
	private EMConversation conversation;
	/**
	 * Sender of the last accepted incoming message, written only by the receiver.
	 */
	String userFrom;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); //去标题栏
		setContentView(R.layout.chat);
		
		pullToRefresh=(ScrollView)findViewById(R.id.pull_to_refresh);
		
		//判断联网情况
		if (NetConnectUtils.checkNetConnection(getApplicationContext())==false) {
			Toast.makeText(getApplicationContext(), "网络未能链接", Toast.LENGTH_SHORT).show();
			Toast.makeText(getApplicationContext(), "请打开网络", Toast.LENGTH_SHORT).show();
		}else {
			// Without network none of the setup below runs, so the list, adapter, receiver and
			// send button are left unset.
			userPhoneNumber=MyPreference.getUserPhoneNumber();
			
			chatMsgList=new ArrayList<ChatMsgEntity>();
			listView=(ListView)findViewById(R.id.list_view);
			
			MyPreference myPreference = MyPreference.getInstance(ChatActivity2.this);
			toChatUserName=myPreference.getBusinessPhone();
			System.out.println("####toChatUserName");
			
			// Order matters: the tables must exist before intChatList queries chatListItem, and
			// toChatUserName must be read before the rebuild and the send handler use it. register
			// and login finish asynchronously, so this first intChatList can run before the
			// conversation is loaded; login success rebuilds the list again.
			initDB();
			register();
			chatPrepare();
			askNetToChat();
			intChatList();		//初始化ListView方法  将聊天内容都写进ListView里
			initHuanXin();
		}
	}
	
	
	
	/**
	 * Creates both tables once. It relies on the preference flag, not on the file, where an empty
	 * string means not yet created. The flag is set only after both CREATE statements run, so if
	 * either throws, the flag stays empty and the next start tries again.
	 */
	private void initDB() {
		MyPreference myPreference = MyPreference.getInstance(ChatActivity2.this);
		String isCreate=myPreference.getChatDbIsCreate();
		if(isCreate.length() <= 0 ){
			System.out.println("###开始创建数据库");
			SQLiteDatabase db2;
			String filePath = getFilesDir().toString();	  //创建的数据库名
			filePath+="/chatList.db3";
			db2 = SQLiteDatabase.openOrCreateDatabase(filePath, null);
			String createTableCardInfo = "create table chatPeople(id integer primary key autoincrement,userFrom varchar2,chatTime varchar2,"
					+ "isRead varchar2"
					+ ")";
			
			db2.execSQL(createTableCardInfo);		//创建表 chatPeople
			db2.close();
			
			SQLiteDatabase db3;
			String filePath2 = getFilesDir().toString();	  //创建的数据库名
			filePath2+="/chatList.db3";
			db3 = SQLiteDatabase.openOrCreateDatabase(filePath2, null);
			// Readers use columns by index: 0 id, 1 userFrom, 2 chatTime, 3 chatContent, 4
			// chatType. Adding or reordering columns here shifts every getString(n) below.
			String createTableCardInfoItem = "create table chatListItem(id integer primary key autoincrement,userFrom varchar2,chatTime varchar2,"
					+ "chatContent varchar2,chatType varchar2"
					+ ")";
			db3.execSQL(createTableCardInfoItem);		//创建表 chatListItem
			db3.close();
			
			myPreference.setChatDbIsCreate("YES");
		}
	}
	
	private void register() {
		// The account server call runs on a worker thread. userPhoneNumber is assigned in onCreate
		// before this starts, so the thread sees it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String username = userPhoneNumber;
					String pwd = "PASSWORD_PLACEHOLDER";
					EMChatManager.getInstance().createAccountOnServer(username, pwd);
					System.out.println("###注册成功");
				} catch (final EaseMobException e) {
					// Handling moves to the UI thread because the Toast needs it. Only the first
					// listed code shows a toast; the others, and any unlisted code, are only
					// printed, and the chat setup continues either way.
					runOnUiThread(new Runnable() {	//实时更新UI
						public void run() {
							int errorCode = e.getErrorCode();
							if (errorCode == -1001) {
								System.out.println("###网络链接错误");
								Toast.makeText(getApplicationContext(), "网络链接错误", Toast.LENGTH_SHORT).show();
							} else if (errorCode == -1015) {
								System.out.println("###用户已注册过了");
							} else if (errorCode == -1021) {
								System.out.println("###不允许注册");
							} else if (errorCode == -1025) {
								System.out.println("###用户名不合法");
							} else {
								System.out.println("###注册失败原因:"+e.getMessage());
							}
						}
					});
				}
			}
		}).start();
	}
	
	private void chatPrepare() {	//动态注册  消息的监听器
		msgReceiver = new NewMessageBroadcastReceiver();		//定义广播  听到消息就变化
		IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance()
				.getNewMessageBroadcastAction());
		// Priority matters because onReceive aborts this ordered broadcast, so lower-priority
		// receivers of the same action never get the messages handled here.
		intentFilter.setPriority(3);  // 优先级
		registerReceiver(msgReceiver, intentFilter);		//广播注册
		
		EMChat.getInstance().setAppInited();	//初始化环信
	}
	
	/**
	 * Rebuilds the list from the SDK conversation through the table. Both branches run the same
	 * steps and differ only in the peer id: preferUserFrom when it is set, otherwise
	 * toChatUserName.
	 */
	private void intChatList() {		//加载聊天  跟环信的接口
		chatMsgList=new ArrayList<ChatMsgEntity>();
		
		SQLiteDatabase db4;
		String filePath4 = getApplication().getFilesDir().toString();
		filePath4+="/chatList.db3";
		// db4 stays open while db9 and db10 delete and insert on their own handles. It is queried
		// only afterwards, so its SELECT sees their committed rows.
		db4 = SQLiteDatabase.openOrCreateDatabase(filePath4, null);
		
		MyPreference myPreference = MyPreference.getInstance(ChatActivity2.this);
		String preferUserFrom=myPreference.getPreferUserFrom();
		
		System.out.println("####preferUserFrom:"+preferUserFrom);
		// An empty preference means no message from the peer has been received yet, so the
		// business phone from onCreate is used.
		if(preferUserFrom.length() <= 0){
			System.out.println("####走了还没接收数据的这一个");
			System.out.println("####打印一下@@上toChatUserName这个应该是对方:"+toChatUserName);
			
			SQLiteDatabase db9;
			String filePath9 = getFilesDir().toString();
			filePath9+="/chatList.db3";
			db9 = SQLiteDatabase.openOrCreateDatabase(filePath9, null);
			String delteOldCard="delete from chatListItem where userFrom=? or userFrom=? ";
			myPreference = MyPreference.getInstance(ChatActivity2.this);
			// Clears both sides of this chat before re-copying. For example, with peer A and user
			// U, every row with userFrom A or U is removed, including rows just inserted by send
			// or receive.
			db9.execSQL(delteOldCard, new String[]{toChatUserName,myPreference.getUserPhoneNumber()});
			db9.close();
			System.out.println("###删除成功");
			
			conversation = EMChatManager.getInstance().getConversation(toChatUserName);
			SQLiteDatabase db10;
			String filePath10 = getFilesDir().toString();
			filePath10+="/chatList.db3";
			db10 = SQLiteDatabase.openOrCreateDatabase(filePath10, null);
			
			// Only messages with a TextMessageBody are copied. chatTime is the message's own time.
			for(int i=0;i<conversation.getAllMessages().size();i++){
				if (!(conversation.getAllMessages().get(i).getBody() instanceof TextMessageBody)) continue;
				String insertSqlItem = "insert into chatListItem(userFrom,chatTime,chatContent,chatType) values(?,?,?,?) ";
				System.out.println("###接收消息内容为还没有接收到数据message1:"+(((TextMessageBody)conversation.getAllMessages().get(i).getBody()).getMessage()));
				String messageContentString=(((TextMessageBody)conversation.getAllMessages().get(i).getBody()).getMessage());
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");        	
				Date curDate = new Date(conversation.getAllMessages().get(i).getMsgTime());
				String time = df.format(curDate);
				
				// The direction picks the owner. A received message from A is stored as userFrom A
				// with chatType false; anything else, such as a message the user sent, is stored
				// as userFrom U with chatType true.
				if(conversation.getAllMessages().get(i).direct==Direct.RECEIVE){
					db10.execSQL(insertSqlItem, new Object[]{toChatUserName,time,messageContentString,false});
					System.out.println("####还没接收数据时取出会话类型为false");
						
				}else {
					myPreference = MyPreference.getInstance(ChatActivity2.this);
					db10.execSQL(insertSqlItem, new Object[]{myPreference.getUserPhoneNumber(),time,messageContentString,true});
					System.out.println("####还没接收数据时取出会话类型为true");
				}
			}
			db10.close();
			
			// One row per copied text message; booleans bound above come back as the text "1" or
			// "0".
			Cursor cursor4 = db4.rawQuery("select *from chatListItem where userFrom=? or userFrom=? ", new String[]{toChatUserName,myPreference.getUserPhoneNumber()});
			chatMsgList.clear();
			while (cursor4.moveToNext()) {		//遍历出表里的所有值  将表里的值全部装进ListView的Item里面
				System.out.println("###数据库中有数据");
				System.out.println("chaListItem输出0:"+cursor4.getString(0));
				System.out.println("chaListItem输出1:"+cursor4.getString(1));
				System.out.println("chaListItem输出2:"+cursor4.getString(2));
				System.out.println("chaListItem输出3:"+cursor4.getString(3));
				System.out.println("chaListItem输出4:"+cursor4.getString(4));
				ChatMsgEntity chatMsgEntity4=new ChatMsgEntity();
				chatMsgEntity4.setName(cursor4.getString(1));
				chatMsgEntity4.setDate(cursor4.getString(2));
				chatMsgEntity4.setText(cursor4.getString(3));
				// "0" becomes a received entry, and any other value becomes a sent entry.
				if (cursor4.getString(4).equals("0")) {
					chatMsgEntity4.setMsgType(false);
				}else {
					chatMsgEntity4.setMsgType(true);
				}
				
				chatMsgList.add(chatMsgEntity4);
			}
			cursor4.close();
			db4.close();
			
			
			// A new adapter is created over the newly assigned list, because the old adapter still
			// points at the previous list.
			chatMsgViewAdapter = new ChatMsgViewAdapter(getApplicationContext(), chatMsgList);
			listView=(ListView)findViewById(R.id.list_view);
			listView.setDividerHeight(0);
			listView.setAdapter(chatMsgViewAdapter);
			WindowUtils.getWindowHeight(getWindowManager());
			// Scrolls the outer ScrollView down by the list's current height to bring the latest
			// rows into view.
			pullToRefresh.setScrollY(listView.getHeight());
			System.out.println("###走这里了....");
		}else {		
			System.out.println("####打印一下@@@下preferUserFrom这个应该是对方:"+preferUserFrom);
			conversation = EMChatManager.getInstance().getConversation(preferUserFrom);
			
			//删除之前的数据
			SQLiteDatabase db9;
			String filePath9 = getFilesDir().toString();
			filePath9+="/chatList.db3";
			db9 = SQLiteDatabase.openOrCreateDatabase(filePath9, null);
			String delteOldCard="delete from chatListItem where userFrom=? or userFrom=? ";
			myPreference = MyPreference.getInstance(ChatActivity2.this);
			db9.execSQL(delteOldCard, new String[]{preferUserFrom,myPreference.getUserPhoneNumber()});
			db9.close();
			System.out.println("###删除成功");
			
			//将会话消息转存到数据库中
			SQLiteDatabase db10;
			String filePath10 = getFilesDir().toString();
			filePath10+="/chatList.db3";
			db10 = SQLiteDatabase.openOrCreateDatabase(filePath10, null);
			
			for(int i=0;i<conversation.getAllMessages().size();i++){
				if (!(conversation.getAllMessages().get(i).getBody() instanceof TextMessageBody)) continue;
				String insertSqlItem = "insert into chatListItem(userFrom,chatTime,chatContent,chatType) values(?,?,?,?) ";
				System.out.println("###接收消息内容为message1:"+(((TextMessageBody)conversation.getAllMessages().get(i).getBody()).getMessage()));
				String messageContentString=(((TextMessageBody)conversation.getAllMessages().get(i).getBody()).getMessage());
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");        	
				Date curDate = new Date(conversation.getAllMessages().get(i).getMsgTime());
				String time = df.format(curDate);
				
				if(conversation.getAllMessages().get(i).direct==Direct.RECEIVE){
					db10.execSQL(insertSqlItem, new Object[]{preferUserFrom,time,messageContentString,false});
					System.out.println("####还没接收数据时取出会话下  类型为false");
						
				}else {
					myPreference = MyPreference.getInstance(ChatActivity2.this);
					db10.execSQL(insertSqlItem, new Object[]{myPreference.getUserPhoneNumber(),time,messageContentString,true});
					System.out.println("####还没接收数据时取出会话下  类型为true");
				}
			}
			db10.close();
			
			Cursor cursor4 = db4.rawQuery("select *from chatListItem where userFrom=? or userFrom=? ", new String[]{preferUserFrom,myPreference.getUserPhoneNumber()});
			chatMsgList.clear();
			while (cursor4.moveToNext()) {		//遍历出表里的所有值  将表里的值全部装进ListView的Item里面
				System.out.println("###数据库中有数据");
				System.out.println("chaListItem输出0:"+cursor4.getString(0));
				System.out.println("chaListItem输出1:"+cursor4.getString(1));
				System.out.println("chaListItem输出2:"+cursor4.getString(2));
				System.out.println("chaListItem输出3:"+cursor4.getString(3));
				System.out.println("chaListItem输出4:"+cursor4.getString(4));
				
				ChatMsgEntity chatMsgEntity4=new ChatMsgEntity();
				chatMsgEntity4.setName(cursor4.getString(1));
				chatMsgEntity4.setDate(cursor4.getString(2));
				chatMsgEntity4.setText(cursor4.getString(3));
				if (cursor4.getString(4).equals("0")) {
					chatMsgEntity4.setMsgType(false);
				}else {
					chatMsgEntity4.setMsgType(true);
				}
				
				chatMsgList.add(chatMsgEntity4);
			}
			cursor4.close();
			db4.close();
			
			
			chatMsgViewAdapter = new ChatMsgViewAdapter(getApplicationContext(), chatMsgList);
			listView=(ListView)findViewById(R.id.list_view);
			listView.setDividerHeight(0);
			listView.setAdapter(chatMsgViewAdapter);
			WindowUtils.getWindowHeight(getWindowManager());
			pullToRefresh.setScrollY(listView.getHeight());
			
		}
		
	}
	
	/**
	 * Wires the send button; it must run after intChatList so that listView, chatMsgList and
	 * pullToRefresh are set before a click uses them.
	 */
	private void initHuanXin() {

		
		pullToRefresh=(ScrollView)findViewById(R.id.pull_to_refresh);
		
		
		//初始化发送按钮 EditText
		messageContent=(EditText)findViewById(R.id.message_text);
		Button sendMessage=(Button)findViewById(R.id.send_message);
		sendMessage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Only a zero-length text is refused; whitespace-only text is sent.
				if (messageContent.getText().toString().length()==0) {
					Toast.makeText(getApplicationContext(), "不能发送空内容", Toast.LENGTH_SHORT).show();
				}else {
					
					SQLiteDatabase db;	//处理用户名和聊天内容的数据库
					String filePath = getFilesDir().toString();  //Android指数据的存储目录
					filePath+="/chatList.db3";
					db = SQLiteDatabase.openOrCreateDatabase(filePath, null);
					String insertSqlItem = "insert into chatListItem(userFrom,chatTime,chatContent,chatType) values(?,?,?,?) ";
					// Rows written here use dashes in the time, unlike the colon format used by
					// the rebuild copy that replaces them.
					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");        	
					Date curDate = new Date(System.currentTimeMillis());			
					String time = df.format(curDate);
					MyPreference myPreference2 = MyPreference.getInstance(ChatActivity2.this);
					String userFrom=myPreference2.getUserPhoneNumber();
					String messageContentReceive=messageContent.getText().toString();
					// Stored as a sent row: the user's phone as userFrom and chatType true, read
					// back as "1".
					db.execSQL(insertSqlItem, new Object[]{userFrom,time,messageContentReceive,true});
					db.close();
					
					ChatMsgEntity chatMsgEntity=new ChatMsgEntity();		//将输入的数据传入ListView的Item里面去  带时间和聊天内容
					chatMsgEntity.setMsgType(true);
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");  
					Date date = new Date();
					chatMsgEntity.setDate(dateFormat.format(date));		
					chatMsgEntity.setText(messageContent.getText().toString());
					
					// The text is captured before the field is cleared below; after setText("")
					// the field returns an empty string.
					String messageContentWillSendTo=messageContent.getText().toString();
					
					chatMsgList.add(chatMsgEntity);
					// The entry is added locally for immediate display, but intChatList at the end
					// rebuilds the whole list from the conversation anyway.
					chatMsgViewAdapter = new ChatMsgViewAdapter(ChatActivity2.this, chatMsgList);
					listView.setAdapter(chatMsgViewAdapter);
					chatMsgViewAdapter.notifyDataSetChanged();
					
					messageContent.setHint("再写两句..");
					int listViewHeight=listView.getHeight();
					pullToRefresh.setScrollY(listViewHeight);
					
					//发送信息
					messageContent.setText("");
					// A local conversation for toChatUserName, not the field, so a send always
					// targets the business phone even when preferUserFrom is set.
					EMConversation conversation = EMChatManager.getInstance().getConversation(toChatUserName);
					EMMessage message = EMMessage.createSendMessage(Type.TXT);
					TextMessageBody txtBody = new TextMessageBody(messageContentWillSendTo);
					System.out.println("###发送到文本为:"+messageContentWillSendTo);
					// 设置消息body
					message.addBody(txtBody);
					// 设置接收人
					message.setReceipt(toChatUserName);
					// 把messgage加到conversation中
					conversation.addMessage(message);
					// The callbacks run off the UI thread, which is why the toasts are posted with
					// runOnUiThread.
					EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
						
						@Override
						public void onSuccess() {
							System.out.println("###发送成功");
							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(ChatActivity2.this, "发送信息成功", Toast.LENGTH_SHORT)
											.show();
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
									Toast.makeText(ChatActivity2.this, "发送失败", Toast.LENGTH_SHORT).show();
									System.out.println("###发送消息失败");
								}
							});
							
						}
					});
					
					// Runs right away, without waiting for the send result, so the list shows the
					// conversation as it stands at the click.
					intChatList();
					
				}
			}
		});
	}
	/**
	 * Logs in with the user's phone. On success, conversations are loaded before the UI-thread
	 * rebuild so that intChatList can read their messages. Progress and errors are ignored, so a
	 * failed login leaves the list as first built.
	 */
	protected void askNetToChat() {		//跟环信联网  异步加载  登录
		MyPreference myPreference = MyPreference.getInstance(ChatActivity2.this);
		String currentUsername =myPreference.getUserPhoneNumber();		//将自己的登录用户名传过去
		EMChatManager.getInstance().login(currentUsername, "PASSWORD_PLACEHOLDER", new EMCallBack() {//回调
			@Override
			public void onSuccess() {
				EMChatManager.getInstance().loadAllConversations(); //调用sdk加载方法
				System.out.println("###登录成功");
				// 会话加载完后重建列表，登录晚于onCreate里的intChatList
				runOnUiThread(new Runnable() {
					public void run() {
						intChatList();
					}
				});
				
			}

			@Override
			public void onProgress(int progress, String status) {
				
			}

			@Override
			public void onError(int code, String message) {
				
			}
		});
	}
	
	
	
	/**
	 * Handles the SDK's ordered new-message broadcast. A text message from the business phone is
	 * stored locally, its sender remembered as the peer for later rebuilds, and the list refreshed.
	 */
	private class NewMessageBroadcastReceiver extends BroadcastReceiver {	//得到广播接收者
		
		/**
		 * The broadcast is aborted before any check, so even messages ignored below never reach
		 * lower-priority receivers.
		 */
		public void onReceive(Context context, Intent intent) {
			abortBroadcast();  		// 主动终止广播
			String msgId = intent.getStringExtra("msgid");		// 消息id,做为接收到的消息进行精准匹配
			String username = intent.getStringExtra("from");	// 发消息的人的username(userid)
			
			EMMessage message = EMChatManager.getInstance().getMessage(msgId);			// 收到这个广播的时候，message已经在db和内存里了，可以通过id获取mesage对象
			// The SDK message is looked up by id; a missing message or a non-text body ends
			// handling here.
			if (message == null || !(message.getBody() instanceof TextMessageBody)) return;	// 只处理文本消息
			conversation = EMChatManager.getInstance().getConversation(username);		//conversation和SQLlist同时添加
			
			if (message.getChatType() == ChatType.GroupChat) {		//广播来时显示的是群聊按照群聊方法走
				// For group messages the target group id is used in place of the sender, so it
				// does not match the business phone and the message is dropped below.
				username = message.getTo();
			}
			
			
			// Only the business phone passes. For example, a message from another user or for a
			// group is dropped without storing or showing anything.
			if (!username.equals(toChatUserName)) {		//不相等直接返回
				return;
			} else {
				
					conversation.addMessage(message);
					//此处添加数据库的命令进行存入数据库中
					
					SQLiteDatabase db;
					String filePath = getFilesDir().toString();  	//Android指数据的存储目录
					filePath+="/chatList.db3";
					db = SQLiteDatabase.openOrCreateDatabase(filePath, null);
					String insertSqlItem = "insert into chatListItem(userFrom,chatTime,chatContent,chatType) values(?,?,?,?) ";
					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");        	
					Date curDate = new Date(System.currentTimeMillis());			
					String time = df.format(curDate);
					

					// The field keeps the sender for the insert and query below.
					userFrom=username;
					MyPreference myPreference = MyPreference.getInstance(ChatActivity2.this);
					System.out.println("###将要存储myPreference1的userFrom:"+userFrom);
					// Saving the sender here makes every later intChatList, including the one on
					// send, show this peer's history; only the business phone gets here.
					myPreference.setPreferUserFrom(userFrom);
					String userFromStored = myPreference.getPreferUserFrom();
					System.out.println("###存进去了吗:userFromStored"+userFromStored);
					
					String messageContentReceive=((TextMessageBody)message.getBody()).getMessage();
					
					// Stored as a received row with chatType false, read back as "0".
					db.execSQL(insertSqlItem, new Object[]{userFrom,time,messageContentReceive,false});	//将数据喂到表里面
					db.close();
					
					SQLiteDatabase db4;
					String filePath4 = getApplication().getFilesDir().toString();
					filePath4+="/chatList.db3";
					db4 = SQLiteDatabase.openOrCreateDatabase(filePath4, null);
					
					myPreference = MyPreference.getInstance(ChatActivity2.this);
					Cursor cursor4 = db4.rawQuery("select *from chatListItem where userFrom=? or userFrom=? ", new String[]{userFrom,myPreference.getUserPhoneNumber()});
					// A new list replaces the old one, so the adapter must be recreated below
					// rather than just notified.
					chatMsgList=new ArrayList<ChatMsgEntity>();
					chatMsgList.clear();
					while (cursor4.moveToNext()) {		//遍历出表里的所有值  将表里的值全部装进ListView的Item里面
						System.out.println("chaListItem输出0:"+cursor4.getString(0));
						System.out.println("chaListItem输出1:"+cursor4.getString(1));
						System.out.println("chaListItem输出2:"+cursor4.getString(2));
						System.out.println("chaListItem输出3:"+cursor4.getString(3));
						System.out.println("chaListItem输出4:"+cursor4.getString(4));
						ChatMsgEntity chatMsgEntity4=new ChatMsgEntity();
						chatMsgEntity4.setName(cursor4.getString(1));
						chatMsgEntity4.setDate(cursor4.getString(2));
						chatMsgEntity4.setText(cursor4.getString(3));
						// 布尔值以 1/0 存入数据库
						chatMsgEntity4.setMsgType(!"0".equals(cursor4.getString(4)));
						chatMsgList.add(chatMsgEntity4);
					}
					cursor4.close();
					db4.close();
					
					chatMsgViewAdapter = new ChatMsgViewAdapter(getApplicationContext(), chatMsgList);
					listView=(ListView)findViewById(R.id.list_view);
					listView.setDividerHeight(0);
					listView.setAdapter(chatMsgViewAdapter);
					
					// The two toasts show the sender, the message id and the message text.
					Toast.makeText(ChatActivity2.this, username + "给你发来了msgId为:" + msgId + "的消息", Toast.LENGTH_SHORT).show();
					Toast.makeText(ChatActivity2.this, "消息内容:" + ((TextMessageBody)message.getBody()).getMessage(), Toast.LENGTH_SHORT).show();
					System.out.println("###接收消息内容为username:"+username+"  msgId:"+msgId);
					System.out.println("###接收消息内容为message:"+((TextMessageBody)message.getBody()).getMessage());		//监听到信息  这里取信息
				
					// Prints the text of every text message in the conversation.
					for(int i=0;i<conversation.getAllMessages().size();i++){
						if (conversation.getAllMessages().get(i).getBody() instanceof TextMessageBody)
						System.out.println("###接收消息内容为message1:"+(((TextMessageBody)conversation.getAllMessages().get(i).getBody()).getMessage()));
					}
					
					// Rebuilds again through the conversation, deleting the row inserted above and
					// re-copying it, so the list is built twice for each message.
					intChatList();		//将方法体放到广播收到方法体中 实时刷新
				
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// 无网络时未注册广播
		if (msgReceiver != null) {
			// msgReceiver is set only by chatPrepare, which runs only when onCreate finds network.
			unregisterReceiver(msgReceiver);
		}
		super.onDestroy();
	}
	
	
	
	

}
