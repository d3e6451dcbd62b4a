// Stand-in for the Umeng update SDK: every check answers "no update", so nothing is shown.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
	public static void update(Context context) {
	}

	public static void setDeltaUpdate(boolean delta) {
	}
}
