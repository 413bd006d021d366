// Stand-in for Vitamio's MediaController with the app's non-stock back callback (Vitamio is not
// served): a bar shown over its anchor VideoView with a back button that calls IFinishActivity.
package io.vov.vitamio.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

public class MediaController extends FrameLayout {
    private View anchor;
    private IFinishActivity finishActivity;

    public MediaController(Context context) {
        super(context);
        setBackgroundColor(0x80000000);
        Button back = new Button(context);
        back.setText("返回");
        back.setTextColor(Color.WHITE);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (finishActivity != null) {
                    finishActivity.onFinish();
                }
            }
        });
        addView(back, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.START | Gravity.CENTER_VERTICAL));
    }

    public void setAnchorView(View view) {
        anchor = view;
    }

    void setFinishActivity(IFinishActivity finishActivity) {
        this.finishActivity = finishActivity;
    }

    /**
     * The bar stays visible until hide() is called or the view is tapped again, whereas Vitamio's
     * show() hides the bar by itself after a default timeout of about three seconds.
     */
    public void show() {
        if (getParent() == null && anchor != null && anchor.getParent() instanceof ViewGroup) {
            ((ViewGroup) anchor.getParent()).addView(this,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public boolean isShowing() {
        return getParent() != null && getVisibility() == VISIBLE;
    }

    public interface IFinishActivity {
        void onFinish();
    }
}
