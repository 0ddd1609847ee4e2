/*
 * Keeps a list of stickers, each positioned by its own matrix, and draws them above the view's
 * children in list order with a frame round the handled one. A sticker added before the view has a
 * size is placed in onSizeChanged. A touch that starts on a sticker is taken from the children.
 * onTouchEvent then rebuilds that sticker's matrix on every move from a snapshot taken when the
 * gesture began, and tells the listener when the fingers lift.
 */
package com.elmelix.photo.mirror.blend.editor.stickerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws its children (the photo and overlay) and then its stickers over them. One finger drags
 * the sticker under it, two fingers scale and turn it about its centre.
 */
public class StickerView extends FrameLayout {

    public interface StickerOperationListener {
        void onStickerAdded(Sticker sticker);

        void onStickerClicked(Sticker sticker);

        void onStickerDeleted(Sticker sticker);

        void onStickerDragged(Sticker sticker);

        void onStickerZoomed(Sticker sticker);

        void onStickerFlipped(Sticker sticker);
    }

    /**
     * DRAG follows one finger and ZOOM follows the first two pointers. Any finger lifting, or a
     * cancel, sets NONE, which ignores moves.
     */
    private static final int NONE = 0, DRAG = 1, ZOOM = 2;

    private final List<Sticker> stickers = new ArrayList<Sticker>();
    /** Stickers added before the view had a size; placed in onSizeChanged. */
    private final List<Sticker> unplaced = new ArrayList<Sticker>();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The handled sticker's matrix when the current drag or pinch began. Each move applies the
     * total offset to a fresh copy of it, so small steps never add up.
     */
    private final Matrix downMatrix = new Matrix();
    private final int touchSlop;
    private Sticker handlingSticker;
    private StickerOperationListener listener;
    /**
     * moved turns true once a drag passes the touch slop or a pinch moves; on lift it tells a drag
     * from a click.
     */
    private boolean locked, constrained, moved;
    private int mode = NONE;
    private float downX, downY, downDistance, downAngle;
    /**
     * Pinch pivot: the sticker's mapped centre when the second finger went down, held fixed for
     * the whole pinch.
     */
    private PointF center;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        framePaint.setColor(Color.GRAY);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setOnStickerOperationListener(StickerOperationListener listener) {
        this.listener = listener;
    }

    /**
     * A locked view takes no touch and draws no frame round the handled sticker.
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
        invalidate();
    }

    /**
     * A constrained view keeps a dragged sticker's centre inside itself.
     */
    public void setConstrained(boolean constrained) {
        this.constrained = constrained;
    }

    /**
     * Adds the sticker centred, at half the view's smaller side, as the handled sticker.
     */
    public void addSticker(Sticker sticker) {
        if (getWidth() > 0 && getHeight() > 0) {
            place(sticker);
        } else {
            // It is still added to stickers below, so until it is placed it is drawn and
            // hit-tested with whatever matrix it already has.
            unplaced.add(sticker);
        }
        stickers.add(sticker);
        handlingSticker = sticker;
        invalidate();
        if (listener != null) {
            listener.onStickerAdded(sticker);
        }
    }

    public void updateSticker(Sticker sticker) {
        handlingSticker = sticker;
        invalidate();
    }

    private void place(Sticker sticker) {
        // Fits the sticker's longer side to half the view's shorter side: in a 1080x1920 view a
        // 400x200 sticker gets 540 / 400 = 1.35, so it becomes 540x270.
        float scale = Math.min(getWidth(), getHeight()) / 2f / Math.max(sticker.getWidth(), sticker.getHeight());
        sticker.matrix.setScale(scale, scale);
        // Centres it at (1080 - 540) / 2 = 270 across and (1920 - 270) / 2 = 825 down; setScale
        // above has already dropped any earlier matrix.
        sticker.matrix.postTranslate((getWidth() - sticker.getWidth() * scale) / 2f, (getHeight() - sticker.getHeight() * scale) / 2f);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The photo stays centred in the view, so placed stickers keep their place on it when the
        // view is resized (the sticker picker shrinks it while open).
        if (oldw > 0 && oldh > 0) {
            for (Sticker sticker : stickers) {
                // Half the change on each axis: the height going from 1920 to 1400 moves every
                // sticker up by 260.
                sticker.matrix.postTranslate((w - oldw) / 2f, (h - oldh) / 2f);
            }
        }
        if (w > 0 && h > 0) {
            for (Sticker sticker : unplaced) {
                place(sticker);
            }
            unplaced.clear();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children draw first so stickers sit above them, and the last sticker added draws on top.
        super.dispatchDraw(canvas);
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        if (handlingSticker != null && !locked) {
            float[] p = handlingSticker.getMappedPoints();
            // The eight values are four mapped corners, joined in order and back to the first as
            // four segments.
            canvas.drawLines(new float[]{p[0], p[1], p[2], p[3], p[2], p[3], p[4], p[5],
                    p[4], p[5], p[6], p[7], p[6], p[7], p[0], p[1]}, framePaint);
        }
    }

    /**
     * The top sticker under the point: the last added that contains it.
     */
    private Sticker findSticker(float x, float y) {
        // Walks from the end because later stickers draw on top, so a tap picks the one the user
        // sees.
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) {
                return stickers.get(i);
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Taking the down only when it lands on a sticker sends the rest of that gesture to
        // onTouchEvent; all other touches stay with the children.
        return !locked && ev.getActionMasked() == MotionEvent.ACTION_DOWN && findSticker(ev.getX(), ev.getY()) != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (locked) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                Sticker hit = findSticker(ev.getX(), ev.getY());
                if (hit == null) {
                    // Returning false here means no further events of this gesture arrive.
                    return false;
                }
                handlingSticker = hit;
                downMatrix.set(hit.matrix);
                downX = ev.getX();
                downY = ev.getY();
                moved = false;
                mode = DRAG;
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (handlingSticker != null && ev.getPointerCount() >= 2) {
                    downMatrix.set(handlingSticker.matrix);
                    center = handlingSticker.getMappedCenter();
                    downDistance = distance(ev);
                    downAngle = angle(ev);
                    mode = ZOOM;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    float dx = ev.getX() - downX, dy = ev.getY() - downY;
                    // Nothing moves until the finger passes the slop. After that the full offset
                    // from the down point applies, so the sticker catches up in one step, and a
                    // small jitter stays a click.
                    if (moved || Math.hypot(dx, dy) > touchSlop) {
                        moved = true;
                        handlingSticker.matrix.set(downMatrix);
                        handlingSticker.matrix.postTranslate(dx, dy);
                        invalidate();
                    }
                } else if (mode == ZOOM && ev.getPointerCount() >= 2 && downDistance > 0) {
                    // Scale and turn are both measured against the pinch start. Fingers 200px
                    // apart that grow to 300 give 1.5, and their line turning from 10 to 40
                    // degrees turns the sticker 30 degrees, both about the fixed centre.
                    float scale = distance(ev) / downDistance;
                    handlingSticker.matrix.set(downMatrix);
                    handlingSticker.matrix.postScale(scale, scale, center.x, center.y);
                    handlingSticker.matrix.postRotate(angle(ev) - downAngle, center.x, center.y);
                    moved = true;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (mode == ZOOM && moved && listener != null) {
                    listener.onStickerZoomed(handlingSticker);
                }
                // The finger still down does not drag afterwards; it needs a new gesture.
                mode = NONE;
                break;
            case MotionEvent.ACTION_UP:
                if (mode == DRAG) {
                    if (moved) {
                        if (constrained) {
                            keepInside(handlingSticker);
                        }
                        if (listener != null) {
                            listener.onStickerDragged(handlingSticker);
                        }
                    } else if (listener != null) {
                        listener.onStickerClicked(handlingSticker);
                    }
                }
                // After a pinch, mode is already NONE, so the last lift reports neither a drag nor
                // a click.
                mode = NONE;
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                break;
        }
        return true;
    }

    private void keepInside(Sticker sticker) {
        PointF c = sticker.getMappedCenter();
        // Clamps only the centre: a centre at (-50, 300) in a 1080-wide view moves 50 right, and
        // the sticker's edges may still stick out.
        float x = Math.max(0, Math.min(getWidth(), c.x)), y = Math.max(0, Math.min(getHeight(), c.y));
        sticker.matrix.postTranslate(x - c.x, y - c.y);
    }

    private static float distance(MotionEvent ev) {
        // Uses pointer indices 0 and 1, the first two pointers in the event.
        return (float) Math.hypot(ev.getX(0) - ev.getX(1), ev.getY(0) - ev.getY(1));
    }

    private static float angle(MotionEvent ev) {
        // The angle is in degrees and grows clockwise on screen because y points down, the same
        // sense postRotate uses.
        return (float) Math.toDegrees(Math.atan2(ev.getY(1) - ev.getY(0), ev.getX(1) - ev.getX(0)));
    }
}
