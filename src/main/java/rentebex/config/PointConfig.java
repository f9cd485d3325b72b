/*
 * Ties an ad point to its plan and type, and counts requests so that the point fires only on every
 * interval-th request.
 */
package rentebex.config;

/**
 * 广告位：使用的广告方案、广告类型和展示间隔（每interval次请求展示一次）
 */
public class PointConfig {

	public String name;

	public PlansConfig plan;

	private String type;

	public int interval;

	/**
	 * Public so that a reload can carry the count into the new PointConfig.
	 */
	public int count = 0;

	public PointConfig(String name, PlansConfig plan, String type, int interval) {
		this.name = name;
		this.plan = plan;
		this.type = type;
		this.interval = interval;
	}

	public String getType() {
		return type;
	}

	/**
	 * 记一次请求，到达间隔次数时返回true并重新计数
	 */
	public boolean addCount() {
		// With interval 3, calls return false, false, true, then start over; an interval of 1 or
		// less returns true on every call.
		count++;
		if (count < interval) {
			return false;
		}
		count = 0;
		return true;
	}

	public void clearCount() {
		count = 0;
	}

	@Override
	public String toString() {
		return name + " 方案:" + plan.name + " 类型:" + type + " 间隔:" + count + "/" + interval;
	}
}
