/*
 * Drop-down adapter for remembered login accounts. Tapping a name hands its name and stored
 * password to the listener. The delete control removes the account from the list, saves the
 * shortened list and redraws. The list is the same reference given to the constructor, so the
 * caller sees deletions too. The listener is optional and set after construction.
 */
package com.selrovan.usersdk.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selrovan.usersdk.account.SavedAccount;
import com.selrovan.usersdk.utils.ResourceUtils;

import java.util.List;

/**
 * 登录页记住的账号下拉列表。点账号名选中（带回密码），点删除图标从列表和本地记录中删除。
 * 布局 yyh_item_account：tv_account（账号名）、iv_delete（删除）。
 */
public class RecordedAccountAdapter extends BaseAdapter {
    private List<SavedAccount> accounts;
    private OnItemActionListener listener;

    public RecordedAccountAdapter(List<SavedAccount> accounts) {
        this.accounts = accounts;
    }

    public void setOnItemActionListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return accounts == null ? 0 : accounts.size();
    }

    @Override
    public Object getItem(int position) {
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    ResourceUtils.getLayoutResId(parent.getContext(), "yyh_item_account"), parent, false);
        }
        final SavedAccount account = accounts.get(position);
        TextView nameText = (TextView) convertView.findViewById(ResourceUtils.getIdResId(parent.getContext(), "tv_account"));
        View deleteView = convertView.findViewById(ResourceUtils.getIdResId(parent.getContext(), "iv_delete"));
        nameText.setText(account.accountName);
        // Both handlers check the listener for null because it may never be set.
        nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAccountSelected(account.accountName, account.password);
                }
            }
        });
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removal comes first so the saved list already excludes the account; then the
                // view redraws and the listener is told. Removal uses equality, so with duplicate
                // entries only the first equal one goes.
                accounts.remove(account);
                SavedAccount.saveAccountList(v.getContext(), accounts);
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onAccountDeleted();
                }
            }
        });
        return convertView;
    }

    public interface OnItemActionListener {
        void onAccountDeleted();

        void onAccountSelected(String username, String password);
    }
}
