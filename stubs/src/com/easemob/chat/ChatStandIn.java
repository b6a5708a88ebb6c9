// Stand-in for the Easemob chat SDK (EMChatManager and friends; not served by any registry): a plain
// in-process chat service. One user at a time is logged in; messages live in memory for the life
// of the process. receiveText lets the other side (a store, or a test) write to the logged-in user.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ChatStandIn {

	/** 一条文本消息 */
	public static class Message {
		public final String from;
		public final String to;
		public final String text;
		/** System.currentTimeMillis() when it was sent */
		public final long time;

		public Message(String from, String to, String text, long time) {
			this.from = from;
			this.to = to;
			this.text = text;
			this.time = time;
		}
	}

	private static ChatStandIn instance;

	private String currentUser;
	/** key: "userA\nuserB" (sorted), value: messages oldest first */
	private final Map<String, List<Message>> chats = new LinkedHashMap<String, List<Message>>();

	public static synchronized ChatStandIn getInstance() {
		if (instance == null) {
			instance = new ChatStandIn();
		}
		return instance;
	}

	public synchronized void login(String user) {
		currentUser = user;
	}

	public synchronized boolean isLoggedIn() {
		return currentUser != null;
	}

	/** the logged-in user, or null */
	public synchronized String getCurrentUser() {
		return currentUser;
	}

	public synchronized void logout() {
		currentUser = null;
	}

	/** sends text from the logged-in user to toUser; null when nobody is logged in */
	public synchronized Message sendText(String toUser, String text) {
		if (currentUser == null) {
			return null;
		}
		return add(new Message(currentUser, toUser, text, System.currentTimeMillis()));
	}

	/** the other side writes to the logged-in user; null when nobody is logged in */
	public synchronized Message receiveText(String fromUser, String text) {
		if (currentUser == null) {
			return null;
		}
		return add(new Message(fromUser, currentUser, text, System.currentTimeMillis()));
	}

	/** messages between the logged-in user and user, oldest first (a copy; empty when none) */
	public synchronized List<Message> getConversation(String user) {
		List<Message> list = currentUser == null ? null : chats.get(key(currentUser, user));
		return list == null ? new ArrayList<Message>() : new ArrayList<Message>(list);
	}

	/** the users the logged-in user has chats with, latest message first */
	public synchronized List<String> getConversations() {
		List<String> users = new ArrayList<String>();
		if (currentUser == null) {
			return users;
		}
		final Map<String, Long> last = new LinkedHashMap<String, Long>();
		for (List<Message> list : chats.values()) {
			Message m = list.get(list.size() - 1);
			String other = null;
			if (currentUser.equals(m.from)) {
				other = m.to;
			} else if (currentUser.equals(m.to)) {
				other = m.from;
			}
			if (other != null) {
				users.add(other);
				last.put(other, m.time);
			}
		}
		Collections.sort(users, new Comparator<String>() {
			@Override
			public int compare(String a, String b) {
				return last.get(b).compareTo(last.get(a));
			}
		});
		return users;
	}

	private Message add(Message message) {
		String k = key(message.from, message.to);
		List<Message> list = chats.get(k);
		if (list == null) {
			list = new ArrayList<Message>();
			chats.put(k, list);
		}
		list.add(message);
		return message;
	}

	private static String key(String a, String b) {
		return a.compareTo(b) <= 0 ? a + "\n" + b : b + "\n" + a;
	}
}
