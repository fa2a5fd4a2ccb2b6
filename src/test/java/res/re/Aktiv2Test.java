/*
 * Robolectric checks of Aktiv2, the server-address form, run against the local HTTP server that
 * SiteTest starts. They drive the form through its EditText, its buttons and its options menu,
 * then read file.txt to see what was written. They also follow the chain of started activities
 * with next(), from the failed launch through ErrorForm and Aktiv2 and back to the main screen.
 */
package res.re;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class Aktiv2Test extends SiteTest
{
	/**
	 * Returns the same form, so typing can be chained onto start(...).
	 */
	private static Aktiv2 type(Aktiv2 form, String address)
	{
		((EditText) form.findViewById(R.id.editText1)).setText(address);
		return form;
	}
	
	@Test
	public void unreachableAddressShowsErrorFormAndIsMended() throws Exception
	{
		String address = site.address();
		// Stopping the server leaves the saved address refusing connections, so the launch must
		// fail over to ErrorForm.
		site.stop();
		RestoranActivity main = launch(address);
		assertTrue(main.isFinishing());
		ErrorForm error = start(ErrorForm.class, next(main));
		TextView text = error.findViewById(R.id.textView1);
		assertEquals("Нет подключения к интернету! Проверьте состояние подключения!", text.getText().toString());
		error.findViewById(R.id.button4).performClick();
		assertTrue(error.isFinishing());
		
		// The new server gets a fresh free port, so its address differs from the one already saved
		// and the form has to rewrite file.txt.
		site = new site.SiteStub();
		Aktiv2 form = type(start(Aktiv2.class, next(error)), site.address());
		form.findViewById(R.id.button1).performClick();
		// button1 is expected to write the typed address and close the form; the started
		// RestoranActivity then loads that address's index.
		assertEquals(site.address(), saved());
		assertTrue(form.isFinishing());
		
		main = start(RestoranActivity.class, next(form));
		assertEquals(index(site.address()), shadowOf(main.web).getLastLoadedUrl());
	}
	
	@Test
	public void button2SavesOnlyTheGivenAddress() throws Exception
	{
		save(site.address());
		// Port 1 on loopback has no server. The file must keep the old address, the form must stay
		// open and RestoranActivity must still be started.
		Aktiv2 form = type(start(Aktiv2.class, new Intent()), "127.0.0.1:1");
		form.findViewById(R.id.button2).performClick();
		assertEquals(site.address(), saved());
		assertFalse(form.isFinishing());
		assertEquals(RestoranActivity.class.getName(), next(form).getComponent().getClassName());
		
		// A private-network address that is not checked here must be written as typed.
		form = type(start(Aktiv2.class, new Intent()), "192.168.0.2:7780");
		form.findViewById(R.id.button2).performClick();
		assertEquals("192.168.0.2:7780", saved());
	}
	
	@Test
	public void menuSavesAndExits() throws Exception
	{
		save(site.address());
		Aktiv2 form = type(start(Aktiv2.class, new Intent()), "127.0.0.1:2");
		RoboMenu menu = new RoboMenu(form);
		form.onCreateOptionsMenu(menu);
		// IDM_EXIT closes the form without writing what was typed.
		form.onOptionsItemSelected(menu.findItem(Aktiv2.IDM_EXIT));
		assertTrue(form.isFinishing());
		assertEquals(site.address(), saved());
		
		form = type(start(Aktiv2.class, new Intent()), "127.0.0.1:2");
		// The menu built for the first form is reused; IDM_SAVE must write the typed address.
		form.onOptionsItemSelected(menu.findItem(Aktiv2.IDM_SAVE));
		assertEquals("127.0.0.1:2", saved());
	}
	
	@Test
	public void emptyAddressLeadsToErrorForm() throws Exception
	{
		save(site.address());
		type(start(Aktiv2.class, new Intent()), "").findViewById(R.id.button1).performClick();
		// readLine gives null on an empty file, so an empty address leaves file.txt empty rather
		// than keeping the old address.
		assertEquals(null, saved());
		
		RestoranActivity main = start(RestoranActivity.class, new Intent());
		// With nothing saved, the main screen finishes at once and opens ErrorForm.
		assertTrue(main.isFinishing());
		assertEquals(ErrorForm.class.getName(), next(main).getComponent().getClassName());
	}
}
