/*
 * A plain stand-in for the push service's client library, which no registry serves.
 * It reaches no server: register keeps the sender ids in preferences of its own,
 * unregister clears them, so a run can see whether the app is registered.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public final class GCMRegistrar {
	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String SENDER_IDS = "senderIds";

	private GCMRegistrar() {
	}

	public static void register(Context context, String... senderIds) {
		preferences(context).edit().putString(SENDER_IDS, TextUtils.join(",", senderIds)).commit();
	}

	public static void unregister(Context context) {
		preferences(context).edit().remove(SENDER_IDS).commit();
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
