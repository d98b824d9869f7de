/*
 * Shows a full-screen picture whose file path is stored in SessionManager, with a pulsing
 * indicator to invite a tap. Either tap handler opens ChooseCantenOrTakeOutActivity and finishes
 * this screen, so it is not left on the back stack.
 */
package com.jalridor.pos_terminal.orderstystem;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalridor.pos_terminal.R;
import com.jalridor.pos_terminal.base.BaseActivity;
import com.jalridor.pos_terminal.common.SessionManager;

public class AdActivity extends BaseActivity {
    private ImageView iv_ad;
    private RelativeLayout rl_point_here;
    private SessionManager sessionManager;
    private String imageUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad);
        rl_point_here = (RelativeLayout) findViewById(R.id.rl_point_here);
        rl_point_here.startAnimation(scaleAnimation());
        iv_ad = (ImageView) findViewById(R.id.iv_ad);
        sessionManager = SessionManager.getInstance(this);
        imageUri = sessionManager.getImageUri();
        // When no path was saved, the image view keeps whatever the layout gives it.
        if (imageUri != null) {
            displayImage(imageUri);
        }
    }

    private void displayImage(String imagePath) {
        // decodeFile returns null for a missing or unreadable file, and setImageBitmap(null) then
        // leaves the view blank.
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        iv_ad.setImageBitmap(bitmap);
    }

    /**
     * 指示点动画
     *
     * @return 无限往返缩放的动画
     */
    public static ScaleAnimation scaleAnimation() {
        // Shrinks from full size to half size around the view's own centre, using pivot 0.5 of its
        // width and height. With REVERSE and INFINITE, each 2-second shrink is followed by a
        // 2-second grow, and this repeats until the animation is cleared.
        ScaleAnimation animation = new ScaleAnimation(
                1.0f, 0.5f,
                1.0f, 0.5f, Animation
                .RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(2 * 1000);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setRepeatMode(Animation.REVERSE);
        return animation;
    }

    /**
     * Both public handlers take a View so they can serve as click handlers, and both behave the
     * same.
     */
    public void onStartOrder(View view) {
        startActivity(new Intent(AdActivity.this, ChooseCantenOrTakeOutActivity.class));
        finish();
    }

    public void onStartOrderIV(View view) {
        startActivity(new Intent(AdActivity.this, ChooseCantenOrTakeOutActivity.class));
        finish();
    }
}
