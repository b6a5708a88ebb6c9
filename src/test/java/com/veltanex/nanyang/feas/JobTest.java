package com.veltanex.nanyang.feas;

import static org.junit.Assert.assertTrue;

import com.veltanex.nanyang.feas.network.Protocol;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubs.backend.Backend;

/** Starts a fresh backend stand-in for each job test and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {

	protected Backend backend;

	@Before
	public void startBackend() {
		backend = Backend.start(0);
		Protocol.DEFAULT_HOST = backend.baseUrl();
	}

	@After
	public void stopBackend() {
		backend.stop();
	}

	/** Runs the main looper, and its clock for frames and delays, until the condition holds: the stand-in answers on other threads. */
	public static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
