/*
 * Shows the about layout and, when button3 is pressed, finishes itself and starts RestoranActivity
 * anew.
 */
package res.re;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class AboutForm extends Activity implements View.OnClickListener
{
	Button btn3;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		
		btn3 = (Button) findViewById(R.id.button3);
		btn3.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) 	//возврат на основную форму
	{
		// Finishing before the start keeps this screen off the back stack, so Back from the main
		// screen does not return here.
		finish();
		Intent intent = new Intent(AboutForm.this, RestoranActivity.class);
		startActivity(intent);
	}
}
