/*
 * Hook run when the Application starts; it reports completion through a CommonCallListener.
 */
package rentebex.modules;

import rentebex.listeners.CommonCallListener;

/**
 * Application启动时初始化的SDK
 */
public abstract class ApplicationInit {

	public abstract void onInit(CommonCallListener listener);
}
