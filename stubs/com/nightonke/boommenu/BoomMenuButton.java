/* Small replacement for BoomMenu's BoomMenuButton (BoomMenu is not served by any registry): a round button showing its pieces
 * as dots; a click opens the menu over the window, one button per builder, and a click on one of them calls its
 * OnBMClickListener and the OnBoomListener with its index, then closes the menu; a click beside the buttons closes it too. */
package com.nightonke.boommenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.nightonke.boommenu.BoomButtons.BoomButton;
import com.nightonke.boommenu.BoomButtons.BoomButtonBuilder;
import com.nightonke.boommenu.BoomButtons.ButtonPlaceEnum;
import com.nightonke.boommenu.Piece.PiecePlaceEnum;

import java.util.ArrayList;
import java.util.List;

public class BoomMenuButton extends FrameLayout {
    private final List<BoomButtonBuilder> builders = new ArrayList<BoomButtonBuilder>();
    private final List<BoomButton> buttons = new ArrayList<BoomButton>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnBoomListener onBoomListener;
    private ButtonPlaceEnum buttonPlaceEnum = ButtonPlaceEnum.SC_4_2;
    private PiecePlaceEnum piecePlaceEnum = PiecePlaceEnum.DOT_4_2;
    /** The open menu over the window, or null while closed. */
    private FrameLayout shade;

    public BoomMenuButton(Context context) {
        this(context, null);
    }

    public BoomMenuButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setClickable(true);
        int size = (int) (56 * getResources().getDisplayMetrics().density);
        setMinimumWidth(size);
        setMinimumHeight(size);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boom();
            }
        });
    }

    public void setOnBoomListener(OnBoomListener listener) {
        this.onBoomListener = listener;
    }

    public void setButtonPlaceEnum(ButtonPlaceEnum placeEnum) {
        this.buttonPlaceEnum = placeEnum;
    }

    public void setPiecePlaceEnum(PiecePlaceEnum placeEnum) {
        this.piecePlaceEnum = placeEnum;
        invalidate();
    }

    public PiecePlaceEnum getPiecePlaceEnum() {
        return piecePlaceEnum;
    }

    public void clearBuilders() {
        builders.clear();
        buttons.clear();
    }

    public void addBuilder(BoomButtonBuilder builder) {
        builders.add(builder);
        buttons.clear();
    }

    /** The button made from the index-th builder. */
    public BoomButton getBoomButton(int index) {
        makeButtons();
        return index >= 0 && index < buttons.size() ? buttons.get(index) : null;
    }

    private void makeButtons() {
        if (buttons.size() != builders.size()) {
            buttons.clear();
            for (BoomButtonBuilder builder : builders) {
                buttons.add(builder.build(getContext()));
            }
        }
    }

    private void boom() {
        View root = getRootView();
        if (shade != null || !(root instanceof ViewGroup) || root == this) {
            return;
        }
        if (onBoomListener != null) {
            onBoomListener.onBoomWillShow();
        }
        makeButtons();
        shade = new FrameLayout(getContext());
        shade.setBackgroundColor(0x99000000);
        shade.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBoomListener != null) {
                    onBoomListener.onBackgroundClick();
                }
                reboom();
            }
        });
        LinearLayout rows = new LinearLayout(getContext());
        rows.setOrientation(LinearLayout.VERTICAL);
        int columns = buttons.size() <= 4 ? 2 : 3;
        LinearLayout row = null;
        for (int i = 0; i < buttons.size(); i++) {
            if (i % columns == 0) {
                row = new LinearLayout(getContext());
                row.setGravity(Gravity.CENTER);
                rows.addView(row);
            }
            final int index = i;
            final BoomButton button = buttons.get(i);
            if (button.getParent() instanceof ViewGroup) {
                ((ViewGroup) button.getParent()).removeView(button);
            }
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (builders.get(index).getListener() != null) {
                        builders.get(index).getListener().onBoomButtonClick(index);
                    }
                    if (onBoomListener != null) {
                        onBoomListener.onClicked(index, button);
                    }
                    reboom();
                }
            });
            int margin = (int) (8 * getResources().getDisplayMetrics().density);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(margin, margin, margin, margin);
            row.addView(button, params);
        }
        shade.addView(rows, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        ((ViewGroup) root).addView(shade, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (onBoomListener != null) {
            onBoomListener.onBoomDidShow();
        }
    }

    private void reboom() {
        if (shade == null) {
            return;
        }
        if (onBoomListener != null) {
            onBoomListener.onBoomWillHide();
        }
        ((ViewGroup) shade.getParent()).removeView(shade);
        shade = null;
        if (onBoomListener != null) {
            onBoomListener.onBoomDidHide();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        paint.setColor(0xff607d8b);
        canvas.drawCircle(cx, cy, size / 2, paint);
        paint.setColor(0xffffffff);
        int pieces = piecePlaceEnum.pieceNumber();
        for (int i = 0; i < pieces; i++) {
            double angle = 2 * Math.PI * i / pieces;
            canvas.drawCircle(cx + (float) (size / 4 * Math.sin(angle)), cy - (float) (size / 4 * Math.cos(angle)),
                    size / 16, paint);
        }
    }
}
