/*
 * Robolectric checks of RestoranActivity, the main WebView screen. Each check launches it with an
 * address saved in file.txt and served by the local HTTP server from SiteTest. URLs loaded into
 * the WebView are read back through ShadowWebView, and started activities are read with next().
 * WebViewClient callbacks are called by hand to act as the site, since Robolectric draws no pages.
 */
package res.re;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class RestoranActivityTest extends SiteTest
{
	@Test
	public void launchLoadsIndexFromSavedAddress() throws Exception
	{
		RestoranActivity main = launch(site.address());
		
		assertEquals(index(site.address()), shadowOf(main.web).getLastLoadedUrl());
	}
	
	@Test
	public void launchChecksTheSiteOffTheMainThread() throws Exception
	{
		// A one-element array lets the anonymous selector record the connecting thread from inside
		// its method.
		final Thread[] probe = new Thread[1];
		ProxySelector direct = ProxySelector.getDefault();
		// java.net URL connections ask the default ProxySelector which proxy to use, so select()
		// runs on whatever thread opens the connection.
		ProxySelector.setDefault(new ProxySelector()	//видит поток, из которого идёт соединение
		{
			@Override
			public List<Proxy> select(URI uri)
			{
				probe[0] = Thread.currentThread();
				return Collections.singletonList(Proxy.NO_PROXY);
			}
			
			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e)
			{
			}
		});
		// The default selector is restored in finally, so a failed assertion does not leave the
		// spy in place for later checks.
		try
		{
			assertEquals(index(site.address()), shadowOf(launch(site.address()).web).getLastLoadedUrl());
		}
		finally
		{
			ProxySelector.setDefault(direct);
		}
		// Null here means no connection went through java.net at all.
		assertNotNull(probe[0]);
		assertNotSame("на устройстве сеть из главного потока запрещена", Looper.getMainLooper().getThread(), probe[0]);
	}
	
	@Test
	public void noPhoneStatePermissionStillLoadsPages() throws Exception
	{
		// Without READ_PHONE_STATE the device id comes back as null, and the page URLs must carry
		// "imei=null" instead of failing.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
		RestoranActivity main = launch(site.address());
		// Only the imei parameter changes; id still carries ANDROID_ID from Settings.
		assertEquals(index(site.address()).replace(DEVICE_ID, "null"), shadowOf(main.web).getLastLoadedUrl());
		main.findViewById(R.id.imageButton5).performClick();
		assertEquals("http://" + site.address() + "/main.asp?page=set&version=2&device=android&imei=null", shadowOf(main.web).getLastLoadedUrl());
	}
	
	@Test
	public void sectionButtonsLoadPagesAndBackGoesBack() throws Exception
	{
		RestoranActivity main = launch(site.address());
		ShadowWebView web = shadowOf(main.web);
		// The shadow answers canGoBack() with false unless told otherwise, so the back button and
		// key would not reach goBack() without this.
		web.setCanGoBack(true);
		
		main.findViewById(R.id.imageButton1).performClick();
		assertEquals("http://" + site.address() + "/main.asp?page=get_b&version=2&device=android&imei=" + DEVICE_ID, web.getLastLoadedUrl());
		
		main.findViewById(R.id.imageButton6).performClick();
		// imageButton6 gives the first goBack; the Back key, pressed down and up, must give the
		// second rather than closing the activity.
		assertEquals(1, web.getGoBackInvocations());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(2, web.getGoBackInvocations());
	}
	
	@Test
	public void payPagesOpenOutsideBeforeAndAfterSectionTap() throws Exception
	{
		RestoranActivity main = launch(site.address());
		ShadowWebView web = shadowOf(main.web);
		web.setCanGoBack(true);
		// Any URL on the site's exppay.asp path counts as a pay page here.
		String pay = "http://" + site.address() + "/exppay.asp?sum=100";
		
		opensOutside(main, pay);		//клиент из onCreate
		main.findViewById(R.id.imageButton3).performClick();
		// A section page reported as finished must not start any outside activity.
		finish(main, web.getLastLoadedUrl());
		assertNull("обычная страница открывается в приложении", next(main));
		opensOutside(main, pay);		//клиент из onClick
	}
	
	/**
	 * Expects the pay URL in an ACTION_VIEW intent and exactly one more goBack, so the WebView
	 * leaves the pay page it had opened.
	 */
	private static void opensOutside(RestoranActivity main, String pay)
	{
		int backs = shadowOf(main.web).getGoBackInvocations();
		finish(main, pay);
		Intent view = next(main);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(pay, view.getDataString());
		assertEquals(backs + 1, shadowOf(main.web).getGoBackInvocations());
	}
	
	private static void finish(RestoranActivity main, String url)	//сайт открыл страницу url
	{
		main.web.loadUrl(url);
		// loadUrl on the shadow only records the URL, so the client's onPageFinished is called
		// directly, as the real WebView would after loading.
		shadowOf(main.web).getWebViewClient().onPageFinished(main.web, url);
	}
	
	@Test
	public void webViewErrorFinishesAndShowsErrorForm() throws Exception
	{
		RestoranActivity main = launch(site.address());
		WebViewClient client = shadowOf(main.web).getWebViewClient();
		// An ERROR_TIMEOUT from the WebView must map to the timeout message sent to ErrorForm in
		// "er".
		client.onReceivedError(main.web, WebViewClient.ERROR_TIMEOUT, "timeout", index(site.address()));
		assertTrue(main.isFinishing());
		Intent error = next(main);
		assertEquals(ErrorForm.class.getName(), error.getComponent().getClassName());
		assertEquals("Время ожидания закончена!", error.getStringExtra("er"));
	}
	
	@Test
	public void menuOpensSettingsAboutAndExit() throws Exception
	{
		RestoranActivity main = launch(site.address());
		RoboMenu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		
		// Menu item ids are 1 for settings, 2 for exit and 3 for about.
		main.onOptionsItemSelected(menu.findItem(1));
		Intent settings = next(main);
		// The settings form is expected to open already filled with the saved address.
		TextView address = start(Aktiv2.class, settings).findViewById(R.id.editText1);
		assertEquals(site.address(), address.getText().toString());
		
		main.onOptionsItemSelected(menu.findItem(3));
		assertTrue(main.isFinishing());
		AboutForm about = start(AboutForm.class, next(main));
		about.findViewById(R.id.button3).performClick();
		assertTrue(about.isFinishing());
		assertEquals(RestoranActivity.class.getName(), next(about).getComponent().getClassName());
		
		// The earlier instance has finished, so a fresh launch is needed; the menu built for it is
		// reused to choose exit.
		main = launch(site.address());
		main.onOptionsItemSelected(menu.findItem(2));
		assertTrue(main.isFinishing());
	}
}
