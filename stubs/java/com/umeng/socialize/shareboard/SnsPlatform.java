// Stand-in for the Umeng share SDK's share-board entry: the platform a tap on the board chose.
package com.umeng.socialize.shareboard;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SnsPlatform {
	public final SHARE_MEDIA media;
	public final String name;

	public SnsPlatform(SHARE_MEDIA media) {
		this.media = media;
		this.name = media.name();
	}
}
