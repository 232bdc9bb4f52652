/*
 * Hosts either the send layout or, when the MODE extra is "RECEIVE", the receive layout for
 * transferring progress by a six-digit code. On the receive side, keypad presses reach onKeyInput,
 * which fills digits and mirrors them into the digit row. The sixth digit calls requestProgress,
 * which opens a status dialog, schedules replyTask and posts the code to the server
 * asynchronously. handleResponse records the reply in status and response, and only while a dialog
 * exists. The send layout wires its generate button and header to ProgressClickListener instances.
 */
package com.solmevel.telbelix.send_progress;

import theme.AttrResolver;
import tasks.Callback;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.fragment.app.ProgressSaveListener;

import com.solmevel.telbelix.GlobalApp;
import com.solmevel.telbelix.R;
import com.solmevel.telbelix.layouts.TopLogoMenuLayout;

import base.BaseActivity;
import base.Preconditions;

import state.AppData;

import settings.AdsSettings;

import pages.PageLayouts;

import progressdialog.KeyInputListener;
import progressdialog.ProgressCodec;
import progressdialog.ProgressClickListener;
import progressdialog.ProgressEvents;
import progressdialog.ProgressTicker;
import progressdialog.RecentSendLimiter;
import progressdialog.ReceiveDialogFragment;

import errors.ErrorScreen;

import util.AppUtils;

import network.HttpHolder;

import app.extensions.MultiRoleHolder;

import java.io.ByteArrayOutputStream;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class ProgressPage extends BaseActivity implements ProgressEvents, KeyInputListener
{
	/**
	 * Replaced in onCreate with the value returned by applyTheme, then passed back to restoreTheme
	 * in onResume.
	 */
	public int savedTheme = -13331;

	/* Common */
	public AppData appData = null;
	public AdsSettings settings = null;
	/**
	 * Tied to the looper of the thread that constructs the activity, so replyTask runs on that
	 * thread.
	 */
	public final Handler handler = new Handler();

	/* Send */
	public DigitRowView sendDigitRow = null;
	public String key = null;
	public boolean sending = false;
	public boolean codeShown = false;
	public int markerCell = 0;

	/* Receive */
	public DigitRowView receiveDigitRow = null;
	public DigitInputView keyInput = null;
	/**
	 * Filled left to right, with null marking an empty cell. onKeyInput relies on there being no
	 * gaps.
	 */
	public final String[] digits = new String[6];

	/* Error dialog */
	public ReceiveDialogFragment errorDialog = null;

	public void OnGoBack(final View unused) { super.onBackPressed(); }

	public final void showErrorDialog(final int status)
	{
		// Only the newest dialog stays referenced. Any earlier one is dismissed before being
		// replaced.
		if (errorDialog != null) errorDialog.dismiss();
		errorDialog = new ReceiveDialogFragment();
		// Both callbacks are final fields created with the activity, so they already exist when
		// any dialog is built.
		errorDialog.onDismissCallback = dismissTask;
		errorDialog.acceptCallback = saveTask;
		if (status > 0) errorDialog.showStatus(status);
		errorDialog.show(getSupportFragmentManager(), "ReceiveError");
	}

	@Override public final void onCreate(final Bundle state)
	{
		// This runs before super.onCreate. onResume later hands the returned id to restoreTheme.
		savedTheme = AttrResolver.applyTheme(this, false);
		super.onCreate(state);
		GlobalApp global = null;
		// If the application object is not a GlobalApp, global stays null and the error screen is
		// shown instead of a layout.
		try { global = ((GlobalApp) this.getApplication()); } catch (final ClassCastException ignored) { }
		if (global != null) {
			appData = global.appState;
			settings = AdsSettings.get(this);
			String mode = getIntent().getStringExtra("MODE");
			// A missing or different MODE falls through to the send layout.
			if ((mode != null) && mode.equals("RECEIVE")) {
				PageLayouts.setUp(this, R.layout.progress_page_receive, R.attr.swOtherAppsBackgroundColor, 1);
				receiveDigitRow = findViewById(R.id.prog_get_dig_row);
				keyInput = findViewById(R.id.prog_get_keys);
				keyInput.page = this;
				TopLogoMenuLayout logoMenu = findViewById(R.id.prog_get_header);
				if (logoMenu.touchView != null) logoMenu.touchView.setOnClickListener(new ProgressClickListener(this, 1));
			}
			else {
				PageLayouts.setUp(this, R.layout.progress_page_send, R.attr.swOtherAppsBackgroundColor, 1);
				sendDigitRow = findViewById(R.id.prog_send_digits);
				findViewById(R.id.prog_page_gen_key).setOnClickListener(new ProgressClickListener(this, 0));
				TopLogoMenuLayout logoMenu = findViewById(R.id.prog_send_header);
				if (logoMenu.touchView != null) logoMenu.touchView.setOnClickListener(new ProgressClickListener(this, 1));
			}
		}
		else ErrorScreen.show(1, this);
	}

	@Override public final void onPause()
	{
		super.onPause();
		Preconditions.check();
	}

	@Override public final void onResume()
	{
		super.onResume();
		Preconditions.check();
		AttrResolver.restoreTheme(savedTheme, this);
	}

	/**
	 * "NO" is set when the reply starts with 0x07, "CODE" when it starts with 0x08, and "ERR"
	 * otherwise.
	 */
	public String status = null; /* set to NO / CODE / ERR based on the reply */
	public byte[] response = null; /* contains the entire reply for status NO */

	/**
	 * Set by requestProgress. While it is true, onKeyInput ignores every key.
	 */
	public boolean requestPending = false;

	public final ProgressTicker pollTask = new ProgressTicker(this, 0);
	public final Callback dismissTask = new Callback(15, this);
	public final ProgressSaveListener saveTask = new ProgressSaveListener(2, this);
	public final ProgressTicker replyTask = new ProgressTicker(this, 1);

	public final void handleResponse(final byte[] data)
	{
		if (errorDialog == null) return;
		// Null or empty data counts as "ERR". Only the 0x07 reply is stored and counted by
		// RecentSendLimiter.
		if ((data != null) && (data.length > 0) && (data[0] == (byte) 0x07)) {
			status = "NO";
			response = data;
			RecentSendLimiter.sendTimestamps.add(AppUtils.now());
		}
		else if ((data != null) && (data.length > 0) && (data[0] == (byte)0x08)) status = "CODE";
		else status = "ERR";
	}

	/**
	 * Keypad input of the receive page: digits fill the six cells, -1 deletes the last one, and
	 * the sixth digit sends the request. Keys are ignored while a request is pending.
	 */
	@Override public final void onKeyInput(final int code)
	{
		if (requestPending || (receiveDigitRow == null)) return;
		// Counts the leading filled cells and stops at the first empty one.
		int count = 0;
		while ((count < 6) && (digits[count] != null)) count++;
		boolean complete = false;
		// Delete on an empty row and digits on a full row do nothing. For example, with five
		// digits, code 7 fills the sixth cell and marks the code complete.
		if ((code == -1) && (count > 0)) digits[count - 1] = null;
		else if ((code >= 0) && (count < 6)) {
			digits[count] = String.valueOf(code);
			complete = (count == 5);
		}
		// Copies all six entries, nulls included, so a deleted cell is also cleared in the view.
		System.arraycopy(digits, 0, receiveDigitRow.cellTexts, 0, 6);
		receiveDigitRow.invalidate();
		if (complete) requestProgress();
	}

	/**
	 * Asks the server for the progress stored under the typed code: the header bytes, type 3,
	 * version 1 and the six digits. The reply goes to handleResponse, and replyTask shows it.
	 */
	public final void requestProgress()
	{
		// When rate-limited, no request is built and the typed digits are kept.
		if (RecentSendLimiter.isRateLimited()) {
			showErrorDialog(8);
			return;
		}
		// Clearing these first keeps replyTask from reading a previous reply.
		status = null;
		response = null;
		requestPending = true;
		// The dialog must exist before the call goes out, because handleResponse drops replies
		// when errorDialog is null.
		showErrorDialog(4);
		handler.postDelayed(replyTask, 300L);
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The body is 13 bytes: five header bytes, 3, 1, then the six digit characters, such as
		// 0x31 for "1". Every cell must be non-null, which onKeyInput ensures by calling here only
		// after the sixth digit.
		out.write(ProgressCodec.headerBytes, 0, 5);
		out.write(3);
		out.write(1);
		for (final String digit : digits) out.write(digit.charAt(0));
		final Request request = new Request.Builder()
				.addHeader("Content-type", "application/octet-stream")
				.url(HttpHolder.serverUrl)
				.post(RequestBody.create(out.toByteArray(), MediaType.get("application/octet-stream")))
				.build();
		HttpHolder.client.newCall(request).enqueue(new MultiRoleHolder(9, this));
	}
}
