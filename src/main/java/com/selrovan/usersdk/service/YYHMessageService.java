/*
 * Runs as a started service: on each start it reads the current account and sends two network
 * requests with its ticket, one for the latest notices and one for the latest private messages.
 * Each successful response goes to MessageNotifier with false as its last argument, while errors
 * are only logged. Binding is not offered.
 */
package com.selrovan.usersdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.selrovan.usersdk.account.AccountManager;
import com.selrovan.usersdk.model.Account;
import com.selrovan.usersdk.request.LatestMessageRequest;
import com.selrovan.usersdk.request.LatestNoticeRequest;
import com.selrovan.usersdk.request.ResponseCallback;
import com.selrovan.usersdk.utils.Logger;
import com.selrovan.usersdk.utils.MessageNotifier;

/**
 * 获取消息的服务
 */
public class YYHMessageService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service is reached only through start
        // requests.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.info("YYHMessageService", "message service start..");
        // Fetches are sent on every start, so repeated starts send repeated requests.
        syncAll();
        // The superclass result is passed through unchanged, so restart behavior is the Service
        // default.
        return super.onStartCommand(intent, flags, startId);
    }

    private void syncAll() {
        Account account = AccountManager.getAccount();
        // With no current account, nothing is fetched.
        if (account != null) {
            String ticket = account.ticket;
            fetchCpNotices(ticket);
            fetchPrivateLetters(ticket);
        }
    }

    public void fetchCpNotices(String ticket) {
        // A null or empty ticket skips the request, because the request is built around the
        // ticket.
        if (!TextUtils.isEmpty(ticket)) {
            LatestNoticeRequest r = new LatestNoticeRequest(getBaseContext(), ticket,
                    new ResponseCallback() {

                        @Override
                        public void onError(Exception e) {
                            Logger.error("YYHMessageService", "Error -> " + e.getMessage());
                        }

                        @Override
                        public void onSuccess(String response) {
                            MessageNotifier.handleCpMessage(getBaseContext(), response, false);
                        }
                    });

            r.execute();
        }
    }

    public void fetchPrivateLetters(String ticket) {
        // Same guard as for notices: each fetch checks the ticket on its own.
        if (!TextUtils.isEmpty(ticket)) {
            LatestMessageRequest r = new LatestMessageRequest(getBaseContext(), ticket,
                    new ResponseCallback() {

                        @Override
                        public void onError(Exception e) {
                            Logger.error("YYHMessageService", "Error -> " + e.getMessage());
                        }

                        @Override
                        public void onSuccess(String response) {
                            MessageNotifier.handlePrivateLetter(getBaseContext(), response, false);
                        }
                    });
            r.execute();

        }
    }

}
