/*
 * Shows one wallpaper position as a page: a static preview image from assets sits above a live
 * OpenGL scene. The scene is created only while the page is visible and only for unlocked
 * positions. setUserVisibleHint loads and unloads the GL view, and a broadcast receiver shows or
 * hides the preview as the renderer finishes and the pager scrolls. Locked positions instead get a
 * gray blurred preview, a purchase panel, a grid of companion games that open their install links,
 * and a purchase dialog when the preview is tapped.
 */
package com.dg.wallpaper.elvenwoods.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.SensorManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dg.wallpaper.elvenwoods.DGApplication;
import com.dg.wallpaper.elvenwoods.Global;
import com.dg.wallpaper.elvenwoods.R;
import com.dg.wallpaper.elvenwoods.adapter.BaseListAdapter;
import com.dg.wallpaper.elvenwoods.adapter.GameRecyclerAdapter;
import com.dg.wallpaper.elvenwoods.network.CompanionGamesResponse;
import com.dg.wallpaper.elvenwoods.renderer.DGWallpaperRenderer;
import com.dg.wallpaper.elvenwoods.service.MyService;
import com.dg.wallpaper.elvenwoods.utils.AssetUtil;
import com.dg.wallpaper.elvenwoods.utils.FlycoDlg.CustomBaseDialog;
import com.dg.wallpaper.elvenwoods.utils.ImageUtil;
import com.dg.wallpaper.elvenwoods.utils.ViewPressEffectHelper;
import com.flyco.animation.Attention.ShakeVertical;
import com.flyco.animation.FadeExit.FadeExit;

import java.util.ArrayList;

public class ImagePagerFragment extends Fragment implements View.OnClickListener {

    public static final String GALLERY_ITEM_ID_KEY = "GALLERY_ITEM_ID_KEY";
    public static final String SELECTED_IMAGE_POSITION = "SELECTED_IMAGE_POSITION";
    private static final String TAG = "AAImagePagerFragment";
    SharedPreferences sharedPreferences;
    private int currentPosition = 0;
    /**
     * Holds the last visibility hint so that onCreateView can start the GL view when the hint
     * arrived before the view existed.
     */
    boolean isVisible = false;
    /**
     * Set when the renderer reports completion for the current GL view and cleared on unload. It
     * decides whether the preview hides again once scrolling stops.
     */
    boolean isRenderCompleted = false;

    GLSurfaceView glSurfaceView;
    GameRecyclerAdapter mAdapter;
    RecyclerView recyclerView;
    DGWallpaperRenderer renderer;
    RelativeLayout container;
    ImageView imageView;
    Context mContext;
    View rootView;
    String bgName;
    ArrayList<CompanionGamesResponse> gameArrayList;
    private View layoutPurchase;
    private ImageButton btnPurchase;

    private CustomBaseDialog dialog;
    /**
     * Stops a second dialog from opening while one is on screen. It is cleared in the dismiss
     * listener.
     */
    private boolean isDialogShown = false;

    /**
     * The position is kept in the arguments bundle so it survives fragment recreation. onCreate
     * reads it back as an Integer.
     */
    public static ImagePagerFragment newInstance(int itemID) {
        Bundle arguments = new Bundle();
        arguments.putSerializable(GALLERY_ITEM_ID_KEY, itemID);
        ImagePagerFragment imagePagerFragment = new ImagePagerFragment();
        imagePagerFragment.setArguments(arguments);
        return imagePagerFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mContext = getContext();
        currentPosition = (Integer) getArguments().getSerializable(GALLERY_ITEM_ID_KEY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
        rootView = inflater.inflate(R.layout.fragment_image_pager, container, false);
        this.container = (RelativeLayout) rootView.findViewById(R.id.container);
        layoutPurchase = rootView.findViewById(R.id.layoutPurchase);
        imageView = (ImageView) rootView.findViewById(R.id.imageView);
        btnPurchase = (ImageButton) rootView.findViewById(R.id.btnPurchase);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);

        // setUserVisibleHint can run before this method, while container is still null, and
        // loadGLSurfaceView then returns early. This call covers that case.
        if (isVisible) loadGLSurfaceView();

        gameArrayList = MyService.getCompanionGames(mContext, "companionGames", CompanionGamesResponse.class);

        // The asset name is zero-padded to two digits: position 3 gives "03image.jpg" and position
        // 12 gives "12image.jpg".
        bgName = String.format("%02d", currentPosition) + "image.jpg";
        if (Global.isUnlocked(mContext, currentPosition)) {
            imageView.setImageBitmap(AssetUtil.getBitmapFromAssets(mContext, bgName, 400, 400));
            layoutPurchase.setVisibility(View.GONE);
        } else {
            imageView.setImageDrawable(ImageUtil.convertToGrayBlur(mContext, AssetUtil.getBitmapFromAssets(mContext, bgName, 400, 400), 9));
            layoutPurchase.setVisibility(View.VISIBLE);
            // The companion games grid is filled only for locked positions, next to the purchase
            // panel.
            loadCompanionGames();
            // A tap on the locked preview opens the purchase dialog.
            imageView.setOnClickListener(this);
        }
        btnPurchase.setOnClickListener(this);
        ViewPressEffectHelper.attach(btnPurchase);
        // The renderer and pager signal through these actions. The receiver is unregistered in
        // onDestroyView, so each view creation registers it again.
        mContext.registerReceiver(receiver, new IntentFilter("OnRenderComplete"));
        mContext.registerReceiver(receiver, new IntentFilter("SCROLL"));
        mContext.registerReceiver(receiver, new IntentFilter("SCROLL_STATE_IDLE"));
        return rootView;
    }

    private void loadCompanionGames() {

        // Four columns per row.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(mContext, 4);
        recyclerView.setLayoutManager(mLayoutManager);

        mAdapter = new GameRecyclerAdapter(mContext, gameArrayList);
        // A click opens the game's install link through ACTION_VIEW, so any app that handles that
        // URI shows it. The position indexes the same list the adapter displays.
        mAdapter.setOnItemClickedListener(new BaseListAdapter.OnItemClickedListener() {
            @Override
            public void onItemClicked(int position) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(gameArrayList.get(position).getInstallLink()));
                mContext.startActivity(intent);
            }
        });
        recyclerView.setAdapter(mAdapter);
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (TextUtils.equals(intent.getAction(), "OnRenderComplete")) {
                // A completion signal that arrives after the GL view was unloaded must not hide
                // the preview, since nothing would be drawn behind it.
                if (glSurfaceView != null) {
                    isRenderCompleted = true;
                    imageView.setVisibility(View.INVISIBLE);
                }
            } else if (TextUtils.equals(intent.getAction(), "SCROLL")) {
                // While the pager scrolls, the static preview covers the GL view.
                imageView.setVisibility(View.VISIBLE);
            } else if (TextUtils.equals(intent.getAction(), "SCROLL_STATE_IDLE")) {
                // The preview hides again only if the current GL view has already rendered.
                // Otherwise it stays up.
                if (isRenderCompleted) {
                    imageView.setVisibility(View.INVISIBLE);
                }
            }
        }
    };

    @Override
    public void onDestroyView() {
        mContext.unregisterReceiver(receiver);
        super.onDestroyView();
    }

    public void loadGLSurfaceView() {

        // Returns early when setUserVisibleHint fires before the context or view exist.
        // onCreateView then retries if isVisible is set.
        if (mContext == null || container == null) {
            return;
        }

        // Locked positions never get a GL view, only the preview.
        if (Global.isUnlocked(mContext, currentPosition)) {
            glSurfaceView = new GLSurfaceView(mContext);
            // Requests an OpenGL ES 2.0 context.
            glSurfaceView.setEGLContextClientVersion(2);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // Keeps the EGL context across pause on API 11 and above, so textures need not be
                // rebuilt on resume.
                glSurfaceView.setPreserveEGLContextOnPause(true);
            }

            sharedPreferences = mContext.getSharedPreferences("dgwpsettings", Context.MODE_PRIVATE);
            // Both settings are stored as strings and default to "2" when missing. A non-numeric
            // stored value makes parseInt throw NumberFormatException.
            int movementStyle = Integer.parseInt(sharedPreferences.getString("movementStyle", "2"));
            int particleEffect = Integer.parseInt(sharedPreferences.getString("particleEffect", "2"));
            boolean brightEffect = sharedPreferences.getBoolean("brightEffect", false);

            renderer = new DGWallpaperRenderer(mContext, mContext.getAssets(), (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE), (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE), mContext.getResources(), sharedPreferences, currentPosition, movementStyle, particleEffect, brightEffect);
            glSurfaceView.setRenderer(renderer);

            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            rlp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            container.addView(glSurfaceView, rlp);
            // The GL view is added last and so would draw on top. Bringing the preview and
            // purchase panel forward keeps them above it until rendering completes.
            imageView.bringToFront();
            layoutPurchase.bringToFront();
            container.requestLayout();
            glSurfaceView.requestLayout();
            imageView.requestLayout();
            layoutPurchase.requestLayout();
            container.invalidate();
            glSurfaceView.requestLayout();
            imageView.invalidate();
            layoutPurchase.invalidate();
        }
    }

    private void showDialog() {

        // A repeated tap while the dialog is open is ignored.
        if (isDialogShown) return;
        isDialogShown = true;

        // The games list is fetched again here rather than reusing the field.
        ArrayList<CompanionGamesResponse> gameArrayList = MyService.getCompanionGames(mContext, "companionGames", CompanionGamesResponse.class);
        dialog = new CustomBaseDialog(mContext, gameArrayList);
        dialog.onPurchaseClickListener = new CustomBaseDialog.OnPurchaseClickListener() {
            @Override
            public void onClick() {
                Toast.makeText(mContext, "$1.99", Toast.LENGTH_SHORT).show();
                DGApplication.purchaseStoreProduct((Activity) mContext);
            }
        };
        dialog.showAnim(new ShakeVertical()).dismissAnim(new FadeExit()).dimEnabled(false).autoDismiss(false).show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                isDialogShown = false;
                // After dismissal the preview shows a gray copy without blur.
                imageView.setImageDrawable(ImageUtil.convertToGray(mContext, AssetUtil.getBitmapFromAssets(mContext, bgName, 400, 400)));
            }
        });

        // The preview is blurred while the dialog is open.
        imageView.setImageDrawable(ImageUtil.convertToGrayBlur(mContext, AssetUtil.getBitmapFromAssets(mContext, bgName, 400, 400), 9));
    }

    public void unloadGLSurfaceView() {
        if (mContext == null || container == null) {
            return;
        }
        if (glSurfaceView != null) {
            container.removeView(glSurfaceView);
            glSurfaceView = null;
            // Cleared so that a newly loaded view waits for its own completion signal before the
            // preview hides.
            isRenderCompleted = false;
            renderer = null;
            Log.i(TAG, "unloadGLSurfaceView: glSurfaceView removed");
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Recorded before acting, because onCreateView relies on it when the hint came too early.
        isVisible = isVisibleToUser;
        if (isVisibleToUser) {
            loadGLSurfaceView();
        } else {
            unloadGLSurfaceView();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().onBackPressed();
                return true;
            case R.id.menuSetWallpaper:
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // Clicks on imageView only arrive for locked positions, since its listener is set only in
        // that branch.
        switch (v.getId()) {

            case R.id.btnPurchase:
                DGApplication.purchaseStoreProduct((Activity) mContext);
                break;
            case R.id.imageView:
                showDialog();
                break;
        }
    }
}
