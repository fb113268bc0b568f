/*
 * Constructing an instance shows msg as a long toast at once; the object keeps nothing.
 */
package com.elvitro.android.menu_collect;

import android.content.Context;
import android.widget.Toast;

public class ToastMsg {
	public ToastMsg(Context context,String msg){
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}
}
