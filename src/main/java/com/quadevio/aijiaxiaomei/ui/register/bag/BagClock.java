/*
 * Full-screen prompt that tells the user how many parcels have arrived and counts down the
 * courier's remaining wait time. The countdown ticks once per second on a main-thread Handler. Two
 * buttons open a BagDialog, one asking for home delivery and the other for storage at the service
 * centre, with the parcel ids appended to the request. The screen finishes on either dialog
 * outcome. The public static instance exposes the live screen; a repeated setClock call updates
 * the texts and remaining time without posting a second tick runnable. Back presses are ignored,
 * so the screen leaves only through finish.
 */
package com.quadevio.aijiaxiaomei.ui.register.bag;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.util.L;
import com.quadevio.aijiaxiaomei.util.Utils;
import com.quadevio.aijiaxiaomei.widget.dialog.BagDialog;

public class BagClock extends Activity {

  /**
   * Remaining seconds; -1 means no countdown is running, which is how setClock decides whether to
   * post a new tick runnable.
   */
  private Long recLen = -1l;

  private Activity cxt;

  private Handler handler = new Handler();

  private Runnable runnable;

  private boolean timeOn;

  public static BagClock instance;

  private String ids;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_bag_clock);
    cxt = this;
    instance = this;

    Intent intent = getIntent();
    // Defaults when extras are absent: 3 minutes shown, 180 seconds remaining, 1 parcel, null ids.
    setClock(intent.getIntExtra("min", 3), intent.getLongExtra("rest_time", 180),
        intent.getIntExtra("count", 1), intent.getStringExtra("ids"));
  }

  /**
   * Example: restTime 90 with no countdown running posts the tick runnable, sets recLen to 90 and
   * shows Utils.secToMin(90); a later call with 30 only resets recLen to 30; 0 or less finishes
   * the screen.
   */
  public void setClock(int min, Long restTime, int count, String ids) {
    try {
      this.ids = ids;

      TextView tvExpress = (TextView) findViewById(R.id.tv_express);
      tvExpress.setText("你有" + count + "个快递到达服务中心");

      TextView tvWaitTime = (TextView) findViewById(R.id.tv_wait_time);
      tvWaitTime.setText("请确认是否让快递员送件上门？快递员将等待您" + min + "分钟");

      final TextView tvTime = (TextView) findViewById(R.id.tv_time);

      TextView btnSendHome = (TextView) findViewById(R.id.btn_send);
      TextView btnSave = (TextView) findViewById(R.id.btn_save);

      if (restTime > 0) {
        timeOn = true;

        // Posting only when recLen is negative keeps a single tick chain alive across repeated
        // setClock calls.
        if (recLen < 0) {
          runnable = new Runnable() {
            @Override
            public void run() {
              // Each tick subtracts one second before displaying; reaching 0 finishes the
              // activity.
              recLen--;
              if (recLen == 0) {
                finish();
              }
              tvTime.setText(Utils.secToMin(recLen));

              if (timeOn) {
                handler.postDelayed(this, 1000);
              }
            }
          };

          handler.postDelayed(runnable, 1000);
        }

        // Assigned after the check above, so that check still sees whether a countdown was already
        // running.
        recLen = restTime;

        tvTime.setText(Utils.secToMin(restTime));
      } else {
        finish();
      }

      btnSendHome.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View view) {
          // ids is read at click time, so a later setClock changes which parcels the request
          // names.
          new BagDialog(cxt, "express_at_home?ids=" + BagClock.this.ids, 12, bagInterface).show();
        }
      });

      btnSave.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View view) {
          new BagDialog(cxt, "express_save_service?ids=" + BagClock.this.ids, 13, bagInterface).show();
        }
      });
    } catch (Exception e) {
      // Any failure here is only logged, leaving the screen as far as it was set up.
      L.e("error", e.toString());
    }
  }

  /**
   * 清除倒计时
   */
  private void removeClock() {
    // Setting timeOn false stops a running tick from reposting itself, and -1 lets a later
    // setClock start a fresh chain.
    timeOn = false;
    recLen = -1l;
    handler.removeCallbacksAndMessages(null);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    handler.removeCallbacks(runnable);
    removeClock();
    instance = null;
  }

  // 屏蔽返回键
  @Override
  public void onBackPressed() {
  }

  /**
   * Both outcomes close the screen; the response JSON is not read.
   */
  BagDialog.BagInterface bagInterface = new BagDialog.BagInterface() {

    @Override
    public void dealResponse(String json) {
      finish();
    }

    @Override
    public void dealFail() {
      finish();
    }
  };
}
