/*
 * Robolectric tests of the AIR extension context. Each test calls the context's functions by name,
 * runs the device through AirHostExample, and checks the status events dispatched along with the
 * static state of PlayStore, FacebookActivity and AccessToken. setUp resets that shared state
 * first, along with AirContext's static callbackManager and mHelper, so no test leaks into the
 * next; tearDown disposes the context. Billing tests pass PlayStore's own public key unless they
 * test a foreign one.
 */
package com.pelrevex.airapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.util.Base64;

import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.android.vending.billing.PlayStore;
import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.appevents.AppEventsLogger;
import com.pelrevex.facebook.*;
import com.pelrevex.googleplay.billing.*;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AirContextTest
{
	private Activity activity;
	private AirContext context;
	private Map<String, FREFunction> functions;

	@Before
	public void setUp()
	{
		AirContext.callbackManager = null;
		AirContext.mHelper = null;
		FacebookActivity.account = "{\"id\":\"42\",\"token_for_business\":\"tfb\",\"first_name\":\"A\",\"last_name\":\"B\"}";
		AccessToken.setCurrentAccessToken(null);
		PlayStore.owned.clear();
		PlayStore.pays = false;
		activity = AirHostExample.start();
		context = (AirContext) new AirExtension().createContext(null);
		functions = context.getFunctions();
	}

	@After
	public void tearDown()
	{
		context.dispose();
	}

	/** Calls a function as ActionScript does, runs the device, and gives all events so far. */
	private List<String> call(String name, String... args) throws Exception
	{
		invoke(name, args);
		AirHostExample.runDevice(activity);
		// Returns the context's whole event list, so events from earlier calls in the same test
		// are included.
		return context.getStatusEvents();
	}

	private void invoke(String name, String... args)
	{
		FREObject[] objects = new FREObject[args.length];
		for (int i = 0; i < args.length; i++)
		{
			objects[i] = AirHostExample.arg(args[i]);
		}
		functions.get(name).call(context, objects);
	}

	private List<String> pay(String publicKey) throws Exception
	{
		// Arguments in order: public key, true, SKU "gas", payload "p1".
		return call("gpbilling_pay", publicKey, "true", "gas", "p1");
	}

	private static boolean logged(String text)
	{
		return ShadowLog.getLogsForTag("GooglePlayPay").stream().anyMatch(item -> item.msg.contains(text));
	}

	@Test
	public void contextOffersSevenFunctionsAndDisposeStopsResults() throws Exception
	{
		Object[][] expected = {{"facebook_init", FacebookInit.class}, {"facebook_login", FacebookLogin.class},
				{"facebook_logout", FacebookLogout.class}, {"facebook_activate", FacebookActivateApp.class},
				{"facebook_deactivate", FacebookDeactivateapp.class}, {"gpbilling_pay", GooglePlayPay.class},
				{"gpbilling_destroy", GooglePlayDestroy.class}};
		assertEquals(7, functions.size());
		for (Object[] function : expected)
		{
			assertEquals(function[1], functions.get(function[0]).getClass());
		}
		FacebookActivity.account = null;
		call("facebook_init", "1234");
		call("facebook_login");
		// After dispose, the third login adds no event, so the list still ends with the second
		// call's onCancel.
		context.dispose();
		// With no account on the device the login is cancelled; once disposed, that result no longer arrives.
		assertEquals(Arrays.asList("facebook_init: success", "facebook_login: onCancel"), call("facebook_login"));
	}

	@Test
	public void loginSendsTokenForBusinessAndIdUntilLogout() throws Exception
	{
		call("facebook_init", "1234");
		assertEquals(Arrays.asList("facebook_init: success", "facebook_login: tfb|42"), call("facebook_login"));
		assertTrue(new FacebookLogin().isLogin());
		call("facebook_logout");
		assertFalse(new FacebookLogin().isLogin());
		// A token that expired at the epoch does not count as logged in.
		AccessToken.setCurrentAccessToken(new AccessToken("42", Collections.emptyList(), new Date(0)));
		assertFalse(new FacebookLogin().isLogin());
		// With only an id in the account, the login reports an error.
		FacebookActivity.account = "{\"id\":\"42\"}";
		assertTrue(call("facebook_login").contains("facebook_login: error"));
	}

	@Test
	public void loginWithoutAppIdSendsError() throws Exception
	{
		call("facebook_init");
		assertEquals(Arrays.asList("facebook_init: success", "facebook_login: error"), call("facebook_login"));
	}

	@Test
	public void activateAndDeactivateTurnAppEventLoggingOnAndOff() throws Exception
	{
		call("facebook_init", "1234");
		call("facebook_activate");
		assertTrue(AppEventsLogger.isActivated());
		call("facebook_deactivate");
		assertFalse(AppEventsLogger.isActivated());
	}

	@Test
	public void paidPurchaseSendsOrderThenConsumeFinish() throws Exception
	{
		PlayStore.pays = true;
		List<String> events = pay(PlayStore.publicKey());
		assertEquals(2, events.size());
		// The level of the first event, after "gpbilling_pay: ", is the purchase JSON.
		JSONObject order = new JSONObject(events.get(0).substring("gpbilling_pay: ".length()));
		assertEquals("gas", order.getString("productId"));
		assertEquals("p1", order.getString("developerPayload"));
		assertEquals("gpbilling_pay: ConsumeFinish", events.get(1));
		// Consumption removed the item from PlayStore.owned.
		assertTrue(PlayStore.owned.isEmpty());
	}

	@Test
	public void unpaidPurchaseSendsNothing() throws Exception
	{
		assertEquals(Collections.emptyList(), pay(PlayStore.publicKey()));
		// With pays false the purchase screen cancels, and the only trace is the log line.
		assertTrue(logged("Error purchasing: IabResult: User cancelled"));
	}

	@Test
	public void ownedSkuWithSamePayloadIsConsumedWithoutPurchase() throws Exception
	{
		// Because the item is owned beforehand with the same payload, it is consumed and only
		// ConsumeFinish is sent, with no order event.
		PlayStore.owned.put("gas", "{\"productId\":\"gas\",\"developerPayload\":\"p1\",\"purchaseToken\":\"t1\"}");
		assertEquals(Collections.singletonList("gpbilling_pay: ConsumeFinish"), pay(PlayStore.publicKey()));
		assertTrue(PlayStore.owned.isEmpty());
	}

	@Test
	public void purchaseWithUnverifiedSignatureSendsNothing() throws Exception
	{
		PlayStore.pays = true;
		// A fresh key pair's public key, so PlayStore's signatures fail to verify.
		byte[] otherKey = KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic().getEncoded();
		assertEquals(Collections.emptyList(), pay(Base64.encodeToString(otherKey, Base64.NO_WRAP)));
		assertTrue(logged("Signature verification failed"));
	}

	@Test
	public void destroyDuringPurchaseStopsIt() throws Exception
	{
		PlayStore.pays = true;
		// invoke rather than call: the main looper runs but the started purchase screen does not,
		// so destroy arrives while the purchase is pending.
		invoke("gpbilling_pay", PlayStore.publicKey(), "true", "gas", "p1");
		AirHostExample.runMainLooper();
		assertEquals(Collections.emptyList(), call("gpbilling_destroy"));
		// Destroy's runDevice still runs the pending screen, which records the purchase, but no
		// result or consumption follows.
		assertTrue(PlayStore.owned.containsKey("gas"));
		assertFalse(logged("Purchase finished"));
	}

	@Test
	public void noPlayStoreFailsSetupAndSendsNothing() throws Exception
	{
		// Registers no service for the bind, so billing setup fails and no purchase starts.
		shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(null, null);
		assertEquals(Collections.emptyList(), pay(PlayStore.publicKey()));
		assertTrue(logged("Problem setting up in-app billing"));
	}
}
