/*
 * Lets the user move and zoom a photo under a crop frame, then writes what is inside the frame
 * back to the same file. After srcPic's first layout it decodes the file, lays a ClipView over the
 * content, and once that view has drawn it scales the photo to cover the frame and centres it
 * there. One finger drags and two fingers pinch-zoom; each move rebuilds the shared matrix from
 * the snapshot taken when the gesture began. Confirming cuts the frame's rectangle out of a
 * capture of the whole window, saves it as JPEG to the path and returns the path with RESULT_OK
 * only if compression succeeded.
 */
package com.melnetia.smallDvr.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.base.BaseActivity;
import com.melnetia.smallDvr.utils.Bimp;
import com.melnetia.smallDvr.utils.ClipView;
import com.melnetia.smallDvr.utils.CommonTitleBar;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**拍照裁剪预览图片界面，头像用*/
public class PreclipActivity extends BaseActivity implements View.OnTouchListener {

    private static final String TAG = "PreclipActivity";

    /**
     * matrix is the live transform of the photo; savedMatrix is a snapshot taken at gesture start,
     * and each move is applied to that snapshot so offsets do not pile up across events.
     */
    private Matrix matrix = new Matrix();
    private Matrix savedMatrix = new Matrix();
    public static final String PATHPARAM = "TO_PATH";
    public static final String BACKPATHPARAM = "BACK_PATH";
    /**
     * The same path is the source image and the file the cropped result overwrites.
     */
    String path;
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    /**
     * Gesture state: NONE between gestures, DRAG after one finger, ZOOM after a second finger
     * lands far enough from the first.
     */
    private int mode = NONE;
    //two fingers distance
    private float oldDist = 1f;
    //the start point
    private PointF start = new PointF();
    // the midpoint
    private PointF mid = new PointF();
    private int w;
    private int h;

    private int ww;
    private int hh;

    private Bitmap bitmap;

    private int resizeradio;

    private int widthradio;
    private int heightradio;

    private ClipView clipview;

    private ImageView srcPic;

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_preclipview);
    }

    @Override
    protected void initTitle(TitleViews titleViews) {
        titleViews.titleContainer.setVisibility(View.GONE);
    }

    @Override
    protected void initView() {
        srcPic = (ImageView) findViewById(R.id.grapseimage);
        // Path comes from the PATHPARAM extra and is sent back under BACKPATHPARAM by both
        // buttons.
        path = getIntent().getStringExtra(PATHPARAM);
        CommonTitleBar.addRightTitle(this, "图片裁剪", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel clears Bimp.drr and returns the unchanged path with RESULT_CANCELED.
                Bimp.drr.clear();
                Intent intent = new Intent();
                intent.putExtra(BACKPATHPARAM, path);
                setResult(RESULT_CANCELED, intent);
                PreclipActivity.this.onBackPressed();
            }
        }, "确定", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The crop is taken from the screen, so its size is the frame's size in screen
                // pixels, not the photo's original resolution.
                Bitmap zoomedCropBitmap = getBitmap();
                File fileRole = new File(path);
                if (!fileRole.exists()) {
                    fileRole.mkdir();
                }
                FileOutputStream fos = null;
                boolean saved = false;
                try {
                    // Opening the stream replaces the contents of the file at path, the same file
                    // the photo was read from.
                    fos = new FileOutputStream(fileRole);
                    // compress returns false when it fails, and saved also stays false after a
                    // FileNotFoundException, so either case gives RESULT_CANCELED.
                    saved = zoomedCropBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                    fos.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    saved = false;
                    e.printStackTrace();
                } finally {
                    // Closing a second time after the close in the try block has no further effect
                    // on a FileOutputStream; this close matters when an exception skipped the
                    // first one.
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                Intent intent = new Intent();
                intent.putExtra(BACKPATHPARAM, path);
                setResult(saved ? RESULT_OK : RESULT_CANCELED, intent);
                PreclipActivity.this.finish();
                // finish does not stop this method, so the bitmap is recycled only after it has
                // been written out.
                zoomedCropBitmap.recycle();
                Bimp.drr.clear();
            }
        });

    }

    @Override
    protected void initViewListener() {
        srcPic.setOnTouchListener(this);
        // The listener removes itself on its first call, so initClipView runs once, after srcPic
        // has been laid out and getTop returns its real offset.
        srcPic.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                srcPic.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                initClipView(srcPic.getTop());
            }
        });
    }

    private void initClipView(int topOffset) {
        // The whole file is decoded at full size and kept until onDestroy recycles it.
        bitmap = BitmapFactory.decodeFile(path);

        clipview = new ClipView(PreclipActivity.this);
        clipview.setCustomTopBarHeight(topOffset);
        // Clip sizes and margins are only known once ClipView has drawn, so the photo is placed
        // here; the listener is removed so this runs once.
        clipview.addOnDrawCompleteListener(new ClipView.OnDrawListenerComplete() {
            public void onDrawCompelete() {

                clipview.removeOnDrawCompleteListener();

                int clipHeight = clipview.getClipHeight();
                int clipWidth = clipview.getClipWidth();
                int midX = clipview.getClipLeftMargin() + (clipWidth / 2);
                int midY = clipview.getClipTopMargin() + (clipHeight / 2);

                int imageWidth = bitmap.getWidth();
                int imageHeight = bitmap.getHeight();
                // 按裁剪框求缩放比例
                float scale = (clipWidth * 1.0f) / imageWidth;
                float heightScale = (clipHeight * 1.0f) / imageHeight;
                if (heightScale > scale) {
                    scale = heightScale;
                }
                // 起始中心点
                float imageMidX = (imageWidth * scale) / 2;
                float imageMidY = clipview.getCustomTopBarHeight() + (imageHeight * scale) / 2;
                srcPic.setScaleType(ImageView.ScaleType.MATRIX);
                // 缩放
                matrix.postScale(scale, scale);
                // 平移
                matrix.postTranslate(midX - imageMidX, midY - imageMidY);

                srcPic.setImageMatrix(matrix);
                srcPic.setImageBitmap(bitmap);
            }
        });

        // The frame overlay is added over the whole content area, on top of srcPic.
        addContentView(clipview, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT));

    }

    /**
     * 负责放大缩小图片
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ImageView view = (ImageView) v;

        // ACTION_MASK removes the pointer-index bits so second-finger down and up match their
        // cases whichever finger it is.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            // first pressed
            case MotionEvent.ACTION_DOWN:
                savedMatrix.set(matrix);
                start.set(event.getX(), event.getY());
                mode = DRAG;
                break;

            // second pressed
            case MotionEvent.ACTION_POINTER_DOWN:
                oldDist = spacing(event);
                // Zoom starts only when the fingers are more than 10 px apart, which keeps a
                // near-zero starting distance out of the scale ratio; otherwise mode stays as it
                // was.
                if (oldDist > 10f) {
                    savedMatrix.set(matrix);
                    midPoint(mid, event);
                    mode = ZOOM;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting any finger ends the gesture, and a remaining finger moves nothing until
                // a new first-finger down.
                mode = NONE;
                break;

            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    matrix.set(savedMatrix);
                    // The shift is the total distance from the start point, applied to the
                    // snapshot.
                    matrix.postTranslate(event.getX() - start.x, event.getY() - start.y); // 移动
                } else if (mode == ZOOM) {
                    float newDist = spacing(event);
                    if (newDist > 10f) {
                        matrix.set(savedMatrix);
                        // Ratio to the distance at the second finger's down, e.g. 100 px growing
                        // to 150 px scales by 1.5 about the midpoint taken then.
                        float scale = newDist / oldDist;
                        matrix.postScale(scale, scale, mid.x, mid.y); //中心缩放
                    }
                }
                break;
        }
        // The matrix is applied after every event, including ones that did not change it.
        view.setImageMatrix(matrix);

        // Returning true consumes the event so the later move and up events keep arriving.
        return true;
    }

    // calculate distance
    private float spacing(MotionEvent event) {
        // Reads pointers 0 and 1, so it is only called while at least two fingers are down.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    // calculate the midpoint
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2); //x方向和y方向的中点
    }


    /**
     * 获取裁剪框内截图
     *
     * @return
     */
    private Bitmap getBitmap() {
        // 获取屏幕
        View screenView = this.getWindow().getDecorView();
        // The decor view's drawing cache is a bitmap of the whole window, status bar included.
        screenView.setDrawingCacheEnabled(true);
        screenView.buildDrawingCache();
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        int statusBarHeight = rect.top;
        int contentTop = getWindow().findViewById(android.R.id.content).getTop();
        // Frame margins are measured inside the content view, so the status bar height and the
        // title bar height (content top minus status bar height) are added to reach window
        // coordinates.
        int titleBarHeight = contentTop - statusBarHeight;

        // 去掉状态栏
        Bitmap bitmap = Bitmap.createBitmap(screenView.getDrawingCache(), clipview.getClipLeftMargin(),
                clipview.getClipTopMargin() + statusBarHeight + titleBarHeight,
                clipview.getClipWidth(), clipview.getClipHeight());

        // The cache is released once the frame's rectangle has been cut out of it.
        screenView.destroyDrawingCache();
        return bitmap;
    }

    /**
     * 回收ImageView所占memory
     */
    private void recyleSrcMemory(ImageView iv) {
        if (iv != null) {
            // Removes any image from the view before the activity goes away.
            iv.setImageResource(0);
            iv.setImageBitmap(null);
        }
        System.gc();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bitmap != null) {
            bitmap.recycle();
        }
        bitmap = null;
        recyleSrcMemory(srcPic);
        // ClipView.SCALE is static, so it is reset here rather than left for the next ClipView.
        ClipView.SCALE = 0;
        System.gc();
    }
}
