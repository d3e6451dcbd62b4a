package com.brileno.internpool;

/**
 * Loads the skill list; success is posted to listHandler as 0.
 */
public class ListLoadTask implements Runnable {
	private SkillActivity activity;

	public ListLoadTask(SkillActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.loadSkills()) {
			activity.listHandler.sendEmptyMessage(0);
		}
	}
}
