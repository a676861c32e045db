/*
 * Shows the help layout in a full-screen untitled dialog that closes when its OK button is
 * clicked.
 */
package game.likeorage;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;

public final class HelpDialog extends Dialog implements View.OnClickListener {
	Button ok_button;

	public HelpDialog(Context context) {
		super(context);
		// Window features must be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.helplayout);
		ok_button = (Button)findViewById(R.id.OkButton);
		ok_button.setOnClickListener(this);
		getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);	
	}

	public void onClick(View view) {
		if (view == ok_button)
			dismiss();
	}
}
