/*
 * Lets the user edit a server address, prefilled from the "ip" extra, and store it in the private
 * file file.txt, which RestoranActivity reads when it starts. Either button or the save menu item
 * writes the field's text through saveFile, which also finishes this screen when the write
 * succeeds. Each button click then starts RestoranActivity with the text as its "ip" extra.
 */
package res.re;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.OutputStreamWriter;

public class Aktiv2 extends Activity implements View.OnClickListener
{
	EditText mEdit;
	Button btn1,btn2;
	public static final int IDM_OPEN=101;
	public static final int IDM_SAVE=102;
	public static final int IDM_EXIT=103;
	private static final String FILENAME = "file.txt";
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ipmain);		
		
		mEdit = (EditText)findViewById(R.id.editText1);
		
		btn1=(Button) findViewById(R.id.button1);
		btn2=(Button) findViewById(R.id.button2);
		
		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		
		String ip = getIntent().getStringExtra("ip");	
		
		mEdit.setText(ip);
		
	}

	
	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
			case R.id.button1:
				saveFile(FILENAME);
				break;
			case R.id.button2:
				// The second button saves only when the text equals this fixed literal exactly;
				// any other text is not written, but the main screen is still opened.
				if(mEdit.getText().toString().equals("192.168.0.2:7780"))
				{
					saveFile(FILENAME);
				}
				break;
		}
		// Runs after both branches, so RestoranActivity is started even when the save was skipped
		// or failed.
		gotoMain();
	}

	public boolean onCreateOptionsMenu(Menu menu) 
	{
		menu.add(0,IDM_SAVE,0,"Сохранить").setIcon(R.drawable.rt);
		menu.add(0,IDM_EXIT,0,"Выйти").setIcon(R.drawable.id_dd);
		return super.onCreateOptionsMenu(menu);
		}
	
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Returns true for the ids handled here and false for any other id, so the system can
		// handle unknown items.
		switch(item.getItemId())
		{
			case IDM_OPEN:
				break;
			case IDM_SAVE:
				saveFile(FILENAME);
				break;
			case IDM_EXIT:
				finish(); 
				return true;
			default:
				return false;
		}
		return true;
	}
	
	private void gotoMain()  //переход на основную форму 
	{
		Intent intent=new Intent(this, RestoranActivity.class);
		intent.putExtra("ip", mEdit.getText().toString());
		startActivity(intent);
	}

	private void saveFile(String FileName) 
	{
		try {
			// MODE_PRIVATE replaces the file's whole contents, so only the latest address is kept.
			// On any error a long toast shows the exception and the activity stays open.
			OutputStreamWriter outStream =new OutputStreamWriter(openFileOutput(FILENAME, MODE_PRIVATE));
			
			outStream.write(mEdit.getText().toString());
			outStream.close();
			finish();
		}
		catch (Throwable t) {	
				Toast.makeText(getApplicationContext(),
						"Exception: "+t.toString(), Toast.LENGTH_LONG).show();
				}	
	}
}
