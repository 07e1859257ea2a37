/*
 * Builds a full-width dialog that opens with a swing animation and has a purchase button which
 * passes taps to an optional callback. The base dialog is relied on to call onCreateView, which
 * inflates the layout and stores the button, before setUiBeforeShow, which sets the button's click
 * handler. The callback is a public field that is read at click time, so callers can assign or
 * replace it before or after showing.
 */
package com.dg.wallpaper.elvenwoods.utils.FlycoDlg;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.dg.wallpaper.elvenwoods.R;
import com.dg.wallpaper.elvenwoods.adapter.GameRecyclerAdapter;
import com.dg.wallpaper.elvenwoods.network.CompanionGamesResponse;
import com.dg.wallpaper.elvenwoods.utils.ViewPressEffectHelper;
import com.flyco.animation.Attention.Swing;
import com.flyco.dialog.utils.CornerUtils;
import com.flyco.dialog.widget.base.BaseDialog;

import java.util.ArrayList;

public class CustomBaseDialog extends BaseDialog<CustomBaseDialog> {

    /**
     * While this is null, taps on the purchase button do nothing.
     */
    public OnPurchaseClickListener onPurchaseClickListener = null;
    Context mContext;
    ArrayList<CompanionGamesResponse> gameArrayList;
    ImageButton btnPurchase;
    RecyclerView recyclerView;
    GameRecyclerAdapter mAdapter;
    ArrayList<ImageView> imageGames;

    public CustomBaseDialog(Context context, ArrayList<CompanionGamesResponse> gameArrayList) {
        super(context);
        this.mContext = context;
        this.gameArrayList = gameArrayList;
    }

    @Override
    public View onCreateView() {
        // A scale of 1.00 asks the base dialog for its full width.
        widthScale(1.00f);
        showAnim(new Swing());
        View inflate = View.inflate(mContext, R.layout.dialog_custom_base, null);
        inflate.setVisibility(View.VISIBLE);
        btnPurchase = inflate.findViewById(R.id.btnPurchase);
        // Adds the shared press feedback to the button.
        ViewPressEffectHelper.attach(btnPurchase);

        // The background is a rounded-corner drawable whose 5 dp radius dp2px turns into pixels.
        inflate.setBackgroundDrawable(CornerUtils.cornerDrawable(Color.parseColor("#00000000"), dp2px(5)));
        return inflate;
    }

    @Override
    public void setUiBeforeShow() {
        btnPurchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked on every tap, so the listener can be set after the dialog is shown.
                if (onPurchaseClickListener != null) {
                    onPurchaseClickListener.onClick();
                }
            }
        });
    }

    public interface OnPurchaseClickListener {
        void onClick();
    }
}
