package com.weltevan.workingmemory;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class LoadProfilePictureClass extends AsyncTask<Void, Void, Bitmap>{
	
	private ImageView face = null;
	private String imageURL = null;
	
	public LoadProfilePictureClass(ImageView iv, String url){
		face = iv;
		// Keeps its own copy of the address; a null url throws here.
		imageURL = new String(url);
	}
	
	@Override
	protected Bitmap doInBackground(Void... params) {
		InputStream is = null;
		try{
			URL url = new URL(imageURL);
			is = url.openStream();
			return BitmapFactory.decodeStream(is);
		}catch(Exception ex){
			ex.printStackTrace();
			return null;
		}finally{
			// Closes the stream after a load and after a failure; if openStream itself threw, is
			// is null and the close error is swallowed.
			try{ is.close(); }catch(Exception exx){}
		}
	}
	
	@Override
	protected void onPostExecute(Bitmap result){
		
		try{
			if(result != null)
				face.setImageBitmap(result);
			else
				face.setImageResource(R.drawable.blank_profile);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
}//LoadProfilePictureClass class
