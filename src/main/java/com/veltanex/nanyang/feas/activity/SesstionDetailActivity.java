/*
 * Chat screen with one peer, identified by the userId extra. The title comes from the login_name
 * extra, then from a nickname cached in SesstionsFragment, and otherwise from a USER_USERINFO
 * request whose answer also fills that cache. Each onResume makes sure the chat client is logged
 * in as the app user, sending the user to login otherwise, and then reloads the conversation.
 * Sending needs the same login and reloads the messages on success.
 */
package com.veltanex.nanyang.feas.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.ChatStandIn;
import com.veltanex.nanyang.feas.R;
import com.veltanex.nanyang.feas.adapter.BaseCommonAdapter;
import com.veltanex.nanyang.feas.fragment.SesstionsFragment;
import com.veltanex.nanyang.feas.greendao.SessUser;
import com.veltanex.nanyang.feas.network.Protocol;
import com.veltanex.nanyang.feas.network.response.UserInfoEntity;
import com.veltanex.nanyang.feas.tools.DateUtils;
import com.veltanex.nanyang.feas.tools.PreferenceSettings;
import com.veltanex.nanyang.feas.tools.UiUtils;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 与一个商家聊天: userId = 商家登录名, login_name = 商家名称
 */
public class SesstionDetailActivity extends BaseHttpActivity {

	public static final String KEY_USER_ID = "userId";
	public static final String KEY_LOGIN_NAME = "login_name";
	/** UiUtils.moveToLoginActivity 使用的请求码 */
	private static final int REQ_LOGIN = 101;

	/**
	 * The peer's user id; messages from this id are drawn on the left.
	 */
	private String chatUser;
	private ListView listView;
	private EditText input;
	private List<ChatStandIn.Message> messages = new ArrayList<ChatStandIn.Message>();
	private MessageAdapter adapter;

	/**
	 * 已登录的用户以其用户名登录聊天; 未登录返回 false
	 */
	public static boolean loginChat(Context context) {
		// Returns without touching the chat client when the app's LOGIN_STATE is false.
		if (!PreferenceSettings.getSettingBoolean(context, PreferenceSettings.SettingsField.LOGIN_STATE, false)) {
			return false;
		}
		String user = PreferenceSettings.getSettingString(context, PreferenceSettings.SettingsField.USER_NAME, "");
		ChatStandIn chat = ChatStandIn.getInstance();
		// Logs in only when the chat client holds a different user, so repeated resumes do not log
		// in again.
		if (!user.equals(chat.getCurrentUser())) {
			chat.login(user);
		}
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sesstion_detail);
		chatUser = getIntent().getStringExtra(KEY_USER_ID);
		// Without a peer id there is no conversation to show.
		if (TextUtils.isEmpty(chatUser)) {
			finish();
			return;
		}

		// 标题: 传入的名称, 其次缓存的昵称, 都没有时向服务器查询
		String name = getIntent().getStringExtra(KEY_LOGIN_NAME);
		if (TextUtils.isEmpty(name)) {
			SessUser cached = SesstionsFragment.findCachedUser(chatUser);
			if (cached != null) {
				name = cached.getNickName();
			} else {
				// Until the reply arrives, the title falls back to the raw user id.
				requestUserInfo();
			}
		}
		setActionBarTitle(TextUtils.isEmpty(name) ? chatUser : name);

		listView = (ListView) findViewById(R.id.sesstion_detail_list);
		input = (EditText) findViewById(R.id.sesstion_detail_input);
		adapter = new MessageAdapter(this, messages);
		listView.setAdapter(adapter);
		findViewById(R.id.sesstion_detail_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMessage();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Login has to succeed here before the conversation is read.
		if (!loginChat(this)) {
			UiUtils.moveToLoginActivity(getActivity());
			return;
		}
		refreshMessages();
	}

	/**
	 * 没有登录就返回时关闭聊天
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A login that returns anything but RESULT_OK closes the chat. After a successful login,
		// onResume loads the messages.
		if (requestCode == REQ_LOGIN && resultCode != RESULT_OK) {
			finish();
		}
	}

	private void refreshMessages() {
		// Cleared first so that reloading after each send or resume does not duplicate entries.
		messages.clear();
		messages.addAll(ChatStandIn.getInstance().getConversation(chatUser));
		adapter.notifyDataSetChanged();
	}

	private void sendMessage() {
		String text = input.getText().toString().trim();
		if (TextUtils.isEmpty(text)) {
			return;
		}
		// A null result from sendText counts as a failed send. The input is kept so the text can
		// be sent again.
		if (!loginChat(this) || ChatStandIn.getInstance().sendText(chatUser, text) == null) {
			UiUtils.showCrouton(getActivity(), R.string.screens_chat_send_fail, Style.ALERT);
			return;
		}
		input.setText("");
		refreshMessages();
	}

	private void requestUserInfo() {
		HashMap<String, String> requestParams = new HashMap<String, String>();
		// A single user name goes in the userNames parameter.
		requestParams.put("userNames", chatUser);
		requestHttpPost(Protocol.ProtocolType.USER_USERINFO, requestParams, UserInfoEntity.class, getActivity(), false);
	}

	@Override
	protected void onHttpSuccess(Protocol.ProtocolType urlType, Object responseObj) {
		super.onHttpSuccess(urlType, responseObj);
		UserInfoEntity entity = (UserInfoEntity) responseObj;
		if (entity.success == 1 && entity.result != null) {
			for (UserInfoEntity.UserInfo info : entity.result) {
				// Every returned user is cached, not just the peer. Only a matching login with a
				// non-empty name changes the title.
				SesstionsFragment.cacheUser(info);
				if (chatUser.equals(info.userLogin) && !TextUtils.isEmpty(info.userName)) {
					setActionBarTitle(info.userName);
				}
			}
		}
	}

	/**
	 * 消息列表: 自己发的靠右
	 */
	private class MessageAdapter extends BaseCommonAdapter<ChatStandIn.Message> {

		public MessageAdapter(Context context, List<ChatStandIn.Message> list) {
			super(context, R.layout.list_item_chat_message, list);
		}

		@Override
		protected Object createViewHolder(View view, Object data) {
			ViewHolder holder = new ViewHolder();
			holder.layout = (LinearLayout) view.findViewById(R.id.chat_message_layout);
			holder.time = (TextView) view.findViewById(R.id.chat_message_time);
			holder.text = (TextView) view.findViewById(R.id.chat_message_text);
			return holder;
		}

		@Override
		protected void bindView(Object holder, int position, View view) {
			ChatStandIn.Message message = mListDatas.get(position);
			ViewHolder viewHolder = (ViewHolder) holder;
			// Any message not from the peer counts as the user's own and is aligned right.
			boolean mine = !chatUser.equals(message.from);
			viewHolder.layout.setGravity(mine ? Gravity.RIGHT : Gravity.LEFT);
			viewHolder.time.setText(DateUtils.formatDynamicDate(mContext, message.time));
			viewHolder.text.setText(message.text);
		}

		class ViewHolder {
			LinearLayout layout;
			TextView time;
			TextView text;
		}
	}
}
