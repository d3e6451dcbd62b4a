package com.brileno.internpool.data;

import android.content.Context;

/** The user store AddUserInfoActivity creates; the screens call nothing on it. */
public class UserStore {
	public UserStore(Context context) {
	}
}
