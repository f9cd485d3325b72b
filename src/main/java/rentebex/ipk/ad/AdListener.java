/*
 * Events an older ad module sends: data ready, error, click, shown and dismissed.
 */
package rentebex.ipk.ad;

/**
 * 旧版广告事件回调
 */
public interface AdListener {

	void onDataResuest();

	void onError(String msg);

	void onClick();

	void onShow();

	void onDismissed();
}
