/*
 * Lists the albums in Variables.allPhotoAlbumList and returns the choice to the launching activity
 * through setResult with RESULT_OK and a "position" extra. A tapped row returns its index; the
 * back image returns -1, which no row can have. Both paths put the extra on the intent that
 * started this activity and reuse it as the result.
 */
package com.selvabex.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.selvabex.adapter.impl.AlbumAllAdapter;
import com.selvabex.data.Variables;
import com.selvabex.tieeryuan.R;

public class AlbumAllActivity extends Activity implements View.OnClickListener {

	private AlbumAllAdapter adapter;
	private ListView album_listview;
	private ImageView back;
	/**
	 * Kept from init so that both result paths can reuse it.
	 */
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album_all);
		init();
	}

	private void init() {
		back = (ImageView) findViewById(R.id.left_image);
		album_listview = (ListView) findViewById(R.id.album_listview);
		back.setOnClickListener(this);
		album_listview.setOnItemClickListener(onItemClickListener);
		adapter = new AlbumAllAdapter(this, Variables.allPhotoAlbumList);
		album_listview.setAdapter(adapter);
		intent = getIntent();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_image:
			Bundle b = new Bundle();
			b.putInt("position", -1);
			intent.putExtras(b);
			setResult(RESULT_OK, intent);
			AlbumAllActivity.this.finish();
			break;
		}
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			Bundle b = new Bundle();
			b.putInt("position", position);
			intent.putExtras(b);
			setResult(RESULT_OK, intent);
			AlbumAllActivity.this.finish();
			// The closing animation is applied after finish, and only on the row-tap path.
			overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
		}
	};
}
