/*
 * Shows the wizard fragment from its layout and closes the activity when the fragment reports it
 * is finished; the callback is set before initView() is called.
 */
package com.dralerex.app.ui;

import android.os.Bundle;

import com.dralerex.app.R;
import com.dralerex.app.ui.fragment.WizardFragment;

public class WizardActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wizard_activity);
		WizardFragment wizardFragment = (WizardFragment) getSupportFragmentManager().findFragmentById(R.id.wizardFragment);
		wizardFragment.setWizardCallBack(new WizardFragment.WizardCallBack() {
			@Override
			public void wizardFinish() {
				finish();
			}
		});
		wizardFragment.initView();
	}

}
