/*
 * Bottom sheet that offers suggested shortcuts for a folder and lets the user pick which ones go
 * into it. showForSuggestApps inflates it into the drag layer only when no sheet of this type is
 * open. populateAndShow then builds one SuggestAppCell per ShortcutInfo, measures the sheet, parks
 * it below its own height and slides it up. Tapping a cell toggles both the cell and the folder
 * contents, and updateSuggestAppsLayout then swaps the title for the add button. The add button
 * checks every remaining cell, and the ignore button closes the sheet. Open and close share one
 * ObjectAnimator, and mIsOpen together with the animator's running state keeps them from
 * overlapping.
 */
package com.android.launcher3.suggestapps;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.TextView;

import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.FolderInfo;
import com.android.launcher3.Insettable;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherAnimUtils;
import com.android.launcher3.ShortcutInfo;
import com.android.launcher3.anim.PropertyListBuilder;
import com.android.launcher3.folder.Folder;
import com.android.launcher3.util.SystemUiController;
import com.android.launcher3.util.Themes;
import com.mot.launcher3.R;

import java.util.ArrayList;

/**
 * Dialog view for suggestapps promotion
 * : display suggested apps that can be added to the target folder.
 */
public class SuggestAppsSheet extends AbstractFloatingView implements Insettable, View.OnClickListener {
    private final boolean mIsDarkTheme;
    private Rect mInsets;
    private Button mIgnoreView;
    private Button mAddView;
    private TextView mSuggestAppsTitle;
    private ViewGroup mSuggestAppCells;
    private FolderInfo mFolderInfo;
    private Folder mFolder;
    /**
     * Shared by open and handleClose; while it runs, either call returns early. A non-animated
     * close sets it to null.
     */
    private ObjectAnimator mOpenCloseAnimator;
    private int mTranslationYOpen;
    /**
     * Equals the measured height, so translating by it moves the sheet fully below its own bottom
     * edge. It is recomputed on every measure.
     */
    private int mTranslationYClosed;
    private Interpolator mFastOutSlowInInterpolator;

    public SuggestAppsSheet(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SuggestAppsSheet(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Without this the ViewGroup would skip its own drawing pass.
        setWillNotDraw(false);
        mIsDarkTheme = Themes.getAttrBoolean(Launcher.getLauncher(context), R.attr.isMainColorDark);
        mOpenCloseAnimator = LauncherAnimUtils.ofPropertyValuesHolder(this);
        mFastOutSlowInInterpolator = new FastOutSlowInInterpolator();

        // Starts empty, so the first setInsets adds the full insets to the padding.
        mInsets = new Rect();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mTranslationYOpen = 0;
        mTranslationYClosed = getMeasuredHeight();
    }

    public static SuggestAppsSheet showForSuggestApps(Context context, ArrayList<ShortcutInfo> infos, FolderInfo folderInfo, Folder folder) {
        Launcher launcher = Launcher.getLauncher(context);
        // Only one sheet of this type is allowed at a time; a second request returns null and
        // inflates nothing.
        if (getOpen(launcher) != null) {
            return null;
        }
        SuggestAppsSheet suggestAppsBottomSheet = (SuggestAppsSheet) launcher.getLayoutInflater()
                .inflate(R.layout.suggestapps_sheet, launcher.getDragLayer(), false);

        // Added invisible so it is not seen at its untranslated position before populateAndShow
        // moves it down and open shows it.
        suggestAppsBottomSheet.setVisibility(INVISIBLE);
        launcher.getDragLayer().addView(suggestAppsBottomSheet);
        suggestAppsBottomSheet.populateAndShow(infos, folderInfo, folder);
        return suggestAppsBottomSheet;
    }

    public void populateAndShow(ArrayList<ShortcutInfo> infos, FolderInfo folderInfo, Folder folder) {

        mFolderInfo = folderInfo;
        mFolder = folder;
        onSuggestAppsBound(infos);

        // measure(0, 0) passes UNSPECIFIED specs, so onMeasure sets mTranslationYClosed to the
        // content height before it is used as the starting offset.
        measure(0, 0);
        setTranslationY(mTranslationYClosed);
        // Reset so that the guard in open does not skip the opening.
        mIsOpen = false;
        open(true);
    }

    private void onSuggestAppsBound(ArrayList<ShortcutInfo> infos) {
        mIgnoreView = (Button) findViewById(R.id.btn_suggestapps_ignore);
        mAddView = (Button) findViewById(R.id.btn_suggestapps_add);
        mSuggestAppsTitle = (TextView) findViewById(R.id.txt_suggestapps_title);

        mIgnoreView.setOnClickListener(this);
        mAddView.setOnClickListener(this);
        // The add button appears only once some cell is checked; see updateSuggestAppsLayout.
        mAddView.setVisibility(INVISIBLE);

        ViewGroup parentContainer = (ViewGroup) findViewById(R.id.suggestapps);
        mSuggestAppCells = (ViewGroup) parentContainer.findViewById(R.id.suggestapps_cell_list);

        // Clears cells from an earlier bind so that each ShortcutInfo gets exactly one cell.
        mSuggestAppCells.removeAllViews();

        //inflate suggest apps cell views
        for (int i = 0; i < infos.size(); i++) {
            SuggestAppCell suggestApp = addItemCell(mSuggestAppCells);
            suggestApp.applyFromCellItem(infos.get(i));
            suggestApp.setVisibility(VISIBLE);
        }
    }

    private SuggestAppCell addItemCell(ViewGroup container) {
        SuggestAppCell suggestApp = (SuggestAppCell) LayoutInflater.from(getContext())
                .inflate(R.layout.suggestapp_cell, container, false);
        // The sheet itself is each cell's click listener, so cell taps reach the default branch of
        // onClick.
        suggestApp.setOnClickListener(this);
        container.addView(suggestApp);
        return suggestApp;
    }

    private void open(boolean animate) {
        // Refuses to reopen an open sheet or to start while an open or close animation is running.
        if (mIsOpen || mOpenCloseAnimator.isRunning()) {
            return;
        }

        setVisibility(VISIBLE);

        Launcher launcher = Launcher.getLauncher(getContext());
        if (animate) {
            mOpenCloseAnimator.setValues(new PropertyListBuilder().translationY(mTranslationYOpen).build());
            // Opening the folder and writing the option wait until the sheet has finished sliding
            // in.
            mOpenCloseAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Skips a folder that is already open or was destroyed while the sheet
                    // animated.
                    if (!mFolder.isOpen() && !mFolder.isDestroyed()) {
                        mFolder.animateOpen();
                    }
                    // Same option write as the non-animated branch, saved through the launcher's
                    // model writer.
                    mFolderInfo.setOption(536870912, false,
                            launcher.getModelWriter());
                }
            });
            mOpenCloseAnimator.setInterpolator(mFastOutSlowInInterpolator);
            mOpenCloseAnimator.start();
        } else {
            if (!mFolder.isOpen() && !mFolder.isDestroyed()) {
                mFolder.animateOpen();
            }
            mFolderInfo.setOption(536870912, false,
                    launcher.getModelWriter());
            setTranslationY(mTranslationYOpen);
        }

        // Status bar appearance while the sheet is shown follows the theme; handleClose resets the
        // same slot with 0.
        launcher.getSystemUiController().updateUiState(4,
                mIsDarkTheme ? 2 : SystemUiController.FLAG_LIGHT_STATUS);
        mIsOpen = true;
    }

    /**
     * Runs for the add button. Every unchecked cell is checked, which also adds its shortcut to
     * the folder; cells already checked are skipped so none is added twice. For example, with 3
     * cells and 1 checked, 2 more shortcuts are added.
     */
    private void addRestItemsToFolder() {
        if (mSuggestAppCells == null) return;
        int cellCount = mSuggestAppCells.getChildCount();
        if (cellCount < 1) return;
        for (int i = 0; i < cellCount; i++) {
            SuggestAppCell cell = (SuggestAppCell) mSuggestAppCells.getChildAt(i);
            if (cell != null && (cell.isCellItemChecked() == false)) {
                cell.setCellItemCheck(true, mFolderInfo);
            }
        }
    }

    /**
     * Stops at the first checked cell, since one checked cell is enough to show the add button.
     */
    private void updateSuggestAppsLayout() {
        boolean isCellChecked = false;
        int cellCount = mSuggestAppCells.getChildCount();
        if (cellCount < 1) return;
        for (int i = 0; i < cellCount; i++) {
            SuggestAppCell cell = (SuggestAppCell) mSuggestAppCells.getChildAt(i);
            if (cell != null && cell.isCellItemChecked() == true) {
                isCellChecked = true;
                break;
            }
        }
        DeviceProfile profile = Launcher.getLauncher(getContext()).getDeviceProfile();
        if (isCellChecked)// any cell is checked
        {
            // In landscape the title's visibility is left unchanged in both branches.
            if (!profile.isLandscape) {
                // 竖屏情况下，点击后suggestapps title消失
                mSuggestAppsTitle.setVisibility(INVISIBLE);
            }
            mAddView.setVisibility(VISIBLE);
        } else {
            if (!profile.isLandscape) {
                mSuggestAppsTitle.setVisibility(VISIBLE);
            }
            mAddView.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btn_suggestapps_add:
                addRestItemsToFolder();
                break;
            case R.id.btn_suggestapps_ignore:
                handleClose(true);
                break;
            default:
                // Any other view id counts as a cell tap. The cell toggles itself and the folder
                // first, and then the title and buttons follow the new state.
                if (view instanceof SuggestAppCell) {
                    SuggestAppCell suggestAppCell = (SuggestAppCell) view;
                    boolean isChecked = suggestAppCell.isCellItemChecked();
                    // 1.set check item
                    suggestAppCell.setCellItemCheck(!isChecked, mFolderInfo);

                    // 2.update view layout
                    updateSuggestAppsLayout();
                }
                break;
        }

        return;
    }

    @Override
    public void setInsets(Rect insets) {
        // Padding changes by the difference from the last insets, not by the insets themselves, so
        // repeated calls do not stack. For example, bottom insets of 0, then 48, then 48 add 48
        // only once.
        int leftInset = insets.left - mInsets.left;
        int topInset = 0;

        DeviceProfile profile = Launcher.getLauncher(getContext()).getDeviceProfile();
        // The top inset counts only in landscape. In portrait topInset stays 0, but mInsets still
        // records the new top value.
        if (profile.isLandscape) {
            topInset = insets.top - mInsets.top;
        }
        int rightInset = insets.right - mInsets.right;
        int bottomInset = insets.bottom - mInsets.bottom;
        mInsets.set(insets);
        setPadding(getPaddingLeft() + leftInset, getPaddingTop() + topInset,
                getPaddingRight() + rightInset, getPaddingBottom() + bottomInset);
    }

    @Override
    protected void handleClose(boolean animate) {
        // Closes only from the open state, and not while an animation is running.
        if (!mIsOpen || mOpenCloseAnimator.isRunning()) {
            return;
        }
        Launcher.getLauncher(getContext()).getSystemUiController().updateUiState(
                4,
                0);
        // Drops the open listener so the close animation does not reopen the folder or write the
        // option again.
        mOpenCloseAnimator.removeAllListeners();
        if (animate) {
            mOpenCloseAnimator.setValues(new PropertyListBuilder().translationY(mTranslationYClosed).build());
            mOpenCloseAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Once it has slid out, the sheet removes itself from its parent.
                    mIsOpen = false;
                    ((ViewGroup) getParent()).removeView(SuggestAppsSheet.this);
                }
            });
            mOpenCloseAnimator.setInterpolator(mFastOutSlowInInterpolator);
            mOpenCloseAnimator.start();
        } else {
            if (mOpenCloseAnimator != null) {
                mOpenCloseAnimator.cancel();
                mOpenCloseAnimator = null;
            }
            setTranslationY(mTranslationYClosed);
            mIsOpen = false;
            ((ViewGroup) getParent()).removeView(SuggestAppsSheet.this);
        }
    }

    public static SuggestAppsSheet getOpen(Launcher launcher) {
        return (SuggestAppsSheet) getOpenView(launcher, TYPE_SUGGEST_APPS);
    }

    @Override
    protected boolean isOfType(int type) {
        // getOpen depends on this bit test to find the sheet among the open floating views.
        return (type & TYPE_SUGGEST_APPS) != 0;
    }

    @Override
    public int getLogContainerType() {
        return 0;
    }
}
