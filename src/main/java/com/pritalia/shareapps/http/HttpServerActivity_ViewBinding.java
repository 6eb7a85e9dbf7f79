/*
 * Connects HttpServerActivity's fields and click handler to the views of its layout. The
 * constructor looks up the four views, stores them in the activity's fields and routes clicks on
 * the start/stop button to onClickStart. unbind reverses all of this and may be called only once.
 */
package com.pritalia.shareapps.http;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pritalia.share.R;

public class HttpServerActivity_ViewBinding implements Unbinder {
    private HttpServerActivity target;
    private View btnStartStopView;

    public HttpServerActivity_ViewBinding(HttpServerActivity target) {
        // Uses the window's decor view as the root in which every id is searched.
        this(target, target.getWindow().getDecorView());
    }

    public HttpServerActivity_ViewBinding(final HttpServerActivity target, View source) {
        this.target = target;

        View view;
        // A missing or wrongly typed view makes these lookups throw, so the layout must contain
        // all four ids.
        view = Utils.findRequiredView(source, R.id.btnStartStop, "field 'btnStartStop' and method 'onClickStart'");
        target.btnStartStop = Utils.castView(view, R.id.btnStartStop, "field 'btnStartStop'", Button.class);
        btnStartStopView = view;
        // The debouncing listener drops a click that arrives while an earlier click is still being
        // handled.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickStart();
            }
        });
        target.tvServer = Utils.findRequiredViewAsType(source, R.id.tvServer, "field 'tvServer'", TextView.class);
        target.tvStatus = Utils.findRequiredViewAsType(source, R.id.tvStatus, "field 'tvStatus'", TextView.class);
        target.adContainer = Utils.findRequiredViewAsType(source, R.id.adContainer, "field 'adContainer'", ViewGroup.class);
    }

    @Override
    public void unbind() {
        HttpServerActivity target = this.target;
        // The target is cleared first, so a second call throws instead of clearing the fields
        // twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.btnStartStop = null;
        target.tvServer = null;
        target.tvStatus = null;
        target.adContainer = null;

        btnStartStopView.setOnClickListener(null);
        btnStartStopView = null;
    }
}
