/*
 * Shows the error text passed in the "er" extra and sends the user to Aktiv2 to enter another
 * server address.
 */
package res.re;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class ErrorForm extends Activity implements View.OnClickListener
{
	TextView txt;
	Button btn4;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.errorconnect);
		
		txt = (TextView)findViewById(R.id.textView1);
		btn4 = (Button) findViewById(R.id.button4);
		
		btn4.setOnClickListener(this);
		
		// RestoranActivity sends texts such as the timeout message here; if the extra is missing,
		// getStringExtra gives null and the TextView shows empty text.
		txt.setText(getIntent().getStringExtra("er"));	//текст ошибки
	}

	@Override
	public void onClick(View v) 	//переход на форму адреса сервера
	{
		// The error screen is closed first, so Back from Aktiv2 does not reopen it.
		finish();
		Intent intent = new Intent(ErrorForm.this, Aktiv2.class);
		startActivity(intent);
	}
}
