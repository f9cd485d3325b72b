/*
 * Shows a closable list of saved accounts other than the one currently signed in, and passes row
 * taps to a caller-supplied listener. The list starts empty. setAccounts filters out the current
 * account, puts the filtered list into the shared accounts field, toggles the empty hint and tells
 * the adapter to redraw. The inner adapter reads that same field on every call, so replacing it
 * and calling notifyDataSetChanged is all a refresh needs.
 */
package com.selrovan.usersdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selrovan.usersdk.account.AccountManager;
import com.selrovan.usersdk.model.Account;
import com.selrovan.usersdk.utils.DisplayUtils;
import com.selrovan.usersdk.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AccountListDialog extends Dialog {
    private ListView listView;
    private TextView emptyHint;
    private AccountAdapter adapter;

    /**
     * Shared by the dialog and its adapter; row count and row contents always come from whatever
     * list this field holds when the list draws.
     */
    private List<Account> accounts;

    public AccountListDialog(Activity activity, int orientation) {
        super(activity, ResourceUtils.getStyleResId(activity, "YYHAlertDialog"));

        if (orientation == 0) {
            addContentView(createView(), DisplayUtils.createPopupLayoutParams(activity));
        } else {
            addContentView(createView(), DisplayUtils.createDialogLayoutParams(activity));
        }
    }

    private View createView() {
        View content = LayoutInflater.from(getContext()).inflate(ResourceUtils.getLayoutResId(getContext(), "yyh_widget_little_dialog"), null);

        ImageView closeView = (ImageView) content.findViewById(ResourceUtils.getIdResId(getContext(), "iv_close"));
        listView = (ListView) content.findViewById(ResourceUtils.getIdResId(getContext(), "yyh_dialog_listView"));
        emptyHint = (TextView) content.findViewById(ResourceUtils.getIdResId(getContext(), "yyh_dialog_empty_hint"));

        adapter = new AccountAdapter(getContext());
        /** 首次显示时需空列表,需调用 setAccounts 进行更新 */
        accounts = new ArrayList<>();

        // The adapter is attached while accounts is still empty, so no rows appear until
        // setAccounts succeeds.
        listView.setAdapter(adapter);

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        return content;
    }

    /**
     * Indexes the currently held, already filtered list, so a position from the item-click
     * callback maps straight to the tapped account; an out-of-range index throws
     * IndexOutOfBoundsException.
     */
    public Account getAccount(int index) {
        return this.accounts.get(index);
    }

    /**
     * A null callback is ignored, so any listener already set stays in place.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener callback) {
        if (listView != null && callback != null) {
            listView.setOnItemClickListener(callback);
        }
    }

    /**
     * A null list, or no signed-in account, leaves the dialog unchanged. Otherwise matching
     * entries are removed from the passed list itself, and that same object becomes the adapter's
     * data, so the caller's list is modified and must support removal. E.g. three accounts with
     * one match leave two rows and a hidden hint.
     */
    public void setAccounts(List<Account> accounts) {
        if (accounts != null) {
            Account currentAccount = AccountManager.getAccount();
            if (currentAccount != null) {
                //1.先将当前账号从该列表中过滤
                for (Iterator<Account> iterator = accounts.iterator(); iterator.hasNext(); ) {
                    Account account = iterator.next();
                    // TextUtils.equals treats two null tickets as equal, so an entry without a
                    // ticket is dropped when the current account has none either.
                    if (TextUtils.equals(account.ticket, currentAccount.ticket)) {
                        iterator.remove();
                    }
                }

                //2.如果过滤后剩余 0 个元素,则提示文字进行提醒,否则不提醒
                this.accounts = accounts;
                if (this.accounts.size() > 0) {
                    emptyHint.setVisibility(View.GONE);
                } else {
                    emptyHint.setVisibility(View.VISIBLE);
                }

                //3.更新UI
                this.adapter.notifyDataSetChanged();
            }
        }
    }

    private class AccountAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        AccountAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        public Account getAccount(int position) {
            return accounts.get(position);
        }

        @Override
        public int getCount() {
            return accounts.size();
        }

        @Override
        public Object getItem(int position) {
            return getAccount(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Account account = accounts.get(position);
            ViewHolder holder;
            // Rows are inflated once and their name view is cached in a ViewHolder tag; recycled
            // rows reuse that holder and skip findViewById.
            if (convertView == null) {
                convertView = inflater.inflate(ResourceUtils.getLayoutResId(parent.getContext(), "yyh_item_little_num"), parent, false);
                holder = new ViewHolder();
                holder.nameText = (TextView) convertView.findViewById(ResourceUtils.getIdResId(parent.getContext(), "tv_account"));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The nickname is shown when non-empty; otherwise the open name is used.
            String name = TextUtils.isEmpty(account.nickName) ? account.openName : account.nickName;
            holder.nameText.setText(name);

            return convertView;
        }

        class ViewHolder {
            TextView nameText;
        }
    }
}
