/*
 * Lists the photos chosen for an upload in a sliding list and applies results from the album, the
 * camera and the description editor. Every change goes to the static Variables.selectedPhotoList;
 * photoList is then pointed at it and the adapter is refreshed. Tapping a row opens
 * EditTextActivity with that row's description, and the row's delete control removes the photo.
 */
package com.selvabex.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.roamer.slidelistview.SlideListView;
import com.selvabex.adapter.impl.UploadNewsAdapter;
import com.selvabex.beans.Photo;
import com.selvabex.data.Variables;
import com.selvabex.tieeryuan.R;
import com.selvabex.tools.Base64Utils;
import com.selvabex.tools.FileUtils;
import com.selvabex.ui.activity.EditTextActivity;
import com.selvabex.ui.activity.UploadNewsActivity;
import com.selvabex.ui.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class UploadNewsFragment extends BaseFragment{

	private static final String TAG = UploadNewsFragment.class.getSimpleName();
	
	private SlideListView listview;
	private UploadNewsAdapter adapter;
	/**
	 * Starts as its own empty list; each result or delete handler points it at
	 * Variables.selectedPhotoList.
	 */
	private List<Photo> photoList = new ArrayList<Photo>();
	private View view;
	
	
	/**
	 * Request codes matched in onActivityResult; in this class, only DESP is passed to
	 * startActivityForResult.
	 */
	public static final int ALBUM = 1;
	public static final int DESP = 2;
	public static final int CAMERE = 3;
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results skip all branches and change nothing.
		if (resultCode==Activity.RESULT_OK) {
			if (requestCode==ALBUM) {
				photoList = Variables.selectedPhotoList;
				adapter.notifyDataSetChanged(photoList);
			}else if (requestCode==DESP) {
				// EditTextActivity returns the same position that was sent, which indexes the
				// shared photo list.
				photoList = Variables.selectedPhotoList;
				// The result must carry extras; if getExtras() is null, getInt throws.
				Bundle bundle = data.getExtras();
				int position = bundle.getInt("position");
				String desp = bundle.getString("content");
				photoList.get(position).setDescription(desp);
				adapter.notifyDataSetChanged();
			}else if (requestCode == CAMERE) {
				// The photo path is read from the static UploadNewsActivity.path1, which must
				// already point to the captured file. The photo is marked temporary, so deleting
				// it later also deletes the file.
				Photo photo = new Photo();
				photo.setPath(UploadNewsActivity.path1);
				// Logs only the image's rotation and changes nothing.
				Log.e(TAG, "degree="+Base64Utils.getBitmapDegree(UploadNewsActivity.path1));
				photo.setTemporary(true);
				Variables.selectedPhotoList.add(photo);
				photoList = Variables.selectedPhotoList;
				adapter.notifyDataSetChanged(photoList);
			}
		}
		// super is called whether or not a branch ran.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_upload_list, null);
		initViews();
		return view;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private void initViews(){
		listview = (SlideListView)view.findViewById(R.id.pic_listview);
		adapter = new UploadNewsAdapter(getActivity(),photoList);
		adapter.setOnAdapterListenner(onAdapterListenner);
		listview.setAdapter(adapter);
		listview.setFocusable(false);
		listview.setOnItemClickListener(onItemClickListener);
	}

	UploadNewsAdapter.OnAdapterListenner onAdapterListenner = new UploadNewsAdapter.OnAdapterListenner() {
	
		@Override
		public void onAdapterClick(View v, int position, List<Photo> tempList) {
			switch (v.getId()) {
			case R.id.reduce_iv:
				listview.openDirect(position, false);
				break;
			case R.id.delete_pic:
				// Closes the open row before the list shrinks.
				listview.closeDirect();
				photoList = Variables.selectedPhotoList;
				// position must index the shared list. The Photo object is reset, and its file is
				// deleted if it is temporary, before the photo is removed by index.
				Photo photo = Variables.selectedPhotoList.get(position);
				photo.setDescription("");
				photo.setSelected(false);
				if (photo.isTemporary()) {
					FileUtils.deleteFile(photo.getPath());
				}
				Variables.selectedPhotoList.remove(position);
				adapter.notifyDataSetChanged(Variables.selectedPhotoList);
				break;
			}
		}
	};
	
	public void open(boolean open){
		adapter.open(open);
		
	}

	public void closeOpenItem(){
		listview.closeDirect();
	}
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The row position goes out with the request and returns in the DESP result to pick
			// the photo. It is used as an index into the shared list, since no header rows are
			// added here.
			Intent intent = new Intent(getActivity(), EditTextActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("title", "图片描述");
			bundle.putInt("position", position);
			bundle.putString("content", Variables.selectedPhotoList.get(position).getDescription());
			bundle.putString("hint", "请输入图片描述");
			intent.putExtras(bundle);
			startActivityForResult(intent, DESP);
		}
		
	};
	
}
