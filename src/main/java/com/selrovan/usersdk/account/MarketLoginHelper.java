/*
 * Hands login off to an external client app, identified by a fixed package. The helper checks that
 * the client's login activity resolves and starts it for a result, passing a random verification
 * code. When stored quick-login credentials are marked as reset, it also passes them encrypted.
 * The returned intent becomes one of three listener callbacks. Instances come only from create,
 * which returns null when the login action cannot be resolved. The host must forward its
 * onActivityResult to the same instance, because the listener is held per instance and request
 * code 770 marks the login result.
 */
package com.selrovan.usersdk.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.selrovan.usersdk.utils.DesCipher;
import com.selrovan.usersdk.utils.Logger;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.UUID;

public class MarketLoginHelper {
    private LoginResultListener listener;

    private MarketLoginHelper(LoginResultListener listener) {
        this.listener = listener;
    }

    private static Intent createLoginIntent() {
        Intent intent = new Intent("com.yingyonghui.market.intent.action.LOGIN");
        intent.setPackage("com.yingyonghui.market");
        return intent;
    }

    /**
     * Builds an explicit intent for the resolved activity, copying the action, extras and type,
     * and adding that activity's flags. login always adds extras before calling this.
     */
    private static Intent copyIntentForActivity(Intent intent, ResolveInfo resolveInfo) {
        Intent i = new Intent();
        i.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
        i.setAction(intent.getAction());
        i.putExtras(intent.getExtras());
        i.setType(intent.getType());
        i.addFlags(resolveInfo.activityInfo.flags);
        return i;
    }

    public static MarketLoginHelper create(Context context, LoginResultListener listener){
        if (!isMarketAvailable(context)) {
            return null;
        }
        return new MarketLoginHelper(listener);
    }

    /**
     * Hex-encodes the digest with two lowercase digits per byte. b & 0377 (octal for 255) gives
     * the unsigned value, and values below 16 get a leading zero; for example 0x0A becomes "0a"
     * and -1 becomes "ff". Returns null if MD5 is unavailable.
     */
    private static String md5(String source) {
        byte[] bytes;
        try {
            bytes = MessageDigest.getInstance("MD5").digest(source.getBytes());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
        StringBuilder sb = new StringBuilder(40);
        for (byte b : bytes) {
            if ((b & 0377) >> 4 == 0) {
                sb.append("0").append(Integer.toHexString(b & 0377));
            } else {
                sb.append(Integer.toHexString(b & 0377));
            }
        }
        return sb.toString();
    }

    /**
     * Stricter than isMarketInstalled: an installed client without an activity for the login
     * action counts as unavailable.
     */
    public static boolean isMarketAvailable(Context context) {
        Intent intent = createLoginIntent();
        return hasActivity(context, intent);
    }

    private static boolean hasActivity(Context context, Intent intent) {
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
        if (list != null && list.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Hashes a fixed prefix, the current time and a random UUID together, giving a fresh
     * 32-character hex code for each login.
     */
    private static String generateNonce() {
        return md5("app-china-game-sdk" + System.currentTimeMillis() + UUID.randomUUID().toString());
    }

    public static boolean isMarketInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.yingyonghui.market", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Results with other request codes are ignored, so the host can forward all of them. RESULT_OK
     * with a missing or empty ticket gives onNoTicket; any other result code, or null data, gives
     * onCancelled.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 770) {
            if(resultCode==Activity.RESULT_OK && data!=null){
                Logger.debug("login result from client: "+(data.getExtras() == null ? "[]" : data.getExtras().keySet()));
                String ticket = data.getStringExtra("RETURN_STRING_TICKET");
                if(!TextUtils.isEmpty(ticket)){
                    listener.onTicketReceived(ticket);
                }else{
                    listener.onNoTicket();
                }
            }else{
                listener.onCancelled();
            }
        }
    }

    /**
     * Returns false without starting anything when no activity resolves. A true result means only
     * that the client was launched. Both the code and its MD5 are sent.
     */
    public boolean login(Activity activity, boolean newLogin){
        Intent intent = createLoginIntent();
        String code = generateNonce();
        String codeMd5 = md5(code);
        intent.putExtra("PARAM_REQUIRED_STRING_VERIFY_MESSAGE", code);
        intent.putExtra("PARAM_REQUIRED_STRING_ENCRYPT_RESULT", codeMd5);
        // Credentials are added only when a username, a password and that username's reset flag
        // (key: the username plus a suffix) are all present.
        String username = PreferenceStore.getString(activity, "yyh_quick_login_username", null);
        if (!TextUtils.isEmpty(username)) {
            String password = PreferenceStore.getString(activity, "yyh_quick_login_password", null);
            boolean isPasswordReset = PreferenceStore.getBoolean(activity, username + "yyh_is_quick_login_password_reset", false);
            if (!TextUtils.isEmpty(password) && isPasswordReset) {
                String encryptedUsername = DesCipher.encrypt(username);
                String encryptedPassword = DesCipher.encrypt(password);
                intent.putExtra("PARAM_OPTIONAL_STRING_GSOU_ACCOUNT", encryptedUsername);
                intent.putExtra("PARAM_OPTIONAL_STRING_GSOU_PASSWORD", encryptedPassword);
            }
        }
        intent.putExtra("PARAM_NEW_LOGIN", newLogin);
        List<ResolveInfo> infos = activity.getPackageManager().queryIntentActivities(intent, 0);
        if (infos == null || infos.size() <= 0) {
            return false;
        }
        // Prefers the match from the client package and launches it explicitly; otherwise it uses
        // the implicit intent, which is already limited to that package.
        ResolveInfo marketInfo = null;
        for (ResolveInfo info : infos) {
            if ("com.yingyonghui.market".equals(info.activityInfo.packageName)) {
                marketInfo = info;
                break;
            }
        }
        activity.startActivityForResult(marketInfo != null ? copyIntentForActivity(intent, marketInfo) : intent, 770);
        return true;
    }

    /**
     * onTicketReceived always gets a non-empty ticket.
     */
    public interface LoginResultListener {

        void onNoTicket();

        void onTicketReceived(String ticket);

        void onCancelled();
    }
}
