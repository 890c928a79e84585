/*
 * Drives the HTTP operation dispatcher directly rather than through a screen. A listener records
 * the latest callback as text, and requests are posted with UserStatusParser. The tests check the
 * three callbacks: result, not okay and I/O error. They also check that connections whose
 * operations have no listener or do not read their body can be taken again, and that the service
 * stays up until each queued operation has run, then stops itself.
 */
package com.brinevio.lvpai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;

import com.alverel.httpoperation.AbstractOperation;
import com.alverel.httpoperation.GetOperation;
import com.alverel.httpoperation.Handleable;
import com.alverel.httpoperation.HandledResult;
import com.alverel.httpoperation.HttpOperationService;
import com.alverel.httpoperation.OperationDispatcher;
import com.alverel.httpoperation.OperationListenerAdapter;
import com.alverel.httpoperation.PostOperation;
import com.brinevio.lvpai.config.Constants;
import com.brinevio.lvpai.parser.UserStatusParser;
import com.brinevio.lvpai.util.Utility;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.http.client.params.ClientPNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The dispatcher's three outcomes, on which every request of the app rests. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest extends TripTestBase {

	/**
	 * Each callback overwrites `what`, so the latest outcome wins; null means none has arrived
	 * yet.
	 */
	static class Outcome extends OperationListenerAdapter {
		String what;

		@Override
		public void onResult(long id, Bundle extras, HandledResult result) {
			what = "result " + result.obj;
		}

		@Override
		public void onNotOkay(long id, Bundle extras, int statusCode, String results) {
			what = "not okay " + statusCode;
		}

		@Override
		public void onError(long id, Bundle extras, IOException e) {
			what = "io error";
		}
	}

	/**
	 * keyValues alternate key and value for Utility.getParames, e.g. "imei" then its value; the
	 * call returns once any callback has set the outcome.
	 */
	private String request(String url, String... keyValues) throws Exception {
		final Outcome outcome = new Outcome();
		PostOperation operation = new PostOperation(0, url, UserStatusParser.class, outcome);
		operation.setEntity(Utility.getParames(keyValues));
		OperationDispatcher.getInstance().request(operation);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return outcome.what != null;
			}
		});
		return outcome.what;
	}

	@Test
	public void answersReachTheirCallbacks() throws Exception {
		startApp();
		String answer = request(Constants.getUserIdUrl, "imei", "35-209900-176148-1");
		// The result text is the parsed object, here a status of 1 and a numeric userId.
		assertTrue(answer, answer.matches("result \\{\"status\":1,\"userId\":\\d+\\}"));
		// Asking again with the same imei gives the same answer, so the server keeps the id it
		// gave.
		assertEquals(answer, request(Constants.getUserIdUrl, "imei", "35-209900-176148-1"));
		// An unknown op answers 404, which reaches onNotOkay.
		assertEquals("not okay 404", request(Constants.dns + "/api.php?op=share_nothing"));
		// Nothing listens on port 1 of the loopback, so the connection fails and onError runs.
		assertEquals("io error", request("http://127.0.0.1:1/api.php?op=share_userInfo"));
	}

	/** Takes the body as a stream. */
	public static class Streamed implements Handleable {
		/**
		 * Every handler returns null and never reads the stream, so the body is left unread.
		 */
		public int getContentType() { return 2; }
		public HandledResult handle(InputStream is, Bundle extras, AbstractOperation op) { return null; }
		public HandledResult handle(String result, Bundle extras, AbstractOperation op) { return null; }
		public HandledResult handle(Object obj, Bundle extras, AbstractOperation op) { return null; }
	}

	@Test
	public void connectionsGoBackWhenNoOneListens() throws Exception {
		DefaultHttpClient client = OperationDispatcher.getInstance().getThreadSafeDefaultHttpClient();
		// A wait for a pooled connection gives up after 2000 ms instead of hanging; if earlier
		// operations had kept their connections, the last request would fail instead of reaching
		// onNotOkay.
		client.getParams().setLongParameter(ClientPNames.CONN_MANAGER_TIMEOUT, 2000);
		for (int i = 0; i < 2; i++) { // as many as the client keeps for one server
			// No listener; run() executes on the test thread and finishes before the next
			// operation.
			PostOperation refused = new PostOperation(0, Constants.dns + "/api.php?op=share_nothing", UserStatusParser.class, null);
			refused.setHttpClient(client);
			refused.run();
			GetOperation streamed = new GetOperation(0, Constants.guanggaoUrl, Streamed.class, null);
			streamed.setHttpClient(client);
			streamed.run();
		}
		final Outcome outcome = new Outcome();
		PostOperation listened = new PostOperation(0, Constants.dns + "/api.php?op=share_nothing", UserStatusParser.class, outcome);
		listened.setHttpClient(client);
		OperationDispatcher.getInstance().request(listened);
		waitFor(() -> outcome.what != null);
		assertEquals("not okay 404", outcome.what);
	}

	/** An operation that runs until it is let go. */
	static class Held extends AbstractOperation {
		/**
		 * started is counted down when the operation begins; release lets it finish.
		 */
		final CountDownLatch started = new CountDownLatch(1), release = new CountDownLatch(1);

		Held() {
			super(0, null, UserStatusParser.class, null);
		}

		@Override
		protected void handleOperation() {
			started.countDown();
			try {
				release.await();
			} catch (InterruptedException e) {
				// An interrupted wait is turned into a failure instead of letting the operation
				// end quietly.
				throw new AssertionError(e);
			}
		}
	}

	@Test
	public void serviceRunsEveryRequestBeforeItStops() throws Exception {
		OperationDispatcher dispatcher = OperationDispatcher.getInstance();
		// One worker thread, so the Held operations run strictly one after another.
		ReflectionHelpers.setField(dispatcher, "corePoolSize", 1);
		ReflectionHelpers.setField(dispatcher, "maximumPoolSize", 1);
		ReflectionHelpers.callInstanceMethod(dispatcher, "setOperationService", ClassParameter.from(Class.class, HttpOperationService.class));
		Held[] held = new Held[11];
		for (int i = 0; i < held.length; i++) {
			dispatcher.request(held[i] = new Held()); // more than ten before the service has started
		}
		ServiceController<HttpOperationService> service = Robolectric.buildService(HttpOperationService.class).create();
		// Asked to stop before any operation has run.
		dispatcher.stopAfterDone();
		for (Held h : held) {
			// Each operation starts only after the one before it is released, since the single
			// worker is busy until then.
			assertTrue(h.started.await(5, TimeUnit.SECONDS));
			idle();
			// While an operation is running or still queued, the service has not stopped itself.
			assertFalse(shadowOf(service.get()).isStoppedBySelf());
			h.release.countDown();
		}
		// The service stops itself once the last one is released.
		waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
		service.destroy();
		Robolectric.buildService(HttpOperationService.class).create().destroy(); // never ran a request
	}
}
