/*
 * Shows a dialog with a text field and up to three buttons for editing a name. Each constructor
 * sets the fields, and onCreate builds the views from them. onClick then passes the edited text
 * and list position to the listener, with code 1 for OK, 2 for plus and 3 for minus, and closes
 * the dialog.
 */
package com.telreno.atimer;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public final class NameEditDialog extends Dialog implements View.OnClickListener
{
	private EditText nameEdit;
	private Button okButton, plusButton, minusButton;
    private String name;
    // bit 1 hides the minus button, bit 2 hides the plus button
    private int position, hiddenButtons;
    private ValuePickListener listener;
    
	/**
	 * Starts with hiddenButtons at 3, both bits set, so only OK is shown.
	 */
	public NameEditDialog( Context context, String Name, int Position, ValuePickListener callBack )
	{
		super( context );
		listener = callBack;
		position = Position;
		name = Name;
		hiddenButtons = 3;
	}
	/**
	 * The dummy byte only selects this overload, and hiddenButtons 0 shows all three buttons.
	 */
	public NameEditDialog( Context context, String Name, int Position, ValuePickListener callBack, byte dummy)
	{
		super( context );
		listener = callBack;
		position = Position;
		name = Name;
		hiddenButtons = 0;
	}
	@Override
	public final void onClick(View v) {
		
		int id = v.getId();
		
		// Read before the switch so each listener call gets the text as typed, not the initial
		// name.
		name = nameEdit.getText().toString();
		switch( id )
		{
			case R.id.RDbtnOK:
				listener.onValuePicked( 1, position, name );
				dismiss();
				break;
			case R.id.RDbtnPlus:			
				listener.onValuePicked( 2, position, name );
				dismiss();
				break;
			case R.id.RDbtnMinus:
				listener.onValuePicked( 3, position, name );
				dismiss();
				break;
			// Any other view id cancels instead of dismissing, and the listener gets no call.
			default:
			    cancel();
				break;
		}
		
	}
	
	@Override
	protected final void onCreate(Bundle savedInstanceState)
	{		
		super.onCreate(savedInstanceState);
		setContentView( R.layout.rendlgly );
		setTitle( getContext().getResources().getString( R.string.cnf_edit_msg ));

		nameEdit = (EditText)findViewById( R.id.RDtxtName );
		nameEdit.setText( name );

		okButton = (Button)findViewById( R.id.RDbtnOK );
		plusButton = (Button)findViewById( R.id.RDbtnPlus );
		minusButton = (Button)findViewById(  R.id.RDbtnMinus );
		okButton.setOnClickListener( this );
		plusButton.setOnClickListener( this );
		minusButton.setOnClickListener( this );
		
		// Example: with 3, 3 & 1 is 1 and hides minus, and 3 & 2 is 2 and hides plus.
		if((hiddenButtons & 1) > 0 )
		{
			minusButton.setVisibility( View.GONE );			
		}
		if((hiddenButtons & 2) > 0 )
		{
			plusButton.setVisibility( View.GONE );			
		}		

		
	}
}
