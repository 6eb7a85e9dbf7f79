/*
 * Links FTPServerActivity's three view fields to the views under a root view and routes button
 * clicks to onClickStart; unbind reverses this. The one-argument constructor searches the window's
 * decor view, so it only finds views after setContentView. unbind may run once only: a second call
 * throws IllegalStateException.
 */
package com.pritalia.shareapps.swiftp.gui;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pritalia.share.R;

public class FTPServerActivity_ViewBinding implements Unbinder {
	private FTPServerActivity target;

	private View btnStartStopView;

	public FTPServerActivity_ViewBinding(FTPServerActivity target) {
		this(target, target.getWindow().getDecorView());
	}

	public FTPServerActivity_ViewBinding(final FTPServerActivity target, View source) {
		this.target = target;

		View view;
		// Throws when the id is missing from the root, naming the field and method given here in
		// its message.
		view = Utils.findRequiredView(source, R.id.btnStartStop, "field 'btnStartStop' and method 'onClickStart'");
		target.btnStartStop = Utils.castView(view, R.id.btnStartStop, "field 'btnStartStop'", Button.class);
		btnStartStopView = view;
		// The debouncing listener ignores clicks that follow too quickly, so a double tap cannot
		// send start and then stop.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onClickStart();
			}
		});
		target.tvServer = Utils.findRequiredViewAsType(source, R.id.tvServer, "field 'tvServer'", TextView.class);
		target.tvStatus = Utils.findRequiredViewAsType(source, R.id.tvStatus, "field 'tvStatus'", TextView.class);
	}

	@Override
	public void unbind() {
		FTPServerActivity target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.btnStartStop = null;
		target.tvServer = null;
		target.tvStatus = null;

		// The button view is kept so its listener can be removed, which drops the listener's
		// reference to the activity.
		btnStartStopView.setOnClickListener(null);
		btnStartStopView = null;
	}
}
