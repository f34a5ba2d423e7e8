/*
 * Shows the about screen from R.layout.about and opens TermsOfServiceActivity when the terms view
 * is tapped.
 */
package com.dralefen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

	TextView terms;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        
        // The activity is the click listener for this view, so onClick checks the view id before
        // acting.
        terms = (TextView) findViewById(R.id.terms);
        terms.setOnClickListener(this);
    }

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.terms){
			Intent intent = new Intent(AboutActivity.this, TermsOfServiceActivity.class);
			startActivity(intent);
		}
	}
    

}
