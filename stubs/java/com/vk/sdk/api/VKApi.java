/* Stand-in for the VK SDK's VKApi: the users, friends and groups methods the app calls. */
package com.vk.sdk.api;

public class VKApi {

	public static Users users() {
		return new Users();
	}

	public static Friends friends() {
		return new Friends();
	}

	public static Groups groups() {
		return new Groups();
	}

	public static class Users {
		public VKRequest get(VKParameters params) {
			return new VKRequest("users.get", params);
		}
	}

	public static class Friends {
		public VKRequest get(VKParameters params) {
			return new VKRequest("friends.get", params);
		}
	}

	public static class Groups {
		public VKRequest join(VKParameters params) {
			return new VKRequest("groups.join", params);
		}
	}
}
