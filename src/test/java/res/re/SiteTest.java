/*
 * Shared setup for the Robolectric checks: before each one, a new local HTTP server and a phone
 * with a known device id and ANDROID_ID. It also gives helpers to write and read file.txt, launch
 * the main screen through the manifest's launcher intent and follow the activities each one
 * starts. index() builds the start URL that RestoranActivity is expected to load for a saved
 * address.
 */
package res.re;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import site.SiteStub;

/** Общее для тестов: заглушка сайта на 127.0.0.1 и телефон с известными IMEI и ANDROID_ID. */
public abstract class SiteTest
{
	/**
	 * Set as the TelephonyManager device id, so it appears as imei in every expected URL.
	 */
	static final String DEVICE_ID = "358240051111110";
	static final String ANDROID_ID = "9774d56d682e549c";
	Application app;
	SiteStub site;
	
	@Before
	public void startSite() throws Exception
	{
		// A new server per check means each one sees a different port in its address.
		app = RuntimeEnvironment.getApplication();
		site = new SiteStub();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(DEVICE_ID);
		//телефон отдаёт ANDROID_ID и через Settings.System, Robolectric - только то, что туда положено
		Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
	}
	
	@After
	public void stopSite()
	{
		site.stop();
	}
	
	void save(String address) throws Exception
	{
		// MODE_PRIVATE replaces any earlier content, so file.txt holds only the address just
		// given.
		try (Writer out = new OutputStreamWriter(app.openFileOutput("file.txt", Context.MODE_PRIVATE)))
		{
			out.write(address);
		}
	}
	
	String saved() throws Exception
	{
		try (BufferedReader in = new BufferedReader(new InputStreamReader(app.openFileInput("file.txt"))))
		{
			// Only the first line is read; an empty file gives null.
			return in.readLine();
		}
	}
	
	/** Запуск с иконки: интент лаунчера из манифеста. */
	RestoranActivity launch(String address) throws Exception
	{
		save(address);
		// The assertion makes sure the manifest's launcher entry points at RestoranActivity, so
		// launch() starts the app as the home screen would.
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage("res.re");
		assertEquals(RestoranActivity.class.getName(), launcher.getComponent().getClassName());
		return start(RestoranActivity.class, launcher);
	}
	
	static String index(String address)
	{
		return "http://" + address + "/index.asp?version=2&device=android&imei=" + DEVICE_ID + "&id=" + ANDROID_ID;
	}
	
	static Intent next(Activity activity)
	{
		// Robolectric removes the intent it returns from the queue, so each call gives the next
		// started activity, or null when none is left.
		return shadowOf(activity).getNextStartedActivity();
	}
	
	static <T extends Activity> T start(Class<T> form, Intent intent)
	{
		// setup() runs create, start, postCreate, resume and makes the activity visible, so views
		// and click handlers are ready.
		return Robolectric.buildActivity(form, intent).setup().get();
	}
}
