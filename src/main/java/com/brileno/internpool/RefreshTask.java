package com.brileno.internpool;

/**
 * Reloads tags and list; when both load, posts 0 to refreshHandler.
 */
public class RefreshTask implements Runnable {
	private SkillActivity activity;

	public RefreshTask(SkillActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.loadFlowSkills() && activity.loadSkills()) {
			activity.refreshHandler.sendEmptyMessage(0);
		}
	}
}
