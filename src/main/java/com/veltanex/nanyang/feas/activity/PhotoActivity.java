/*
 * Shows one bitmap from the shared Bimp.bmp list, chosen by the ID extra, and lets the user delete
 * it. The same index is also removed from Bimp.drr, so the two lists stay aligned by position.
 */
package com.veltanex.nanyang.feas.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.veltanex.nanyang.feas.R;
import com.veltanex.nanyang.feas.tools.Bimp;

/**
 * 查看发帖时选中的一张图片(ID = 在 Bimp.bmp 中的位置), 可删除
 */
public class PhotoActivity extends BaseActivity {

	public static final String KEY_ID = "ID";

	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);
		setActionBarTitle(getString(R.string.screens_photo_title));

		position = getIntent().getIntExtra(KEY_ID, 0);
		// An out-of-range index, such as 3 when there are three images, closes the activity at
		// once.
		if (position < 0 || position >= Bimp.bmp.size()) {
			finish();
			return;
		}
		ImageView image = (ImageView) findViewById(R.id.photo_image);
		image.setImageBitmap(Bimp.bmp.get(position));

		// 删除: 发帖页回来时(onRestart)刷新网格
		findViewById(R.id.photo_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each list is bounds-checked on its own, so a shorter list is left alone instead
				// of throwing.
				if (position < Bimp.bmp.size()) {
					Bimp.bmp.remove(position);
				}
				if (position < Bimp.drr.size()) {
					Bimp.drr.remove(position);
				}
				finish();
			}
		});
	}
}
