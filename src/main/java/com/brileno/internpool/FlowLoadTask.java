package com.brileno.internpool;

/**
 * Loads the skill tags; success is posted to flowHandler as 0.
 */
public class FlowLoadTask implements Runnable {
	private SkillActivity activity;

	public FlowLoadTask(SkillActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.loadFlowSkills()) {
			activity.flowHandler.sendEmptyMessage(0);
		}
	}
}
