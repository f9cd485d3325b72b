/*
 * Translates older ad events into the new listener types, choosing the target by the runtime type
 * of the wrapped object.
 */
package rentebex.ipk.agent;

import rentebex.ipk.ad.AdListener;
import rentebex.listeners.VideoAdListener;
import rentebex.utils.ZLog;

/**
 * 旧版广告回调转给广告工厂的监听（AdListener或VideoAdListener）
 */
public class AdListenerAgent implements AdListener {

	private Object mListener;

	public AdListenerAgent(Object listener) {
		mListener = listener;
	}

	@Override
	public void onDataResuest() {
		// Data readiness is only logged and not forwarded.
		ZLog.log("旧版广告加载完成");
	}

	@Override
	public void onError(String msg) {
		// Errors reach either listener type with code 404; an object of any other type receives
		// nothing.
		if (mListener instanceof rentebex.listeners.AdListener) {
			((rentebex.listeners.AdListener) mListener).onError(404, msg);
		} else if (mListener instanceof VideoAdListener) {
			((VideoAdListener) mListener).onError(404, msg);
		}
	}

	@Override
	public void onClick() {
		if (mListener instanceof rentebex.listeners.AdListener) {
			((rentebex.listeners.AdListener) mListener).onClick();
		}
	}

	@Override
	public void onShow() {
		if (mListener instanceof rentebex.listeners.AdListener) {
			((rentebex.listeners.AdListener) mListener).onShow();
		} else if (mListener instanceof VideoAdListener) {
			((VideoAdListener) mListener).onShow();
		}
	}

	/**
	 * Dismissal maps to onClose for the common listener only; video listeners are not told of it.
	 */
	@Override
	public void onDismissed() {
		if (mListener instanceof rentebex.listeners.AdListener) {
			((rentebex.listeners.AdListener) mListener).onClose();
		}
	}
}
