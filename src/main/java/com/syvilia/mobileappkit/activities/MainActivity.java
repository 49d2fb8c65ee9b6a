/*
 * Runs the main screen, with a custom action bar over one content container and an OwnSlider menu
 * whose MenuFragment reports choices through onNavigationClick. Top-level screens go through
 * pushFragmentToContent, which empties the fragment back stack and the saved action-bar states.
 * Detail screens go through addFragmentToContent, which stacks them, turns the toggle into a back
 * arrow and locks the menu. Each setActionBar call saves the bar state it replaces on
 * mActionBarConfigs, and onBackPressed pops and restores it. The torch entry switches the camera
 * flash through the legacy Camera API, after asking for the CAMERA permission if needed.
 */
package com.syvilia.mobileappkit.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvilia.mobileappkit.R;
import com.syvilia.mobileappkit.enums.StationType;
import com.syvilia.mobileappkit.fragments.favorites.FavoritesFragment;
import com.syvilia.mobileappkit.fragments.imprint.ImprintFragment;
import com.syvilia.mobileappkit.fragments.map.MapFragment;
import com.syvilia.mobileappkit.fragments.menu.MenuEntries;
import com.syvilia.mobileappkit.fragments.menu.MenuEntries.Entry;
import com.syvilia.mobileappkit.fragments.menu.MenuFragment;
import com.syvilia.mobileappkit.fragments.news.NewsFragment;
import com.syvilia.mobileappkit.fragments.serviceline.ServiceLineFragment;
import com.syvilia.mobileappkit.fragments.settings.SettingsFragment;
import com.syvilia.mobileappkit.helpers.DeviceHelper;
import com.syvilia.mobileappkit.helpers.FlavorHelper;
import com.syvilia.mobileappkit.helpers.LogHelper;
import com.syvilia.mobileappkit.helpers.TrackingHelper;
import com.syvilia.mobileappkit.managers.FilterManager;
import com.syvilia.mobileappkit.managers.NewsManager;
import com.syvilia.mobileappkit.managers.StateManager;
import com.syvilia.mobileappkit.models.actionbar.ActionBarConfig;
import com.syvilia.mobileappkit.views.ownslider.OwnSlider;
import com.google.android.gms.maps.MapsInitializer;

import java.util.Stack;

import net.hockeyapp.android.CrashManager;

/**
 * Hauptklasse, sie läd verschiedene Fragmente nach
 *
 */
public class MainActivity extends AppCompatActivity implements OwnSlider.PanelSlideListener, MenuFragment.IMenuNavigation {



    public final static String EXTRA_UPDATE_DATA_FINISHED = "finished";
    public final static String EXTRA_DATA_LOADING_FILTER = "data_loading";

    /**
     * Request code that onRequestPermissionsResult matches so a granted permission resumes the
     * pending torch toggle.
     */
    private final static int REQUEST_CAMERA_PERMISSION = 55;
    protected LinearLayout mActionBarLayout;
    protected OwnSlider mSlidingPaneLayout;
    protected ImageView mLeftButton;
    protected ImageView mRightButton;
    protected ImageView mActionBarToggle;
    /**
     * True while a fragment added by addFragmentToContent is on the back stack; the toggle button
     * then acts as Back instead of opening the menu.
     */
    protected boolean mBackStacking;
    /**
     * The three map screens are created lazily and kept, so choosing the same section again reuses
     * the instance and pushFragmentToContent can skip it.
     */
    protected MapFragment mFuelStationFragment;
    protected MapFragment mServiceStationFragment;
    protected MapFragment mWashStationFragment;
    /**
     * Eases the toggle icon's shift while the menu slides, in onPanelSlide.
     */
    protected AccelerateDecelerateInterpolator mInterpolator = new AccelerateDecelerateInterpolator();

    /**
     * Opened lazily by initCamera, kept between torch toggles and released in onDestroy.
     */
    protected Camera mCamera;
    /**
     * Reflects the last toggle made by turnOnTorch or turnOffTorch, and picks which of the two the
     * next toggle calls.
     */
    protected boolean mIsTorchOn;
    protected Camera.Parameters mParameters;
    /**
     * Offscreen preview target set in turnOnTorch and released in turnOffTorch; turnOffTorch only
     * runs after turnOnTorch, so it is set then.
     */
    protected SurfaceTexture mPreviewTexture;

    /**
     * States of the action bar to return to: each setActionBar pushes the state it replaces,
     * onBackPressed pops one, pushFragmentToContent clears all.
     */
    protected Stack<ActionBarConfig> mActionBarConfigs = new Stack<>();
    /**
     * Image resource the left button currently shows; -1 means no image was set, and it is what
     * the next setActionBar saves.
     */
    protected int mCurrentLeftRes = -1;
    protected int mCurrentRightRes = -1;
    protected View.OnClickListener mCurrentLeftClicker = null;
    protected View.OnClickListener mCurrentRightClicker = null;
    /**
     * One-shot handler: the next back press calls it instead of the normal handling and then
     * clears it.
     */
    protected OnBackPressedListener mOnBackPressedListener = null;
    /**
     * Last fragment placed by pushFragmentToContent, compared by identity to skip replacing a
     * screen with itself.
     */
    protected Fragment mCurrentFragment;
    /**
     * Set only for TabletActivity, where it covers the content while the menu is open.
     */
    private View mClickArea;
    /**
     * Torch menu icon remembered across a permission request, so the result handler can finish the
     * toggle on the same icon.
     */
    private ImageView torchImageView;
    /**
     * Entry chosen last, used by onNavigationClick to ignore a repeated choice of the same entry.
     */
    MenuEntries.Entry mLastMenuEntry;

    /**
     * Hauptklasse, hier werden alle benötigten Komponenten initialisiert.
     * @param savedInstanceState Aktueller Status
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView and before any fragment is created.
        DeviceHelper.init(this);
        setContentView(R.layout.activity_main);

        SharedPreferences prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        // The key defaults to true when missing, so this block runs only on the first launch, and
        // shows the tutorial.
        if (prefs.getBoolean("firstrun", true)) {
            getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit()
                    .putBoolean("firstrun", false)
                    .apply();
            startActivity(new Intent(this, TutorialActivity.class));
        }
        // The action bar is built first, so setActionBar calls from fragments find
        // mActionBarLayout set.
        initActionBar();
        // On recreation the fragment manager has restored the screen that was shown, and it stays.
        mCurrentFragment = getSupportFragmentManager().findFragmentById(R.id.activity_standard_content);
        // Must run after mCurrentFragment is read, because initOwnSlider decides from it whether
        // the menu performs its first click.
        initOwnSlider();

        // Same guard as in the splash screen, so the filter data is set up once whichever activity
        // starts first.
        if (FilterManager.isInitializationNecessary()) {
            FilterManager.init(this);
        }
        // The fuel station map is the start screen, unless a screen was restored.
        if (savedInstanceState == null) {
            // With mLastMenuEntry still null the guard in onNavigationClick passes, the fuel map
            // is created and pushed, and the menu is closed.
            onNavigationClick(MenuEntries.Entry.FUEL_STATION,null);
        }
        initGoogleMaps();
    }

    /**
     * Initialisiere Menü
     */
    private void initOwnSlider() {
        mSlidingPaneLayout = (OwnSlider) this.findViewById(R.id.activity_sliding_pane_layout);
        // Slide, open and close events of the menu come back to this activity's onPanel methods.
        this.mSlidingPaneLayout.setPanelSlideListener(this);

        MenuFragment f = (MenuFragment) this.getSupportFragmentManager().findFragmentById(R.id.activity_navigation_drawer_menu_fragment);
        if(f!=null){
            // A recreated activity keeps the screen that the fragment manager restored.
            if (mCurrentFragment == null) {
                f.firstClick();
            }
        }else{
            LogHelper.d("MainActivity", "f == null");
        }
        // On tablets a tap on the area beside the open menu closes it; the area stays hidden until
        // onPanelOpened shows it.
        if (this instanceof TabletActivity) {
            mClickArea = findViewById(R.id.close_menu_click_area);
            mClickArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeSlidingMenu();
                }
            });
            mClickArea.setVisibility(View.GONE);
        }
    }

    /**
     * Initialisiere die Action-Bar
     */
    private void initActionBar() {
        // Any failure here is swallowed and leaves mActionBarLayout null; setActionBar then calls
        // this again and checks that field.
        try {
            if (this.getSupportActionBar() != null) {
                ActionBar mActBar = getSupportActionBar();
                // The built-in home icon and title are hidden so the custom view is the bar's only
                // content.
                mActBar.setDisplayShowHomeEnabled(false);
                mActBar.setDisplayShowTitleEnabled(false);
                mActBar.setHomeButtonEnabled(true);

                View v = buildActionBarView();

                mActBar.setCustomView(v);
                mActBar.setDisplayShowCustomEnabled(true);

                // The custom view sits inside the Toolbar; zeroing its insets and padding lets the
                // view span the full width.
                Toolbar parent = (Toolbar) v.getParent();
                parent.setContentInsetsAbsolute(0, 0);
                parent.setPadding(0, 0, 0, 0);
                mBackStacking = false;
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Initialisiere Google-Maps
     */
    private void initGoogleMaps() {
        //Google Maps initalisieren
        MapsInitializer.initialize(this);
    }

    private View buildActionBarView() {
        // Inflated without a parent; setCustomView in initActionBar attaches it.
        View v = getLayoutInflater().inflate(R.layout.actionbar_custom_layout, null);
        mActionBarLayout = (LinearLayout) v.findViewById(R.id.action_bar_layout);
        mRightButton = (ImageView) mActionBarLayout.findViewById(R.id.action_bar_list_button);
        mLeftButton = (ImageView) mActionBarLayout.findViewById(R.id.action_bar_star_button);
        LinearLayout toggler = (LinearLayout) v.findViewById(R.id.ll_toggle_btns);

        // The toggle area is Back while a detail screen is stacked and opens or closes the menu
        // otherwise.
        toggler.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBackStacking) {
                    onBackPressed();
                } else {
                    toggleMenu();
                }
            }
        });
        mActionBarToggle = (ImageView) v.findViewById(R.id.actionbar_drawer_toggle);
        mActionBarToggle.setImageResource(R.drawable.ico_menu);
        return v;
    }


    /**
     * Shows the back arrow, shifted right by default_margin, when isBack is true, and the menu
     * icon with no padding otherwise.
     */
    public void toggleMenuIcon(boolean isBack) {
        if (isBack) {
            mActionBarToggle.setImageResource(R.drawable.ico_back);
            mActionBarToggle.setPadding(getResources().getDimensionPixelSize(R.dimen.default_margin), 0, 0, 0);
        } else {
            mActionBarToggle.setImageResource(R.drawable.ico_menu);
            mActionBarToggle.setPadding(0, 0, 0, 0);
        }
    }

    private void toggleMenu() {
        // Opens the menu when closed and closes it when open.
        if (this.mSlidingPaneLayout.isOpen()) {
            closeSlidingMenu();
        } else {
            openSlidingMenu();
        }
    }

    /**
     * Öffne das Menü
     */
    private void openSlidingMenu() {
        this.mSlidingPaneLayout.openPane();
    }

    /**
     * Schließe das Menü
     */
    protected void closeSlidingMenu() {
        this.mSlidingPaneLayout.closePane();
    }

    @Override
    public void onPanelSlide(View view, float slideOffset) {
        // The toggle can be null when initActionBar failed.
        if(mActionBarToggle != null) {
            // The shift is the slide distance times the eased offset: offset 0 gives 0, 1 gives
            // the full menu_toggle_slide_distance, and 0.5 gives half of it.
            mActionBarToggle.setTranslationX(getResources().getDimensionPixelSize(R.dimen.menu_toggle_slide_distance) * mInterpolator.getInterpolation(slideOffset));
        }
    }

    @Override
    public void onPanelOpened(View view) {
        // mClickArea only exists on tablets, so the same type check guards its use.
        if (this instanceof TabletActivity) {
            mClickArea.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPanelClosed(View view) {
        if (this instanceof TabletActivity) {
            mClickArea.setVisibility(View.GONE);
        }
    }

    /**
     * Reagiert auf die Auswahl eines Menüpunkts
     *
     * @param entry Menüpunkt
     * @param cancelView geklickte View, wird für die Taschenlampe genutzt
     */
    @Override
    public void onNavigationClick(MenuEntries.Entry entry, View cancelView) {
        // Choosing the entry already shown does nothing, except CHARGE, which starts charging
        // again on every tap; TORCH has no case and is handled below.
        if ((entry != mLastMenuEntry) || (entry == MenuEntries.Entry.CHARGE)){
            switch (entry) {
                case FUEL_STATION:
                    // Map screens are reused; the other screens are new instances on each choice.
                    if (mFuelStationFragment == null) {
                        mFuelStationFragment = MapFragment.newInstance(StationType.FUEL_STATION);
                    }
                    pushFragmentToContent(mFuelStationFragment);

                    break;
                case WASH_STATION:
                    if (mWashStationFragment == null) {
                        mWashStationFragment = MapFragment.newInstance(StationType.WASH_STATION);
                    }
                    pushFragmentToContent(mWashStationFragment);
                    break;
                case CHARGE:
                    FlavorHelper.startCharge(this);
                    break;
                case SERVICE_STATION:
                    if (mServiceStationFragment == null) {
                        mServiceStationFragment = MapFragment.newInstance(StationType.SERVICE_STATION);
                    }
                    pushFragmentToContent(mServiceStationFragment);
                    break;
                case NEWS:
                    NewsFragment ff = new NewsFragment();
                    pushFragmentToContent(ff);

                    break;
                case SERVICE_LINES:
                    ServiceLineFragment serviceLineFragment = new ServiceLineFragment();
                    pushFragmentToContent(serviceLineFragment);
                    break;
                case FAVOURITES:
                    FavoritesFragment ffa = new FavoritesFragment();
                    pushFragmentToContent(ffa);
                    break;
                case SETTINGS:
                    SettingsFragment settingsFragment = new SettingsFragment();
                    pushFragmentToContent(settingsFragment);
                    break;
                case IMPRINT:
                    ImprintFragment imprintFragment = new ImprintFragment();
                    pushFragmentToContent(imprintFragment);
                    break;
                default: break;
            }
        }

        // TORCH and CHARGE leave the menu open; every other entry closes it.
        if((entry == MenuEntries.Entry.TORCH)|| (entry == MenuEntries.Entry.CHARGE)){
            if(entry == MenuEntries.Entry.TORCH){
                handleTorch(cancelView);
            }
        }else {
            closeSlidingMenu();

        }
        // Set after TORCH too, so choosing the previous map entry next passes the guard but
        // pushFragmentToContent skips it, since that map is still current.
        mLastMenuEntry = entry;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // An empty result counts as denial; on denial the remembered icon is dropped, so a
            // later tap starts over.
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                handleTorch(torchImageView);

            }else{
                torchImageView = null;
            }

        }
    }
    public Entry getLastMenuEntry(){
        return mLastMenuEntry;
    }

    protected void handleTorch(View cancelView) {
        //Menu bleibt trotzdem offen
        if(cancelView instanceof ImageView){
            torchImageView = (ImageView) cancelView;
        }
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

            // The toggle stops here; onRequestPermissionsResult calls this method again once the
            // permission is granted.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    REQUEST_CAMERA_PERMISSION);

        } else {
            // Without a remembered icon nothing toggles, neither the icon nor the flash.
            if(torchImageView != null) {
                // Das Tag merkt sich das aktuell angezeigte Icon
                if ((torchImageView.getTag() != null) && Integer.valueOf(torchImageView.getTag().toString()) == Entry.TORCH.getDrawableIdActive()) {
                    torchImageView.setImageResource(Entry.TORCH.getDrawableIdPassive());
                    torchImageView.setTag(Entry.TORCH.getDrawableIdPassive());
                } else {
                    torchImageView.setImageResource(Entry.TORCH.getDrawableIdActive());
                    torchImageView.setTag(Entry.TORCH.getDrawableIdActive());
                }

                // Cleared so each toggle needs a fresh click on the icon.
                torchImageView = null;

                // The icon flips either way; the flash is switched only when the device reports a
                // camera flash.
                if (isTorchAvailable()) {
                    if (mIsTorchOn) {
                        turnOffTorch();
                    } else {
                        turnOnTorch();
                    }
                }
            }
        }
    }

    private boolean isTorchAvailable() {
        return ((getApplicationContext().getPackageManager()).hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH));
    }

    private void turnOnTorch() {
        initCamera();
        Camera.Parameters p = mCamera.getParameters();
        p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        mCamera.setParameters(p);

        // Texture name 0 gives an offscreen target; if setting it fails the failure is ignored and
        // the preview is started anyway.
        mPreviewTexture = new SurfaceTexture(0);
        try {
            mCamera.setPreviewTexture(mPreviewTexture);
        } catch (Exception ex) {
            // Ignore
        }

        mCamera.startPreview();

        mIsTorchOn = true;
        // Counted as a tracking event on each switch-on.
        TrackingHelper.trackCategory(this, "Taschenlampe genutzt");
    }

    private void turnOffTorch() {
        // Ensures mCamera is set; it normally still holds the camera opened when the torch was
        // turned on.
        initCamera();
        Camera.Parameters p = mCamera.getParameters();
        p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        mCamera.setParameters(p);
        // The camera stays open, and mCamera is reused by the next toggle. The preview texture
        // of this switch-on is released.
        mCamera.stopPreview();
        mPreviewTexture.release();
        mIsTorchOn = false;
    }

    private void initCamera() {
        // The camera is opened once and kept until onDestroy releases it.
        if (mCamera == null) {
            mCamera = Camera.open();
        }
    }

    public void pushFragmentToContent(Fragment fragment) {
        // Same instance: the back stack and the saved action-bar states are kept unchanged.
        if (mCurrentFragment == fragment)
            return;

        FragmentManager fm = getSupportFragmentManager();
        // Stacked detail screens of the previous section are dropped before the new section
        // replaces the content.
        clearBackstack(fm);
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.activity_standard_content, fragment);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        toggleMenuIcon(false);
        // Unlike commit, this does not throw when called after the activity state was saved; the
        // change may then not be restored.
        ft.commitAllowingStateLoss();
        this.mCurrentFragment = fragment;
        // A new top-level screen starts with no action-bar states to return to.
        mActionBarConfigs.clear();
    }

    public void addFragmentToContent(Fragment fragment) {
        // The screen below stays in the container; Back removes the added fragment again.
        mBackStacking = true;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.activity_standard_content, fragment);
        ft.addToBackStack(null);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        toggleMenuIcon(true);
        // The menu cannot be slid open while a detail screen is shown.
        this.mSlidingPaneLayout.setLocked(true);
        ft.commitAllowingStateLoss();
    }

    protected void clearBackstack(FragmentManager fm) {
        if(fm.getBackStackEntryCount() > 0) {
            // Popping up to and including the first entry empties the whole back stack.
            fm.popBackStack(fm.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        mBackStacking = false;
        mSlidingPaneLayout.setLocked(false);
    }

    @Override
    public void onBackPressed() {
        // Three cases: a one-shot listener takes the press, an empty back stack asks before
        // exiting, and otherwise the top stacked fragment is popped.
        if(mOnBackPressedListener!=null) {
            mOnBackPressedListener.execOnBackPress();
            mOnBackPressedListener = null;
        }else if(getSupportFragmentManager().getBackStackEntryCount()==0){
            new AlertDialog.Builder(this)
                    .setMessage(R.string.exit_dialog_message)
                    .setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    })
                    .setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MainActivity.this.finish();
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        } else{
            super.onBackPressed();
        }
        // Once nothing is stacked, the toggle goes back to the menu icon and the menu is unlocked.
        if(getSupportFragmentManager().getBackStackEntryCount()==0){
            toggleMenuIcon(false);
            mBackStacking = false;
            mSlidingPaneLayout.setLocked(false);
        }
        // Runs after every case above, including the listener and the exit dialog. Example: a
        // top-level screen's setActionBar stores entry 1, a detail screen's setActionBar stores
        // entry 2 holding the top-level title; Back pops entry 2 and restores that title, while
        // entry 1 stays because the size is then 1.
        if(mActionBarConfigs.size()>1) {
            ActionBarConfig backConf = mActionBarConfigs.pop();
            restoreTitleBarConfig(backConf);
        }
    }

    /**
     * Restores an actionbar config saved by setActionBar
     * */
    private void restoreTitleBarConfig(ActionBarConfig config){
        TextView title = (TextView) mActionBarLayout.findViewById(R.id.tv_action_bar_title);
        title.setText(config.getTitle());


        if(config.getTitle()!= null)
            title.setText(config.getTitle());
        // Each button is shown only with a click handler, and its image changes only when the
        // saved resource is not -1.
        if(config.getLeftClicker()!= null) {
            mLeftButton.setVisibility(View.VISIBLE);
            mLeftButton.setOnClickListener(config.getLeftClicker());
        }else{
            mLeftButton.setVisibility(View.GONE);
        }

        if(config.getRightClicker()!= null) {
            mRightButton.setVisibility(View.VISIBLE);
            mRightButton.setOnClickListener(config.getRightClicker());
        }else{
            mRightButton.setVisibility(View.GONE);
        }

        if(config.getLeftButtonRes() != -1)
            mLeftButton.setImageResource(config.getLeftButtonRes());

        if(config.getRightButtonRes() != -1)
            mRightButton.setImageResource(config.getRightButtonRes());

        // The tracked fields take the restored values, so the next setActionBar saves this state.
        mCurrentLeftRes = config.getLeftButtonRes();
        mCurrentRightRes = config.getRightButtonRes();
        mCurrentLeftClicker = config.getLeftClicker();
        mCurrentRightClicker = config.getRightClicker();
        // A restored state never shows the finishing bar.
        findViewById(R.id.action_bar_layout_finishing).setVisibility(View.GONE);

    }

    /**
     * Pushes an empty actionbar config
     * */
    public void setActionBar(){
        // Pushes a state that hides both buttons when restored, without changing the visible bar.
        ActionBarConfig config = new ActionBarConfig(null
                ,null
                ,null
                ,-1
                ,-1);
        mActionBarConfigs.push(config);
    }

    public void setActionBar(String title){
        setActionBar(title,null,null,-1,-1);
    }

    public void setActionBar(String title,View.OnClickListener onLeftClick,View.OnClickListener onRightClick){
        setActionBar(title,onLeftClick,onRightClick,-1,-1);
    }

    public void setActionBar(String title,View.OnClickListener onLeftClick,View.OnClickListener onRightClick,int leftRes,int rightRes){
        // Retries building the bar; if that fails again, the call does nothing and pushes nothing.
        if(mActionBarLayout == null)
            initActionBar();

        if (mActionBarLayout != null) {
            TextView titleText = (TextView) mActionBarLayout.findViewById(R.id.tv_action_bar_title);
            // The state being replaced is saved before anything changes, so a later back press can
            // restore it.
            ActionBarConfig config = new ActionBarConfig(titleText.getText().toString()
                    , mCurrentLeftClicker
                    , mCurrentRightClicker
                    ,mCurrentLeftRes
                    ,mCurrentRightRes);
            mActionBarConfigs.push(config);
            mCurrentLeftRes = leftRes;
            mCurrentRightRes = rightRes;
            mCurrentLeftClicker = onLeftClick;
            mCurrentRightClicker = onRightClick;

            // A null title keeps the current text, a null handler hides its button, and -1 keeps
            // the button's image.
            if(title!= null)
                titleText.setText(title);
            if(onRightClick != null) {
                mRightButton.setVisibility(View.VISIBLE);
                mRightButton.setOnClickListener(onRightClick);
            }else{
                mRightButton.setVisibility(View.GONE);
            }

            if(onLeftClick != null) {
                mLeftButton.setVisibility(View.VISIBLE);
                mLeftButton.setOnClickListener(onLeftClick);
            }else{
                mLeftButton.setVisibility(View.GONE);
            }
            if(leftRes != -1)
                mLeftButton.setImageResource(leftRes);
            if(rightRes != -1)
                mRightButton.setImageResource(rightRes);
        }

    }

    /**
     * Zeigt die Abschluss-Leiste an und setzt den Callback für deren Button
     */
    public void setFinishingActionBar(final FinishOnClickListener clicker){
        // Each call replaces the button's handler; restoreTitleBarConfig or
        // dismissFinishingActionBar hide the bar again.
        findViewById(R.id.action_bar_layout_finishing).setVisibility(View.VISIBLE);
        findViewById(R.id.action_bar_layout_finishing_button).setOnClickListener(new View.OnClickListener()  {
            @Override
            public void onClick(View v) {
                // The bar hides only when the handler returns true; the keyboard closes either
                // way.
                if(clicker.onFinishClick(v)){
                    findViewById(R.id.action_bar_layout_finishing).setVisibility(View.GONE);
                }
                closeKeyboard();
            }
        });

    }

    public void dismissFinishingActionBar(){
        findViewById(R.id.action_bar_layout_finishing).setVisibility(View.GONE);
    }

    public void setOnBackPressedListener(OnBackPressedListener onBackListener){
        // Replaces any listener still pending; onBackPressed uses it once and clears it.
        mOnBackPressedListener = onBackListener;
    }


    public void setLeftButtonImageRes(int leftRes){
        // -1 is ignored; a real id is also tracked, so the next setActionBar saves it.
        if(leftRes != -1) {
            mLeftButton.setImageResource(leftRes);
            mCurrentLeftRes = leftRes;
        }
    }

    public void setRightButtonImageRes(int rightRes){
        if(rightRes != -1) {
            mRightButton.setImageResource(rightRes);
            mCurrentRightRes = rightRes;
        }
    }
    public boolean isBackStacking(){
        return mBackStacking;
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume, with the identifier read from resources.
        CrashManager.register(this, getString(R.string.HOCKEYAPP_LIVE));
        // News are refreshed on every return to this screen.
        NewsManager.getInstance().updateNews(this); //update News
    }

    @Override
    protected void onDestroy() {
        // The camera is released, which also turns a lit torch off.
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
        super.onDestroy();
        // Runs after the activity itself is destroyed.
        StateManager.getInstance().destroy();
    }

    /**
     * Schließen der Tastatur.
     */
    private void closeKeyboard() {

        try {
            InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            // With no focused view getCurrentFocus returns null, and the resulting exception is
            // caught below.
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (NullPointerException e) {
            // Keine fokussierte View
        }
    }



    public interface FinishOnClickListener {
        /**
         * @return true, um die Abschluss-Leiste auszublenden
         */
        boolean onFinishClick(View v);
    }

    /**
     * Registered through setOnBackPressedListener and called for at most one back press.
     */
    public interface OnBackPressedListener {
        void execOnBackPress();
    }

    /**
     * Null until the matching menu entry was first chosen, since the map screens are created
     * lazily.
     */
    public MapFragment getFuelStationFragment() {
        return mFuelStationFragment;
    }

    public MapFragment getServiceStationFragment() {
        return mServiceStationFragment;
    }

    public MapFragment getWashStationFragment() {
        return mWashStationFragment;
    }
}
