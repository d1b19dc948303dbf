/*
 * Shows a map bitmap that the user can drag and pinch-zoom, and reports taps that land inside hot
 * areas to a listener. One Matrix holds the image's translation and scale. The touch handlers
 * rebuild it from a copy saved at the start of each gesture. On release, a MoveRunnable posted to
 * mViewHandler animates it until the image is centered or its edges sit against the view. Hot
 * areas come either from a document read by XMLUtils or from a JSON array of park spaces.
 * addToKeys flattens the HotArea tree into maps keyed by area id, and checkAreas maps a tap from
 * screen to bitmap coordinates to find the area it hits. A setImageBitmap overload, which resets
 * the state, must come before setHotAreas, which paints the park spaces onto a copy of the base
 * image.
 */
package com.quadevio.aijiaxiaomei.widget.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.data.entitys.park.HotArea;
import com.quadevio.aijiaxiaomei.data.entitys.park.ParkSpaceInfo;
import com.quadevio.aijiaxiaomei.ui.park.XMLUtils;
import com.quadevio.aijiaxiaomei.util.L;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 热点图片-使用矩阵实现可缩放拖动背景
 */
public class MapView extends View {
    private static final String TAG = "com.quadevio.aijiaxiaomei.widget.view.MapView";
    /**
     * Fit modes passed to setImageBitmap; scaleToFit also treats 1 as fit width only and 2 as fit
     * height only, with FIT_XY fitting both and FIT_NONE keeping the current minimum scale.
     */
    public static final short FIT_NONE = 0;
    public static final short FIT_XY = 3;

    /**
     * The bitmap onDraw actually draws; setHotAreas replaces it with mTempBitmap plus painted park
     * spaces, so mTempBitmap keeps the unpainted base and repeated calls do not stack fills.
     */
    private Bitmap mSourceBitmap = null; //原图.
    private Bitmap mTempBitmap = null;// 保存一份图片.

    /**
     * Keyed by area id: mHotAreas gets every area of the tree, mCheckAreas only those with a check
     * area, and mHotKeys holds the id found by the last tap.
     */
    private Map<String, HotArea.CheckArea> mCheckAreas; //准备进行点检测的路径
    private Map<String, HotArea> mHotAreas; //热点区域
    private Set<String> mHotKeys; // 热点标记

    /**
     * These sizes are static, so every MapView instance reads and writes the same values; the view
     * size is set by the layout listener and the bitmap size whenever an image is loaded.
     */
    private static int VIEW_WIDTH; //控件宽度
    private static int VIEW_HEIGHT; //控件高度
    private static int BIT_HEIGHT; //图原图 高度
    private static int BIT_WIDTH; //图原图 宽度

    private final RectF mEmptyRectF = new RectF();  // 画一个坐标红点.

    private PointF mPointF; // 按下时的触点位置.
    private PointF mMidPointF; // 两个手指的中点位置.

    private float minScale; // 最小放大比例.
    private float maxScale; // 最大放大比例.

    private float mBeforeDistance; //事件分化时的距离
    /**
     * Reused buffer for Matrix.getValues; index 0 and 1 feed the scale, 2 and 5 the translation.
     */
    private float[] mValues; // Matrix对象的值数组
    /**
     * Each drag or pinch restarts from this copy, so the matrix is rebuilt from the gesture's
     * total offset instead of summing per-event deltas.
     */
    private Matrix mSaveMatrix; // 记录手势开始时的 mMatrix.
    private Matrix mMatrix; // 主要的操作 图片对象.

    private boolean mIsTwoFinger; // 是否两个手指操作.

    private boolean isCanMove = true; //是否可以移动
    private boolean isCanClick = true; //是否可以点击
    protected boolean isNeedToCheckOutOfSide = true; //是否需要回弹
    private boolean isCanScale = true; //是否可以放大
    private List<ParkSpaceInfo> mParkList; //停车位的集合
    private HotArea mRootArea; //根区域
    /**
     * True while a MoveRunnable is running; onTouchEvent ignores all input until the animation
     * ends.
     */
    protected boolean isAnimation;  //是否启动动画
    private int[] choosePoint; //选中的区域顶点集合
    private Paint choosePointPaint; //选中区域的画笔
    private MapView.OnClickListener mClickListener;
    /**
     * Time of the last ACTION_DOWN; an up within 200 ms of it counts as a tap.
     */
    private long mDownTime;  //触摸事件的时间
    private MotionEvent lastClick = null;
    /**
     * Subtracted twice from the view height when fitting by height, leaving this margin above and
     * below the image.
     */
    private float mPadding = 0; //上下边距

    private final Context mContext;
    /**
     * Read only by scaleToFit; reset sets it back to FIT_NONE before each overload stores its own
     * value.
     */
    private short mFitXY = FIT_NONE;

    public MapView(final Context context, AttributeSet attrs,
                   int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        init();
    }

    public MapView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    public MapView(final Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    /**
     * Called by every constructor; the view size is unknown here, so centering and fitting are
     * deferred to the first global layout.
     */
    protected void init() {
        mCheckAreas = new HashMap<>();
        mHotAreas = new HashMap<>();
        mHotKeys = new LinkedHashSet<>();
        mPointF = new PointF();
        mMidPointF = new PointF();

        mSaveMatrix = new Matrix();
        mMatrix = new Matrix();
        mValues = new float[9];

        maxScale = 4f;
        minScale = 1f;

        // Uses the same margin for the top and the bottom.
        mPadding = getResources().getDimension(R.dimen.margin_large);
        //当视图树改变的时候回调此方法获得view的宽高
        this.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //移除视图树的监听
                MapView.this.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // The listener removes itself first, so this runs only once. It records the size,
                // then centers and fits whatever bitmap is already set; with no bitmap yet, both
                // calls do nothing.
                VIEW_HEIGHT = getHeight();
                VIEW_WIDTH = getWidth();

                //每次view更新后定位到center
                moveToCenter(mSourceBitmap);

                //适应屏幕
                scaleToFit(mSourceBitmap);
            }
        });

        choosePointPaint = new Paint();
        choosePointPaint.setDither(true);//设置防抖动
        choosePointPaint.setFilterBitmap(true);//设置过滤
        choosePointPaint.setAntiAlias(true);// 抗锯齿
        choosePointPaint.setStyle(Paint.Style.STROKE);

    }

    /**
     * 设置图像
     *
     * @param bm 地图bitmap
     */
    public void setImageBitmap(Bitmap bm) {
        setImageBitmap(bm, FIT_NONE);
    }

    /**
     * 设置图像
     *
     * @param bm 地图bitmap
     * @param fitXY 是否拉伸  x/y
     */
    public void setImageBitmap(Bitmap bm, short fitXY) {
        //清空数据
        reset();
        mFitXY = fitXY;
        //初始化热点图
        isCanClick = false;
        mSourceBitmap = bm;
        mTempBitmap = copyBitmap(mSourceBitmap);
        if (null != mSourceBitmap) {
            BIT_WIDTH = mSourceBitmap.getWidth();
            BIT_HEIGHT = mSourceBitmap.getHeight();
        }
        //立即更新视图
        invalidate();
    }

    /**
     * 设置图像
     *
     * @param imgDataSource 热点图文件路径或资源路径
     * @param pngDataSource 原图文件路径或资源路径
     */
    public void setImageBitmap(String imgDataSource, String pngDataSource) {
        setImageBitmap(imgDataSource, pngDataSource, FIT_NONE);
    }

    /**
     * 设置图像
     *
     * @param imgDataSource 热点图文件路径或资源路径
     * @param pngDataSource 原图文件路径或资源路径
     * @param fitXY 是否拉伸  x/y
     */
    public void setImageBitmap(String imgDataSource, String pngDataSource, short fitXY) {
        //清空数据
        reset();
        mFitXY = fitXY;

        //初始化热点图
        mRootArea = XMLUtils.getInstance(mContext).readDoc(imgDataSource);

        //初始化原图
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // 对于同一张图片
        // 大尺寸(每像素占4 byte) < 中尺寸(每像素占2 byte) < 小尺寸(每像素占1 byte)
        // 图片分辨率越小,所占内存就越小,可以根据实际需求进行对应的选择
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        // RGB_565 uses two bytes per pixel and has no alpha channel.
        mSourceBitmap = BitmapFactory.decodeFile(pngDataSource, opts);
        mTempBitmap = copyBitmap(mSourceBitmap);

        // Recomputes the bitmap size, centers, fits and registers the hot areas, in that order.
        resetFiles();
    }

    /**
     * 设置图像
     *
     * @param imgDataSource 热点图文件流或资源流
     * @param pngDataSource 原图文件流或资源流
     */
    public void setImageBitmap(InputStream imgDataSource, InputStream pngDataSource) {
        setImageBitmap(imgDataSource, pngDataSource, FIT_NONE);
    }

    /**
     * 设置图像
     *
     * @param imgDataSource 热点图文件流或资源流
     * @param pngDataSource 原图文件流或资源流
     * @param fitXY 是否拉伸  x/y
     */
    public void setImageBitmap(InputStream imgDataSource, InputStream pngDataSource, short fitXY) {
        reset();
        mFitXY = fitXY;

        //初始化热点图
        mRootArea = XMLUtils.getInstance(mContext).readDoc(imgDataSource);
        //初始化原图
        mSourceBitmap = BitmapFactory.decodeStream(pngDataSource);
        mTempBitmap = copyBitmap(mSourceBitmap);
        // Unlike the path-based overload, the stream is decoded with default options.
        resetFiles();
    }

    /**
     * 设置图像
     * @param dataSource 热点图矢量图文件路径或资源路径
     */
    public void setImageBitmap(String dataSource, short fitXY) {

        // Only the base image is loaded here; mRootArea is left as it was, so resetFiles registers
        // whatever tree it still holds.
        reset();
        mFitXY = fitXY;
        //初始化原图
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        mSourceBitmap = BitmapFactory.decodeFile(dataSource, opts);
        mTempBitmap = copyBitmap(mSourceBitmap);
        resetFiles();
    }

    /**
     * 设置热点区域
     *
     * @param parkSpaceArray 停车位的数据
     */
    public void setHotAreas(JSONArray parkSpaceArray) {
        // parseParkArray also replaces mRootArea with a new root whose children are the park
        // spaces, so the next line registers those instead of any document tree.
        mParkList = parseParkArray(parkSpaceArray);
        //初始化待检测的区域(清空)
        if (null != mCheckAreas) {
            mCheckAreas.clear();
        }
        // mHotAreas is not cleared, so entries whose ids reappear are overwritten and other
        // earlier entries remain.
        addToKeys(mRootArea);
        isCanClick = true;
        // Paints from mTempBitmap, never from mSourceBitmap, so each call starts from the
        // unpainted base.
        mSourceBitmap = drawParkSpace(mTempBitmap, mParkList);

        invalidate();
    }

    /**
     * 重置所有
     */
    public void reset() {
        // Clears gesture and hot-area state and the matrices, but leaves the bitmaps and mRootArea
        // untouched.
        mFitXY = FIT_NONE;
        mHotAreas.clear();
        mCheckAreas.clear();
        mHotKeys.clear();

        mPointF.x = 0;
        mPointF.y = 0;

        mMidPointF.x = 0;
        mMidPointF.y = 0;

        mSaveMatrix.reset();
        minScale = 1f;
        maxScale = 4f;

        mMatrix.reset();
        int len = 9;
        for (int i = 0; i < len; i++) {
            mValues[i] = 0;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (null != mSourceBitmap) {
            // The same mMatrix that touch handling edits places the bitmap, so every gesture just
            // changes the matrix and calls invalidate.
            canvas.drawBitmap(mSourceBitmap, mMatrix, null);
            drawPath(canvas);
        } else {
            L.e(TAG, "mSourceBitmap is null !");
        }
    }

    /**
     * 热点处理，根据当前屏幕触点 在当前图片位置 找到热点（热点路径集合中得到 路径），画图 其区域
     *
     * @param canvas
     */
    private void drawPath(Canvas canvas) {
        for (String key : mHotKeys) {
            float scale = getCurrentScale();
            Paint paint = new Paint();
            paint.setARGB(80, 68, 173, 161);
            paint.setStyle(Paint.Style.FILL);
            // The canvas is scaled first, so the translate that follows is in scaled units;
            // dividing by the scale makes the pair equal the matrix's translation, and the path,
            // given in bitmap coordinates, lands on the image.
            canvas.scale(scale, scale);
            // mHotKeys holds at most one key because checkAreas stops at the first hit. The shift
            // is the current translation of mMatrix divided by the scale, so the highlight follows
            // the image as it is dragged.
            float[] fs = getCurrentMoveXY();
            canvas.translate(fs[0] / scale, fs[1] / scale);
            if (mCheckAreas.get(key) != null)
                canvas.drawPath(mCheckAreas.get(key).getPath(), paint);
        }
    }

    /**
     * 小红点，处理 是否超出边界 ，画绿色的矩形边界
     * TODO 没有用到
     * @param canvas
     */
    private void drawRect(Canvas canvas) {
        Paint paint = new Paint();
        if (null != mEmptyRectF && !mEmptyRectF.isEmpty()) {
            paint.setColor(Color.GREEN);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(mEmptyRectF, paint);
        }

        if (null != lastClick) {
            float[] fs = getCurrentMoveXY();
            float scale = getCurrentScale();

            paint.setColor(Color.RED);
            // Maps the stored screen point back to bitmap coordinates by removing the translation
            // and dividing by the scale, because the canvas here is not transformed by mMatrix.
            canvas.drawCircle((lastClick.getX() - fs[0]) / scale, (lastClick.getY() - fs[1]) / scale, 10, paint);
        }
    }

    /**
     * 触摸监听
     *
     * @param event
     * @return
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The super result is kept so that, when no handler runs, the default View handling
        // decides the return value.
        boolean isTouch = super.onTouchEvent(event);
        if (mSourceBitmap != null && !isAnimation) {
            // Must come before the handlers, since moveEvent and the edge check measure offsets
            // from mPointF and the tap check uses mDownTime.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                this.mDownTime = System.currentTimeMillis();
                mPointF.set(event.getX(), event.getY());
            }

            // With one finger, both drag and tap handling run on the same event; a tap only fires
            // on up, after at most a short drag.
            if (event.getPointerCount() == 1) { // 单指触控.
                if (isCanMove) {
                    // 1.移动事件.必须实现(isCanMove=true),默认给true,即使不需要移动功能.
                    moveEvent(event);
                    isTouch = true;
                }
                if (isCanClick) {
                    // 2.点击事件.必须实现(isCanClick=true),默认给true,即使不需要点击功能.
                    clickEvent(event);
                    isTouch = true;
                }
            } else if (event.getPointerCount() == 2) { // 双指触控.
                if (isCanScale) {
                    // 3.缩放事件.必须实现(isCanScale=true),默认给true,即使不需要缩放功能.
                    scaleEvent(event);
                    isTouch = true;
                }
            }

            // Runs after the gesture handlers, so the snap-back starts from the matrix they left
            // on release.
            if (isNeedToCheckOutOfSide) {
                // 4.超出边界事件.看实际需求.如果viewpager嵌套了即不需要设置.
                outOfSideEvent(event);
                isTouch = true;
            }
            // Returning true when any handler ran keeps the rest of the gesture flowing to this
            // view.
            return isTouch;
        } else {
            return isTouch;
        }
    }

    /**
     * 2.超出边界事件.
     *
     * @param event
     */
    protected void outOfSideEvent(MotionEvent event) {
        // getAction is compared without masking, so only the primary pointer's up or cancel
        // triggers the snap-back.
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_UP: // 抬起
            case MotionEvent.ACTION_CANCEL:
                upToCheckOutOfSide(event);
                break;
            default:
                break;
        }
    }

    /**
     * 3.点击事件.
     */
    protected void clickEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                upToCheckIsClick(event);
                break;
        }
    }

    /**
     * 4.移动事件.
     */
    protected void moveEvent(MotionEvent event) {
        // ACTION_DOWN saves the matrix; every MOVE then rebuilds it from that copy plus the
        // finger's offset from the down point.
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN: // 有一个点按下
                mSaveMatrix.set(mMatrix);
                break;
            case MotionEvent.ACTION_MOVE: // 移动时位图更新.
                // After a pinch, the flag blocks dragging so the remaining finger does not jump
                // the image; it is cleared on the next up or cancel.
                if (!mIsTwoFinger) {
                    mMatrix.set(mSaveMatrix);
                    float x = event.getX() - mPointF.x;
                    float y = event.getY() - mPointF.y;
                    mMatrix.postTranslate(x, y);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP: // 抬起
            case MotionEvent.ACTION_CANCEL:
                mIsTwoFinger = false;
                break;
        }
    }

    /**
     * 5.缩放事件.
     */
    protected void scaleEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN: // 有两个点按下

                // Pointers closer than 10 px are too unstable to use as a scale base, so the
                // matrix is saved only above that distance.
                mIsTwoFinger = true;
                mBeforeDistance = spacing(event);

                if (mBeforeDistance > 10f) {
                    mSaveMatrix.set(mMatrix);
                }
                break;
            case MotionEvent.ACTION_MOVE: // 移动时位图更新.
                float afterDistance = spacing(event);
                if (afterDistance > 10f) {
                    // The ratio of the current spacing to the starting spacing, for example 300 /
                    // 200 = 1.5, scales the saved matrix, not the current one.
                    float scale = afterDistance / mBeforeDistance;
                    mMatrix.set(mSaveMatrix);
                    scale = getCheckRangeScale(scale);
                    // Scaling is about the view center, not the midpoint between the fingers, and
                    // the halves are integer divisions.
                    mMatrix.postScale(scale, scale, VIEW_WIDTH / 2, VIEW_HEIGHT / 2);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP: // 有一个点松开.
                if (event.getPointerCount() == 0) {
                    upToCheckOutOfSide(event);
                }
                break;
        }
    }

    /**
     * 超出边界事件处理.
     *
     * @param event
     */
    protected void upToCheckOutOfSide(MotionEvent event) {
        // Works out the translation the image should settle at, then animates there. An axis the
        // image fits inside is centered: a width of 800 in a 1080 view targets x = 140. An axis
        // larger than the view is checked only on the side the drag moved toward.
        float scale = getCurrentScale();
        float[] fs = getCurrentMoveXY();
        float width = BIT_WIDTH * scale;
        float height = BIT_HEIGHT * scale;

        boolean isNeedMove = false;
        // Starting from the current translation means any axis not corrected below keeps its
        // position.
        float[] distances = new float[] {fs[0], fs[1]};
        // 边界的检测即不越出屏幕.
        if (height <= VIEW_HEIGHT) {
            // 移动后整个图片小于屏幕.(上下位置不正确)
            distances[1] = (VIEW_HEIGHT - height) / 2.0f;
            isNeedMove = true;
        }
        if (width <= VIEW_WIDTH) {
            // 移动后整个图片小于屏幕.(左右位置不正确)
            distances[0] = (VIEW_WIDTH - width) / 2.0f;
            isNeedMove = true;
        }
        // Dragging down with the top edge below the view top snaps it to 0; dragging up with a gap
        // under the bottom snaps to VIEW_HEIGHT - height, the lowest allowed offset.
        if (height > VIEW_HEIGHT) { // 图片大于屏幕.
            // 上下:只允许上下两边有空白.
            float dy = event.getY() - mPointF.y;// 大于0向下移动.小于0向上移动.
            if (dy > 0) {
                if (fs[1] > 0) {
                    distances[1] = 0;
                    isNeedMove = true;
                }
            } else if (dy < 0) {
                float toMaxX = VIEW_HEIGHT - height;
                if (fs[1] < toMaxX) {
                    // 当前位移距离+图片高度<控件高度,说明图片底部有空白.可以移动
                    distances[1] = toMaxX;
                    isNeedMove = true;
                }
            }
        }
        // Same rule horizontally: a positive drag with a left gap snaps to 0, a negative one with
        // a right gap snaps to VIEW_WIDTH - width.
        if (width > VIEW_WIDTH) {
            // 左右:只允许左右两边有空白.
            float dx = event.getX() - mPointF.x;// 大于0向右移动.小于0向左移动.
            if (dx > 0) {
                if (fs[0] > 0) {
                    // 居中的状态 同向 不允许滑动.(出画面)
                    distances[0] = 0;
                    isNeedMove = true;
                }
            } else if (dx < 0) {
                // 右部有空余.
                float toMaxY = VIEW_WIDTH - width;
                if (fs[0] < toMaxY) {
                    // 当前位移距离+图片宽度<控件宽度,说明图片右部有空白.可以移动
                    distances[0] = toMaxY;
                    isNeedMove = true;
                }
            }
        }
        if (!isNeedMove) {
            return;
        }

        // The runnable's constructor sets isAnimation, which blocks touch input from this point
        // on.
        MoveRunnable runnable =
                new MoveRunnable(fs[0], fs[1], distances[0], distances[1]);
        mViewHandler.postDelayed(runnable, 0);
    }

    /**
     * 点击事件处理，判断 点击区域处于 哪里热点，如果多个热点，记录第一个点中的 热点 mHotAreas 来自于json OnClickListener
     * @param event
     */
    protected void upToCheckIsClick(MotionEvent event) {
        // Only a release within 200 ms of the down counts as a tap; longer presses are treated as
        // drags.
        if (System.currentTimeMillis() - mDownTime < 200) {
            checkAreas(event);
            // 判断是否点中某个图层
            if (!mHotKeys.isEmpty()) {
                for (String key : mHotKeys) {
                    HotArea area = mHotAreas.get(key);
                    // Only the first key is used, and checkAreas stops at its first hit, so at
                    // most one area is reported per tap.
                    choosePoint=area.getPts();
                    if (mClickListener != null) {
                        mClickListener.OnClick(this, area);
                    }
                    break;
                }
            }
        }
    }

    /**
     * 判断range
     *
     * @param scale
     * @return
     */
    protected float getCheckRangeScale(float scale) {
        // Reads the scale from the live matrix and clamps the product. For example, a current
        // scale of 2 with a requested factor of 3 gives 6, which is above 4, so 4 / 2 = 2 is
        // returned and the result lands exactly on maxScale.
        mMatrix.getValues(mValues);
        // 得到当前的缩放比例
        float currentScale = Math.abs(mValues[0]) + Math.abs(mValues[1]);

        if (currentScale * scale < minScale) {
            return minScale / currentScale;
        } else if (currentScale * scale > maxScale) {
            return maxScale / currentScale;
        }
        return scale;
    }

    /**
     * 两点的距离
     * @param event
     * @return
     */
    protected float spacing(MotionEvent event) {
        // Euclidean distance between pointer 0 and pointer 1; callers only use it with two
        // pointers down.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * 计算两个手指的 中位
     * @param event
     */
    protected void imageCenterLocation(MotionEvent event) {
        float xPoint0 = event.getX(0);
        float yPoint0 = event.getY(0);

        float xPoint1 = event.getX(1);
        float yPoint1 = event.getY(1);
        // Stores the midpoint of the first two pointers in mMidPointF.
        mMidPointF.x = (xPoint0 + xPoint1) / 2;
        mMidPointF.y = (yPoint0 + yPoint1) / 2;
    }

    /**
     * 根据当前屏幕触点 在当前图片位置 找到热点（热点路径集合中得到 路径），一个点可能在多个热点中
     * TODO 待优化，因为地图图片小（实际位置）的时候，可能连续多个区域都是选中的，目前只是记录第一个
     * @param event
     */
    protected void checkAreas(MotionEvent event) {
        // Cleared first so a tap that hits nothing leaves no highlight and reports no area.
        mHotKeys.clear();
        float[] fs = getCurrentMoveXY();
        float currentScale = getCurrentScale();
        Set<String> keys = mCheckAreas.keySet();
        for (String key : keys) {
            HotArea.CheckArea area = mCheckAreas.get(key);
            // Converts the tap to bitmap coordinates by removing the translation and dividing by
            // the scale. With a tap at x = 500, translation -460 and scale 0.54, that is 960 /
            // 0.54 ≈ 1778.
            if (area.isInArea(mEmptyRectF, (event.getX() - fs[0]) / currentScale,
                    (event.getY() - fs[1]) / currentScale)) {
                mHotKeys.add(key);
                lastClick = event;
                // With overlapping areas, HashMap order decides which one is taken.
                break;
            }
        }
    }

    /**
     * 移动当前图片处于中间, 放大适合大小 TODO 待优化，因为放大适合大小有宽度or高度
     */
    protected void resetFiles() {
        // 重置底图为中央
        try {
            // The size must be refreshed before centering and fitting, because both read BIT_WIDTH
            // and BIT_HEIGHT.
            if (null != mSourceBitmap) {
                BIT_HEIGHT = mSourceBitmap.getHeight();
                BIT_WIDTH = mSourceBitmap.getWidth();
            }

            // moveToCenter uses setTranslate, which discards any earlier scale, so fitting must
            // follow it; scaling about the view center then keeps the image centered.
            moveToCenter(mSourceBitmap);

            // 放大适合大小.
            scaleToFit(mSourceBitmap);
//           初始化热点
            addToKeys(mRootArea);
            invalidate();
        } catch (Exception e) {
            L.e(TAG, e.getMessage());
        }
    }

    /**
     * 得到当前的移动位置
     */
    public float[] getCurrentMoveXY() {
        // Index 2 and 5 of a Matrix value array are the x and y translation; a new two-element
        // array is returned on each call.
        mMatrix.getValues(mValues);
        // 当前移动位置
        float currentX = mValues[2];
        float currentY = mValues[5];
        float[] currentMove = new float[2];
        currentMove[0] = currentX;
        currentMove[1] = currentY;
        return currentMove;
    }

    /**
     * 得到当前的缩放比例
     */
    public float getCurrentScale() {
        // Falls back to the skew entry when the x scale entry is 0, as it is after a 90° rotation.
        mMatrix.getValues(mValues);
        // 得到当前的缩放比例
        float currentScale = mValues[0] == 0 ? mValues[1] : mValues[0];

        return Math.abs(currentScale);
    }

    /**
     * 设置图片居中
     */
    protected void moveToCenter(Bitmap sourceBitmap) {
        if (null != sourceBitmap && VIEW_HEIGHT != 0 && VIEW_WIDTH != 0) {
            // Replaces the whole matrix. The offsets use integer division: a 2000 px bitmap in a
            // 1080 px view gives (1080 - 2000) / 2 = -460.
            mMatrix.setTranslate((VIEW_WIDTH - BIT_WIDTH) / 2, (VIEW_HEIGHT - BIT_HEIGHT) / 2);
        }
    }

    /**
     * 调整图片适中显示
     */
    protected void scaleToFit(Bitmap sourceBitmap) {
        // 最小的缩放比例
        if (null != sourceBitmap && VIEW_HEIGHT != 0 && VIEW_WIDTH != 0) {
            // Each axis starts from the current minScale, so an axis that is not fitted caps the
            // result at that value.
            float newScaleX = minScale;
            float newScaleY = minScale;
            //设置x方向扩展比例 (1: 按x拉伸)
            if (mFitXY == 1 || mFitXY == FIT_XY) {
                // For example, with FIT_XY, a 1080 x 1920 view, a 32 px margin and a 2000 x 1000
                // bitmap, the x factor is 0.54 and the y factor is 1856 / 1000 = 1.856.
                newScaleX = (1.0f * VIEW_WIDTH) / BIT_WIDTH;
                L.d(TAG, "newScaleX:" + newScaleX);
            }

            //设置y方向扩展比例 (2: 按y拉伸)
            if (mFitXY == 2 || mFitXY == FIT_XY) {
                newScaleY = (1.0f * (VIEW_HEIGHT - mPadding * 2)) / BIT_HEIGHT;
                L.d(TAG, "newScaleY:" + newScaleY);
            }

            //确定放大的比例
            minScale = Math.min(newScaleX, newScaleY);
            // The smaller factor becomes the new pinch minimum and is applied about the view
            // center, 0.54 in the example above.
            mMatrix.postScale(minScale, minScale, VIEW_WIDTH / 2, VIEW_HEIGHT / 2);
        }
    }

    /**
     * 初始化热点
     */
    protected void addToKeys(HotArea root) {
        // Walks the tree depth-first; a null root registers nothing.
        if (null != root) {
            String areaID = root.getAreaId();
            HotArea.CheckArea ca = root.getCheckArea();
            // Every area is recorded even without a check area, so a tap can only report areas
            // that have one, yet all remain retrievable by id.
            mHotAreas.put(areaID, root);
            if (ca != null) {
                mCheckAreas.put(areaID, ca);
            }
            List<HotArea> rect = root.getAreas();
            for (HotArea r : rect) {
                addToKeys(r);
            }
        }
    }

    /**
     * Separate from View.OnClickListener; its callback receives the hot area that was tapped.
     */
    public interface OnClickListener {
        public void OnClick(View v, HotArea area);
    }

    /**
     * 移动方向 将规定的两个点移动
     */
    protected class MoveRunnable implements Runnable {
        /**
         * Pixels moved along the dominant axis on each animation step.
         */
        private static final int MOVE_STEEP = 20;

        private float srcX;
        private float srcY;
        private final float dstX;
        private final float dstY;
        private final boolean isMoveX;
        private final float direct;

        private float slope;// 斜率.
        private float intercept;// 截距.

        /**
         * Animates the matrix translation from (x, y) to (x2, y2). It steps along whichever axis
         * has the larger change, and the other axis follows the straight line between the two
         * points.
         */
        public MoveRunnable(float x, float y, float x2, float y2) {
            this.srcX = x;
            this.srcY = y;

            this.dstX = x2;
            this.dstY = y2;

            // Slope and intercept stay 0 when either axis has no change; then the minor axis is
            // never moved, which matches its zero distance.
            if (y2 - y != 0 && x2 - x != 0) {
                slope = (y2 - y) / (x2 - x);// 斜率.
                intercept = y2 - slope * x2;// 截距.
            }
            // 设置方向为 按x方向.
            this.isMoveX = Math.abs(x - x2) > Math.abs(y - y2);
            // direct is +1 or -1 and sets the sign of each step along the dominant axis.
            if (isMoveX) { // x
                direct = dstX - x > 0 ? 1 : -1;
            } else {
                direct = dstY - y > 0 ? 1 : -1;
            }
            isAnimation = true;
        }

        @Override
        public void run() {
            // Each step moves 20 px and sends only the delta. From (0, 0) to (100, 50): slope 0.5,
            // so the first step moves (20, 10) and the fifth reaches (100, 50) and ends.
            float dx = 0;
            float dy = 0;
            boolean end = false;
            float moveX = 0;
            float moveY = 0;
            if (isMoveX) {
                moveX += direct * MOVE_STEEP;
                srcX += moveX;

                if (direct > 0) {// x增大.
                    if (srcX >= dstX) {
                        end = true;
                        // Trims the overshoot on the last step: from 90, a step of 20 reaches 110,
                        // so the delta becomes 10 and the position is clamped to 100.
                        moveX -= srcX - dstX;
                        srcX = dstX;
                    }
                } else {// x减小.
                    if (srcX <= dstX) {
                        end = true;
                        moveX -= srcX - dstX;
                        srcX = dstX;
                    }
                }
                // The minor axis is recomputed from the line rather than stepped, so it reaches
                // its target exactly when the dominant axis does.
                if (slope != 0 || intercept != 0) {
                    moveY = srcX * slope + intercept - srcY;
                    srcY += moveY;
                }
                dx = moveX;
                dy = moveY;
            } else {
                moveY += direct * MOVE_STEEP;
                srcY += moveY;

                if (direct > 0) {// y增大.
                    if (srcY >= dstY) {
                        end = true;
                        moveY -= srcY - dstY;
                        srcY = dstY;
                    }
                } else {// y减小.
                    if (srcY <= dstY) {
                        end = true;
                        moveY -= srcY - dstY;
                        srcY = dstY;
                    }
                }
                if (slope != 0 || intercept != 0) {
                    moveX = (srcY - intercept) / slope - srcX;
                    srcX += moveX;
                }
                dx = moveX;
                dy = moveY;
            }
            // The delta goes to the handler, which applies it with postTranslate, because the
            // matrix is only edited there.
            mViewHandler.obtainMessage(0, new Float[]{dx, dy}).sendToTarget();
            if (!end) {
                // Reposts itself every 10 ms until the target is reached; only then are touch
                // events accepted again.
                mViewHandler.postDelayed(this, 10);
            } else {
                isAnimation = false;
                L.d(TAG, isAnimation + ", End!");
            }
        }

    }

    /**
     * The no-argument Handler uses the looper of the thread that creates the view, so matrix
     * updates and invalidate run on that thread.
     */
    protected Handler mViewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            final Float[] ms = (Float[]) msg.obj;
            // Deltas are added to the live matrix, so each message moves the image relative to
            // where the previous one left it.
            mMatrix.postTranslate(ms[0], ms[1]);
            MapView.this.invalidate();
        }
    };

    /**
     * 设置是否可以缩放
     */
    public void setCanScale(boolean isCanScale) {
        this.isCanScale = isCanScale;
    }

    /**
     * 设置是否可以移动
     */
    public void setCanMove(boolean isCanMove) {
        this.isCanMove = isCanMove;
    }

    /**
     * 通过停车位数据
     */
    private List<ParkSpaceInfo> parseParkArray(JSONArray parkArray) {
        // Each call builds a new root, dropping any earlier tree; each park space becomes one
        // child area.
        mRootArea = new HotArea();
        final List<ParkSpaceInfo> parkList = new ArrayList<ParkSpaceInfo>();

        int length = parkArray.length();
        for (int i = 0; i < length; i++) {
            // Missing keys fall back to opt defaults: an empty name and 0 for isSelf and the id.
            JSONObject park = (JSONObject) parkArray.opt(i);
            ParkSpaceInfo pInfo = new ParkSpaceInfo();
            String parkName = park.optString("parkingName");
            int isSelf = park.optInt("isSelf");
            int parkId = park.optInt("parkingId");

            pInfo.parkName = parkName;
            pInfo.isSelf = isSelf;
            pInfo.ParkId = parkId;

            JSONArray po = park.optJSONArray("coordinate");
            final ArrayList<int[]> pointList = new ArrayList<>();
            HotArea item = new HotArea();
            StringBuilder pointstr = new StringBuilder();

            // Each coordinate object gives one integer vertex in bitmap pixels, read from
            // interceptX and interceptY.
            int arrLength = po.length();
            for (int k = 0; k < arrLength; k++) {
                JSONObject point = po.optJSONObject(k);
                int x = point.optInt("interceptX");
                int y = point.optInt("interceptY");
                pointList.add(k, new int[]{x, y});
                // Vertices are flattened into a comma list with a trailing comma: (10, 20) and
                // (30, 40) give "10,20,30,40,".
                pointstr.append(x).append(",").append(y).append(",");
            }
            pInfo.point = pointList;
            parkList.add(pInfo);

            // The parking id becomes the area id, so it is the key in mHotAreas and mCheckAreas.
            item.setAreaId(String.valueOf(pInfo.ParkId));
            item.setAreaTitle(pInfo.parkName);
            item.setIsSelf(pInfo.isSelf);
            // setPts gets the flattened vertex list with "," as the separator.
            item.setPts(pointstr.toString(), ",");
            mRootArea.getAreas().add(item);
        }
        return parkList;
    }

    /**
     * 底图中绘制停车位
     */
    public Bitmap drawParkSpace(Bitmap background, List<ParkSpaceInfo> parkList) {
        // Returns null for a null base, so mSourceBitmap becomes null and nothing is drawn.
        if (null == background) {
            return background;
        }

        int width = background.getWidth();// 宽度
        int height = background.getHeight();// 高度

        // 设置图片大小
        Bitmap newbmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        // Draws onto a new ARGB_4444 bitmap of the same size, so the base is never modified.
        Canvas cv = new Canvas(newbmp);
        Paint paint = new Paint();
        paint.setDither(true);// 设置防抖动
        paint.setFilterBitmap(true);// 设置过滤

        // 底层贴图
        cv.drawBitmap(background, new Rect(0, 0, width, height), new Rect(0, 0, width, height), paint);
        // 设置画笔
        paint.setAntiAlias(true);// 抗锯齿
        paint.setStyle(Paint.Style.FILL);
        // Every park space gets the same fill color, whatever its isSelf value.
        paint.setColor(mContext.getResources().getColor(R.color.park_map));
        Path path = new Path();

        if (null != parkList && parkList.size() > 0) {
            int size = parkList.size();
            for (int i = 0; i < size; i++) {
                path.reset();
                ParkSpaceInfo parkSpaceInfo = parkList.get(i);
                // Each park space is drawn as a closed quadrilateral from its first four vertices;
                // it needs at least four, and any extras are ignored.
                int[] point1 = parkSpaceInfo.point.get(0);
                path.moveTo(point1[0], point1[1]);
                int[] point2 = parkSpaceInfo.point.get(1);
                path.lineTo(point2[0], point2[1]);
                int[] point3 = parkSpaceInfo.point.get(2);
                path.lineTo(point3[0], point3[1]);
                int[] point4 = parkSpaceInfo.point.get(3);
                path.lineTo(point4[0], point4[1]);
                path.close();

                cv.drawPath(path, paint);
            }
        }
        // The save and restore pair changes nothing on the canvas.
        cv.save();
        cv.restore();
        return newbmp;
    }

    /**
     * 复制一份Bitmap
     */
    private Bitmap copyBitmap(Bitmap sourceBitmap) {
        // A null source gives null, so a failed decode leaves both bitmaps null.
        if (null == sourceBitmap) {
            return sourceBitmap;
        }

        int width = sourceBitmap.getWidth();// 宽
        int height = sourceBitmap.getHeight();// 高

        // The copy is RGB_565, so any alpha in the source is flattened during the draw.
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas cv = new Canvas(bmp);
        Paint paint = new Paint();
        paint.setDither(true);// 设置防抖动
        paint.setFilterBitmap(true);// 设置过滤

        cv.drawBitmap(sourceBitmap, new Rect(0, 0, width, height), new Rect(0, 0, width, height), paint);
        cv.save();
        cv.restore();
        return bmp;
    }

    /**
     * 释放Bitmap
     */
    public void clearBitmap() {
        // Both bitmaps are recycled and set to null; after this onDraw only logs an error until a
        // new image is set.
        if (this.mSourceBitmap != null && !this.mSourceBitmap.isRecycled()) {
            this.mSourceBitmap.recycle();
            this.mSourceBitmap = null;
        }
        if (this.mTempBitmap != null && !this.mTempBitmap.isRecycled()) {
            this.mTempBitmap.recycle();
            this.mTempBitmap = null;
        }
        // System.gc only requests a collection.
        System.gc();
    }

    /**
     * 设置点击事件
     */
    public void setOnClickListener(MapView.OnClickListener aListener) {
        // This overload takes MapView.OnClickListener, so it sits beside View.setOnClickListener
        // rather than replacing it; only this listener gets hot-area taps.
        this.mClickListener = aListener;
    }
}
