/*
 * The toast shows on every letter, even while letterIndexer is null. The jump uses the letter's
 * index in indexLetters as the section, so "C" in "ABC" is section 2.
 */
package com.brileno.internpool;

import com.brileno.internpool.third_party.abc_group.LetterView;

/**
 * 字母条：居中提示所选字母，列表跳到该字母的第一行
 */
class SchoolAreaLetterListener implements LetterView.OnLetterChangedListener {
	private SchoolAreaActivity activity;

	SchoolAreaLetterListener(SchoolAreaActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLetterChanged(String letter) {
		activity.toastText.setText(letter);
		activity.toast.show();
		if (activity.letterIndexer == null) return;
		activity.listView.setSelection(activity.letterIndexer.getPositionForSection(activity.indexLetters.indexOf(letter)));
	}
}
