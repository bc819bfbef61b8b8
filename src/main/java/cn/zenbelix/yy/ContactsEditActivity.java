/*
 * Hosts three reusable edit-text fragments for a baby's name, a parent's phone and the parent's
 * relation, each placed in its own container of the contact_edit layout. The activity itself is
 * registered as each fragment's click listener, and back closes the screen.
 */
package cn.zenbelix.yy;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.zenbelix.yy.fragment.FragmentCommonEditText;

/**
 * Sets the layout, then initView adds the three edit fragments and sets up the send button.
 */
public class ContactsEditActivity extends FragmentActivity implements FragmentCommonEditText.FCommonEditTextClickListener{

	public static final int RES_CODE = 131;
	
	/**
	 * Each fragment gets this activity as its listener, two string ids and the number 300 before
	 * it is added.
	 */
	FragmentCommonEditText FCET_name, FCET_phone, FCET_relation;
	private TextView name, phone, guanxi;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.contact_edit);
		initView();
	}
	
	private void init(){
		
		
	}
	
	private void initView(){
		
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		
		FCET_name = new FragmentCommonEditText();
		FCET_name.setFCommonEditTextClickListener(this, R.string.str_baby_name, R.string.str_baby_name, 300);
		ft.add(R.id.jnk_contactsedit_babyName, FCET_name);
		
		FCET_phone = new FragmentCommonEditText();
		FCET_phone.setFCommonEditTextClickListener(this, R.string.str_parentPhone, R.string.str_parentPhone, 300);
		ft.add(R.id.jnk_contactsedit_parentPhone, FCET_phone);
		
		FCET_relation = new FragmentCommonEditText();
		FCET_relation.setFCommonEditTextClickListener(this, R.string.str_parentRelation, R.string.str_parentRelation, 300);
		ft.add(R.id.jnk_contactsedit_parentRelation, FCET_relation);
		
		// All three adds go in one transaction, so the fragments appear together once it is
		// committed.
		ft.commit();
		
		Button btn = (Button) findViewById(R.id.jnk_contactsedit_btn_sendMsg);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				
			}
		});
		
	}
	
	/**
	 * Public with one View parameter, the form a layout's onClick attribute can call; it just
	 * finishes the activity.
	 */
	public void back(View v){
		finish();
	}

	@Override
	public void FCommonEditTextOnClick() {
		
	}
	
	
}
