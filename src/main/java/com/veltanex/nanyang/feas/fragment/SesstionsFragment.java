/*
 * Chat conversation list. On each resume it reloads the conversation partners from ChatStandIn
 * into users, shows them through SesstionAdapter, and posts USER_USERINFO for login names not yet
 * in the SessUser cache. The reply is stored through cacheUser and the list is redrawn, so rows
 * switch from login names to nicknames and avatars. The adapter is created in bindClickEvent, and
 * onResume does nothing until it exists.
 */
package com.veltanex.nanyang.feas.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.ChatStandIn;
import com.veltanex.nanyang.feas.R;
import com.veltanex.nanyang.feas.activity.SesstionDetailActivity;
import com.veltanex.nanyang.feas.adapter.BaseCommonAdapter;
import com.veltanex.nanyang.feas.dbcache.UserDataCacher;
import com.veltanex.nanyang.feas.greendao.SessUser;
import com.veltanex.nanyang.feas.network.Protocol;
import com.veltanex.nanyang.feas.network.response.UserInfoEntity;
import com.veltanex.nanyang.feas.tools.DateUtils;
import com.veltanex.nanyang.feas.tools.UiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 聊天会话列表; 名称和头像取自 USER_USERINFO, 缓存在 SESS_USER 表
 */
public class SesstionsFragment extends BaseHttpFragment {

	private ListView listView;
	private TextView emptyView;
	/**
	 * The adapter holds this same list, so it is cleared and refilled in place rather than
	 * replaced.
	 */
	private List<String> users = new ArrayList<String>();
	private SesstionAdapter adapter;

	/**
	 * 按登录名取缓存的用户, 没有时返回 null
	 */
	public static SessUser findCachedUser(String loginName) {
		// A linear scan over all cached rows on every lookup; bindView runs it once for each row
		// it draws.
		for (SessUser user : UserDataCacher.getInstance().getLoadAll()) {
			// loginName is dereferenced here, so callers must not pass null.
			if (loginName.equals(user.getLoginName())) {
				return user;
			}
		}
		return null;
	}

	/**
	 * 保存(或更新)一个用户的昵称和头像
	 */
	public static void cacheUser(UserInfoEntity.UserInfo info) {
		// Entries without a login name cannot be matched to a conversation and are skipped.
		if (info == null || info.userLogin == null) {
			return;
		}
		SessUser old = findCachedUser(info.userLogin);
		UserDataCacher.getInstance().updateUserDao(info.userLogin, info.userName, info.headerPic,
				old == null ? null : old.getId());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so the root element's layout_ attributes are not applied.
		View view = inflater.inflate(R.layout.fragment_sesstions, null);
		listView = (ListView) view.findViewById(R.id.sesstions_list);
		emptyView = (TextView) view.findViewById(R.id.sesstions_empty);
		return view;
	}

	@Override
	protected void bindClickEvent() {
		super.bindClickEvent();
		// This runs from onViewCreated, and the guard stops setup on a detached fragment.
		if (getActivity() == null || !isAdded()) {
			return;
		}
		adapter = new SesstionAdapter(getActivity(), users);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Checked again on click because the fragment may have been detached since
				// binding.
				if (getActivity() == null || !isAdded()) {
					return;
				}
				String user = users.get(position);
				SessUser cached = findCachedUser(user);
				Intent intent = new Intent(getActivity(), SesstionDetailActivity.class);
				intent.putExtra(SesstionDetailActivity.KEY_USER_ID, user);
				// The detail screen gets the cached nickname, or the login name when the user is
				// not cached.
				intent.putExtra(SesstionDetailActivity.KEY_LOGIN_NAME, cached == null ? user : cached.getNickName());
				UiUtils.startActivity(getActivity(), intent);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		if (getActivity() == null || !isAdded() || adapter == null) {
			return;
		}
		// 从聊天界面回来时刷新
		if (!SesstionDetailActivity.loginChat(getActivity())) {
			// When loginChat returns false, the list is shown empty and no user lookup is sent.
			users.clear();
			refreshList();
			return;
		}
		users.clear();
		users.addAll(ChatStandIn.getInstance().getConversations());
		refreshList();
		// Runs after refreshList, so rows first show login names and then nicknames once the reply
		// arrives.
		requestUnknownUsers();
	}

	private void refreshList() {
		adapter.notifyDataSetChanged();
		emptyView.setVisibility(users.isEmpty() ? View.VISIBLE : View.GONE);
	}

	/**
	 * 没有缓存的用户向服务器查询(登录名用逗号分隔)
	 */
	private void requestUnknownUsers() {
		// Example: for users [a, b, c] with only b cached, the request sends "a,c".
		StringBuilder names = new StringBuilder();
		for (String user : users) {
			if (findCachedUser(user) == null) {
				if (names.length() > 0) {
					names.append(",");
				}
				names.append(user);
			}
		}
		// Nothing is sent when every user is cached or the list is empty.
		if (names.length() == 0) {
			return;
		}
		HashMap<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("userNames", names.toString());
		requestHttpPost(Protocol.ProtocolType.USER_USERINFO, requestParams, UserInfoEntity.class, getActivity(), false);
	}

	@Override
	protected void onHttpSuccess(Protocol.ProtocolType urlType, Object responseObj) {
		super.onHttpSuccess(urlType, responseObj);
		if (getActivity() == null || !isAdded()) {
			return;
		}
		UserInfoEntity entity = (UserInfoEntity) responseObj;
		if (entity.success == 1 && entity.result != null) {
			for (UserInfoEntity.UserInfo info : entity.result) {
				cacheUser(info);
			}
			// A redraw is enough because bindView reads the cache on every draw.
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 会话行: 头像、名称、最后一条消息和时间
	 */
	private class SesstionAdapter extends BaseCommonAdapter<String> {

		public SesstionAdapter(Context context, List<String> list) {
			super(context, R.layout.list_item_sesstion, list);
		}

		@Override
		protected Object createViewHolder(View view, Object data) {
			ViewHolder holder = new ViewHolder();
			holder.avatar = (ImageView) view.findViewById(R.id.sesstion_avatar);
			holder.name = (TextView) view.findViewById(R.id.sesstion_name);
			holder.last = (TextView) view.findViewById(R.id.sesstion_last);
			holder.time = (TextView) view.findViewById(R.id.sesstion_time);
			return holder;
		}

		@Override
		protected void bindView(Object holder, int position, View view) {
			String user = mListDatas.get(position);
			ViewHolder viewHolder = (ViewHolder) holder;
			SessUser cached = findCachedUser(user);
			viewHolder.name.setText(cached == null ? user : cached.getNickName());
			// 头像编号 1..12 对应连续的头像资源 face_01..face_12
			Integer headerPic = cached == null ? null : cached.getHeaderPic();
			if (headerPic != null && headerPic >= 1 && headerPic <= 12) {
				// This relies on face_01..face_12 having consecutive resource ids; headerPic 3
				// gives face_01 + 2.
				viewHolder.avatar.setImageResource(R.drawable.face_01 + headerPic - 1);
			} else {
				// A missing or out-of-range number falls back to the launcher icon.
				viewHolder.avatar.setImageResource(R.drawable.ic_launcher);
			}
			List<ChatStandIn.Message> messages = ChatStandIn.getInstance().getConversation(user);
			// An empty conversation clears both fields, so a recycled row keeps no old text.
			if (messages.isEmpty()) {
				viewHolder.last.setText("");
				viewHolder.time.setText("");
			} else {
				// The last element of the conversation is shown as the latest message.
				ChatStandIn.Message last = messages.get(messages.size() - 1);
				viewHolder.last.setText(last.text);
				viewHolder.time.setText(DateUtils.formatDynamicDate(mContext, last.time));
			}
		}

		class ViewHolder {
			ImageView avatar;
			TextView name;
			TextView last;
			TextView time;
		}
	}
}
