package com.pelrevex.airapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.os.Looper;

import com.adobe.air.AndroidActivityWrapper;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.android.vending.billing.PlayStore;
import com.facebook.FacebookActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Map;

/**
 * Does AIR's part under Robolectric: loads the extension, runs the calls of -Dcalls and prints the
 * status events. Its name matches no surefire test pattern: only -Dtest=AirHostExample runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class AirHostExample
{
	@Test
	public void run() throws Exception
	{
		// Sends Android log output to the console along with the events.
		ShadowLog.stream = System.out;
		Activity activity = start();
		FacebookActivity.account = System.getProperty("facebook.account");

		FREExtension extension = new AirExtension();
		extension.initialize();
		FREContext context = extension.createContext(null);
		Map<String, FREFunction> functions = context.getFunctions();
		// getStatusEvents holds all events so far; seen counts those already printed.
		int seen = 0;
		// Calls are split on ';' and their words on whitespace. An empty or unknown name is
		// printed and skipped, so no -Dcalls runs nothing.
		for (String call : System.getProperty("calls", "").split(";"))
		{
			String[] words = call.trim().split("\\s+");
			FREFunction function = functions.get(words[0]);
			if (function == null)
			{
				System.out.println("Unknown function, skipped: " + words[0]);
				continue;
			}
			FREObject[] args = new FREObject[words.length - 1];
			for (int i = 1; i < words.length; i++)
			{
				args[i - 1] = arg(words[i]);
			}
			function.call(context, args);
			runDevice(activity);
			List<String> events = context.getStatusEvents();
			while (seen < events.size())
			{
				System.out.println("StatusEvent " + events.get(seen++));
			}
		}
		context.dispose();
		extension.dispose();
	}

	/** "true" and "false" as booleans, other words as strings. */
	public static FREObject arg(String word)
	{
		// Only lowercase true and false become booleans.
		return word.matches("true|false") ? FREObject.newObject(Boolean.parseBoolean(word)) : FREObject.newObject(word);
	}

	/** Builds the AIR app's activity, hands it to the wrapper and installs the Play Store stand-in. */
	public static Activity start()
	{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AndroidActivityWrapper.GetAndroidActivityWrapper().setActivity(activity);
		// Every bindService from this app gets the PlayStore binder, in-process.
		shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName("com.android.vending", PlayStore.class.getName()), new PlayStore(activity.getApplication()));
		return activity;
	}

	/** Runs the main looper, then each screen started for a result, whose result goes on as AIR's activity passes it. */
	public static void runDevice(Activity activity) throws Exception
	{
		runMainLooper();
		ShadowActivity.IntentForResult started;
		while ((started = shadowOf(activity).getNextStartedActivityForResult()) != null)
		{
			// The intent names the screen's class. The screens used here finish in onCreate, so
			// the result is ready once setup returns.
			Class<? extends Activity> screenClass = Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
			ShadowActivity screen = shadowOf(Robolectric.buildActivity(screenClass, started.intent).setup().get());
			AndroidActivityWrapper.GetAndroidActivityWrapper().onActivityResult(started.requestCode,
					screen.getResultCode(), screen.getResultIntent());
			// A result can start another screen, so this repeats until none is waiting.
			runMainLooper();
		}
	}

	/** Runs the main looper's tasks, delayed ones too, to its end. */
	public static void runMainLooper()
	{
		// Tasks may post delayed tasks, so this repeats until none is scheduled.
		do
		{
			shadowOf(Looper.getMainLooper()).runToEndOfTasks();
		}
		while (!shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero());
	}
}
