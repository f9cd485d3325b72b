/*
 * Keeps remembered login names, with their passwords and last login times, in one preference
 * string. Records are separated by ';' and fields by '-'. Loading parses and sorts the list newest
 * first; saving merges one account into the list and rewrites the whole string.
 */
package com.selrovan.usersdk.account;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SavedAccount {
	public String accountName, password;
	public long lastLoginTime;

	public static class RecencyComparator implements Comparator<SavedAccount> {
		@Override
		public int compare(SavedAccount lhs, SavedAccount rhs) {
			// The arguments are reversed, so the larger lastLoginTime sorts first.
			return Long.compare(rhs.lastLoginTime, lhs.lastLoginTime);
		}
	}

	/**
	 * Returns null, not an empty list, when nothing is stored. A record with fewer than three
	 * fields or a non-numeric time is skipped by the catch. Example: "bob-pw-200;amy-x-300" loads
	 * as amy, then bob.
	 */
	public static List<SavedAccount> loadSavedAccounts(Context context) {
		List<SavedAccount> list = null;
		String str = PreferenceStore.getString(context,
				"yyh_saved_input_account_info", "");
		if (!TextUtils.isEmpty(str)) {
			String[] vals = str.split(";");
			list = new ArrayList<SavedAccount>();
			for (String v : vals) {
				try {
					String[] part = v.split("-");
					SavedAccount account = new SavedAccount();
					account.accountName = unescape(part[0]);
					account.password = unescape(part[1]);
					account.lastLoginTime = Long.valueOf(part[2]);
					list.add(account);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			Collections.sort(list, new RecencyComparator());
		}
		return list;
	}

	/**
	 * A stored entry with the same name gets the new time and password in place; otherwise the
	 * account is appended. The list is saved in its loaded order, and the next load sorts it.
	 */
	public static void saveAccount(Context context, SavedAccount account) {
		if (account != null) {
			List<SavedAccount> list = loadSavedAccounts(context);
			boolean isNew = true;
			if (list != null) {
				for (SavedAccount sa : list) {
					if (account.equals(sa)) {
						isNew = false;
						sa.lastLoginTime = account.lastLoginTime;
						sa.password = account.password;
						break;
					}
				}
			} else {
				list = new ArrayList<SavedAccount>();
			}
			if (isNew) {
				list.add(account);
			}
			saveAccountList(context, list);
		}
	}

	public static void saveAccountList(Context context,
			List<SavedAccount> accounts) {
		StringBuilder builder = new StringBuilder();
		if (accounts != null && accounts.size() > 0) {
			for (int i = 0; i < accounts.size(); i++) {
				SavedAccount account = accounts.get(i);
				builder.append(escape(account.accountName)).append("-")
						.append(escape(account.password)).append("-")
						.append(account.lastLoginTime);
				// The separator is written only between records.
				if (i != accounts.size() - 1) {
					builder.append(";");
				}
			}
		}
		PreferenceStore.putString(context,
				"yyh_saved_input_account_info",
				builder.toString());
	}

	// A '%', '-' or ';' in a name or password is kept as %25, %2D or %3B, so it splits no record.
	private static String escape(String s) {
		return s == null ? null : s.replace("%", "%25").replace("-", "%2D").replace(";", "%3B");
	}

	/**
	 * Replaces in the reverse order of escape, so the name "%2D", stored as "%252D", decodes back
	 * to "%2D" rather than "-".
	 */
	private static String unescape(String s) {
		return s.replace("%3B", ";").replace("%2D", "-").replace("%25", "%");
	}

	@Override
	public boolean equals(Object object) {
		// Equality uses only accountName, so entries that differ only in password or time count as
		// the same account.
		return object instanceof SavedAccount ? accountName.equals(((SavedAccount) object).accountName)
				: super.equals(object);
	}

	@Override
	public String toString() {
		return accountName + "-" + lastLoginTime;
	}

}
