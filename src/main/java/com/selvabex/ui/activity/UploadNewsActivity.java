/*
 * Lets the user compose and publish a news post: the title and body are edited in
 * EditTextActivity, and pictures are added through the camera or album requests that the hosted
 * UploadNewsFragment starts. Tapping upload runs isCanUpload and then shows a category dialog that
 * drills down through NewsMenu levels. Picking a leaf stores classId and calls upLoad, which
 * builds the parameter array and runs an ExtraRunTask whose runnable fills the photo slots from
 * the shared Variables.selectedPhotoList. The right_tv button switches edit mode, driving both the
 * fragment and a height animation of anim_lila.
 */
package com.selvabex.ui.activity;

import android.content.DialogInterface;
import android.content.DialogInterface.OnShowListener;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.animation.ValueAnimator.AnimatorUpdateListener;
import com.lordevex.loading.interf.WcfTask;
import com.lordevex.loading.task.ExtraRunTask;
import com.lordevex.loading.task.ExtraRunTask.ExtraRunnable;
import com.lordevex.loading.task.ParamsTask;
import com.selvabex.adapter.impl.UploadPopupAdapter;
import com.selvabex.beans.NewsMenu;
import com.selvabex.data.Variables;
import com.selvabex.dialog.AbstractDialog;
import com.selvabex.dialog.AbstractDialog.OnCustomDialogListener;
import com.selvabex.dialog.LoadingDialog;
import com.selvabex.dialog.MyDialog;
import com.selvabex.json.JsonParser;
import com.selvabex.tieeryuan.R;
import com.selvabex.tools.Base64Utils;
import com.selvabex.tools.FileUtils;
import com.selvabex.ui.base.WcfFragmentActivity;
import com.selvabex.ui.fragment.UploadNewsFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 上传新闻
 *
 */
public class UploadNewsActivity extends WcfFragmentActivity implements
		OnClickListener {

	private static final String TAG = UploadNewsActivity.class.getSimpleName();

	private TextView right_tv;
	private TextView title_edit_bt;
	private TextView content_edit_bt;
	private LinearLayout anim_lila;
	private LinearLayout bottom_lila;
	private ScrollView scrollView;

	// 拍照图片的存放目录
	public static String path = Environment.getExternalStorageDirectory()
			.toString() + "/huarun/";
	/**
	 * Full path of the latest camera photo; it is static and rewritten on each take_photo click,
	 * so only the most recent capture path is kept.
	 */
	public static String path1;
	/**
	 * True while edit mode is on; only the right_tv branch of onClick flips it, and its value
	 * picks the animation direction.
	 */
	private boolean isExpand;
	private ValueAnimator valueAnimator;

	private FragmentManager manager;
	private Fragment fragment;

	// data
	public static final int TITLE = 3;
	/**
	 * TITLE and CONTENT are the request codes onActivityResult uses to decide which text view
	 * receives the edited string.
	 */
	public static final int CONTENT = 4;
	// 动画跑动距离
	private int animLilaHeight;
	/**
	 * title and content are filled with trimmed text only when isCanUpload passes, and upLoad
	 * reads them afterwards.
	 */
	private String title;
	private String content;
	private MyDialog dialog;
	private MyDialog typeDialog;
	private LoadingDialog loadingDialog;
	/**
	 * programa id of the leaf menu item picked in the category dialog; it must be set before the
	 * upload task runs, because extraRunnable reads it too.
	 */
	private String classId;
	/**
	 * Level currently shown in the category dialog; a non-leaf click replaces it with a child
	 * list, and each show resets it to the root list when one exists.
	 */
	private List<NewsMenu> newsMenuList = new ArrayList<NewsMenu>();

	private UploadPopupAdapter adapter;
	private ListView listview;
	private TextView head_title;
	// 方法名
	private String add_news = "add_news";
	// 登陆的session_key
	private String session_key = Variables.userInfo.getSession_key();

	// 放置用户名称
	private String username = Variables.userInfo.getName();

	private ExtraRunTask uploadTask;

	/**
	 * Popup Dialog监听
	 */
	private OnCustomDialogListener onCustomDialogListener = new OnCustomDialogListener() {

		@Override
		public void onClick(View v, AbstractDialog myDialog) {

			// One listener serves both dialogs: take_photo and alnum exist only in typeDialog,
			// while cancle exists in both.
			switch (v.getId()) {
			case R.id.cancle:
				myDialog.dismiss();
				break;
			case R.id.take_photo:
				myDialog.dismiss();
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// 得到得到照片的路径
				path1 = path + System.currentTimeMillis() + ".jpg";
				// The target file is created before the camera starts, under a name made of the
				// current millisecond time, so each shot gets its own file.
				FileUtils.createFile(path1);
				// 使用intent启动摄像机
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(path1)));
				// Started from the fragment rather than the activity, so the CAMERE result goes to
				// the fragment, which depends on the super call in onActivityResult.
				fragment.startActivityForResult(intent, UploadNewsFragment.CAMERE);
				break;
			case R.id.alnum:
				myDialog.dismiss();
				intent = new Intent(UploadNewsActivity.this,
						AlbumOneActivity.class);
				Bundle b = new Bundle();
				b.putInt("position", 0);
				intent.putExtras(b);
				fragment.startActivityForResult(intent, UploadNewsFragment.ALBUM);
				break;
			}
		}

		@Override
		public void init(AbstractDialog myDialog) {
			// init is called for both dialogs, but only the category dialog needs its list,
			// adapter and show listener wired.
			if (myDialog == dialog) {
				listview = dialog.getView(ListView.class, R.id.listview);
				adapter = new UploadPopupAdapter(UploadNewsActivity.this,
						newsMenuList);
				listview.setAdapter(adapter);
				listview.setOnItemClickListener(onItemClickListener);
				dialog.setOnShowListener(onShowListener);
				initListView();
			}
		}
	};

	private OnShowListener onShowListener = new OnShowListener() {

		@Override
		public void onShow(DialogInterface dialog) {
			// Each show goes back to the root level, so a drill-down from an earlier opening does
			// not carry over; if the root list is null, the previous list stays.
			if (Variables.adminSchoolMenuList != null) {
				newsMenuList = Variables.adminSchoolMenuList;
				adapter.notifyDataSetChanged(newsMenuList);
			}
		}
	};

	/**
	 * 动画监听
	 */
	private AnimatorUpdateListener listener = new AnimatorUpdateListener() {
		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			// The animated value is a pixel height running between 0 and animLilaHeight, in the
			// order set by onClick.
			int value = (Integer) animation.getAnimatedValue();

			// A new LayoutParams is applied on every frame, keeping the width at MATCH_PARENT and
			// setting the height to the current value.
			android.widget.LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, value);

			anim_lila.setLayoutParams(layoutParams);
		}
	};

	private ExtraRunnable extraRunnable = new ExtraRunnable() {

		@Override
		public Object[] onExecute(Object[] params) {
			// Fills slots 4 and 6, which upLoad leaves as empty strings, with values built from
			// the selected photos; slot 4 also uses classId.
			params[4] = Base64Utils.getZipTitle(Variables.selectedPhotoList,
					classId);
			params[6] = Base64Utils.getZipBase64Str(Variables.selectedPhotoList);
			return params;
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_news);
		initAll();
	}

	/**
	 * initViews must run first, since initDialog and onClick use the views it binds.
	 */
	private void initAll() {
		initViews();
		initFragment();
		initAnimation();
		initDialog();
	}

	protected void onResume() {
		super.onResume();
		// Scrolls back to the top on every resume, including the return from the editor or the
		// camera.
		scrollView.smoothScrollTo(0, 0);
	}

	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared photo list so that the next upload screen does not start with this
		// one's pictures.
		Variables.clearPhotoList();
	}

	/**
	 * 初始化动画
	 */
	private void initAnimation() {
		valueAnimator = new ValueAnimator();
		// Only the duration is fixed here; onClick sets the start and end values before each run.
		valueAnimator.setDuration(300L);
		valueAnimator.addUpdateListener(listener);
	}

	private void initViews() {
		head_title = (TextView) findViewById(R.id.head_title);
		right_tv = (TextView) findViewById(R.id.right_tv);
		title_edit_bt = (TextView) findViewById(R.id.title_edit_bt);
		content_edit_bt = (TextView) findViewById(R.id.content_edit_bt);
		anim_lila = (LinearLayout) findViewById(R.id.anim_lila);
		bottom_lila = (LinearLayout) findViewById(R.id.bottom_lila);
		scrollView = (ScrollView) findViewById(R.id.scrollView);

		title_edit_bt.setOnClickListener(this);
		content_edit_bt.setOnClickListener(this);
		right_tv.setOnClickListener(this);

		setOnClickListener(this, title_edit_bt, content_edit_bt);
		setOnClickListener(this, R.id.left_image, R.id.upload_news,R.id.add_pic);

		head_title.setVisibility(View.VISIBLE);
		head_title.setText("发布新闻");

		right_tv.setVisibility(View.VISIBLE);
		right_tv.setText("编辑");

		// 布局完成后记录动画布局的高度
		ViewTreeObserver vto = anim_lila.getViewTreeObserver();

		// anim_lila has no height before its first layout, so the height is read in this callback
		// and the listener removes itself to run once. If edit is tapped earlier, animLilaHeight
		// is still 0.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				anim_lila.getViewTreeObserver().removeGlobalOnLayoutListener(
						this);
				animLilaHeight = anim_lila.getHeight();
			}
		});

	}

	private void initFragment() {
		manager = getSupportFragmentManager();
		fragment = new UploadNewsFragment();
		manager.beginTransaction()
				.replace(R.id.replace_frala, fragment).commit();
	}

	/**
	 * 初始化列表集合
	 */
	private void initListView() {
		// A null root list is reported as a network problem, and an empty one as having no
		// permission to post.
		if (Variables.adminSchoolMenuList != null) {
			if (Variables.adminSchoolMenuList.size() == 0) {
				toastShow("您没有上传新闻的权限");
			}
		} else {
			Toast.makeText(this, "网络异常 ,请检查网络连接", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 初始化对话框
	 */
	public void initDialog() {
		loadingDialog = new LoadingDialog(this);
		dialog = new MyDialog(this, R.layout.layout_upload_news_popu,
				new int[] { R.id.listview, R.id.cancle }, new int[] { R.id.cancle });
		typeDialog = new MyDialog(this,R.layout.layout_getpic_type_popup,new int[]{R.id.take_photo, R.id.alnum, R.id.cancle},new int[]{R.id.take_photo, R.id.alnum, R.id.cancle});
			
		dialog.setOnCustomDialogListener(onCustomDialogListener);
		typeDialog.setOnCustomDialogListener(onCustomDialogListener);
	}

	private boolean isCanUpload() {
		// Checks run in order: a title is required; then body text or at least one photo, so an
		// empty body with two photos passes; then Base64Utils.canUpload on the photos.
		if (TextUtils.isEmpty(title_edit_bt.getText())) {
			toastShow("请添加标题");
		} else {
			if (TextUtils.isEmpty(content_edit_bt.getText())
					&& Variables.selectedPhotoList.size() == 0) {
				toastShow("请添加正文或图片");
			} else {
				if (!Base64Utils.canUpload(Variables.selectedPhotoList)) {
					toastShow("内存不足,请减少图片");
				} else {
					title = title_edit_bt.getText().toString().trim();
					content = content_edit_bt.getText().toString().trim();
					return true;
				}

			}
		}
		return false;
	}

	private void upLoad() {
		// Slot order: 0 classId, 1 session_key, 2 content, 3 title, 4 and 6 placeholders for
		// extraRunnable, 5 username.
		Object[] params = new Object[] { classId, session_key, content, title,
				"", username, "" };
		ParamsTask wcfTask = new ParamsTask(params, add_news, "", loadingDialog);
		uploadTask = new ExtraRunTask(wcfTask);
		uploadTask.setExtraRunnable(extraRunnable);
		execute(uploadTask);
	}

	@Override
	public boolean onSuccess(String result, WcfTask wcfTask) {
		Log.e(TAG, result);
		if (JsonParser.isSuccess(result)) {
			toastShow("发布成功");
		} else {
			toastShow("发布失败");
		}
		return false;
	}

	@Override
	public void onError(WcfTask wcfTask) {
		toastShow("网络异常,发布新闻失败");
	}

	private OnItemClickListener onItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			NewsMenu newsMenu = newsMenuList.get(position);
			// Any islast value other than "true" opens the item's children in the same dialog; for
			// example, root then child then leaf, where only the leaf closes the dialog and
			// uploads.
			if (!newsMenu.getIslast().equals("true")) {
				newsMenuList = newsMenu.getNewsMenuList();
				adapter.notifyDataSetChanged(newsMenuList);
			} else {
				dialog.dismiss();
				classId = newsMenu.getPrograma_id();
				upLoad();
			}
		}
	};

	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.left_image:
			finish();
			break;
		case R.id.right_tv:
			// Leaving edit mode grows the panel from 0 back to its measured height and shows the
			// bottom bar; entering it collapses the panel and hides the bar.
			if (isExpand) {
				((UploadNewsFragment) fragment).open(false);
				((UploadNewsFragment) fragment)
						.closeOpenItem();
				valueAnimator.setIntValues(0, animLilaHeight);
				valueAnimator.start();
				bottom_lila.setVisibility(View.VISIBLE);
				right_tv.setText("编辑");
				isExpand = false;
			} else {
				((UploadNewsFragment) fragment).open(true);
				valueAnimator.setIntValues(animLilaHeight, 0);
				valueAnimator.start();
				bottom_lila.setVisibility(View.GONE);
				right_tv.setText("完成");
				isExpand = true;
			}

			break;
		case R.id.title_edit_bt:
			Intent intent = new Intent(this, EditTextActivity.class);
			Bundle b = new Bundle();
			b.putString("title", "标题");
			// The current text is passed in so the editor opens prefilled, and the result replaces
			// it entirely.
			b.putString("content", title_edit_bt.getText().toString());
			b.putString("hint", "请输入新闻标题");
			intent.putExtras(b);
			startActivityForResult(intent, TITLE);
			break;
		case R.id.content_edit_bt:
			intent = new Intent(this, EditTextActivity.class);
			b = new Bundle();
			b.putString("title", "内容");
			b.putString("content", content_edit_bt.getText().toString());
			b.putString("hint", "请输入新闻内容");
			intent.putExtras(b);
			startActivityForResult(intent, CONTENT);
			break;
		case R.id.upload_news:
			// The category dialog appears only after validation succeeds, so picking a leaf can
			// start the upload directly.
			if (isCanUpload()) {
				dialog.showAtBottom();
			}
			break;
		case R.id.add_pic:
			typeDialog.showAtBottom();
			break;
		default:
			break;
		}

	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Results other than RESULT_OK are ignored, which leaves the text views unchanged.
		if ((resultCode) == RESULT_OK) {
			if (requestCode == TITLE) {
				title_edit_bt.setText(data.getExtras().getString("content"));
			} else if (requestCode == CONTENT) {
				content_edit_bt.setText(data.getExtras().getString("content"));
			}
		}
		// The super call is still needed so that results for requests started from the fragment,
		// such as the camera and the album, reach it.
		super.onActivityResult(requestCode, resultCode, data);
	}

}
