package edit_menu;

import android.database.Cursor;
import android.widget.RadioButton;

import java.io.File;
import java.io.IOException;

import add_menu.AddMenu;

/**
 * AddMenu's form for an existing entry: the extra "name" is its _ID. The form is filled from the
 * Collect row and its photos <id>_<i>.jpg, and saving writes the entry back under the same _ID.
 */
public class EditMenu extends AddMenu {

	/**
	 * Fills the form once AddMenu has built it. The photos are copied to the cache directory, where
	 * AddMenu keeps the photos it shows, and message 2 draws every slot.
	 */
	@Override
	protected void add_Element(){
		super.add_Element();
		String id=entryId();
		Cursor cursor=sqlhepler.select("Collect","_ID",id);
		if(cursor.getCount()!=0){
			editname.setText(cursor.getString(1));
			editaddress.setText(cursor.getString(2));
			editphone.setText(cursor.getString(3));
			editremark.setText(cursor.getString(4));
			select=Integer.parseInt(cursor.getString(5));
			RadioButton[] classes={select_food,select_drink,select_complex,select_yet};
			classes[select-1].setChecked(true);
		}
		cursor.close();
		for(int i=0; i<4; i++){
			File file=new File(getFilesDir(),id+"_"+i+".jpg");
			if(file.exists()){
				try{
					GoCopyFile(file,new File(getCacheDir(),file.getName()));
					f_name.add(file.getName());
				}catch(IOException e){
					e.printStackTrace();
				}
			}
		}
		UImessage(2);
	}

	@Override
	protected String entryId(){
		return getIntent().getStringExtra("name");
	}

	/**
	 * AddMenu has already copied the photos over <id>_0.jpg onward; the files past the last photo
	 * are stale and go before the row is updated.
	 */
	@Override
	protected boolean saveEntry(String time,String pic){
		for(int i=f_name.size(); i<4; i++){
			new File(getFilesDir(),time+"_"+i+".jpg").delete();
		}
		return sqlhepler.update_add(time,editname.getText().toString(),editaddress.getText().toString(),editphone.getText().toString(),editremark.getText().toString(),select+"",pic);
	}
}
