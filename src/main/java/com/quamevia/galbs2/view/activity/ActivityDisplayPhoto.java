/*
 * Shows one photo described by the PhotoBean in the "DISPLAY_PHOTO_KEY" extra, loading it through
 * ImageLoader and enlarging it three times before display. Until a bitmap arrives, the fail view
 * is shown and the edit button hidden; showBitmap swaps them and attaches the touch listener.
 * Touches drag or pinch-scale imageMatrix relative to savedMatrix, and fixScale and centerMatrix
 * then clamp the scale and keep the picture centred or flush with the view edges. The edit button
 * opens a dialog whose confirmed name is written to the PhotoBean store and announced to
 * ActivityPhoto.handler.
 */
package com.quamevia.galbs2.view.activity;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.BaseSwipeBackActivity;
import com.quamevia.galbs2.dao.PhotoBean;
import com.quamevia.galbs2.dao.impl.PhotoDaoImpl;
import com.quamevia.galbs2.utils.ToastUtils;
import com.quamevia.galbs2.view.DialogHelper;

public class ActivityDisplayPhoto extends BaseSwipeBackActivity implements
		View.OnClickListener, View.OnTouchListener {

	ImageView photoView;
	PhotoBean photoBean;
	LinearLayout loadFailView;
	boolean loaded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_display_photo);
		photoView = (ImageView) findViewById(R.id.photo);
		loadFailView = (LinearLayout) findViewById(R.id.load_fail);
		applyExistTitle();
	}

	/**
	 * 缩放比例的处理
	 */
	Matrix imageMatrix = new Matrix();
	/**
	 * Copy of imageMatrix taken when a gesture starts; every move rebuilds from it, so offsets and
	 * scales are measured from the gesture's start rather than added up event by event.
	 */
	Matrix savedMatrix = new Matrix();
	/**
	 * Lower scale bound enforced by fixScale during a pinch; the upper bound there is 10.
	 */
	float minScale = 0.25f;
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	/**
	 * Becomes DRAG after the first finger, ZOOM after a second finger lands more than 10 pixels
	 * away, and NONE once any finger lifts.
	 */
	int touchMode = NONE;
	PointF startPoint = new PointF();
	PointF midPoint = new PointF();
	/**
	 * Finger distance when the pinch began; the move scale is newDistance divided by this, so
	 * going from 100 to 150 pixels gives 1.5.
	 */
	float oldDistance = 1f;

	/**
	 * Distance between the first two pointers, so (0, 0) and (30, 40) give 50; the event must hold
	 * at least two pointers.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * Writes the average of the first two pointer positions into point, which serves as the pivot
	 * for pinch scaling.
	 */
	private void midPointOf(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * 图片放大
	 */
	private Bitmap scaleBitmap(Bitmap bitmap) {
		// Builds a new filtered bitmap three times the size in each direction, so 400 by 300
		// becomes 1200 by 900.
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float scaleWidth = 3 * 1.0f;
		float scaleHeight = 3 * 1.0f;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		return Bitmap
				.createBitmap(bitmap, 0, 0, width, height, matrix, true);
	}

	private void applyExistTitle() {
		// Starts in the failure state; only a successful load switches to the photo.
		photoView.setVisibility(View.GONE);
		loadFailView.setVisibility(View.VISIBLE);
		operationText.setVisibility(View.INVISIBLE);
		photoBean = (PhotoBean) getIntent().getSerializableExtra(
				"DISPLAY_PHOTO_KEY");
		setTitleText(photoBean.getName());
		ImageLoader.getInstance().loadImage(photoBean.getDownUrl(),
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						loaded = false;
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						// A null bitmap keeps the failure view visible.
						if (loadedImage != null) {
							loaded = true;
							showBitmap(scaleBitmap(loadedImage));
						}else{
							loaded = false;
						}
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});

		operationText.setText(R.string.edit);
		operationText.setTextSize(18);
		operationText.setTextColor(getResources().getColor(R.color.white));
		operationText.setOnClickListener(this);

		// The dialog view and its input are built once here and reused each time the edit dialog
		// opens.
		dialogView = View.inflate(this, R.layout.dialog_msg_input_view, null);
		nameInput = (EditText) dialogView
				.findViewById(R.id.dialog_msg_inpute_flt);
		nameInput.setHint(R.string.input_photo_hint);

	}

	/*
	 * 计算缩放比例
	 */
	private void fixScale() {
		// values[0] is the matrix's x scale, which is the overall scale while only uniform scaling
		// and translation are applied.
		float[] values = new float[9];
		imageMatrix.getValues(values);
		float scale = values[0];
		if (touchMode == ZOOM) {
			if (scale < minScale) {
				// setScale replaces the whole matrix and drops any translation; refreshMatrix
				// right after moves the image back into place.
				imageMatrix.setScale(minScale, minScale);
			}
			if (scale > 10) {
				// A pinch past 10 times returns to the matrix saved at the gesture's start.
				imageMatrix.set(savedMatrix);
			}
		}
		refreshMatrix();
	}

	private void refreshMatrix() {
		centerMatrix(true, true);
	}

	/**
	 * Bounds of the window's content view, measured in showBitmap; centerMatrix reads it together
	 * with bitmap, so it can run only after a bitmap has been shown.
	 */
	Rect visibleRect;

	public void showBitmap(Bitmap bitmap) {
		photoView.setVisibility(View.VISIBLE);
		loadFailView.setVisibility(View.GONE);
		operationText.setVisibility(View.VISIBLE);
		this.bitmap = bitmap;
		photoView.setImageBitmap(this.bitmap);
		photoView.setOnTouchListener(this);
		visibleRect = new Rect();
		getWindow().findViewById(android.R.id.content).getDrawingRect(
				visibleRect);
		refreshMatrix();
		photoView.setImageMatrix(imageMatrix);
	}

	Bitmap bitmap;

	/**
	 * Maps the bitmap bounds through imageMatrix and adds one translation per axis. A side smaller
	 * than the view is centred; a larger side with a gap at the top or left is pulled to that
	 * edge, and one with a gap at the bottom or right is pushed to it. With a view height of 1000,
	 * an image 600 tall at top 100 moves by 100 to top 200, and one 1500 tall at top 50 moves by
	 * -50.
	 */
	protected void centerMatrix(boolean horizontal, boolean vertical) {
		float height = visibleRect.height();
		float width = visibleRect.width();
		float deltaX = 0;
		float deltaY = 0;

		Matrix matrix = new Matrix();
		matrix.set(imageMatrix);
		RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		matrix.mapRect(rect);
		float rectHeight = rect.height();
		float rectWidth = rect.width();

		if (vertical) {
			if (rectHeight < height) {
				deltaY = (height - rectHeight) / 2 - rect.top;
			} else if (rect.top > 0) {
				deltaY = -rect.top;
			} else if (rect.bottom < height) {
				deltaY = height - rect.bottom;
			}
		}
		if (horizontal) {
			if (rectWidth < width) {
				deltaX = (width - rectWidth) / 2 - rect.left;
			} else if (rect.left > 0) {
				deltaX = -rect.left;
			} else if (rect.right < width) {
				deltaX = width - rect.right;
			}
		}
		imageMatrix.postTranslate(deltaX, deltaY);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// Gestures begin from the current matrix and touch point; later moves are offsets from
			// these.
			savedMatrix.set(imageMatrix);
			startPoint.set(event.getX(), event.getY());
			touchMode = DRAG;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDistance = spacing(event);
			// A second finger within 10 pixels of the first does not start a zoom, so a tiny
			// oldDistance is never used as a divisor.
			if (spacing(event) > 10) {
				savedMatrix.set(imageMatrix);
				midPointOf(midPoint, event);
				touchMode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
			touchMode = NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			if (touchMode == DRAG) {
				imageMatrix.set(savedMatrix);
				imageMatrix.postTranslate(event.getX() - startPoint.x,
						event.getY() - startPoint.y);
			} else if (touchMode == ZOOM) {
				float newDistance = spacing(event);
				if (newDistance > 10) {
					imageMatrix.set(savedMatrix);
					float scale = newDistance / oldDistance;
					imageMatrix
							.postScale(scale, scale, midPoint.x, midPoint.y);
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			break;
		}
		// Applies the matrix, then fixScale corrects imageMatrix for the scale limits and edges.
		photoView.setImageMatrix(imageMatrix);
		fixScale();
		return true;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	/******************* 修该 图片名字的处理 *****************/
	private View dialogView;
	private EditText nameInput;

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.headBar_operation:
			DialogHelper.showDialog(this, getString(R.string.photo_edit),
					dialogView, this, ActivityDisplayPhoto.this);
			break;
		case R.id.dialog_button_cancel:
			DialogHelper.dismissDialog();
			break;
		case R.id.dialog_button_sure:
			String name = nameInput.getText().toString();
			// An empty name is refused with a toast and the dialog stays open; an unchanged name
			// just closes it.
			if (!TextUtils.isEmpty(name)) {
				if(name.equals(photoBean.getName())){
					DialogHelper.dismissDialog();
				}else{
					photoBean.setName(name);
					PhotoDaoImpl.getInstance().update(photoBean);
					// Sends what 5 to ActivityPhoto's handler only when that handler exists, after
					// the new name is already stored.
					if (ActivityPhoto.handler != null) {
						Message message = Message.obtain();
						message.what = 5;
						ActivityPhoto.handler.sendMessage(message);
					}
					setTitleText(name);
					DialogHelper.dismissDialog();
				}
			} else {
				ToastUtils.showToastWithDuration(this,
						getString(R.string.photo_name_not_empty),
						0);
			}
			break;
		}
	}

}
