/*
 * Shows a server's web front end inside a WebView. onCreate first loads the server address from
 * file.txt through openFile, falling back to the built-in default. It then checks on a worker
 * thread that the server answers with HTTP 200, and only then loads the start page with the device
 * identifiers; otherwise it hands over to ErrorForm. The image buttons load other server pages or
 * go back, and the WebViewClient turns load errors into ErrorForm screens and sends "exppay"
 * addresses to an external app. The menu opens Aktiv2 to edit the stored address.
 */
package res.re;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class RestoranActivity extends Activity implements View.OnClickListener 
{
	final Activity activity = this;
	public WebView web;
	private static final String FILENAME = "file.txt";
	/**
	 * Default address, used until openFile replaces it with the file's contents; openFile also
	 * restores it when reading throws.
	 */
	String serverAddress="203.0.113.51:7780";
	/**
	 * Collects the file's lines in openFile; as a field it would keep earlier text if openFile ran
	 * again on the same instance.
	 */
	StringBuffer buffer=new StringBuffer();
	int k =0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Must run before the connectivity check and loadUrl, because both build their URLs from
		// serverAddress.
		openFile(FILENAME);
				
        String androidId = android.provider.Settings.System.getString(this.getContentResolver(),android.provider.Settings.System.ANDROID_ID);
    	TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    	// May be null when the phone-state permission is missing; string concatenation then puts
    	// the text "null" into the imei parameter.
    	String device_id = deviceId(tm);
    	
    	setContentView(R.layout.main);
		
		ImageButton img1=(ImageButton)findViewById(R.id.imageButton1);
		ImageButton img2=(ImageButton)findViewById(R.id.imageButton2);
		ImageButton img3=(ImageButton)findViewById(R.id.imageButton3);
		ImageButton img4=(ImageButton)findViewById(R.id.imageButton4);
		ImageButton img5=(ImageButton)findViewById(R.id.imageButton5);
		ImageButton img6=(ImageButton)findViewById(R.id.imageButton6);
		
		img1.setOnClickListener(this);
		img2.setOnClickListener(this);
		img3.setOnClickListener(this);
		img4.setOnClickListener(this);
		img5.setOnClickListener(this);
		img6.setOnClickListener(this);
		
		// One-element array because the anonymous thread can only capture effectively final
		// locals, yet it must hand its result back.
		final boolean[] connected=new boolean[1];
		Thread check=new Thread() //сеть из главного потока запрещена
		{
			@Override
			public void run()
			{
				connected[0]=isConnected();
			}
		};
		// join blocks the main thread until isConnected returns, so connected[0] is read only
		// after the worker has written it; the wait includes up to the 2-second connect timeout.
		check.start();
		try
		{
			check.join();
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		if(connected[0])
		{
			web=(WebView)findViewById(R.id.webView1);
			web.getSettings().setJavaScriptEnabled(true);
			web.getSettings().setSupportZoom(true);
			web.clearCache(true);
			// Each error code listed below finishes this activity and opens ErrorForm with a
			// message in the "er" extra; any other code is not handled here.
			web.setWebViewClient(new WebViewClient()
		    {
            	@SuppressWarnings("deprecation")
		        @Override
		        public void onReceivedError(WebView view, int errorCode, final String description, String failingUrl) 
		        {
            		switch(errorCode) 
                	{
                		case WebViewClient.ERROR_FILE: //ошибка при работе с файлом
                			finish();
		                    final Intent intent3 = new Intent(RestoranActivity.this, ErrorForm.class);
		            		intent3.putExtra("er", "Ошибка создание файла!");
		            		startActivity(intent3);
                			break;                		
                		case WebViewClient.ERROR_BAD_URL: //неверный адрес
                			finish();
		                   final Intent intent2 = new Intent(RestoranActivity.this, ErrorForm.class);
		            		intent2.putExtra("er", "Ошибка!");
		            		startActivity(intent2);
		            		break;
                		case WebViewClient.ERROR_TIMEOUT: //превышение времени ожидания
                			finish();
		                   final Intent intent4 = new Intent(RestoranActivity.this, ErrorForm.class);
		            		intent4.putExtra("er", "Время ожидания закончена!");
		            		startActivity(intent4);
		            		break;
		                case WebViewClient.ERROR_CONNECT: //проблемы с интернетом
		                    finish();
		                    Intent intent = new Intent(RestoranActivity.this, ErrorForm.class);
		            		intent.putExtra("er", "Нет подключения к интернету! Проверьте состояние подключения!");
		            		startActivity(intent);
		                    break;
		            	case WebViewClient.ERROR_AUTHENTICATION: //ошибка аутентификации
		            		finish();
		                    final Intent intent1 = new Intent(RestoranActivity.this, ErrorForm.class);
		            		intent1.putExtra("er", "Ошибка соединение с базой!");
		            		startActivity(intent1);
		            		break;
		            }
		        }
		        
				@Override
		        public void onPageFinished(WebView view, String url) 
		        {
					String txt = web.getUrl();
					// indexOf > 0 matches "exppay" anywhere except at index 0, and loaded URLs
					// begin with the scheme, so any URL containing it matches. goBack returns the
					// WebView to the previous page while ACTION_VIEW opens the address in another
					// app.
					if (txt.indexOf("exppay")>0) //такие адреса открываются во внешнем приложении
					{
					
					   web.goBack();
					   final Intent si =  new Intent(Intent.ACTION_VIEW);
					   si.setData(Uri.parse(txt));
					   startActivity(si);
					}
			    }
		    });
			
			// The query carries version=2, device=android, the device id as imei and ANDROID_ID as
			// id.
			web.loadUrl("http://"+serverAddress+"/index.asp?version=2&device=android&imei="+device_id+"&id="+androidId);
			
		}
		else
		{
			// Reached when there is no active network, the probe threw, or the server answered
			// with anything but 200.
			finish();
			Intent intent = new Intent(RestoranActivity.this, ErrorForm.class);
    		intent.putExtra("er", "Нет подключения к интернету! Проверьте состояние подключения!");
    		startActivity(intent);
		}
	}
	
	/**
	 * Back walks the WebView history instead of closing the activity; leaving goes through menu
	 * item 2.
	 */
	@Override
	public void onBackPressed() 
	{
		web.goBack();
	}
		
	/**
	 * Returns null instead of throwing when the phone-state permission is not granted, so callers
	 * get either a string or null.
	 */
	private static String deviceId(TelephonyManager tm)
	{
		try
		{
			return tm.getDeviceId();
		}
		catch (SecurityException e) //без разрешения READ_PHONE_STATE и на Android 10+ номер не выдаётся
		{
			return null;
		}
	}
	
	/**
	 * True only if there is an active connected network and a request to the server root ends with
	 * status 200; no network, any other status, or an exception all give false. It is called from
	 * the worker thread in onCreate because network access on the main thread is not allowed.
	 */
	public boolean isConnected() // проверка состояния связи модем
	{
		boolean result = false;
		try 
		{
	     ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
	     NetworkInfo netInfo = cm.getActiveNetworkInfo();
	     if (netInfo != null && netInfo.isConnected()) 
	     {             
	      URL url = new URL("http://"+serverAddress); 
	      HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
	      // Connection: close keeps the probe from holding the socket open, and the 2000 ms
	      // connect timeout bounds the wait for the connection.
	      urlc.setRequestProperty("Connection", "close");
	      urlc.setConnectTimeout(2000); 
	      urlc.connect();              
	      if (urlc.getResponseCode() == 200) 
	      {           
	         result=true;
	      }
	      else
	          {
	          Log.d("NO INTERNET", "NO INTERNET");
	          }
	      urlc.disconnect();
	     }
		} catch (Exception e) 
		{
			 e.printStackTrace();
		}
		return result;
	}
	
	@Override
	public void onClick(View v) 
	{
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    	String device_id = deviceId(tm);
    	
    	String path="";
    	
		// Buttons 1 to 5 each pick a main.asp page carrying the device id; button 6 leaves path
		// empty and is handled separately below.
		switch(v.getId())
		{
			case R.id.imageButton1:
	    		path="main.asp?page=get_b&version=2&device=android&imei="+device_id;
				break;
			case R.id.imageButton2:
	    		path="main.asp?page=message&version=2&device=android&imei="+device_id;
				break;
			case R.id.imageButton3:
	    		path="main.asp?page=report&version=2&device=android&imei="+device_id;
				break;
			case R.id.imageButton4:
	    		path="main.asp?page=setting&version=2&device=android&imei="+device_id;
				break;
			
			case R.id.imageButton5:
	    		path="main.asp?page=set&version=2&device=android&imei="+device_id;
				break;
		}
		
		if(v.getId()==R.id.imageButton6)
		{
			web.goBack();
		}
		else
		{
			// A new client is set on every click; it behaves like the one set in onCreate, so
			// error screens and exppay redirection keep working after button navigation.
			web.setWebViewClient(new WebViewClient()
		    {
            	@SuppressWarnings("deprecation")
		        @Override
		        public void onReceivedError(WebView view, int errorCode, final String description, String failingUrl) 
		        {
            		switch(errorCode) 
                	{
                		case WebViewClient.ERROR_FILE: //ошибка при работе с файлом
                			finish();
		                    final Intent intent3 = new Intent(RestoranActivity.this, ErrorForm.class);
		            		intent3.putExtra("er", "Ошибка создание файла!");
		            		startActivity(intent3);
                			break;
                		case WebViewClient.ERROR_BAD_URL: //неверный адрес
                			finish();
		                   final Intent intent2 = new Intent(RestoranActivity.this, ErrorForm.class);
		            		intent2.putExtra("er", "Ошибка!");
		            		startActivity(intent2);
		            		break;
                		case WebViewClient.ERROR_TIMEOUT: //превышение времени ожидания
                			finish();
		                   final Intent intent4 = new Intent(RestoranActivity.this, ErrorForm.class);
		            		intent4.putExtra("er", "Время ожидания закончена!");
		            		startActivity(intent4);
		            		break;
		                case WebViewClient.ERROR_CONNECT: //проблемы с интернетом
		                    finish();
		                    Intent intent = new Intent(RestoranActivity.this, ErrorForm.class);
		            		intent.putExtra("er", "Нет подключения к интернету! Проверьте состояние подключения!");
		            		startActivity(intent);
		                    break;
		            	case WebViewClient.ERROR_AUTHENTICATION: //ошибка аутентификации
		            		finish();
		                    final Intent intent1 = new Intent(RestoranActivity.this, ErrorForm.class);
		            		intent1.putExtra("er", "Ошибка соединение с базой!");
		            		startActivity(intent1);
		            		break;
		            }
		        }
		        
				@Override
		        public void onPageFinished(WebView view, String url) 
		        {
					String txt = web.getUrl();
					if (txt.indexOf("exppay")>0) //такие адреса открываются во внешнем приложении
					{
					
					   web.goBack();
					   final Intent si =  new Intent(Intent.ACTION_VIEW);
					   si.setData(Uri.parse(txt));
					   startActivity(si);
					}
			    }
		    });
			
			// path is relative to the server root, so button 3 loads main.asp with page=report
			// after the stored address.
			web.loadUrl("http://"+serverAddress+"/"+path);
		}
		
	}
	
		///Создание меню
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Item ids 1, 2 and 3 must match the cases in onOptionsItemSelected.
		menu.add(0,1,0,"Настройки").setIcon(R.drawable.setting);
		menu.add(0,2,0,"Выход").setIcon(R.drawable.id_dd);
		menu.add(0,3,0,"О нас").setIcon(R.drawable.btn_check_on_pressed);
		return super.onCreateOptionsMenu(menu);
	}
	
		public boolean onOptionsItemSelected(MenuItem item) //клик на пункт меню
		{
			switch(item.getItemId())
			{
				case 1:
					final Intent intent=new Intent(RestoranActivity.this, Aktiv2.class);
					// Passes the current address so Aktiv2 shows it for editing; saving there
					// writes file.txt, which openFile reads on the next onCreate.
					intent.putExtra("ip", serverAddress);
		    		startActivity(intent);
		    		break;
				case 2:
					finish();
					break;
					
				case 3:
					// finish comes first so this screen is removed from the back stack and is not
					// returned to from AboutForm.
					finish();
					Intent intent1 = new Intent(RestoranActivity.this, AboutForm.class);
		    		startActivity(intent1);
		    		break;
			}
			// The super result is returned even after an item has been handled here.
			return super.onOptionsItemSelected(item);
		}
		
		private boolean openFile(String fileName) 		//Чтение данных из файла
		{
			boolean result;	
			try 
			{
				InputStream inStream = openFileInput(FILENAME);
				if ( inStream != null )
				{					
		     		BufferedReader reader = new BufferedReader(new InputStreamReader( inStream ));
		     		String str;
		     		while (( str = reader.readLine()) != null ) 
		     		{
		     			buffer.append(str);
		     			
		     		}
		     		inStream.close();
		     		serverAddress=buffer.toString();
		     		serverAddress = serverAddress.trim();
		     		serverAddress = serverAddress.replace(" ", "");
		     		if(serverAddress.length() < 6)
					{
		     			result=false;
		     		}
					else
					{
						result=true;
					}
				}
				else
				{
					result=false;
				}
			}
			catch (Throwable t) 
			{ 	
				serverAddress="203.0.113.51:7780";
				result=false;
			}
			return result;
		}
}
