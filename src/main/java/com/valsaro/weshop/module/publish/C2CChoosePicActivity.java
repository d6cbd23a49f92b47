/*
 * Shows a grid of the device's gallery images, newest first, and forwards a camera or gallery
 * result to C2CPicHandleActivity together with the "flag" and "post_cata" extras it was started
 * with. onCreate binds the adapter to picUri and calls getAllImages. getAllImages queries
 * MediaStore on a background thread and then posts PIC_LOAD_FLAG to mPicLoadhandler, which passes
 * the list to the adapter.
 */
package com.valsaro.weshop.module.publish;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.widget.GridView;

import com.actionbarsherlock.app.ActionBar;
import com.valsaro.weshop.R;
import com.valsaro.weshop.base.BaseActivity;
import com.valsaro.weshop.utils.BeiBeiLog;

import java.util.ArrayList;
import java.util.List;

public class C2CChoosePicActivity extends BaseActivity{
	private GridView mGridview;
	ChoosePicAdapter mChoosePicAdapter;
	Handler mPicLoadhandler;
	private final static int PIC_LOAD_FLAG = 0;
	private ActionBar mActionBar;
	private final int REQUEST_CODE_CAMERA = 1001;
	private final int REQUEST_CODE_GRALLERY = 1002;
	public int mFlag = 0;
	public String mNewOrModify;
	/**
	 * Both lists are filled in step, but picUri also gets an empty string inserted at index 0. As
	 * a result, picUri[i] matches picPath[i-1].
	 */
	List<String> picPath = new ArrayList<String>();
	List<String> picUri = new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addpro_choosepic);
        mFlag = getIntent().getIntExtra("flag", 0);
        mNewOrModify = getIntent().getStringExtra("post_cata");
        mActionBar = getSupportActionBar();
        mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setTitle("选择");
        mGridview = (GridView) findViewById(R.id.gv_choosepic);
        mChoosePicAdapter = new ChoosePicAdapter(this,picUri);
        mGridview.setAdapter(mChoosePicAdapter);
        getAllImages();
	}
	/**
	 * A Handler created with no arguments binds to the looper of the thread that builds it.
	 * Activities are built on the main thread, so handleMessage runs there.
	 */
	public C2CChoosePicActivity(){
		mPicLoadhandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what){
				case PIC_LOAD_FLAG:
					mChoosePicAdapter.setData(picUri);
					break;
				default:
					break;
				}
			}
			
		};
	}
	private void getAllImages(){
		new Thread(new Runnable(){
			@Override
			public void run() {
			String[] proj = { MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID };
			Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			BeiBeiLog.d("---->", uri.toString());
			// Sorted by "datetaken DESC" so the newest photos come first. Each content URI is
			// built from the row's _ID, so id 42 becomes EXTERNAL_CONTENT_URI followed by "/42".
			Cursor cursor = getContentResolver().query(uri, proj, null, null, "datetaken DESC"); 
			if ( cursor != null ) {
			        while( cursor.moveToNext() ) {
			            String path = cursor.getString( cursor.getColumnIndex(MediaStore.Images.Media.DATA) );
			            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
			            Uri uri1 = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,  "" + id);
			            picUri.add(uri1.toString());
			            picPath.add(path);
			        }
			        Message msg = Message.obtain();
			        String noImage = new String();
			        // The empty string becomes the first grid entry. If the query returns a null
			        // cursor, nothing is posted and the grid keeps whatever picUri already holds.
			        picUri.add(0,noImage);
			        msg.obj = picUri;
			        msg.what = PIC_LOAD_FLAG;
			        mPicLoadhandler.sendMessage(msg);
			        cursor.close();
			    }
			
			}
		}).start();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored for both request codes.
		if(resultCode != Activity.RESULT_OK){
			return;
		}
		switch (requestCode) {
		// Camera results pass only bitmapType 1 with no image URI, while the gallery branch below
		// passes the URI.
		case REQUEST_CODE_CAMERA:
			Intent intent = new Intent(C2CChoosePicActivity.this,C2CPicHandleActivity.class);
			intent.putExtra("bitmapType",1);
			intent.putExtra("flag", mFlag);
			intent.putExtra("post_cata", mNewOrModify);
			startActivity(intent);
			break;

		// The picked image's URI is passed as "bitmapUrl" with bitmapType 0. With no break,
		// control falls into default, which does nothing more.
		case REQUEST_CODE_GRALLERY:
			Intent intentgrally = new Intent(C2CChoosePicActivity.this,C2CPicHandleActivity.class);
			intentgrally.putExtra("bitmapUrl", data.getData().toString());
			intentgrally.putExtra("bitmapType", 0);
			intentgrally.putExtra("flag", mFlag);
			intentgrally.putExtra("post_cata", mNewOrModify);
			startActivity(intentgrally);
		default:
			break;
		}
	}

	/**
	 * Returns the file path in the last row of an unsorted query, which is whatever row the
	 * provider returns last. managedQuery ties the cursor's lifetime to this activity.
	 */
	public String  getLastImg(){
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor  cursor =managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
		int indexData = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToLast();
		return cursor.getString(indexData);
	}
}
