package com.brinevio.lvpai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.alverel.httpoperation.HandledResult;
import com.alverel.httpoperation.OperationDispatcher;
import com.alverel.httpoperation.OperationListenerAdapter;
import com.alverel.httpoperation.PostOperation;
import com.brinevio.lvpai.config.Constants;
import com.brinevio.lvpai.parser.UserStatusParser;
import com.brinevio.lvpai.util.Utility;

import java.io.IOException;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The dispatcher's three outcomes, on which every request of the app rests. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest extends TripTestBase {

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
		assertTrue(answer, answer.matches("result \\{\"status\":1,\"userId\":\\d+\\}"));
		assertEquals(answer, request(Constants.getUserIdUrl, "imei", "35-209900-176148-1"));
		assertEquals("not okay 404", request(Constants.dns + "/api.php?op=share_nothing"));
		assertEquals("io error", request("http://127.0.0.1:1/api.php?op=share_userInfo"));
	}
}
