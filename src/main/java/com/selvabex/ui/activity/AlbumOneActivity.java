/*
 * Runs a photo picker over external storage. onCreate copies the shared selection into
 * selectedList and marks those photos. A background thread then walks the storage tree into
 * albums, and the result is posted back to the main thread, stored in Variables.allPhotoAlbumList
 * and shown. Grid taps toggle photos in selectedList and record touched photos in touchedMap.
 * confirm copies selectedList into the shared list; cancel sets every touched photo's flag from
 * the shared list; single mode replaces the shared list on the first tap and finishes.
 */
package com.selvabex.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvabex.asycnImage.ImageLoadHepler;
import com.selvabex.beans.Photo;
import com.selvabex.beans.PhotoAlbum;
import com.selvabex.data.Variables;
import com.selvabex.tieeryuan.R;
import com.selvabex.ui.base.BaseActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * 相册选图。扫描外部存储中的图片（.jpg/.jpeg/.png），按所在目录分成相册，第 0 个相册"最近照片"
 * 含全部图片；结果放进 Variables.allPhotoAlbumList。显示 "position" 指定的相册，点图片切换选中，
 * "确定"后选中的图片放进 Variables.selectedPhotoList 并返回 RESULT_OK。"single" 为 true 时点一张
 * 图片即选中它并返回。点标题打开 AlbumAllActivity 换相册。
 * 约定：图片在 Variables.selectedPhotoList 中当且仅当其 isSelected() 为 true。
 */
public class AlbumOneActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request code for the album list opened from the title. onActivityResult checks it before
	 * reading the chosen position.
	 */
	private static final int REQUEST_ALBUM = 1;

	/** 扫描目录的最大深度，防止异常的目录结构 */
	private static final int MAX_DEPTH = 12;

	/**
	 * Name of album 0, which holds every scanned image. It is added only when at least one image
	 * was found.
	 */
	private static final String RECENT_PHOTO = "最近照片";

	private GridView pic_gridview;
	private TextView head_title, pic_total_size;

	private PhotoAdapter adapter;
	private ImageLoadHepler helper;

	/**
	 * Index into Variables.allPhotoAlbumList of the album on screen. showAlbum changes it only for
	 * an index in range, so a bad index keeps the earlier value.
	 */
	private int albumPosition;
	private boolean single;

	/** 当前显示的相册图片 */
	private List<Photo> photoList = new ArrayList<Photo>();
	/** 本页内的选择，"确定"时写回 Variables.selectedPhotoList */
	private List<Photo> selectedList;
	/** 本页改过选中状态的图片，取消时按 Variables.selectedPhotoList 恢复 */
	private Map<Photo, Boolean> touchedMap = new IdentityHashMap<Photo, Boolean>();

	/**
	 * Bound to the main looper, so the scan thread can post its result to the thread that may
	 * touch views.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album_one);
		initData();
		initViews();
		loadAlbums();
	}

	private void initData() {
		Bundle b = getIntent().getExtras();
		if (b != null) {
			albumPosition = b.getInt("position", 0);
			single = b.getBoolean("single", false);
		}
		// A copy, so taps on this page do not change the shared list until confirm. markSelected
		// marks each copied photo and records it in touchedMap.
		selectedList = new ArrayList<Photo>(Variables.selectedPhotoList);
		for (Photo photo : selectedList) {
			markSelected(photo, true);
		}
	}

	private void initViews() {
		helper = new ImageLoadHepler(this, ImageLoadHepler.Type.NONE);
		head_title = (TextView) findViewById(R.id.head_title);
		head_title.setVisibility(View.VISIBLE);
		head_title.setText("相册");
		TextView right_tv = (TextView) findViewById(R.id.right_tv);
		right_tv.setText("确定");
		right_tv.setVisibility(single ? View.GONE : View.VISIBLE);
		pic_total_size = (TextView) findViewById(R.id.pic_total_size);
		pic_gridview = (GridView) findViewById(R.id.pic_gridview);
		adapter = new PhotoAdapter();
		pic_gridview.setAdapter(adapter);
		pic_gridview.setOnItemClickListener(onItemClickListener);
		pic_total_size.setText("正在加载图片…");
		setOnClickListener(this, R.id.left_rela, R.id.right_tv, R.id.head_title);
	}

	/**
	 * 在后台线程扫描外部存储，完成后在主线程显示。
	 */
	private void loadAlbums() {
		// Built on the main thread before the scan starts. The scan reuses these objects, so a
		// photo that is already chosen is the same object in the albums and in the selection
		// lists, and keeps its flag and description.
		final Map<String, Photo> knownPhotos = new HashMap<String, Photo>();
		for (Photo photo : Variables.selectedPhotoList) {
			if (photo.getPath() != null) {
				knownPhotos.put(photo.getPath(), photo);
			}
		}
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Runs off the main thread. The result reaches Variables.allPhotoAlbumList only
				// through handler.post, so that field is written on the main thread.
				final List<PhotoAlbum> albums = scanAlbums(knownPhotos);
				handler.post(new Runnable() {

					@Override
					public void run() {
						// Stored even when the page is finishing; only the display step is
						// skipped.
						Variables.allPhotoAlbumList = albums;
						if (!isFinishing()) {
							showAlbum(albumPosition);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * 扫描外部存储的图片。已在选择列表中的图片沿用原对象，选中状态和描述保持一致。
	 */
	private static List<PhotoAlbum> scanAlbums(Map<String, Photo> knownPhotos) {
		List<PhotoAlbum> albums = new ArrayList<PhotoAlbum>();
		// With no storage directory, an empty list comes back and showAlbum shows the no-images
		// text.
		File root = Environment.getExternalStorageDirectory();
		if (root == null || !root.isDirectory()) {
			return albums;
		}
		Map<String, List<File>> dirFiles = new LinkedHashMap<String, List<File>>();
		// visited starts empty for each scan. The LinkedHashMap's folder order is later replaced
		// by the sort by newest photo.
		scanDir(root, 0, dirFiles, new HashSet<String>());

		// Each photo's file time is read once, keyed by object identity, so the comparators below
		// do not touch the file system.
		final Map<Photo, Long> modified = new IdentityHashMap<Photo, Long>();
		Comparator<Photo> newestFirst = new Comparator<Photo>() {

			@Override
			public int compare(Photo lhs, Photo rhs) {
				long l = modified.get(lhs), r = modified.get(rhs);
				// The larger time sorts first: times 200 and 100 give -1, so the newer photo comes
				// ahead.
				return l < r ? 1 : (l == r ? 0 : -1);
			}
		};
		PhotoAlbum recent = new PhotoAlbum(RECENT_PHOTO);
		for (Map.Entry<String, List<File>> entry : dirFiles.entrySet()) {
			File dir = new File(entry.getKey());
			// The storage root is named 根目录; any other folder takes the last part of its path.
			PhotoAlbum album = new PhotoAlbum(dir.equals(root) ? "根目录" : dir.getName());
			for (File file : entry.getValue()) {
				String path = file.getAbsolutePath();
				Photo photo = knownPhotos.get(path);
				if (photo == null) {
					// A file not in the selection becomes a new unselected photo, with an empty
					// description and the file length as its size.
					photo = new Photo(file.getName(), path, "", file.length(), false);
				}
				modified.put(photo, file.lastModified());
				album.photoList.add(photo);
				recent.photoList.add(photo);
			}
			Collections.sort(album.photoList, newestFirst);
			albums.add(album);
		}
		// 相册按最新图片的时间排列
		Collections.sort(albums, new Comparator<PhotoAlbum>() {

			@Override
			public int compare(PhotoAlbum lhs, PhotoAlbum rhs) {
				// scanDir stores only folders that hold images, and each album is already sorted
				// newest first, so get(0) exists and is the album's newest photo.
				long l = modified.get(lhs.photoList.get(0)), r = modified.get(rhs.photoList.get(0));
				return l < r ? 1 : (l == r ? 0 : -1);
			}
		});
		// Recent mixes photos from every folder, so it is sorted on its own. Inserting it at index
		// 0 shifts each folder album up by one.
		if (!recent.photoList.isEmpty()) {
			Collections.sort(recent.photoList, newestFirst);
			albums.add(0, recent);
		}
		return albums;
	}

	private static void scanDir(File dir, int depth, Map<String, List<File>> dirFiles, Set<String> visited) {
		// The root is depth 0, so folders up to 12 levels below it are read. Deeper folders are
		// skipped along with their contents.
		if (depth > MAX_DEPTH) {
			return;
		}
		// Each folder is recorded by its canonical path, so a second route to the same folder
		// stops the walk there. A folder whose canonical path cannot be read is skipped.
		try {
			// 符号链接可能指回上层目录
			if (!visited.add(dir.getCanonicalPath())) {
				return;
			}
		} catch (IOException e) {
			return;
		}
		File[] files = dir.listFiles();
		// listFiles gives null when the folder cannot be read, which ends this branch.
		if (files == null) {
			return;
		}
		List<File> images = new ArrayList<File>();
		List<File> subDirs = new ArrayList<File>();
		for (File file : files) {
			String name = file.getName();
			// Hidden files and hidden folders are both left out.
			if (name.startsWith(".")) {
				continue;
			}
			// Images are picked by extension and must be non-empty, so zero-length files are
			// dropped.
			if (file.isDirectory()) {
				subDirs.add(file);
			} else if (isImage(name) && file.length() > 0) {
				images.add(file);
			}
		}
		// Only folders that hold images get an entry, so every album has at least one photo. A
		// parent folder is stored before its subfolders are scanned.
		if (!images.isEmpty()) {
			dirFiles.put(dir.getAbsolutePath(), images);
		}
		for (File sub : subDirs) {
			scanDir(sub, depth + 1, dirFiles, visited);
		}
	}

	private static boolean isImage(String name) {
		// Locale.US keeps lowercasing the same whatever the device language, so "A.JPG" becomes
		// "a.jpg" and matches.
		String lower = name.toLowerCase(Locale.US);
		return lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png");
	}

	private void showAlbum(int position) {
		List<PhotoAlbum> albums = Variables.allPhotoAlbumList;
		// A fresh list copies the album's photos, so the adapter shows only this album and never
		// shares the album's own list.
		photoList = new ArrayList<Photo>();
		if (albums != null && position >= 0 && position < albums.size()) {
			albumPosition = position;
			PhotoAlbum album = albums.get(position);
			photoList.addAll(album.photoList);
			head_title.setText(album.getName());
		} else {
			head_title.setText("相册");
		}
		adapter.notifyDataSetChanged();
		pic_gridview.setSelection(0);
		updateTotal();
	}

	private void updateTotal() {
		// Empty albums show "none found". Single mode shows the count of photos here. Multi-select
		// shows the selection count and its total size in MB.
		if (photoList.isEmpty()) {
			pic_total_size.setText("没有找到图片");
		} else if (single) {
			pic_total_size.setText("共" + photoList.size() + "张，点击图片选择");
		} else {
			// The size sums selectedList, which can include photos from other albums. For example,
			// three photos of 1,048,576 bytes each show 3.00M.
			long size = 0;
			for (Photo photo : selectedList) {
				size += photo.getSize();
			}
			pic_total_size.setText(String.format(Locale.US, "已选%d张，共%.2fM", selectedList.size(),
					size / 1024f / 1024f));
		}
	}

	/**
	 * 改变选中状态，并记下改动前的状态以便取消。
	 */
	private void markSelected(Photo photo, boolean selected) {
		// Only the first change of a photo is stored. cancel later walks these keys and sets each
		// flag from Variables.selectedPhotoList.
		if (!touchedMap.containsKey(photo)) {
			touchedMap.put(photo, photo.isSelected());
		}
		photo.setSelected(selected);
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Photo photo = photoList.get(position);
			if (single) {
				// Single mode bypasses selectedList. It unselects and clears the shared list, adds
				// only the tapped photo, and clears touchedMap so cancel cannot undo this.
				for (Photo old : Variables.selectedPhotoList) {
					old.setSelected(false);
				}
				Variables.selectedPhotoList.clear();
				photo.setSelected(true);
				Variables.selectedPhotoList.add(photo);
				touchedMap.clear();
				setResult(RESULT_OK);
				finish();
				return;
			}
			// Toggles by list membership, not by the photo's flag; markSelected keeps the flag in
			// step.
			if (selectedList.contains(photo)) {
				selectedList.remove(photo);
				markSelected(photo, false);
			} else {
				selectedList.add(photo);
				markSelected(photo, true);
			}
			adapter.notifyDataSetChanged();
			updateTotal();
		}
	};

	private void confirm() {
		// Clear then addAll keeps the same shared list object and replaces its content with this
		// page's picks.
		Variables.selectedPhotoList.clear();
		Variables.selectedPhotoList.addAll(selectedList);
		touchedMap.clear();
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * 放弃本页的选择：选中状态回到与 Variables.selectedPhotoList 一致。
	 */
	private void cancel() {
		// Every photo touched here, including those marked in initData, gets its flag back from
		// the shared list. A photo toggled on and then off therefore matches the shared selection
		// again.
		for (Photo photo : touchedMap.keySet()) {
			photo.setSelected(Variables.selectedPhotoList.contains(photo));
		}
		touchedMap.clear();
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public void onBackPressed() {
		cancel();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_rela:
			cancel();
			break;
		case R.id.right_tv:
			confirm();
			break;
		case R.id.head_title:
			if (Variables.allPhotoAlbumList == null) {
				toastShow("正在加载图片，请稍候");
			} else {
				startActivityForResult(new Intent(this, AlbumAllActivity.class), REQUEST_ALBUM);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled album list or a missing intent leaves the current album on screen.
		if (requestCode == REQUEST_ALBUM && resultCode == RESULT_OK && data != null) {
			int position = data.getIntExtra("position", -1);
			// -1 表示在相册列表点了返回
			if (position >= 0) {
				showAlbum(position);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Reads photoList directly, so every change to that list must be followed by
	 * notifyDataSetChanged.
	 */
	private class PhotoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return photoList.size();
		}

		@Override
		public Object getItem(int position) {
			return photoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(AlbumOneActivity.this).inflate(
						R.layout.item_album_one_gridview, parent, false);
				holder = new ViewHolder();
				holder.photo = (ImageView) convertView.findViewById(R.id.photo);
				holder.selected_iv = (ImageView) convertView.findViewById(R.id.selected_iv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// 正方形格子
			int size = itemSize();
			// Cells are resized to a square on every bind, because the grid width can still be
			// unknown when the first cells bind.
			if (size > 0) {
				convertView.setLayoutParams(new AbsListView.LayoutParams(size, size));
			}
			Photo photo = photoList.get(position);
			// The image view's tag holds the path shown, so a recycled cell that already shows
			// this photo is not reloaded. A new cell has a null tag and always loads.
			if (!photo.getPath().equals(holder.photo.getTag())) {
				holder.photo.setTag(photo.getPath());
				helper.display(photo.getPath(), holder.photo);
			}
			// No checkmarks in single mode, because one tap returns at once.
			if (single) {
				holder.selected_iv.setVisibility(View.GONE);
			} else {
				holder.selected_iv.setVisibility(View.VISIBLE);
				holder.selected_iv.setImageResource(photo.isSelected() ? R.drawable.photo_selecteds
						: R.drawable.photo_unselected);
			}
			return convertView;
		}

		private int itemSize() {
			// getNumColumns can be zero or less before layout, so 3 is assumed. A width of 1080
			// with 3 columns gives 360-pixel cells.
			int columns = pic_gridview.getNumColumns();
			if (columns <= 0) {
				columns = 3;
			}
			int width = pic_gridview.getWidth();
			if (width <= 0) {
				// Falls back to the screen width until the grid has been laid out.
				width = getResources().getDisplayMetrics().widthPixels;
			}
			return width / columns;
		}
	}

	private static class ViewHolder {
		ImageView photo;
		ImageView selected_iv;
	}
}
