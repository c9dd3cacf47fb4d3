/*
 * Home screen activity. onCreate loads the device profile, inflates the layout and loads screens
 * and items from the launcher's content provider into the workspace. It then creates the left
 * panel named in preferences and starts caching a blurred wallpaper, which is redone whenever the
 * wallpaper changes. Taps launch apps or open folders, and the panel receives the activity's
 * lifecycle calls. onResume swaps the panel when its preference changed and lays the workspace out
 * again when the grid's column count changed.
 */
package com.android.launcher3;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.view.View;
import android.widget.Toast;

import com.android.launcher3.LauncherSettings.Favorites;
import com.android.launcher3.LauncherSettings.WorkspaceScreens;
import com.android.launcher3.folder.Folder;
import com.android.launcher3.logging.UserEventDispatcher;
import com.android.launcher3.model.ModelWriter;
import com.android.launcher3.util.SystemUiController;
import com.mot.launcher3.R;

import java.net.URISyntaxException;
import java.util.ArrayList;

/**
 * The home screen activity.
 */
public class Launcher extends Activity implements View.OnClickListener,
        WallpaperHelper.CacheWallpaperCallback {
    /** The preference that holds the chosen left panel's key, written by the settings screen. */
    static final String PANEL_PREF_KEY = "pref_minus_one_panel";

    private DeviceProfile mDeviceProfile;
    private DragLayer mDragLayer;
    private Workspace mWorkspace;
    private ModelWriter mModelWriter;
    private SystemUiController mSystemUiController;
    private UserEventDispatcher mUserEventDispatcher;
    private final AllAppsTransitionController mAllAppsController = new AllAppsTransitionController();
    /**
     * Created in onCreate and replaced in onResume; mPanelKey holds the key the panel was built
     * from, which is null for the default panel.
     */
    private ICustomizationPanel mPanel;
    private String mPanelKey;
    /**
     * Tracks window attachment, so a panel swapped in onResume while the window is attached still
     * gets onAttachedToWindow.
     */
    private boolean mAttached;

    private final BroadcastReceiver mWallpaperChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Re-caches with the changed flag set, so postCacheWallpaper replaces the background
            // even when a blur drawable is already in place.
            WallpaperHelper.startCacheWallpaper(Launcher.this, true, Launcher.this);
        }
    };

    /** The left panel's side of the gesture that pulls it over the workspace. */
    public interface LauncherOverlay {
        void onScrollInteractionBegin();

        void onScrollInteractionEnd(float velocity);

        void onScrollChange(float progress, boolean rtl);

        void setOverlayCallbacks(LauncherOverlayCallbacks callbacks);
    }

    public interface LauncherOverlayCallbacks {
        /** 0 when the panel is shut, 1 when it covers the workspace. */
        void onScrollChanged(float progress);
    }

    public static Launcher getLauncher(Context context) {
        if (context instanceof Launcher) {
            return (Launcher) context;
        }
        // Any context that is neither the launcher nor a ContextWrapper whose base is the launcher
        // fails here with a ClassCastException.
        return (Launcher) ((ContextWrapper) context).getBaseContext();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be loaded before loadWorkspace, because the icons it builds read the icon size from
        // this profile in their constructor.
        mDeviceProfile = loadDeviceProfile();
        setContentView(R.layout.launcher);
        mDragLayer = findViewById(R.id.drag_layer);
        mWorkspace = findViewById(R.id.workspace);
        mModelWriter = new ModelWriter(this);
        mSystemUiController = new SystemUiController(getWindow());
        mUserEventDispatcher = new CustomUserEventDispatcher(this);
        // Runs after the workspace view and the model writer exist, since it binds into mWorkspace
        // and the folder listeners write through mModelWriter.
        loadWorkspace();

        mPanelKey = getStoredPanelKey();
        mPanel = createPanel(mPanelKey);
        mPanel.onCreate(this, savedInstanceState);

        WallpaperHelper.startCacheWallpaper(this, false, this);
        // Unregistered in onDestroy.
        registerReceiver(mWallpaperChangedReceiver, new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED));
    }

    /** The device profile of the grid saved in settings, for this window. */
    private DeviceProfile loadDeviceProfile() {
        DeviceProfile profile = LauncherAppState.getInstance(this).getInvariantDeviceProfile()
                .getDeviceProfile(this);
        // The flag is written onto the profile object that the invariant profile holds, not onto a
        // copy.
        profile.isMultiWindowMode = isInMultiWindowMode();
        return profile;
    }

    private String getStoredPanelKey() {
        return Utilities.getPrefs(this).getString(PANEL_PREF_KEY, null);
    }

    private ICustomizationPanel createPanel(String key) {
        // A null key, meaning nothing is stored, gives the default panel; otherwise the stored key
        // selects the panel.
        return (key == null ? PanelCreator.defaultPanel() : PanelCreator.choosePanel(this, key))
                .panel();
    }

    /**
     * Binds the screens (by rank, and any screen an item names) and their shortcuts and folders;
     * widget rows stay in the database.
     */
    private void loadWorkspace() {
        ArrayList<Long> screenIds = new ArrayList<>();
        // Screen ids in rank order; screens that only items refer to are appended after these.
        try (Cursor c = getContentResolver().query(WorkspaceScreens.CONTENT_URI,
                new String[]{"_id"}, null, null, "screenRank ASC")) {
            while (c.moveToNext()) {
                screenIds.add(c.getLong(0));
            }
        }
        ArrayList<ItemInfo> items = new ArrayList<>();
        LongSparseArray<FolderInfo> folders = new LongSparseArray<>();
        try (Cursor c = getContentResolver().query(Favorites.CONTENT_URI, null, null, null,
                "container, rank")) {
            while (c.moveToNext()) {
                int itemType = c.getInt(c.getColumnIndexOrThrow("itemType"));
                ItemInfo info;
                if (itemType == Favorites.ITEM_TYPE_FOLDER) {
                    FolderInfo folder = new FolderInfo();
                    folder.options = c.getInt(c.getColumnIndexOrThrow("options"));
                    info = folder;
                } else if (itemType == Favorites.ITEM_TYPE_APPLICATION
                        || itemType == Favorites.ITEM_TYPE_SHORTCUT) {
                    ShortcutInfo shortcut = new ShortcutInfo();
                    try {
                        shortcut.intent = Intent.parseUri(
                                c.getString(c.getColumnIndexOrThrow("intent")), 0);
                    } catch (URISyntaxException e) {
                        // A row whose intent does not parse is left out of this load, and its
                        // database row is untouched.
                        continue;
                    }
                    info = shortcut;
                } else {
                    continue;
                }
                info.id = c.getLong(c.getColumnIndexOrThrow("_id"));
                info.itemType = itemType;
                info.container = c.getLong(c.getColumnIndexOrThrow("container"));
                info.screenId = c.getLong(c.getColumnIndexOrThrow("screen"));
                info.cellX = c.getInt(c.getColumnIndexOrThrow("cellX"));
                info.cellY = c.getInt(c.getColumnIndexOrThrow("cellY"));
                info.rank = c.getInt(c.getColumnIndexOrThrow("rank"));
                info.title = c.getString(c.getColumnIndexOrThrow("title"));
                items.add(info);
                if (info instanceof FolderInfo) {
                    folders.put(info.id, (FolderInfo) info);
                }
            }
        }
        // This is a second pass, so a shortcut finds its folder whatever the order of the rows.
        for (ItemInfo info : items) {
            if (info.container == Favorites.CONTAINER_DESKTOP) {
                // A desktop item on a screen missing from the screens table adds that screen, so
                // the item still gets a page.
                if (!screenIds.contains(info.screenId)) {
                    screenIds.add(info.screenId);
                }
            } else if (info instanceof ShortcutInfo && folders.get(info.container) != null) {
                // These adds happen before writeFolderChanges registers its listener, so loading
                // writes nothing back. Items whose container is neither the desktop nor a loaded
                // folder are not shown.
                folders.get(info.container).add((ShortcutInfo) info, false);
            }
        }
        // Screens are bound before the items placed on them are added.
        mWorkspace.bindScreens(screenIds);
        for (ItemInfo info : items) {
            if (info.container != Favorites.CONTAINER_DESKTOP) {
                continue;
            }
            if (info instanceof FolderInfo) {
                BubbleTextView folderIcon = new BubbleTextView(this);
                folderIcon.setText(info.title);
                folderIcon.setOnClickListener(this);
                mWorkspace.addInScreen(folderIcon, info);
                // Only folders on the desktop get this listener, so changes to other folders are
                // not written.
                writeFolderChanges((FolderInfo) info);
            } else {
                mWorkspace.addInScreen(createShortcut((ShortcutInfo) info), info);
            }
        }
    }

    /** Writes each item added to or removed from the folder, whether or not it is open. */
    private void writeFolderChanges(final FolderInfo folder) {
        folder.addListener(new FolderInfo.FolderListener() {
            @Override
            public void onAdd(ShortcutInfo item) {
                item.container = folder.id;
                // add appends before it notifies, so the size minus one is the new item's index: a
                // folder holding 3 items after the add gives rank 2.
                item.rank = folder.contents.size() - 1;
                mModelWriter.addItemToDatabase(item);
            }

            @Override
            public void onRemove(ShortcutInfo item) {
                mModelWriter.deleteItemFromDatabase(item);
            }
        });
    }

    public BubbleTextView createShortcut(ShortcutInfo info) {
        BubbleTextView icon = new BubbleTextView(this);
        icon.applyFromShortcutInfo(info);
        // Must follow applyFromShortcutInfo, since it reads the tag set there.
        icon.verifyHighRes();
        icon.setOnClickListener(this);
        return icon;
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag instanceof ShortcutInfo) {
            startActivitySafely(v, ((ShortcutInfo) tag).intent);
        } else if (tag instanceof FolderInfo
                && AbstractFloatingView.getOpenView(this, AbstractFloatingView.TYPE_FOLDER) == null) {
            new Folder(this, (FolderInfo) tag).animateOpen();
        }
    }

    /**
     * Starts the app from the tapped icon, then logs the launch and tells the left panel; a launch
     * that fails shows a short toast.
     */
    public boolean startActivitySafely(View v, Intent intent) {
        // A copy, so the flag and bounds never change the intent stored on the item.
        Intent launchIntent = new Intent(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int[] pos = new int[2];
        v.getLocationOnScreen(pos);
        // The icon's on-screen rect: an icon at (100, 400) that is 200 by 240 gives (100, 400,
        // 300, 640).
        launchIntent.setSourceBounds(new Rect(pos[0], pos[1], pos[0] + v.getWidth(),
                pos[1] + v.getHeight()));
        try {
            startActivity(launchIntent);
        } catch (ActivityNotFoundException | SecurityException e) {
            Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            return false;
        }
        // Reached only after a successful start, so failed launches are neither logged nor passed
        // to the panel.
        mUserEventDispatcher.logAppLaunch(v, launchIntent);
        // The panel is told only when the intent names an explicit component.
        if (launchIntent.getComponent() != null) {
            mPanel.onAppLaunched(launchIntent.getComponent());
        }
        return true;
    }

    /** Gives the overlay callbacks that shift the workspace with the panel's progress. */
    public void setLauncherOverlay(LauncherOverlay overlay) {
        if (overlay != null) {
            // The shift is progress times the workspace width, negated for right-to-left: progress
            // 0.5 on a 1080-wide workspace moves it 540 px right, or 540 px left in right-to-left.
            overlay.setOverlayCallbacks(progress -> mWorkspace.setTranslationX(progress
                    * mWorkspace.getWidth() * (Utilities.isRtl(getResources()) ? -1 : 1)));
        }
        // Passed on even when null.
        mWorkspace.setLauncherOverlay(overlay);
    }

    @Override
    protected void onResume() {
        super.onResume();
        String key = getStoredPanelKey();
        // TextUtils.equals treats two nulls as equal, so a preference that stays unset does not
        // rebuild the panel.
        if (!TextUtils.equals(key, mPanelKey)) {
            // The old panel is destroyed before its replacement is created; the new one gets no
            // saved state.
            mPanel.onDestroy();
            mPanelKey = key;
            mPanel = createPanel(key);
            mPanel.onCreate(this, null);
            if (mAttached) {
                mPanel.onAttachedToWindow();
            }
        }
        // a grid chosen in settings while the launcher was away is laid out now
        DeviceProfile profile = loadDeviceProfile();
        // Only a change in column count replaces the stored profile; otherwise the profile loaded
        // earlier is kept.
        if (profile.inv.numColumns != mDeviceProfile.inv.numColumns) {
            mDeviceProfile = profile;
            mWorkspace.requestLayout();
        }
        // Forwarded after any swap, so a newly created panel also gets onResume.
        mPanel.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPanel.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mWallpaperChangedReceiver);
        mPanel.onDestroy();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAttached = true;
        mPanel.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mAttached = false;
        mPanel.onDetachedFromWindow();
    }

    @Override
    public void onBackPressed() {
        AbstractFloatingView view = AbstractFloatingView.getOpenView(this,
                AbstractFloatingView.TYPE_FOLDER | AbstractFloatingView.TYPE_SUGGEST_APPS);
        if (view != null) {
            // Closes the topmost open folder or suggest-apps view; with none open, back does
            // nothing, so the activity is not finished.
            view.handleClose(true);
        }
    }

    @Override
    public void preCacheWallpaper(Bundle bundle) {
        // nothing to prepare: the current layer stays until the new one is ready
    }

    /** Puts the new blurred wallpaper behind the workspace, on the UI thread. */
    @Override
    public void postCacheWallpaper(final boolean wallpaperChanged, Bundle bundle) {
        // postCacheWallpaper may arrive off the UI thread, and views may only be changed on it.
        runOnUiThread(() -> {
            WallpaperHolder holder = WallpaperHelper.sWallpaperHolder;
            // Nothing happens while there is no holder. The background is replaced when the
            // wallpaper changed or is not yet a blur drawable; otherwise the blur already in place
            // is kept.
            if (holder != null && (wallpaperChanged
                    || !(mDragLayer.getBackground() instanceof BlurWallpaperDrawable))) {
                mDragLayer.setBackground(new BlurWallpaperDrawable(
                        new ColorDrawable(Color.TRANSPARENT), holder, this));
            }
        });
    }

    public Workspace getWorkspace() {
        return mWorkspace;
    }

    public DragLayer getDragLayer() {
        return mDragLayer;
    }

    public DeviceProfile getDeviceProfile() {
        return mDeviceProfile;
    }

    public AllAppsTransitionController getAllAppsController() {
        return mAllAppsController;
    }

    public ModelWriter getModelWriter() {
        return mModelWriter;
    }

    public SystemUiController getSystemUiController() {
        return mSystemUiController;
    }
}
