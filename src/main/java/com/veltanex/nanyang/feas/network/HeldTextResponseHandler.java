package com.veltanex.nanyang.feas.network;

import com.loopj.android.http.TextHttpResponseHandler;

import java.util.HashSet;
import java.util.Set;

/**
 * A text response handler that keeps itself until its request has finished: the HTTP library holds
 * a handler only weakly once the request has run, so a collection before the answer is read would
 * drop the answer.
 */
public abstract class HeldTextResponseHandler extends TextHttpResponseHandler {

	private static final Set<HeldTextResponseHandler> IN_FLIGHT = new HashSet<HeldTextResponseHandler>();

	public HeldTextResponseHandler() {
		// Added on construction, so the set holds the handler strongly from before the request is
		// sent until onFinish runs.
		IN_FLIGHT.add(this);
	}

	@Override
	public void onFinish() {
		super.onFinish();
		IN_FLIGHT.remove(this);
	}
}
