/*
 * Collects a rating for a repair task. Three tappable rows choose one of the vote strings "好",
 * "一般" or "差", and the choice is shown by swapping checkmark backgrounds. The confirm button puts
 * the task id, the vote and any non-empty feedback text into one parameter map and hands it to
 * DialogConfirm with the action name "rate_task". The activity adds itself to AppManager in
 * onCreate and removes itself in onDestroy, so those two calls stay paired.
 */
package com.quadevio.aijiaxiaomei.ui.task;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.collection.ArrayMap;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppManager;
import com.quadevio.aijiaxiaomei.ui.base.BaseActivity;
import com.quadevio.aijiaxiaomei.util.RippleUtil;
import com.quadevio.aijiaxiaomei.util.StatusBarUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.UMengUtils;
import com.quadevio.aijiaxiaomei.widget.dialog.DialogConfirm;

import java.util.Map;

public class TaskAppraisalActivity extends BaseActivity {

	private ImageView iv_hao, iv_yiban, iv_cha;
	private EditText edx_content1;
	/**
	 * Holds the current choice. It starts as "好", so confirming without tapping a row sends that
	 * vote.
	 */
	private String vote;
	/**
	 * Built once in onCreate and reused on every confirm tap, so entries from one tap stay in the
	 * map for the next.
	 */
	private Map<String, String> params;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_appraise);
		cxt = this;
		setTitle("评价");
		StatusBarUtils.setStatusBar(this);
		setLeftBack();
		AppManager.getAppManager().addActivity(cxt);
		int tid = getIntent().getIntExtra("tid", 0);
		vote = "好";
		LinearLayout li_hao = (LinearLayout) findViewById(R.id.li_hao);
		LinearLayout li_yiban = (LinearLayout) findViewById(R.id.li_yiban);
		LinearLayout li_cha = (LinearLayout) findViewById(R.id.li_cha);
		iv_hao = (ImageView) findViewById(R.id.iv_hao);
		iv_yiban = (ImageView) findViewById(R.id.iv_yiban);
		iv_cha = (ImageView) findViewById(R.id.iv_cha);
		edx_content1 = (EditText) findViewById(R.id.etx_content1);

		Button btn_next = (Button) findViewById(R.id.confirm_button);

		li_hao.setOnClickListener(payxuclick);
		li_yiban.setOnClickListener(payxuclick);
		li_cha.setOnClickListener(payxuclick);

		params = new ArrayMap<String, String>();
		// The task id defaults to 0 when the intent has no "tid" extra, and it is stored as a
		// string.
		params.put("tid", tid + "");

		RippleUtil.init(btn_next);
		btn_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String note = (edx_content1).getText().toString();
				// Only non-empty text is put into the map. Because the map persists, a feedback
				// value from an earlier tap stays until new text overwrites it.
				if(!(StringUtils.isEmpty(note))){
					params.put("feedback", note);
				}
				params.put("vote", vote);
				// The dialog receives the map and the action name; this activity sends no request
				// itself.
				new DialogConfirm(cxt, params, "rate_task", 7).show();
			}
		});

	}
	/**
	 * One listener serves all three rows. Each branch gives its own icon the iv_gou background,
	 * resets the other two to iv_check_un and sets vote, so exactly one icon is checked and it
	 * matches vote. Any other view id changes nothing.
	 */
	View.OnClickListener payxuclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.li_hao:
				iv_hao.setBackgroundResource(R.drawable.iv_gou);
				iv_yiban.setBackgroundResource(R.drawable.iv_check_un);
				iv_cha.setBackgroundResource(R.drawable.iv_check_un);
				vote = "好";
				break;
			case R.id.li_yiban:
				iv_hao.setBackgroundResource(R.drawable.iv_check_un);
				iv_yiban.setBackgroundResource(R.drawable.iv_gou);
				iv_cha.setBackgroundResource(R.drawable.iv_check_un);
				vote = "一般";
				break;
			case R.id.li_cha:
				iv_hao.setBackgroundResource(R.drawable.iv_check_un);
				iv_yiban.setBackgroundResource(R.drawable.iv_check_un);
				iv_cha.setBackgroundResource(R.drawable.iv_gou);
				vote = "差";
				break;

			default:
				break;
			}

		}
	};

	@Override
	public void onBackPressed() {
		// Back closes through finishwithAnim instead of the default back handling.
		finishwithAnim();
	}

	@Override
	protected void onResume() {
		super.onResume();
		UMengUtils.setUMengActNameResume("评价", this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		UMengUtils.setUMengActNamePause("评价", this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().removeActivity(cxt);
		// Clears cxt after the removal so the stored context no longer refers to this activity.
		cxt = null;
	}

}
