/*
 * Shows the check-in success screen with a looping Lottie card animation chosen by the "type"
 * intent extra. It offers two ways out: one opens MySelfCheckInRecordActivity and finishes this
 * screen, the other only finishes it.
 */
package net.quarora.crm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.airbnb.lottie.LottieAnimationView;

import net.quarora.crm.R;

public class MySelfCheckInSucceedActivity extends BasicSherlockActivity {
    @BindView(R.id.checkin_result_review)
    TextView checkinResultReview;
    @BindView(R.id.checkin_result_exit)
    ImageView checkinResultExit;
    @BindView(R.id.checkin_result_tv)
    TextView checkinResultText;
    @BindView(R.id.card_animation_view)
    LottieAnimationView cardview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myself_checkin_result);
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        getDefaultNavigation().setTitle(getString(R.string.clockin_successful));
        // A missing extra counts as 0. Type 0 loads the on-duty card assets and card01.json; type
        // 1 loads the off-duty assets, card02.json and a go-home message. Any other value sets no
        // animation, but loop and playAnimation are still called.
        int intentType = getIntent().getIntExtra("type", 0);
        if (intentType == 0) {
            cardview.setImageAssetsFolder("card/ondutty/");
            cardview.setAnimation("card01.json");
        } else if (intentType == 1) {
            cardview.setImageAssetsFolder("card/offdutty/");
            cardview.setAnimation("card02.json");
            checkinResultText.setText(getString(R.string.clockin_gohome));
        }
        cardview.loop(true);
        cardview.playAnimation();
    }

    /**
     * Finishing after starting the records screen keeps this screen from staying on the back stack
     * beneath it.
     */
    @OnClick(R.id.checkin_result_review)
    public void reviewRecords() {
        Intent attendanceListIntent = new Intent();
        attendanceListIntent.setClass(this, MySelfCheckInRecordActivity.class);
        startActivity(attendanceListIntent);
        this.finish();
    }

    @OnClick(R.id.checkin_result_exit)
    public void exit() {
        this.finish();
    }
}
