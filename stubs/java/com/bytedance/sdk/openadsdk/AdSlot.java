// Stand-in for the Pangle (bytedance openadsdk) ad request description: keeps the values the builder is given.
package com.bytedance.sdk.openadsdk;

public class AdSlot {

	public String codeId;
	public String rewardName;
	public int rewardAmount;

	public static class Builder {
		private final AdSlot slot = new AdSlot();

		public Builder setCodeId(String codeId) { slot.codeId = codeId; return this; }
		/**
		 * Setters without a field drop their value here; the real builder keeps them.
		 */
		public Builder setSupportDeepLink(boolean support) { return this; }
		public Builder setAdCount(int count) { return this; }
		public Builder setImageAcceptedSize(int width, int height) { return this; }
		public Builder setRewardName(String name) { slot.rewardName = name; return this; }
		public Builder setRewardAmount(int amount) { slot.rewardAmount = amount; return this; }
		public Builder setUserID(String userId) { return this; }
		public Builder setMediaExtra(String extra) { return this; }
		public Builder setOrientation(int orientation) { return this; }
		public AdSlot build() { return slot; }
	}
}
