package rentebex.activitys;

import android.app.Application;

/**
 * 应用基类：ZAppliction经它继承Application
 */
public class TransferApplication extends Application {
}
