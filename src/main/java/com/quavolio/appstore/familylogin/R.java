package com.quavolio.appstore.familylogin;

public final class R {
	public static final class string {
		public static final int app_name = 2131100407;
		public static final int action_login;
		public static final int action_logout;
		public static final int appstore_down_url;
		
		static {
			action_login = 2131100404;
			action_logout = 2131100405;
			appstore_down_url = 2131100411;
		}
	}
}
