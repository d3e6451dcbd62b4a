/*
 * Fills the company screen once CompanyInfoLoadRunnable has stored the reply's data in
 * companyInfo. It sets the text fields, the call button's number, the logo, the tags and the
 * banner titles, and then builds the banner.
 */
package com.brileno.internpool;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.brileno.internpool.image.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

public class CompanyInfoLoadHandler extends Handler {
	private CompanyInfoActivity activity;

	public CompanyInfoLoadHandler(CompanyInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		activity.progressDialog.dismiss();
		JSONObject info = activity.companyInfo;
		TextView[] views = { activity.nameText, activity.addressText, activity.scaleText, activity.sizeText,
				activity.typeText, activity.descriptionText };
		String[] keys = { "company_name", "com_address", "scope", "size", "type", "description" };
		// views and keys pair up by index, so both arrays must keep the same order and length.
		for (int i = 0; i < keys.length; i++) {
			views[i].setText(info.optString(keys[i]));
		}
		// The phone number is kept as the call button's tag.
		activity.callButton.setTag(info.optString("tel"));
		new ImageLoader().displayImage(activity.companyLogo, info.optString("path_thumb"), R.drawable.ic_logo_default);
		// Tags are appended, not replaced, so a second load adds to the ones already shown.
		activity.tagList.addAll(JobInfoDataHandler.tags(info.optJSONArray("tag_list")));
		activity.renderTags();
		// The reply must carry banner_list as an array, because optJSONArray returns null
		// otherwise.
		JSONArray banners = info.optJSONArray("banner_list");
		activity.bannerTitles = new String[banners.length()];
		for (int i = 0; i < banners.length(); i++) {
			activity.bannerTitles[i] = banners.optString(i);
		}
		// initBanner runs only after bannerTitles is filled, since the pager and timer wrap by its
		// length.
		activity.initBanner();
	}
}
