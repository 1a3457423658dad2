/*
 * Passes every move event of a touch gesture to one optional listener, then runs the normal
 * FrameLayout dispatch and returns its result, so child views still get all touches. Each
 * setOnDragListener call replaces the listener, and passing null turns reporting off.
 */
package meltania.reservationapp.commons;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

// Wraps the map view and reports when the user drags it.
public class DragFrameLayout extends FrameLayout {
    public interface TouchListener {
        void onDrag(MotionEvent event);
    }

    private TouchListener touchListener;

    public DragFrameLayout(Context context) {
        super(context);
    }

    public void setOnDragListener(TouchListener listener) {
        touchListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (touchListener != null && event.getAction() == MotionEvent.ACTION_MOVE) {
            touchListener.onDrag(event);
        }
        return super.dispatchTouchEvent(event);
    }
}
